/*
 * Tab container that, on each view creation, stores this instance statically and installs the
 * provider service type search screen as the tab's root child fragment.
 */
package com.daltalio.daltalio.fragments;

import android.support.v4.app.Fragment;

import com.daltalio.daltalio.fragments.search.SearchFragmentProviderServiceType;

public class SearchTabFragment extends TabFragment {

    private static SearchTabFragment msInstance;

    @Override
    public void init() {
        msInstance = this;
        SearchFragmentProviderServiceType searchFragment = (SearchFragmentProviderServiceType)
                Fragment.instantiate(mContext, SearchFragmentProviderServiceType.class.getName());

        setScreen(searchFragment);
    }

    /**
     * Returns null until init has run; later calls return the last instance whose view was
     * created.
     */
    public static SearchTabFragment getInstance() {
        return msInstance;
    }

}
