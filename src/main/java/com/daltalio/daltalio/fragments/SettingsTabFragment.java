/*
 * Tab container that stores itself statically during init and shows the settings screen as its
 * root child fragment.
 */
package com.daltalio.daltalio.fragments;

import android.support.v4.app.Fragment;

import com.daltalio.daltalio.fragments.settings.SettingsFragment;

public class SettingsTabFragment extends TabFragment {

    private static SettingsTabFragment msInstance;

    @Override
    public void init() {
        msInstance = this;
        SettingsFragment settingsFragment = (SettingsFragment)
                Fragment.instantiate(mContext, SettingsFragment.class.getName());

        setScreen(settingsFragment);
    }

    /**
     * Returns null before init has run, otherwise the most recently initialised instance.
     */
    public static SettingsTabFragment getInstance() {
        return msInstance;
    }
}
