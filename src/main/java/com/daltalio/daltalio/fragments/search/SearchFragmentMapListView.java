/*
 * Shows a header with two tabs that switch a child container between a list fragment and a map
 * fragment, plus a filter-options button that sends the search tab back one screen. onCreateView
 * inflates the layout and binds the views, then init restores the last chosen mode from
 * FilterHelper by calling the matching click handler. Each handler recolours the tab text and
 * underline, replaces the child fragment, and saves the choice back to FilterHelper, so the mode
 * persists between visits.
 */
package com.daltalio.daltalio.fragments.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.fragments.SearchTabFragment;
import com.daltalio.daltalio.utils.FilterHelper;
import com.daltalio.daltalio.utils.ViewUtils;

public class SearchFragmentMapListView extends Fragment
{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v=inflater.inflate(R.layout.fragment_map_list_view, container, false);
        // Binding must happen before init, which reads the bound views.
        ButterKnife.bind(this, v);
        init();
        return v;
    }

    @Bind(R.id.actionbar_map_list_map_view) View buttonMapView;
    @Bind(R.id.actionbar_map_list_map_view_txt) TextView buttonMapViewTxt;
    @Bind(R.id.actionbar_map_list_map_view_bottom) View buttonMapViewBottom;

    @Bind(R.id.actionbar_map_list_list_view) View buttonListView;
    @Bind(R.id.actionbar_map_list_list_view_txt) TextView buttonListViewTxt;
    @Bind(R.id.actionbar_map_list_list_view_bottom) View buttonListViewBottom;

    @Bind(R.id.actionbar_map_list_filter_options) View filterOptionsButton;

    private void init()
    {
        // Touch animation goes only on the three clickable views, not on the text or underline
        // views.
        ViewUtils.setTouchAnimation(new View[]{buttonListView, buttonMapView, filterOptionsButton});
        // Calling the handler directly reuses its recolouring and fragment swap, so the initial
        // state matches a tap; it also writes the same value back to FilterHelper.
        if(FilterHelper.getInstance(getContext()).isMapViewSelected())
            onMapViewButtonClick();
        else
            onListViewButtonClick();
    }

    @OnClick(R.id.actionbar_map_list_list_view)
    protected void onListViewButtonClick()
    {
        // The selected tab gets white text and a blue underline, and the other tab turns grey.
        buttonListViewTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.daltalio_white));
        buttonMapViewTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.daltalio_grey));

        buttonListViewBottom.setBackgroundResource(R.color.daltalio_blue);
        buttonMapViewBottom.setBackgroundResource(R.color.daltalio_grey);

        // If the transaction throws, the exception is ignored and setMapViewSelected is skipped,
        // so the stored mode stays as before while the colours have already changed.
        try
        {
            // replace removes whatever child sits in the container, so only one of list or map is
            // attached at a time; a fresh instance is built on every tap, even on the tab already
            // selected.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_map_list_view_container,
                            Fragment.instantiate(getContext(),ListViewFragment.class.getName()))
                    .commit();
            FilterHelper.getInstance(getContext()).setMapViewSelected(false);
        }
        catch (Exception e){}

    }

    @OnClick(R.id.actionbar_map_list_map_view)
    protected void onMapViewButtonClick()
    {
        buttonListViewTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.daltalio_grey));
        buttonMapViewTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.daltalio_white));

        buttonListViewBottom.setBackgroundResource(R.color.daltalio_grey);
        buttonMapViewBottom.setBackgroundResource(R.color.daltalio_blue);

        // Mirrors onListViewButtonClick: swaps in MapViewFragment and stores true as the selected
        // mode.
        try
        {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_map_list_view_container,
                            Fragment.instantiate(getContext(), MapViewFragment.class.getName()))
                    .commit();
            FilterHelper.getInstance(getContext()).setMapViewSelected(true);
        }
        catch (Exception e){}
    }

    @OnClick(R.id.actionbar_map_list_filter_options)
    protected void onFilterOptionsClick()
    {
        try
        {
            // Back navigation is delegated to the SearchTabFragment singleton, and any exception
            // it raises is ignored.
            SearchTabFragment.getInstance().lastScreen();
        }
        catch (Exception e){}
    }

}
