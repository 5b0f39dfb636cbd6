/*
 * Tab container whose init, run whenever the base class creates its view, stores this instance for
 * static lookup and places the providers screen in the tab's frame without back-stack history.
 */
package com.daltalio.daltalio.fragments;

import android.support.v4.app.Fragment;

import com.daltalio.daltalio.fragments.providers.ProvidersFragment;

public class ProvidersTabFragment extends TabFragment {

    private static ProvidersTabFragment msInstance;

    public ProvidersTabFragment() {
        // Required empty public constructor
    }

    @Override
    public void init() {
        msInstance = this;
        Fragment providersFragment =
                Fragment.instantiate(mContext, ProvidersFragment.class.getName());

        setScreen(providersFragment);
    }

    /**
     * Returns null before any init, otherwise the instance most recently initialised, even if its
     * view has since been destroyed.
     */
    public static ProvidersTabFragment getInstance() {
        return msInstance;
    }

}
