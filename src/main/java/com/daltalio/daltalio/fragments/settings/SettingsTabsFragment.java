package com.daltalio.daltalio.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.application.MSApplication;

/**
 * Layout:
 * res/layout/fragment_tabs_settings
 * <p/>
 * Java:
 * SettingsTabsFragment.java
 * <p/>
 * It has a FrameLayout @Bind(R.id.fragment_host_settings)
 * The subfragments will be hosted in this FrameLayout.
 * <p/>
 * The setScreen(Fragment) method will switch between the different subfragments.
 */
public class SettingsTabsFragment extends Fragment
{
    /**
     * Filled by ButterKnife.bind in onCreateView from R.id.fragment_host_settings. It is null
     * before the view is created and after the binder's unbind runs.
     */
    @Bind(R.id.fragment_host_settings)
    FrameLayout fragmentHost;
    /**
     * The same id that every transaction below uses as its container. Child fragments always land
     * in fragmentHost.
     */
    public static final int FRAGMENT_HOST_ID = R.id.fragment_host_settings;

    /**
     * This holds the application Context, not the hosting Activity. Use it for resources and
     * services, not for dialogs or other UI that needs an Activity.
     */
    protected Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_tabs_settings, container, false);
        // Bind views to fields.
        ButterKnife.bind(this, root);

        // get Context
        mContext = MSApplication.getAppContext();
        
        // call init callback
        init();

        // return root View of this Fragment.
        return root;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Lets go of the destroyed views; onCreateView binds the new ones.
        ButterKnife.unbind(this);
    }

    /**
     * Init method. Callback to initialize everything.
     * Is called automaticly by onCreateView()
     */
    public void init()
    {
        // customize here
        // Views are bind.
        // Context is available at mContext.

    }

    /**
     * Returnes the FrameLayout to host fragments.
     */
    public FrameLayout getFragmentHost()
    {
        return fragmentHost;
    }

    /**
     * Set the current screen. The current screen will be the rootfragment,
     * but you can change inside the first fragment with nextScreen() and lastScreen().
     *
     * @param fragment the new screen for the current tab.
     */
    public void setScreen(Fragment fragment)
    {
        // Any exception from building or committing the transaction is discarded, and the screen
        // stays unchanged. An example is a commit after the state has been saved.
        try
        {
            // This adds no back stack entry, so the new fragment becomes the root and isRoot()
            // stays true.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_host_settings, fragment)
                    .commit();
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Set the next screen of the rootfragment with this method.
     * This will add to the backstack. Internal add lastScreen() to go back.
     *
     * @param fragment its fragment with the next screen to display on top of the rootfragment.
     */
    public void nextScreen(Fragment fragment)
    {
        try
        {
            // Animations are given in the order enter, exit, popEnter, popExit. A forward move
            // slides in from the right, and popping it back reverses the slide.
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_in_from_right, R.anim.slide_out_left,
                            R.anim.slide_in_from_left, R.anim.slide_out_right
                    )
                    .replace(R.id.fragment_host_settings, fragment)
                    .addToBackStack(null)
                    .commit();
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Goes to last screen. calls getChildFragmentManager().popBackStack();
     */
    public void lastScreen()
    {
        try
        {
            // This pops the newest entry added by nextScreen(). The pop is queued, not run at
            // once. With an empty back stack it does nothing.
            getChildFragmentManager().popBackStack();
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Replace the current screen with the given one, using the back animation.
     * The back stack is not touched.
     *
     * @param fragment the New screen
     */
    public void lastScreen(Fragment fragment)
    {
        try
        {
            // Only enter and exit animations are set here, and nothing goes on the back stack. The
            // back stack count, and so isRoot(), are left as they were.
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_right)
                    .replace(R.id.fragment_host_settings, fragment)
                    .commit();
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Check if you are in the root of this tab.
     */
    public boolean isRoot()
    {
        // Root means no nextScreen() entries are left. setScreen() and lastScreen(Fragment) never
        // change the count.
        try
        {
            return getChildFragmentManager().getBackStackEntryCount() == 0;
        }
        catch(Exception e)
        {
            // If the child fragment manager cannot be reached, the tab is treated as being at its
            // root.
            return true;
        }
    }

    /**
     * No arguments bundle is set, so a recreated fragment needs nothing restored.
     */
    public static SettingsTabsFragment newInstance()
    {
        return new SettingsTabsFragment();
    }
}
