/*
 * Tab container whose init, run by the base class each time its view is created, records this
 * instance in a static field and shows the appointments screen as the tab's first child fragment.
 */
package com.daltalio.daltalio.fragments;

import android.support.v4.app.Fragment;

import com.daltalio.daltalio.fragments.appointments.AppointmentsFragment;

public class AppointmentsTabFragment extends TabFragment {

    private static AppointmentsTabFragment msInstance;

    public AppointmentsTabFragment() {
        // Required empty public constructor
    }

    @Override
    public void init() {
        msInstance = this;
        Fragment appointmentsFragment =
                Fragment.instantiate(mContext, AppointmentsFragment.class.getName());

        setScreen(appointmentsFragment);
    }

    /**
     * Returns null until init has run; after that, the instance whose view was created most
     * recently.
     */
    public static AppointmentsTabFragment getInstance() {
        return msInstance;
    }

}
