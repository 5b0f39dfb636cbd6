package com.daltalio.daltalio.activities.order.request;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.api.model.TimeSlot;
import com.daltalio.daltalio.application.MSLocationActivity;
import com.daltalio.daltalio.dialogs.PickDateDialog;
import com.daltalio.daltalio.dialogs.PickTimeDialog;
import com.daltalio.daltalio.models.Service;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.daltalio.views.PicassoImageLoader;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Books a provider for later. The user picks a day, the provider's open time slots of that day
 * are loaded, and the user picks a start time at which the booked services fit into a slot.
 * ConfirmOrderActivity then requests the appointment; when it finishes with "finish" true, this
 * screen closes as well.
 */
public class ScheduleAppointmentActivity extends MSLocationActivity {

    /**
     * Must match the check in onActivityResult.
     */
    private static final int REQUEST_CONFIRM_ORDER = 56;

    /**
     * Start times are offered in steps of this many minutes.
     */
    private static final int TIME_STEP_MINUTES = 15;

    private View actionbarBackBtn;
    private TextView actionbarTitle;
    private ImageView actionbarRightIcon;
    private TextView dateButton;
    private TextView timeButton;
    private TextView openTimes;
    private View continueBtn;

    private Provider mProvider;
    private List<Service> mServices = new ArrayList<>();
    /**
     * The picked day, and once mTimePicked is set, the picked start time on that day.
     */
    private Calendar mCalendar;
    private boolean mTimePicked = false;
    private List<TimeSlot> mOpenSlots = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_appointment);

        actionbarBackBtn = findViewById(R.id.actionbar_left_icon);
        actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        actionbarRightIcon = (ImageView) findViewById(R.id.actionbar_right_icon);
        dateButton = (TextView) findViewById(R.id.activity_schedule_appointment_date_button);
        timeButton = (TextView) findViewById(R.id.activity_schedule_appointment_time_button);
        openTimes = (TextView) findViewById(R.id.activity_schedule_appointment_open_times);
        continueBtn = findViewById(R.id.activity_schedule_appointment_continue_btn);

        init();
    }

    /**
     * Extras read here: "provider" and "services", as ServicesFragment sends them.
     */
    private void init() {
        ViewUtils.setTouchAnimation(new View[]{actionbarBackBtn, dateButton, timeButton, continueBtn});

        actionbarTitle.setText(R.string.order_schedule_title);
        if (getIntent() != null) {
            mProvider = (Provider) getIntent().getSerializableExtra("provider");
            List<Service> services = (List<Service>) getIntent().getSerializableExtra("services");
            if (services != null)
                mServices = services;
        }

        if (mProvider != null && mProvider.getProfile_pic_thumbnail() != null) {
            new PicassoImageLoader(mProvider.getProfile_pic_thumbnail()).loadMediaCircleThumbnail(mContext, actionbarRightIcon, null);
        } else {
            actionbarRightIcon.setImageResource(R.drawable.profile_placeholder);
        }

        actionbarBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDateClick();
            }
        });
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimeClick();
            }
        });
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClick();
            }
        });
    }

    /**
     * Days from today up to two months ahead can be picked, as in the search filter. A new day
     * clears the picked time and loads that day's open slots.
     */
    private void onDateClick() {
        Calendar today = Calendar.getInstance();
        Calendar shown = (mCalendar != null) ? mCalendar : today;
        PickDateDialog picker = PickDateDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                mCalendar = Calendar.getInstance();
                mCalendar.clear();
                mCalendar.set(year, monthOfYear, dayOfMonth);
                mTimePicked = false;

                dateButton.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(mCalendar.getTime()));
                timeButton.setText(R.string.order_schedule_pick_time);
                loadOpenTimeSlots();
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));

        picker.setMinDate(today);
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.MONTH, 2);
        picker.setMaxDate(maxDate);
        picker.show(getFragmentManager(), "DATE_PICKER");
    }

    /**
     * The day is sent as its local midnight in the same UTC format the appointment request uses.
     */
    private void loadOpenTimeSlots() {
        mOpenSlots.clear();
        openTimes.setText(null);

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        showLoadingDialog();
        UsersAPI.getProviderOpenTimeslots(mContext, mProvider.getId(), df.format(mCalendar.getTime()), new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                dismissLoadingDialog();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        TimeSlot slot = new TimeSlot(jsonArray.getJSONObject(i));
                        if (slot.isValid())
                            mOpenSlots.add(slot);
                    } catch (Exception ignored) {
                    }
                }
                showOpenTimeSlots();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                dismissLoadingDialog();
                showOpenTimeSlots();
            }
        });
    }

    private void showOpenTimeSlots() {
        if (mOpenSlots.isEmpty()) {
            openTimes.setText(R.string.order_schedule_no_open_times);
            return;
        }
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        StringBuilder text = new StringBuilder();
        for (TimeSlot slot : mOpenSlots) {
            if (text.length() > 0)
                text.append("\n");
            text.append(timeFormat.format(slot.getStart_date())).append(" - ").append(timeFormat.format(slot.getEnd_date()));
        }
        openTimes.setText(text.toString());
    }

    /**
     * Start times on the picked day, in steps of TIME_STEP_MINUTES, at which all booked services
     * end within an open slot and which are not already past. A slot counts by its time of day,
     * e.g. a slot from 9:00 to 12:00 and services of 90 minutes give 9:00, 9:15 ... 10:30.
     */
    private Timepoint[] getSelectableTimes() {
        int duration = 0;
        for (Service service : mServices) {
            duration += service.getDuration();
        }

        List<Timepoint> times = new ArrayList<>();
        Calendar slotTime = Calendar.getInstance();
        for (TimeSlot slot : mOpenSlots) {
            slotTime.setTime(slot.getStart_date());
            int from = slotTime.get(Calendar.HOUR_OF_DAY) * 60 + slotTime.get(Calendar.MINUTE);
            slotTime.setTime(slot.getEnd_date());
            int to = slotTime.get(Calendar.HOUR_OF_DAY) * 60 + slotTime.get(Calendar.MINUTE);
            // A slot ending at midnight ends at the end of the day.
            if (to <= from)
                to = 24 * 60;

            // Rounded up to the next step, so 9:05 starts at 9:15.
            int start = (from + TIME_STEP_MINUTES - 1) / TIME_STEP_MINUTES * TIME_STEP_MINUTES;
            for (int minutes = start; minutes + duration <= to && minutes < 24 * 60; minutes += TIME_STEP_MINUTES) {
                Calendar candidate = (Calendar) mCalendar.clone();
                candidate.set(Calendar.HOUR_OF_DAY, minutes / 60);
                candidate.set(Calendar.MINUTE, minutes % 60);
                if (candidate.after(Calendar.getInstance()))
                    times.add(new Timepoint(minutes / 60, minutes % 60));
            }
        }
        return times.toArray(new Timepoint[times.size()]);
    }

    private void onTimeClick() {
        if (mCalendar == null) {
            Utils.showAlertDialog(mContext, R.string.order_schedule_pick_date_first);
            return;
        }
        Timepoint[] selectableTimes = getSelectableTimes();
        if (selectableTimes.length == 0) {
            Utils.showAlertDialog(mContext, R.string.order_schedule_no_open_times);
            return;
        }

        PickTimeDialog picker = PickTimeDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCalendar.set(Calendar.MINUTE, minute);
                mCalendar.set(Calendar.SECOND, 0);
                mTimePicked = true;

                timeButton.setText(DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(mCalendar.getTime()));
            }
        }, selectableTimes[0].getHour(), selectableTimes[0].getMinute(), android.text.format.DateFormat.is24HourFormat(mContext));
        picker.setTitle(getResources().getString(R.string.search_filter_time_choose_time));
        picker.setSelectableTimes(selectableTimes);
        picker.show(getFragmentManager(), "TIME_PICKER");
    }

    /**
     * ConfirmOrderActivity gets the provider, the services and the start as "time"; without
     * "for_now" it requests an appointment.
     */
    private void onContinueClick() {
        if (mCalendar == null) {
            Utils.showAlertDialog(mContext, R.string.order_schedule_pick_date_first);
        } else if (!mTimePicked) {
            Utils.showAlertDialog(mContext, R.string.order_schedule_pick_time_first);
        } else {
            Intent intent = new Intent(mContext, ConfirmOrderActivity.class)
                    .putExtra("provider", mProvider)
                    .putExtra("services", (Serializable) mServices)
                    .putExtra("time", mCalendar.getTime());
            startActivityForResult(intent, REQUEST_CONFIRM_ORDER);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The appointment was requested, so there is nothing left to schedule here.
        if (requestCode == REQUEST_CONFIRM_ORDER && resultCode == RESULT_OK
                && data != null && data.getBooleanExtra("finish", false)) {
            finish();
        }
    }
}
