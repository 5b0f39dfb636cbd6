/*
 * Fills an order summary screen with who is involved, where, and when. onCreateView inflates the
 * layout, binds the view fields, then init reads the "order", "date" and "services" arguments and
 * picks one of two paths. initOrderSummary shows an existing order's provider, provider rating,
 * location and appointment times. initPendingAppointment shows the current user, their rating, a
 * saved or device address, and a time range built from the services' durations. Ratings and device
 * addresses arrive later through listeners that write into the same text views. mDate is shared
 * state: it is set from the arguments or an appointment start, and the calendar button reads it.
 */
package com.daltalio.daltalio.fragments.order;

import android.content.ContentUris;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.Appointment;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.api.model.User;
import com.daltalio.daltalio.dialogs.PickLocationDialog;
import com.daltalio.daltalio.location.LocationUtils;
import com.daltalio.daltalio.models.Service;
import com.daltalio.daltalio.utils.FilterHelper;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.daltalio.manestreemapi.json.EasyJSONObject;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderSummaryFragment extends Fragment {
    /**
     * ButterKnife assigns these directly from the binder in this package, so they must stay
     * non-private and keep their types.
     */
    @Bind(R.id.order_summary_headline)
    TextView orderSummaryHeadline;
    @Bind(R.id.order_summary_location)
    TextView orderSummaryHeadlineLocation;
    @Bind(R.id.order_summary_name)
    TextView orderSummaryName;
    @Bind(R.id.order_summary_rep_txt)
    TextView orderSummaryRep;
    @Bind(R.id.order_summary_street)
    TextView orderSummaryStreet;
    @Bind(R.id.order_summary_city)
    TextView orderSummaryCity;
    @Bind(R.id.order_summary_time)
    TextView orderSummaryHeadlineTime;
    @Bind(R.id.order_summary_date)
    TextView orderSummaryDate;
    @Bind(R.id.order_summary_time_from)
    TextView orderSummaryTimeFrom;
    @Bind(R.id.order_summary_time_to)
    TextView orderSummaryTimeTo;
    @Bind(R.id.order_summary_location_button)
    TextView orderSummaryLocationButton;
    @Bind(R.id.order_summary_show_calendar_button)
    TextView orderSummaryShowCalendarButton;

    /**
     * When non-null after init, it selects the order summary path instead of the pending
     * appointment path.
     */
    private Order mOrder;
    /**
     * After init with arguments it is never null; a missing or empty "services" argument gives an
     * empty list.
     */
    private List<Service> mServices;
    /**
     * The summary's start time; null means the order is for "now", and the calendar then opens at
     * the current time.
     */
    private Date mDate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_order_summary, container, false);
        // Binding must happen before init, since init dereferences every bound field.
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        ViewUtils.setTouchAnimation(orderSummaryLocationButton, orderSummaryShowCalendarButton);
        ViewUtils.enableViewsForMarquee(orderSummaryHeadlineLocation, orderSummaryName,
                orderSummaryStreet, orderSummaryCity, orderSummaryDate, orderSummaryTimeFrom, orderSummaryTimeTo);
        // Clears any text from the layout so fields that a later path does not fill show empty.
        // The headline and the two buttons keep their text.
        orderSummaryHeadlineLocation.setText(null);
        orderSummaryRep.setText(null);
        orderSummaryName.setText(null);
        orderSummaryStreet.setText(null);
        orderSummaryCity.setText(null);
        orderSummaryDate.setText(null);
        orderSummaryTimeFrom.setText(null);
        orderSummaryTimeTo.setText(null);

        // Without arguments neither path runs, every cleared field stays blank and mServices stays
        // null.
        if (getArguments() != null) {
            mOrder = (Order) getArguments().getSerializable("order");
            mDate = (Date) getArguments().getSerializable("date");
            // Unchecked cast: the argument must be a serialized List of Service or this line
            // throws a ClassCastException.
            List<Service> services = (List<Service>) getArguments().getSerializable("services");
            if (services != null && services.size() > 0)
                mServices = services;
            else
                mServices = new ArrayList<>();

            if (mOrder != null)
                initOrderSummary();
            else
                initPendingAppointment();
        }
    }

    /**
     * Fills the screen from mOrder. An invalid or missing provider leaves everything blank,
     * including the date, and no request is sent.
     */
    private void initOrderSummary() {
        if (mOrder != null) {
            Provider provider = mOrder.getProvider();
            if (provider != null && provider.isValid()) {
                orderSummaryHeadlineLocation.setText(R.string.confirm_order_provider);
                orderSummaryName.setText(provider.getFirst_name() + " " + provider.getLast_name());
                orderSummaryRep.setText(null);

                // The reviews come back asynchronously. Only the JSONArray callback uses them; an
                // object response or a failure leaves the rating empty.
                UsersAPI.getProviderReviews(getContext(), provider.getId(), new RequestListener() {
                    @Override
                    public void onSuccess(JSONObject res) {
                    }

                    @Override
                    public void onSuccess(JSONArray res) {
                        Log.e("ProvidersListView", "reviews: " + res.length());
                        try {
                            // Logs the keys of the first review; an empty array throws here and
                            // the exception is ignored.
                            Log.e("ProvidersListView", "reviews: " + res.getJSONObject(0).names().toString());
                        } catch (Exception ignored) {
                        }
                        // Each review contributes three ratings. Example: reviews (5,4,3) and
                        // (4,4,4) sum to 24, divided by 2*3 gives 4.0.
                        double avg = 0;
                        for (int i = 0; i < res.length(); i++) {
                            try {
                                // If a rating is missing, the exception skips that review's
                                // remaining ratings, but the review still counts in the divisor
                                // below.
                                avg += res.getJSONObject(i).getDouble("quality_rating");
                                avg += res.getJSONObject(i).getDouble("vibes_rating");
                                avg += res.getJSONObject(i).getDouble("on_time_rating");
                            } catch (Exception ignored) {
                            }
                        }
                        // max(…,1) prevents division by zero: an empty array gives 0/3, which
                        // shows as "0.0".
                        avg /= Math.max(res.length(), 1) * 3;
                        try {
                            // One decimal in the device locale, so 4.0 may show as "4,0" in
                            // locales that use a decimal comma.
                            orderSummaryRep.setText(String.format(Locale.getDefault(),
                                    "%.1f", avg));
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                    }
                });

                // Splits at the first comma only. "Main St 5, 12345 Town, Region" gives street
                // "Main St 5" and city "12345 Town, Region". With no comma the city stays blank.
                String loc = mOrder.getLocation();
                if (loc != null && loc.length() > 0) {
                    int i = loc.indexOf(",");
                    if (i < 0) {
                        orderSummaryStreet.setText(loc.trim());
                    } else {
                        orderSummaryStreet.setText(loc.substring(0, i).trim());
                        orderSummaryCity.setText(loc.substring(i + 1).trim());
                    }
                }
                orderSummaryLocationButton.setText(R.string.confirm_order_show_map);
                orderSummaryLocationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // URLEncoder form-encodes the whole address, turning spaces into "+"
                            // and commas into "%2C", so it fits in the geo query.
                            String encodedAddressString =
                                    URLEncoder.encode(mOrder.getLocation(), Charset.defaultCharset().name());
                            // geo:0,0 with q asks the map app to search the address, and z=14 sets
                            // the zoom level.
                            Uri geoUri = Uri.parse("geo:0,0?q=" + encodedAddressString + "&z=14");
                            Intent mapsIntent = new Intent(Intent.ACTION_VIEW, geoUri);
                            // The intent is limited to the Google Maps package; resolveActivity
                            // returns null when that app cannot handle it, and the alert is shown
                            // instead.
                            mapsIntent.setPackage("com.google.android.apps.maps");
                            if (mapsIntent.resolveActivity(getContext().getPackageManager()) != null) {
                                startActivity(mapsIntent);
                            } else {
                                Utils.showAlertDialog(getContext(), "Google Maps is not installed!");
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });

                // The open order is parsed as a plain Order even when it is an appointment; it has
                // no dates, so its time fields stay blank.
                if (mOrder.isAppointment()) {
                    // An order that reports isAppointment but is not an Appointment instance
                    // leaves the date and time fields blank.
                    Appointment appointment = mOrder instanceof Appointment ? (Appointment) mOrder : null;
                    if (appointment != null && appointment.isValid()) {
                        // The calendar button opens at the start shown here.
                        mDate = appointment.getStart_date();
                        orderSummaryDate.setText(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())
                                .format(appointment.getStart_date()));
                        // The resource string is a format pattern whose placeholder receives the
                        // short, locale-formatted start time.
                        orderSummaryTimeFrom.setText(String.format(Locale.getDefault(),
                                getResources().getString(R.string.confirm_order_time_from),
                                DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())
                                        .format(appointment.getStart_date())));
                        orderSummaryTimeTo.setText(String.format(Locale.getDefault(),
                                getResources().getString(R.string.confirm_order_time_to),
                                DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())
                                        .format(appointment.getEnd_date())));
                    }
                } else {
                    // Orders that are not appointments show the "now" text; their time fields stay
                    // blank.
                    orderSummaryDate.setText(R.string.confirm_order_now);
                }
            }
        }
    }

    /**
     * Fills the screen for an appointment still being booked, using the signed-in user from
     * Preferences. If that user is missing or invalid, the name, rating, address and button setup
     * are skipped, but the date block at the end still runs.
     */
    private void initPendingAppointment() {
        final User currentUser = Preferences.getCurrentUser(getContext());
        if (currentUser != null && currentUser.isValid()) {
            orderSummaryHeadlineLocation.setText(R.string.confirm_order_location);
            String userName = String.format("%s %s",
                    currentUser.getFirst_name(), currentUser.getLast_name());
            orderSummaryName.setText(userName);
            orderSummaryRep.setText(null);

            UsersAPI.getUserRating(getContext(), currentUser.getId(), new RequestListener() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        // The rating is read with 0.0 passed as the default, and shown with one
                        // decimal in the device locale.
                        orderSummaryRep.setText(String.format(Locale.getDefault(), "%.1f",
                                EasyJSONObject.createObject(res).getDouble("rating", 0.0)));
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onSuccess(JSONArray res) {

                }

                @Override
                public void onFailure(int errorCode, String message) {

                }
            });

            // set address
            if (FilterHelper.getInstance(getContext()).getAddressCity() != null
                    && FilterHelper.getInstance(getContext()).getAddressCity().length() > 0) {
                // A stored, non-empty city means a saved address exists. The city line is built as
                // zip then city, for example "12345 Town".
                orderSummaryStreet.setText(FilterHelper.getInstance(getContext()).getAddress1());
                orderSummaryCity.setText(FilterHelper.getInstance(getContext()).getAddressZip() + " " +
                        FilterHelper.getInstance(getContext()).getAddressCity());
            } else {
                // With no stored city, the device address is looked up asynchronously and written
                // into FilterHelper, with address2 cleared. A later open then takes the saved
                // branch whenever the locality was non-empty.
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

                            orderSummaryStreet.setText(FilterHelper.getInstance(getContext()).getAddress1());
                            orderSummaryCity.setText(FilterHelper.getInstance(getContext()).getAddressZip() +
                                    " " + FilterHelper.getInstance(getContext()).getAddressCity());
                        } catch (Exception ignored) {
                        }
                    }

                    // On a lookup error the street and city stay blank.
                    @Override
                    public void onError() {

                    }
                });
            }

            // This changes the button's label and replaces its action, so the same view means
            // "show map" on one path and "change location" on the other.
            orderSummaryLocationButton.setText(R.string.confirm_order_change_location);
            orderSummaryLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        new PickLocationDialog(getContext()).setOnSubmitListener(new PickLocationDialog.OnSubmitListener() {
                            @Override
                            public void onSubmit() {
                                // onSubmit re-reads street and city from FilterHelper, so the
                                // labels show whatever address FilterHelper holds after the dialog
                                // submits.
                                try {
                                    orderSummaryStreet.setText(FilterHelper.getInstance(getContext()).getAddress1());
                                    orderSummaryCity.setText(FilterHelper.getInstance(getContext()).getAddressZip() +
                                            " " + FilterHelper.getInstance(getContext()).getAddressCity());
                                } catch (Exception ignored) {
                                }
                            }
                        }).show();
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        // Runs even when the user is invalid, so the time range depends only on mDate and
        // mServices.
        if (mDate != null) {
            orderSummaryDate.setText(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(mDate));
            orderSummaryTimeFrom.setText(String.format(Locale.getDefault(),
                    getResources().getString(R.string.confirm_order_time_from),
                    DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(mDate)));
            // Durations are added as minutes and converted to milliseconds. Example: start 10:00
            // with services of 30 and 45 give 75 minutes, so the end is 11:15. With no services
            // the end equals the start.
            int duration = 0;
            for (Service service : mServices) {
                duration += service.getDuration();
            }
            Date toTime = new Date(mDate.getTime() + duration * 60 * 1000);
            orderSummaryTimeTo.setText(String.format(Locale.getDefault(),
                    getResources().getString(R.string.confirm_order_time_to),
                    DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(toTime)));
        } else {
            // A null date shows "now" and leaves both time fields blank.
            orderSummaryDate.setText(R.string.confirm_order_now);
        }
    }

    @OnClick(R.id.order_summary_show_calendar_button)
    protected void onShowCalendarButtonClick() {
        try {
            Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
            builder.appendPath("time");
            ContentUris.appendId(builder, (mDate != null) ? mDate.getTime() : new Date().getTime());
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
            startActivity(intent);
        } catch (Exception e) {
            Log.e("CALENDAR", String.valueOf(e.getLocalizedMessage()));
        }
    }
}
