/*
 * Lists the user's appointments under three tabs, pending, upcoming and past, each loaded by its
 * own UsersAPI request. A tab click restyles and checks the radio buttons, sets the empty-list
 * placeholder text, shows the host activity's loading dialog and calls initAdapter, which clears
 * the list and issues the request for whichever button is checked. Each success callback discards
 * its result if its tab is no longer checked, converts the JSON array into Appointment objects and
 * rebuilds the adapter; failures close the dialog and show an alert. Tapping a row opens the
 * details activity for that appointment.
 */
package com.daltalio.daltalio.fragments.appointments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.activities.order.appointment.AppointmentDetailsActivity;
import com.daltalio.daltalio.adapter.AppointmentsAdapter;
import com.daltalio.daltalio.api.model.Appointment;
import com.daltalio.daltalio.application.EasyContextActivity;
import com.daltalio.daltalio.utils.Utils;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppointmentsFragment extends Fragment {

    @Bind(R.id.appointments_pending_radio) RadioButton pendingBtn;
    @Bind(R.id.appointments_upcoming_radio) RadioButton upcomingBtn;
    @Bind(R.id.appointments_past_radio) RadioButton pastBtn;

    @Bind(R.id.appointments_list_view) ListView listView;
    @Bind(R.id.appointments_list_view_placeholder) TextView listViewPlaceholder;

    /**
     * Replaced on every setAdapter call; the row click listener reads from whichever adapter is
     * current when the tap happens.
     */
    private AppointmentsAdapter mAdapter;


    public AppointmentsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.appointments_fragment, container, false);

        ButterKnife.bind(this, view);

        ViewUtils.setTouchAnimation(new View[]{pendingBtn, upcomingBtn, pastBtn});
        // Selects the pending tab by default and starts its first load while the view is being
        // created.
        onPendingClick();
        return view;
    }

    /**
     * Reloads pending or upcoming appointments whenever the fragment resumes, without showing the
     * loading dialog; the past tab is not refreshed here. On first display this follows the load
     * already started by onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!pastBtn.isChecked()) {
            initAdapter();
        }
    }

    /**
     * Requires the host to be an EasyContextActivity; with any other host the cast fails, the
     * exception is swallowed and no dialog appears.
     */
    private void showLoadingDialog() {
        try {
            ((EasyContextActivity)getActivity()).showLoadingDialog();
        } catch (Exception e) {}
    }

    private void dismissLoadingDialog() {
        try {
            ((EasyContextActivity)getActivity()).dismissLoadingDialog();
        } catch (Exception e) {}
    }

    /** A failed request alerts, and the placeholder doesn't claim there are no appointments. */
    private void showLoadFailure() {
        try {
            listViewPlaceholder.setVisibility(View.GONE);
            Utils.showDefaultAlertDialog(getContext());
        } catch (Exception e) {}
    }

    /**
     * A null or empty list makes the placeholder visible; for example setAdapter(null) shows the
     * current tab's placeholder text with no rows. The past flag lets the adapter render past
     * appointments differently.
     */
    private void setAdapter(@Nullable List<Appointment> items) {
        try {
            listViewPlaceholder.setVisibility(items != null && items.size() > 0 ? View.GONE : View.VISIBLE);
            mAdapter = AppointmentsAdapter.createAppointmentsAdapter(getContext(), items, pastBtn.isChecked());
            listView.setAdapter(mAdapter);
            // Installed anew with each adapter so the position maps into the list just shown.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Appointment data = mAdapter.getAppointment(position);
                        startActivity(new Intent(getContext(), AppointmentDetailsActivity.class)
                                .putExtra("appointment", data));
                    } catch (Exception e) {}
                }
            });
        } catch (Exception e) {}
    }

    private void initAdapter() {
        // Clears the rows from the previous tab before the request, so old data never sits under a
        // new tab heading while loading.
        setAdapter(null);
        if (pendingBtn.isChecked()) {
            UsersAPI.getPendingAppointments(getContext(), new RequestListener() {
                // Object responses are ignored; only an array response fills the list.
                @Override
                public void onSuccess(JSONObject jsonObject) {

                }

                @Override
                public void onSuccess(JSONArray jsonArray) {
                    // The answer for a tab left before it came is dropped.
                    if (!pendingBtn.isChecked()) return;
                    dismissLoadingDialog();
                    List<Appointment> appointments = new ArrayList<>();
                    // Elements that fail to parse are skipped one by one; an array of three with
                    // one malformed entry yields a list of two.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            appointments.add(new Appointment(jsonObject));
                        } catch (Exception e) {}
                    }
                    setAdapter(appointments);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    // On failure the dialog closes and the list stays cleared.
                    dismissLoadingDialog();
                    showLoadFailure();
                }
            });
        } else if (upcomingBtn.isChecked()) {
            UsersAPI.getUpcomingAppointments(getContext(), new RequestListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                }

                @Override
                public void onSuccess(JSONArray jsonArray) {
                    // A discarded result leaves the loading dialog open for the newer request's
                    // callback to dismiss.
                    if (!upcomingBtn.isChecked()) return;
                    dismissLoadingDialog();
                    List<Appointment> appointments = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            appointments.add(new Appointment(jsonObject));
                        } catch (Exception e) {}
                    }
                    setAdapter(appointments);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    dismissLoadingDialog();
                    showLoadFailure();
                }
            });
        } else if (pastBtn.isChecked()) {
            // Past appointments follow the same flow; the adapter is told it holds past items
            // because pastBtn is checked when setAdapter runs.
            UsersAPI.getPastAppointments(getContext(), new RequestListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                }

                @Override
                public void onSuccess(JSONArray jsonArray) {
                    if (!pastBtn.isChecked()) return;
                    dismissLoadingDialog();
                    List<Appointment> appointments = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            appointments.add(new Appointment(jsonObject));
                        } catch (Exception e) {}
                    }
                    setAdapter(appointments);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    dismissLoadingDialog();
                    showLoadFailure();
                }
            });
        }

    }

    /**
     * All three tab handlers follow the same order: style, checked state, placeholder text,
     * dialog, then loading. Checked state must be set before initAdapter, because initAdapter and
     * the callbacks choose and filter requests by which button is checked.
     */
    @OnClick(R.id.appointments_pending_radio)
    protected void onPendingClick() {
        try {
            // Bold marks the selected tab; the other two are reset to the default typeface.
            pendingBtn.setTypeface(Typeface.DEFAULT_BOLD);
            upcomingBtn.setTypeface(Typeface.DEFAULT);
            pastBtn.setTypeface(Typeface.DEFAULT);

            // All three are set explicitly so that exactly one button is checked at any time.
            pendingBtn.setChecked(true);
            upcomingBtn.setChecked(false);
            pastBtn.setChecked(false);

            // Set before initAdapter clears the list, so the placeholder shown while loading
            // already names this tab.
            listViewPlaceholder.setText(R.string.activity_appointments_placeholder_pending);

            showLoadingDialog();
            initAdapter();
        } catch (Exception e) {}
    }

    /**
     * Selecting upcoming checks only upcomingBtn, so initAdapter issues the upcoming request and
     * late pending or past results are discarded.
     */
    @OnClick(R.id.appointments_upcoming_radio)
    protected void onUpcomingClick() {
        try {
            pendingBtn.setTypeface(Typeface.DEFAULT);
            upcomingBtn.setTypeface(Typeface.DEFAULT_BOLD);
            pastBtn.setTypeface(Typeface.DEFAULT);

            pendingBtn.setChecked(false);
            upcomingBtn.setChecked(true);
            pastBtn.setChecked(false);

            listViewPlaceholder.setText(R.string.activity_appointments_placeholder_upcoming);

            showLoadingDialog();
            initAdapter();
        } catch (Exception e) {}
    }

    /**
     * Selecting past also changes how the next adapter renders rows, since setAdapter passes
     * pastBtn's checked state.
     */
    @OnClick(R.id.appointments_past_radio)
    protected void onPastClick() {
        try {
            pendingBtn.setTypeface(Typeface.DEFAULT);
            upcomingBtn.setTypeface(Typeface.DEFAULT);
            pastBtn.setTypeface(Typeface.DEFAULT_BOLD);

            pendingBtn.setChecked(false);
            upcomingBtn.setChecked(false);
            pastBtn.setChecked(true);

            listViewPlaceholder.setText(R.string.activity_appointments_placeholder_past);

            showLoadingDialog();
            initAdapter();
        } catch (Exception e) {}
    }

}
