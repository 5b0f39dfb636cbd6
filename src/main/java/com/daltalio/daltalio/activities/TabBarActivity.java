/*
 * Hosts the main tab screen: a ViewPager of tab fragments and a TabLayout with custom icon views.
 * The pages depend on the stored user: a trial user gets three (Search, Providers, Settings) and
 * any other user gets four (Search, Appointments, Providers, Settings). Each page change or
 * back-stack change recomputes the action bar title and back button through setActionbar. The open
 * order is fetched on resume and on each polling tick, and a newer valid order shows a bottom
 * sheet whose fragment follows the sheet's state. The back key first collapses an expanded sheet,
 * then pops the current tab's inner screens, and then moves the task to the background.
 */
package com.daltalio.daltalio.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daltalio.daltalio.R;
import com.daltalio.daltalio.api.model.Order;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.api.model.User;
import com.daltalio.daltalio.application.MSLocationActivity;
import com.daltalio.daltalio.fragments.ProvidersTabFragment;
import com.daltalio.daltalio.fragments.SearchTabFragment;
import com.daltalio.daltalio.fragments.SettingsTabFragment;
import com.daltalio.daltalio.fragments.appointments.AppointmentsFragment;
import com.daltalio.daltalio.fragments.order.OrderBottomSheetFragment;
import com.daltalio.daltalio.fragments.providers.ProviderFragment;
import com.daltalio.daltalio.fragments.settings.EditProfileFragment;
import com.daltalio.daltalio.models.Service;
import com.daltalio.daltalio.utils.FontChangeCrawler;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.daltalio.utils.ViewUtils;
import com.daltalio.manestreemapi.api.RequestListener;
import com.daltalio.manestreemapi.api.calls.ProvidersAPI;
import com.daltalio.manestreemapi.api.calls.UsersAPI;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The page positions used in getItem, setUpTabBar, setActionbar, onPageSelected and the
 * is*TabSelected checks must all agree, so a change to the page order has to be made in every one
 * of them.
 */
public class TabBarActivity extends MSLocationActivity {

    @Bind(R.id.tabBar) TabLayout tabBar;
    @Bind(R.id.viewpager) ViewPager viewPager;
    @Bind(R.id.actionbar_left_icon) View actionbarLeftIcon;
    @Bind(R.id.actionbar_title) TextView actionbarTitle;
    @Bind(R.id.spacer_order_peek_layout) View peekLayoutSpacer;

    /**
     * Stays null until initBottomSheet receives a valid order; the calls on it in the up-button
     * listener and in onBackPressed sit inside try blocks.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Set only from the sheet callback; onBackPressed reads it to choose between collapsing the
     * sheet and normal back handling.
     */
    private boolean mBottomSheetExpanded = false;
    /**
     * Last order shown; checkOrderState compares its updatedAt with each fetched order, so polling
     * the same unchanged order does not rebuild the sheet.
     */
    private Order mOrder;

    /**
     * A null order hides the sheet and the peek spacer, and a valid order wires the sheet fragment
     * to the behavior and shows both, collapsed. An order that is neither null nor valid leaves
     * the sheet as it was. Any exception, such as a missing view, is swallowed.
     */
    private void initBottomSheet(@Nullable Order order) {
        try {
            final View bottomSheetCoordinator = findViewById(R.id.bottom_sheet);
            if (order == null) {
                bottomSheetCoordinator.setVisibility(View.GONE);
                peekLayoutSpacer.setVisibility(View.GONE);
            } else if (order.isValid()) {
                // setBottomSheetCallback below replaces any earlier callback, so calling this
                // again for a newer order does not stack listeners.
                mBottomSheetBehavior= BottomSheetBehavior.from(bottomSheetCoordinator);
                try {
                    // The sheet fragment is looked up by the same id as the sheet container. If
                    // the lookup or the cast fails, the error is logged and the sheet is still
                    // collapsed and shown below, only without the fragment wiring.
                    final OrderBottomSheetFragment fragment = (OrderBottomSheetFragment) getSupportFragmentManager().findFragmentById(R.id.bottom_sheet);
                    fragment.init(order);
                    // Gives the fragment the collapsed starting state directly, because the state
                    // callback is only registered afterwards.
                    fragment.onBottomSheetStateChanged(BottomSheetBehavior.STATE_COLLAPSED);
                    fragment.setOnUpButtonClickListener(new OrderBottomSheetFragment.OnUpButtonClickListener() {
                        @Override
                        public void onClick() {
                            try {
                                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            } catch (Exception ignored) {}
                        }
                    });
                    mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onStateChanged(@NonNull View bottomSheet, int newState) {
                            fragment.onBottomSheetStateChanged(newState);
                            // Any other state, including dragging and settling, counts as not
                            // expanded for the back key.
                            mBottomSheetExpanded = newState == BottomSheetBehavior.STATE_EXPANDED;
                        }

                        @Override
                        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                            fragment.onBottomSheetSlide(slideOffset);
                        }
                    });
                } catch (Exception e) {
                    Log.e("TABBAR_BOTTOM_SHEET", "failed to get fragment by id: " + e.getLocalizedMessage());
                }
                // Runs even when the fragment wiring above failed, so a valid order still displays
                // the sheet collapsed.
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetCoordinator.setVisibility(View.VISIBLE);
                peekLayoutSpacer.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored){}
    }

    @Override
    protected void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);

        setContentView(R.layout.tabbar_activity);
        ButterKnife.bind(this);

        // Enables the base class polling with interval 10000; onPollingIntervalAction below
        // responds by re-checking the open order.
        setPollingActive(true);
        setPollingInterval(10000);

        // The sheet starts hidden until checkOrderState finds an order.
        initBottomSheet(null);

        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());

        // A limit of 4 keeps every page (there are at most four) alive off screen, so the tab
        // fragments and their inner screen stacks survive tab switches.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);

        // setStatusBarColor needs API 21, so older devices keep the theme's status bar colour.
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.tabbar_background_gray));
        }

        // Must run after setAdapter, because setupWithViewPager reads the adapter before the tabs
        // it makes are replaced with custom ones.
        setUpTabBar(this);

        ViewUtils.setTouchAnimation(new View[] {actionbarLeftIcon});
        actionbarLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A back-stack change inside a tab can change whether that tab is at its root screen, so
        // the keyboard is hidden and the action bar recomputed.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                InputMethodManager imm = (InputMethodManager) TabBarActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);

                setActionbar();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                InputMethodManager imm = (InputMethodManager) TabBarActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);

                setActionbar();

                try {
                    // Only position 2 resizes the window for the keyboard. That is Providers for a
                    // regular user but Settings for a trial user, because the page order differs.
                    switch(position) {
                        case 2:
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            break;
                        default:
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                            break;
                    }
                }catch(Exception ignored){}
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Initial pass, because onPageSelected does not fire for the page shown first.
        setActionbar();

        // Replaces fonts across the content view tree once, after the views above have been set
        // up.
        FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), "fonts/raleway_regular.ttf");
        ViewGroup rootView = (ViewGroup)findViewById(android.R.id.content);
        fontChanger.replaceFonts(rootView);

        // "Book again" from a screen with no tab bar below it (the order finished screen) starts
        // a new tab bar, which handles the provider as onNewIntent would.
        if (savedInstaceState == null && getIntent().hasExtra("book_again_provider_id")) {
            // The savedInstaceState check stops a recreated activity from repeating this
            // navigation.
            onNewIntent(getIntent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the sheet shows orders that changed while the screen was not
        // visible.
        checkOrderState();
    }

    @Override
    protected void onPollingIntervalAction() {
        super.onPollingIntervalAction();

        checkOrderState();
    }

    /**
     * Only the first element of the returned array is used. Example: if mOrder has updatedAt 100
     * and the server returns an order with updatedAt 105, the sheet is rebuilt and the status
     * check runs, while an order still at 100 changes nothing. An empty array clears both the
     * sheet and mOrder.
     */
    private void checkOrderState() {
        UsersAPI.getOpenedOrder(mContext, new RequestListener() {
            @Override
            public void onSuccess(JSONObject jsonUser) {

            }

            @Override
            public void onSuccess(JSONArray jsonOrder) {
                try {
                    if (jsonOrder.length() > 0) {
                        Order order = new Order(jsonOrder.getJSONObject(0));
                        if (order.isValid()) {
                            if (mOrder == null || order.getUpdatedAt().after(mOrder.getUpdatedAt())) {
                                mOrder = order;
                                initBottomSheet(order);
                                // Runs only for a new or newer order, not on every poll.
                                ActivityHelper.checkOrderStatus(getActivityContext(), mOrder);
                            }
                        }
                    } else {
                        initBottomSheet(null);
                        mOrder = null;
                    }
                } catch(Exception ignored){}
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // A 404 always clears the order. Any other failure hides the sheet only when no
                // order is shown, so a single failed poll does not drop a known order.
                if (mOrder == null || errorCode == 404) {
                    initBottomSheet(null);
                    mOrder = null;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(intent != null) {
            String providerId = intent.getStringExtra("book_again_provider_id");
            final List<Service> services = (List<Service>) intent.getSerializableExtra("pre_selected_services");

            try {
                // The Providers page (1 for trial users, 2 for others) is selected first. Posting
                // clearTop defers it until the page change has been handled.
                viewPager.setCurrentItem(Preferences.getCurrentUser(mContext).isTrialUser() ? 1 : 2);
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        ProvidersTabFragment.getInstance().clearTop();
                    }
                });
                // Without an id, the Providers tab is only reset to its root.
                if (providerId != null) {
                    ProvidersAPI.getProvider(mContext, providerId, new RequestListener() {
                        @Override
                        public void onSuccess(JSONObject jsonProvider) {
                            final Provider provider = new Provider(jsonProvider);
                            if (provider.isValid()) {
                                // Posting to the pager puts the push on the UI thread and behind
                                // the clearTop posted earlier.
                                viewPager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bundle args = new Bundle();
                                        args.putSerializable("provider_bundle", provider);

                                        // An absent or empty service list is left out of the
                                        // arguments rather than passed on empty.
                                        if (services != null && services.size() > 0) {
                                            args.putSerializable("pre_selected_services", (Serializable) services);
                                        }

                                        ProvidersTabFragment.getInstance().nextScreen(instantiateFragment(ProviderFragment.class, args));
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSuccess(JSONArray jsonProviders) {
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                        }
                    });
                }
            }catch(Exception ignored){}
        }
    }
    /**
     * getItem positions must match the order in which setUpTabBar adds the tabs.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        @Override
        public int getCount() {
            // Log out clears the stored user while this screen is still finishing.
            User user = Preferences.getCurrentUser(TabBarActivity.this);
            // Example: a trial user gets 3 pages, and any other user gets 4. With no stored user
            // the result is also 4.
            return user != null && user.isTrialUser() ? 3 : 4;
        }

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment;
            // Trial users have no Appointments page, so Providers and Settings move down one
            // position. Positions outside the range fall back to Search.
            if(Preferences.getCurrentUser(TabBarActivity.this).isTrialUser()) {
                switch (pos) {
                    case 0:
                        fragment = instantiateFragment(SearchTabFragment.class);
                        break;
                    case 1:
                        fragment = instantiateFragment(ProvidersTabFragment.class);
                        break;
                    case 2:
                        fragment = instantiateFragment(SettingsTabFragment.class);
                        break;
                    default:
                        fragment = instantiateFragment(SearchTabFragment.class);
                        break;
                }
            } else {
                switch (pos) {
                    case 0:
                        fragment = instantiateFragment(SearchTabFragment.class);
                        break;
                    case 1:
                        fragment = instantiateFragment(AppointmentsFragment.class);
                        break;
                    case 2:
                        fragment = instantiateFragment(ProvidersTabFragment.class);
                        break;
                    case 3:
                        fragment = instantiateFragment(SettingsTabFragment.class);
                        break;
                    default:
                        fragment = instantiateFragment(SearchTabFragment.class);
                        break;
                }
            }
            return fragment;
        }
    }

    private void setUpTabBar(Context context) {
        // The tabs this call creates from the adapter are removed right away. Custom tabs are then
        // added in the same order as the adapter's pages.
        tabBar.setupWithViewPager(viewPager, true);

        tabBar.removeAllTabs();

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View tabSearch = layoutInflater.inflate(R.layout.tabitem_layout,null);

        ImageView searchIcon = (ImageView) tabSearch.findViewById(R.id.icon);
        // Search starts with its highlighted icon shown because page 0 is selected first. The
        // other tabs keep the layout's default icon visibility until the selection listener swaps
        // them.
        searchIcon.setImageResource(R.drawable.search_gray);
        searchIcon.setVisibility(View.INVISIBLE);

        ImageView searchSelectedIcon = (ImageView) tabSearch.findViewById(R.id.icon2);
        searchSelectedIcon.setImageResource(R.drawable.search_blue);
        searchSelectedIcon.setVisibility(View.VISIBLE);

        TextView searchText = (TextView) tabSearch.findViewById(R.id.text);
        searchText.setText(R.string.search);

        TabLayout.Tab searchTab = tabBar.newTab();
        searchTab.setCustomView(tabSearch);
        tabBar.addTab(searchTab);

        // The Appointments tab is added only for non-trial users, which matches the adapter's page
        // order.
        if(!Preferences.getCurrentUser(this).isTrialUser()) {
            View tabAppointments = layoutInflater.inflate(R.layout.tabitem_layout, null);

            ImageView appointmentsIcon = (ImageView) tabAppointments.findViewById(R.id.icon);
            appointmentsIcon.setImageResource(R.drawable.calendar_white);
            appointmentsIcon.setColorFilter(ContextCompat.getColor(context, R.color.gray_tabbar_tint));

            ImageView appointmentsSelectedIcon = (ImageView) tabAppointments.findViewById(R.id.icon2);
            appointmentsSelectedIcon.setImageResource(R.drawable.calendar_blue);

            TextView appointmentsText = (TextView) tabAppointments.findViewById(R.id.text);
            appointmentsText.setText(R.string.appointments);

            TabLayout.Tab appointmentsTab = tabBar.newTab();

            appointmentsTab.setCustomView(tabAppointments);
            tabBar.addTab(appointmentsTab);
        }

        View tabProviders = layoutInflater.inflate(R.layout.tabitem_layout,null);
        ImageView providersIcon = (ImageView) tabProviders.findViewById(R.id.icon);
        providersIcon.setImageResource(R.drawable.providers_white);
        providersIcon.setColorFilter(ContextCompat.getColor(context, R.color.gray_tabbar_tint));

        ImageView providersSelectedIcon = (ImageView) tabProviders.findViewById(R.id.icon2);
        providersSelectedIcon.setImageResource(R.drawable.providers_blue);

        TextView providersText = (TextView) tabProviders.findViewById(R.id.text);
        providersText.setText(R.string.providers);


        View tabSettings = layoutInflater.inflate(R.layout.tabitem_layout,null);
        ImageView settingsIcon = (ImageView) tabSettings.findViewById(R.id.icon);
        settingsIcon.setImageResource(R.drawable.settings_white);
        settingsIcon.setColorFilter(ContextCompat.getColor(context, R.color.gray_tabbar_tint));

        ImageView settingsSelectedIcon = (ImageView) tabSettings.findViewById(R.id.icon2);
        settingsSelectedIcon.setImageResource(R.drawable.settings_blue);

        TextView settingsText = (TextView) tabSettings.findViewById(R.id.text);
        settingsText.setText(R.string.settings);


        // Providers goes before Settings so that each tab index equals its page position: 1 and 2
        // for trial users, 2 and 3 otherwise.
        TabLayout.Tab providersTab = tabBar.newTab();
        providersTab.setCustomView(tabProviders);
        TabLayout.Tab settingsTab = tabBar.newTab();
        settingsTab.setCustomView(tabSettings);

        tabBar.addTab(providersTab);
        tabBar.addTab(settingsTab);

        // Converts 4 dp to pixels; for example, density 2.0 gives 8 px, and the cast drops any
        // fraction.
        tabBar.setSelectedTabIndicatorHeight((int) (4 * getResources().getDisplayMetrics().density));
        tabBar.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.tabindicator_color));

        // Moves the pager when a tab is clicked and swaps the plain and highlighted icons. This
        // works only because each tab index equals its page position.
        tabBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // show the given tab and its highlighted icon

                viewPager.setCurrentItem(tab.getPosition());

                View view = tab.getCustomView();

                if(view != null) {

                    ImageView selectedIcon = (ImageView) tab.getCustomView().findViewById(R.id.icon2);
                    selectedIcon.setVisibility(View.VISIBLE);

                    ImageView plainIcon = (ImageView) tab.getCustomView().findViewById(R.id.icon);
                    plainIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // switch back to the plain icon

                View view = tab.getCustomView();

                if(view != null) {

                    ImageView selectedIcon = (ImageView) tab.getCustomView().findViewById(R.id.icon2);
                    selectedIcon.setVisibility(View.INVISIBLE);

                    ImageView plainIcon = (ImageView) tab.getCustomView().findViewById(R.id.icon);
                    plainIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private Fragment instantiateFragment(Class<?> fragmentClass) {
        return instantiateFragment(fragmentClass, null);
    }

    /**
     * Fragment.instantiate builds the fragment through its no-argument constructor by class name
     * and attaches args only when they are non-null.
     */
    private Fragment instantiateFragment(Class<?> fragmentClass, Bundle args) {
        return Fragment.instantiate(mContext, fragmentClass.getName(), args);
    }

    /**
     * Titles follow the page order of the current user type. Only the Search page can show the
     * back button, and only when its fragment exists and is past its root screen.
     */
    public void setActionbar() {
        boolean actionbarBackButtonEnabled = false;

        switch(viewPager.getCurrentItem()) {
            case 0:
                actionbarBackButtonEnabled = SearchTabFragment.getInstance() != null && !SearchTabFragment.getInstance().isRoot();
                actionbarTitle.setText(R.string.search);
                break;
            case 1:
                if(Preferences.getCurrentUser(this).isTrialUser()) {
                    actionbarTitle.setText(R.string.providers);
                } else {
                    actionbarTitle.setText(R.string.appointments);
                }
                break;
            case 2:
                if(Preferences.getCurrentUser(this).isTrialUser()) {
                    actionbarTitle.setText(R.string.settings);
                } else {
                    actionbarTitle.setText(R.string.providers);
                }
                break;
            case 3:
                actionbarTitle.setText(R.string.settings);
                break;
            default:
                actionbarTitle.setText(R.string.app_name);
                break;
        }

        setActionbarBackButtonEnabled(actionbarBackButtonEnabled);
    }

    /**
     * INVISIBLE keeps the icon's layout space while hidden. Disabling it and making it unclickable
     * together stop taps while it is hidden.
     */
    public void setActionbarBackButtonEnabled(boolean enabled) {
        actionbarLeftIcon.setEnabled(enabled);
        actionbarLeftIcon.setClickable(enabled);

        actionbarLeftIcon.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isSearchTabSelected() {
        return (tabBar != null && tabBar.getSelectedTabPosition() == 0);
    }

    /**
     * Each check maps a tab index to a page by user type: for example, index 2 is Providers for a
     * regular user but Settings for a trial user. A null tabBar or a missing user gives false.
     */
    public boolean isAppointmentsTabSelected() {
        User currentUser = Preferences.getCurrentUser(mContext);
        return (tabBar != null && tabBar.getSelectedTabPosition() == 1 && currentUser != null && !currentUser.isTrialUser());
    }

    public boolean isProvidersTabSelected() {
        User currentUser = Preferences.getCurrentUser(mContext);
        return (tabBar != null && currentUser != null &&
                (tabBar.getSelectedTabPosition() == 1 && currentUser.isTrialUser() || tabBar.getSelectedTabPosition() == 2 && !currentUser.isTrialUser()));
    }

    public boolean isSettingsTabSelected() {
        User currentUser = Preferences.getCurrentUser(mContext);
        return (tabBar != null && currentUser != null &&
                (tabBar.getSelectedTabPosition() == 2 && currentUser.isTrialUser() || tabBar.getSelectedTabPosition() == 3 && !currentUser.isTrialUser()));
    }

    @Override
    public void onBackPressed() {
        // An expanded sheet takes the back key: the order is fetched again, the sheet is
        // collapsed, and nothing else happens.
        if (mBottomSheetExpanded) {
            try {
                checkOrderState();
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } catch (Exception ignored){}
        } else {
            if (isSearchTabSelected()) {
                if (SearchTabFragment.getInstance() != null && !SearchTabFragment.getInstance().isRoot()) {
                    SearchTabFragment.getInstance().lastScreen();
                    return;
                }
            } else if (!isAppointmentsTabSelected()) {
                if (isProvidersTabSelected()) {
                    if (ProvidersTabFragment.getInstance() != null && !ProvidersTabFragment.getInstance().isRoot()) {
                        ProvidersTabFragment.getInstance().lastScreen();
                        return;
                    }
                } else if (isSettingsTabSelected() && SettingsTabFragment.getInstance() != null && !SettingsTabFragment.getInstance().isRoot()) {
                    SettingsTabFragment.getInstance().lastScreen();
                    return;
                }
            }

            // moveTaskToBack(false) succeeds only when this activity is the root of its task.
            // Otherwise the default back handling runs.
            if (!moveTaskToBack(false)) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Photo permission results reach this activity, so they are passed on to each
        // EditProfileFragment among the Settings tab's child fragments. Null entries fail the
        // instanceof test and are skipped.
        switch(requestCode) {
            case EditProfileFragment.REQUEST_PERMISSIONS_GALLERY:
            case EditProfileFragment.REQUEST_PERMISSIONS_CAMERA:
                for(Object fragment : SettingsTabFragment.getInstance().getChildFragmentManager().getFragments()) {
                    if(fragment instanceof EditProfileFragment) {
                        EditProfileFragment editProfileFragment = (EditProfileFragment)fragment;
                        editProfileFragment.onPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Gallery and camera results are routed the same way. Other request codes are ignored, and
        // super is not called.
        switch(requestCode) {
            case EditProfileFragment.REQUEST_GALLERY:
            case EditProfileFragment.REQUEST_CAMERA:
                for(Object fragment : SettingsTabFragment.getInstance().getChildFragmentManager().getFragments()) {
                    if(fragment instanceof EditProfileFragment) {
                        EditProfileFragment editProfileFragment = (EditProfileFragment)fragment;
                        editProfileFragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
        }
    }
}
