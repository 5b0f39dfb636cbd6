/*
 * Lists provider service types in a parallax list and moves on to the time and location filter
 * screen when one is picked. onCreateView inflates and binds, then init configures the list and
 * starts an asynchronous UsersAPI request. The JSON array reply builds the adapter. The item click
 * listener later reads that adapter to store the chosen id in FilterHelper, then asks
 * SearchTabFragment to push the next screen.
 */
package com.daltalio.daltalio.fragments.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.adapter.SearchFragmentProviderServiceTypeAdapter;
import com.daltalio.daltalio.api.model.ProviderServiceType;
import com.daltalio.daltalio.application.MSApplication;
import com.daltalio.daltalio.fragments.SearchTabFragment;
import com.daltalio.daltalio.utils.FilterHelper;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.yayandroid.parallaxlistview.ParallaxListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragmentProviderServiceType extends Fragment
{

    @Bind(R.id.parallaxListView) ParallaxListView parallaxListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.search_fragment_provider_service_type, container, false);
        ButterKnife.bind(this, v);
        init();
        return v;
    }

    /**
     * Stays null until the request succeeds; until then the list has no adapter and shows no items
     * to click.
     */
    private SearchFragmentProviderServiceTypeAdapter mAdapter;
    private void init()
    {
        parallaxListView.setDividerHeight(0);
        // The list starts with no adapter, so it stays empty until loadServiceTypes sets one.
        parallaxListView.setAdapter(null);

        parallaxListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    ProviderServiceType providerServiceType = mAdapter.getItem(position);

                    // The selected service type's id is written to FilterHelper before the next
                    // screen is created.
                    FilterHelper.getInstance(getContext()).setServiceTypeId(providerServiceType.getId());

                    SearchTabFragment.getInstance().nextScreen(
                            Fragment.instantiate(MSApplication.getAppContext(), SearchFragmentFilterTimeLocation.class.getName()));
                }
                catch (Exception e)
                {
                    // Any failure while reading the item, storing the id or navigating is only
                    // logged, and the click otherwise does nothing.
                    Log.e("SearchFragment", "service type not opened", e);
                }
            }
        });

        loadServiceTypes();
    }

    private void loadServiceTypes()
    {
        // Only the array reply is used; an object reply, a null array and a failure all leave the
        // list empty with no message to the user.
        UsersAPI.getProviderServiceTypes(getContext(), new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                if(jsonArray!=null)
                {
                    try {
                        // Each successful reply builds a new adapter, replacing any earlier one.
                        mAdapter = new SearchFragmentProviderServiceTypeAdapter(getContext(), jsonArray);
                        parallaxListView.setAdapter(mAdapter);
                        Log.e("PARALLAX_LISTVIEW", "adapter set with " + jsonArray.length() + "items");
                    } catch (Exception e) {
                        Log.e("PARALLAX_LISTVIEW", "adapter not set", e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String message)
            {

            }
        });

    }

}
