/*
 * Shows the search filter page for choosing when to search (now, or later at a picked date and
 * time) and where to search (a place and a proximity range), and writes each choice into the
 * shared FilterHelper instance. onCreateView inflates and binds the views, creates mCalendar at
 * the top of the current hour, and then calls init to restore the labels from the stored filter
 * and fill in defaults. The click handlers open pickers whose callbacks update mCalendar,
 * FilterHelper and the button labels. onShowResultsButtonClick copies mCalendar into the filter
 * start and moves on to the map/list results screen. Nearly every handler swallows exceptions, so
 * the filter and labels stay as they were from the failing step onward.
 */
package com.daltalio.daltalio.fragments.search;

import android.content.DialogInterface;
import android.location.Address;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.daltalio.daltalio.R;
import com.daltalio.daltalio.dialogs.PickDateDialog;
import com.daltalio.daltalio.dialogs.PickLocationDialog;
import com.daltalio.daltalio.dialogs.PickTimeDialog;
import com.daltalio.daltalio.fragments.SearchTabFragment;
import com.daltalio.daltalio.location.LocationUtils;
import com.daltalio.daltalio.utils.FilterHelper;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.daltalio.views.ListItemButton;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Filter page for the search screen, where user can filter by time or location.
 */
public class SearchFragmentFilterTimeLocation extends Fragment {
    /**
     * Initialize some variables & set environment, then view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container only supplies layout parameters; passing false leaves attaching the
        // returned view to the fragment machinery.
        View v = inflater.inflate(R.layout.search_fragment_filter_time_location, container, false);
        // Binding must come before the touch animation and init, because both use the bound
        // fields.
        ButterKnife.bind(this, v);

        // touch animation for views
        ViewUtils.setTouchAnimation(new View[]{
                actionbarBackButton, timeNowButton, timeLaterButton,
                optionDate, optionTime, optionLocation, optionProximity, showResultsButton
        });

        // init calendar
        mCalendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        // Zeroing seconds and minutes puts the default start at the top of the current hour, e.g.
        // 14:37:25 becomes 14:00:00.
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MINUTE, 0);

        // init views
        init();

        return v;
    }

    /**
     * Fill in the content, based on the filters. Tries to remember old configuration.
     */
    private void init() {
        // on demand selection
        FilterHelper filterHelper = FilterHelper.getInstance(getContext());
        // Calling the click handlers both restyles the now/later tabs and writes the same onDemand
        // value back, so the stored mode is unchanged.
        if (filterHelper.isOnDemand()) {
            onTimeNowClick();
        } else {
            onTimeLaterClick();
        }

        // date & time buttons
        Date filterStart = filterHelper.getStart();
        // A stored start is reused only if it lies in the future; a past or missing start is
        // replaced in the else branch by the top of the current hour.
        if (filterStart != null && filterStart.after(new Date())) {
            // mCalendar takes the stored start, so the date and time pickers later open on it.
            mCalendar.setTime(filterStart);

            if (filterHelper.isSpecificDate()) {
                DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                optionDate.setText(dateFormatter.format(filterStart));
            } else {
                optionDate.setText(R.string.search_filter_time_any_short);
            }

            if (filterHelper.isSpecificTime()) {
                DateFormat dateFormatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
                optionTime.setText(dateFormatter.format(filterStart));
            } else {
                optionTime.setText(R.string.search_filter_time_any_short);
            }
        } else {
            // With a past or missing start, the date label shows mCalendar's date only if a
            // specific date was chosen, the time label always reverts to any, and the stored start
            // is rewritten to mCalendar with the specific-time flag cleared.
            if (filterHelper.isSpecificDate()) {
                DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                optionDate.setText(dateFormatter.format(mCalendar.getTime()));
            } else {
                optionDate.setText(R.string.search_filter_time_any_short);
            }
            optionTime.setText(R.string.search_filter_time_any_short);
            filterHelper.setStart(mCalendar.getTime());
            filterHelper.setSpecificTime(false);
        }

        // optionLocation button
        if (filterHelper.getAddressCity() != null && filterHelper.getAddressCity().length() > 0) {
            optionLocation.setText(filterHelper.getAddressCity());
        } else {
            LocationUtils.getAddress(getContext(), new LocationUtils.AddressListener() {
                @Override
                public void onGetAddress(@NonNull Address address) {
                    try {
                        FilterHelper.getInstance(getContext())
                                .setAddress1(address.getAddressLine(0))
                                .setAddress2(null)
                                .setAddressZip(address.getPostalCode())
                                .setAddressCity(address.getLocality())
                                .setAddressLatLng(new LatLng(address.getLatitude(), address.getLongitude()));
                        optionLocation.setText(FilterHelper.getInstance(getContext()).getAddressCity());
                    } catch (Exception e) {
                        // whatever was wrong, we can ignore it
                    }
                }

                // A failed lookup leaves both the location label and the stored address as they
                // were.
                @Override
                public void onError() {
                    // we don't do anything
                }
            });
        }

        // optionProximity button
        try {
            // The stored index picks the label from the proximity items; an index outside the
            // array throws and the label falls back to the first item.
            optionProximity.setText(filterHelper.getProximityItems()[filterHelper.getProximityItemIndex()].toString());
        } catch (Exception e) {
            optionProximity.setText(filterHelper.getProximityItems()[0].toString());
        }
    }

    /**
     * Fires when user selects the "now" option.
     */
    @OnClick(R.id.filter_time_now)
    protected void onTimeNowClick() {
        // The selected tab gets white text and a blue bottom strip while the other turns grey; now
        // mode hides the appointment date and time options.
        timeNowButtonText.setTextColor(ContextCompat.getColor(getContext(), R.color.daltalio_white));
        timeLaterButtonText.setTextColor(ContextCompat.getColor(getContext(), R.color.daltalio_grey));
        timeNowButtonBottom.setBackgroundResource(R.color.daltalio_blue);
        timeLaterButtonBottom.setBackgroundResource(R.color.daltalio_grey);
        optionsAppointment.setVisibility(View.GONE);

        // Storage errors are swallowed, so the tab styling can change even if the mode is not
        // saved.
        try {
            FilterHelper.getInstance(getContext())
                    .setOnDemand(true);
        } catch (Exception e) {
            // whatever was wrong, we can ignore it
        }
    }

    /**
     * Fires when user selects the "later" option.
     */
    @OnClick(R.id.filter_time_later)
    protected void onTimeLaterClick() {
        // Mirrors onTimeNowClick: the later tab is highlighted and the date and time options are
        // shown again.
        timeNowButtonText.setTextColor(ContextCompat.getColor(getContext(), R.color.daltalio_grey));
        timeLaterButtonText.setTextColor(ContextCompat.getColor(getContext(), R.color.daltalio_white));
        timeNowButtonBottom.setBackgroundResource(R.color.daltalio_grey);
        timeLaterButtonBottom.setBackgroundResource(R.color.daltalio_blue);
        optionsAppointment.setVisibility(View.VISIBLE);

        try {
            FilterHelper.getInstance(getContext())
                    .setOnDemand(false);
        } catch (Exception e) {
            // whatever was wrong, we can ignore it
        }
    }

    /**
     * Fires when user clicks on the date option.
     */
    @OnClick(R.id.filter_time_appointment_date_button)
    protected void onOptionDateClick() {
        try {
            // setup current date
            Calendar currentDate = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            currentDate.setTime(new Date());

            // open optionDate picker
            int mYear, mMonth, mDay;
            // The picker opens on mCalendar's date while that is still in the future, otherwise on
            // today; e.g. a restored start next Friday opens on next Friday.
            if (mCalendar != null && mCalendar.getTime().after(currentDate.getTime())) {
                // use date from our date clock
                mYear = mCalendar.get(Calendar.YEAR);
                mMonth = mCalendar.get(Calendar.MONTH);
                mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            } else {
                // use current date
                mYear = currentDate.get(Calendar.YEAR);
                mMonth = currentDate.get(Calendar.MONTH);
                mDay = currentDate.get(Calendar.DAY_OF_MONTH);
            }
            final PickDateDialog picker = PickDateDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    // Only the date fields change, so the hour and minute already in mCalendar are
                    // kept.
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    try {
                        // The start saved here combines the newly picked date with mCalendar's
                        // current time of day.
                        FilterHelper.getInstance(getContext())
                                .setSpecificDate(true)
                                .setStart(mCalendar.getTime());
                    } catch (Exception e) {
                        // whatever was wrong, we can ignore it
                    }

                    try {
                        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                        optionDate.setText(dateFormatter.format(mCalendar.getTime()));
                    } catch (Exception e) {
                        // whatever was wrong, we can ignore it
                    }
                }
            }, mYear, mMonth, mDay);
            // Choosing any only clears the specific-date flag and resets the label; mCalendar and
            // the stored start keep their previous date.
            picker.setDateAnyListener(new PickDateDialog.DateAnyListener() {
                @Override
                public void onDateAnyClick() {
                    try {
                        FilterHelper.getInstance(getContext())
                                .setSpecificDate(false);
                    } catch (Exception e) {
                        // whatever was wrong, we can ignore it
                    }

                    try {
                        optionDate.setText(R.string.search_filter_time_any_short);
                    } catch (Exception e) {
                        // whatever was wrong, we can ignore it
                    }
                }
            });

            // set min & max date
            picker.setMinDate(currentDate);
            Calendar maxCalendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            maxCalendar.setTime(currentDate.getTime());
            // The latest selectable day is two months ahead on the same day of month, and past
            // December the month wraps while the year advances. E.g. November (10) gives 12, so
            // January of next year, and December (11) gives 13, so February (1).
            int maxMonth = maxCalendar.get(Calendar.MONTH) + 2;
            if (maxMonth > 11) {
                maxCalendar.set(Calendar.MONTH, maxMonth % 12);
                maxCalendar.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR) + 1);
            } else {
                maxCalendar.set(Calendar.MONTH, maxMonth);
            }
            picker.setMaxDate(maxCalendar);

            // show the picker
            picker.show(getActivity().getFragmentManager(), "DATE_PICKER");
        } catch (Exception e) {
            // whatever was wrong, we can ignore it
        }
    }

    /**
     * Fires when user clicks on the time option.
     */
    @OnClick(R.id.filter_time_appointment_time_button)
    protected void onOptionTimeClick() {
        try {
            // open optionTime picker
            int mHour, mMinute;
            // The picker starts on mCalendar's hour and minute, which is the top of the current
            // hour unless init restored a time or one was picked earlier.
            mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
            mMinute = mCalendar.get(Calendar.MINUTE);
            // 24-hour mode follows the device setting read through is24HourFormat.
            final PickTimeDialog picker = PickTimeDialog.newInstance(
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                            // Seconds are zeroed again so the stored start falls on a whole
                            // minute; the date part of mCalendar is left as it was.
                            mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            mCalendar.set(Calendar.MINUTE, minute);
                            mCalendar.set(Calendar.SECOND, 0);

                            try {
                                FilterHelper.getInstance(getContext())
                                        .setStart(mCalendar.getTime())
                                        .setSpecificTime(true);
                            } catch (Exception e) {
                                // whatever was wrong, we can ignore it
                            }

                            try {
                                DateFormat dateFormatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
                                optionTime.setText(dateFormatter.format(mCalendar.getTime()));
                            } catch (Exception e) {
                                // whatever was wrong, we can ignore it
                            }
                        }
                    }, mHour, mMinute, android.text.format.DateFormat.is24HourFormat(getContext())
            );
            picker.setTitle(getResources().getString(R.string.search_filter_time_choose_time));
            // Passes an hour step of 1 and a minute step of 15 to the picker's time-interval
            // setting.
            picker.setTimeInterval(1, 15);
            // Choosing any only clears the specific-time flag and resets the label; mCalendar
            // keeps its hour and minute.
            picker.setTimeAnyListener(new PickTimeDialog.TimeAnyListener() {
                @Override
                public void onTimeAnyClick() {
                    try {
                        FilterHelper.getInstance(getContext())
                                .setSpecificTime(false);
                    } catch (Exception e) {
                        // whatever was wrong, we can ignore it
                    }

                    try {
                        optionTime.setText(R.string.search_filter_time_any_short);
                    } catch (Exception e) {
                        // whatever was wrong, we can ignore it
                    }
                }
            });
            picker.show(getActivity().getFragmentManager(), "TIME_PICKER");
        } catch (Exception e) {
            // whatever was wrong, we can ignore it
        }
    }

    /**
     * Fires when the user clicks on the optionLocation picker.
     */
    @OnClick(R.id.filter_location_location_button)
    protected void onOptionLocationClick() {
        try {
            // On submit the label is re-read from FilterHelper's stored city; this handler writes
            // nothing to the filter itself.
            new PickLocationDialog(getContext())
                    .setOnSubmitListener(new PickLocationDialog.OnSubmitListener() {
                        @Override
                        public void onSubmit() {
                            try {
                                optionLocation.setText(FilterHelper.getInstance(getContext()).getAddressCity());
                            } catch (Exception e) {
                                // whatever was wrong, we can ignore it
                            }
                        }
                    })
                    .show();
        } catch (Exception e) {
            // whatever was wrong, we can ignore it
        }
    }

    /**
     * Fires when user clicks on the proximity picker.
     */
    @OnClick(R.id.filter_location_proximity_button)
    protected void onOptionProximityClick() {
        try {
            // Uses the same item array that init indexes with the stored proximity position, so
            // the positions stored here line up with the labels shown there.
            final CharSequence[] items = FilterHelper.getInstance(getContext())
                    .getProximityItems();
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.search_filter_proximity_proximity).setItems(items,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                int range;
                                // Item position maps to a range: positions 0 to 5 step by 5
                                // starting at 5 (e.g. 3 gives 20), and 6 and 7 jump to 40 and 50,
                                // giving 5, 10, 15, 20, 25, 30, 40, 50; positions past 7 continue
                                // the step formula.
                                switch (which) {
                                    case 6:
                                        range = 40;
                                        break;
                                    case 7:
                                        range = 50;
                                        break;
                                    default:
                                        range = (which * 5) + 5;
                                        break;
                                }
                                // The range is stored unchanged when useImperialUnits is true for
                                // the default locale, otherwise after kmToMiles; the position is
                                // stored as well so init can restore the label.
                                FilterHelper.getInstance(getContext())
                                        .setRange(Utils.useImperialUnits(Locale.getDefault()) ? range : Utils.kmToMiles(range));
                                FilterHelper.getInstance(getContext())
                                        .setProximityItemIndex(which);
                                optionProximity.setText(items[which].toString());
                            } catch (Exception e) {
                                // whatever was wrong, we can ignore it
                            }
                        }
                    });
            builder.create().show();
        } catch (Exception e) {
            // whatever was wrong, we can ignore it
        }
    }

    /**
     * Fires when user clicks the show results button.
     */
    @OnClick(R.id.show_results_button)
    protected void onShowResultsButtonClick() {
        try {
            // mCalendar is saved as the start before leaving, including any date or time it still
            // holds after an any choice, because the any listeners leave it unchanged.
            FilterHelper.getInstance(getContext())
                    .setStart(mCalendar.getTime());
            // The results screen is created by class name and pushed through the SearchTabFragment
            // singleton.
            SearchTabFragment.getInstance()
                    .nextScreen(Fragment.instantiate(getContext(), SearchFragmentMapListView.class.getName()));
        } catch (Exception e) {
            // whatever was wrong, we can ignore it
        }
    }

    /**
     * Fires when the user clicks on the back button.
     */
    @OnClick(R.id.actionbar_back_button)
    protected void onActionbarBackButtonClick() {
        try {
            // Back navigation is left to the hosting activity; with no activity attached,
            // getActivity returns null and the resulting exception is ignored.
            getActivity().onBackPressed();
        } catch (Exception e) {
        }
    }

    /**
     * Filled by bind from the matching ids and set to null by unbind; these are package-private so
     * the binder in this package can assign them.
     */
    @Bind(R.id.actionbar_back_button)
    View actionbarBackButton;

    /**
     * Each now/later tab has a clickable container, a text label and a bottom strip that is
     * recoloured to mark the selected tab.
     */
    @Bind(R.id.filter_time_now)
    View timeNowButton;
    @Bind(R.id.filter_time_now_txt)
    TextView timeNowButtonText;
    @Bind(R.id.filter_time_now_bottom)
    View timeNowButtonBottom;
    @Bind(R.id.filter_time_later)
    View timeLaterButton;
    @Bind(R.id.filter_time_later_txt)
    TextView timeLaterButtonText;
    @Bind(R.id.filter_time_later_bottom)
    View timeLaterButtonBottom;

    /**
     * Container of the date and time buttons; onTimeNowClick hides it and onTimeLaterClick shows
     * it.
     */
    @Bind(R.id.filter_time_appointment_container)
    View optionsAppointment;
    @Bind(R.id.filter_time_appointment_date_button)
    ListItemButton optionDate;
    @Bind(R.id.filter_time_appointment_time_button)
    ListItemButton optionTime;
    @Bind(R.id.filter_location_location_button)
    ListItemButton optionLocation;
    @Bind(R.id.filter_location_proximity_button)
    ListItemButton optionProximity;

    @Bind(R.id.show_results_button)
    View showResultsButton;

    /**
     * Used to manipulate our date & time.
     */
    private Calendar mCalendar;
}
