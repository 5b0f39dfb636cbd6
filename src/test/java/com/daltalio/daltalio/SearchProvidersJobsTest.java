/*
 * Drives the app's search, provider and booking screens end to end under Robolectric, starting
 * each case as a signed-up user with location permission, GPS on and the app-wide FilterHelper
 * reset to its defaults. Each case launches TabBarActivity, then walks the Search tab (service
 * type, then filter, then results as list or map) or the Providers tab (name search, then
 * provider). It then reads adapters, views, dialogs and started intents to check the outcome. A
 * shadow Geocoder gives every reverse lookup one fixed address, and deviceLocates feeds a GPS fix
 * and runs the location IntentService by hand. Helpers built on waitFor poll until asynchronous
 * server answers arrive.
 */
package com.daltalio.daltalio;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltalio.daltalio.activities.GalleryActivity;
import com.daltalio.daltalio.activities.TabBarActivity;
import com.daltalio.daltalio.activities.order.request.ConfirmOrderActivity;
import com.daltalio.daltalio.activities.order.request.ScheduleAppointmentActivity;
import com.daltalio.daltalio.adapter.ListViewProviderAdapter;
import com.daltalio.daltalio.adapter.SearchFragmentProviderServiceTypeAdapter;
import com.daltalio.daltalio.api.model.Provider;
import com.daltalio.daltalio.fragments.ProvidersTabFragment;
import com.daltalio.daltalio.fragments.SearchTabFragment;
import com.daltalio.daltalio.fragments.TabFragment;
import com.daltalio.daltalio.fragments.providers.MoreFragment;
import com.daltalio.daltalio.fragments.providers.ProviderFragment;
import com.daltalio.daltalio.fragments.providers.ServiceInfoFragment;
import com.daltalio.daltalio.fragments.providers.ServicesFragment;
import com.daltalio.daltalio.fragments.search.ListViewFragment;
import com.daltalio.daltalio.fragments.search.MapViewFragment;
import com.daltalio.daltalio.fragments.search.SearchFragmentFilterTimeLocation;
import com.daltalio.daltalio.fragments.search.SearchFragmentMapListView;
import com.daltalio.daltalio.location.IntentServiceGetLocation;
import com.daltalio.daltalio.models.Service;
import com.daltalio.daltalio.utils.FilterHelper;
import com.daltalio.daltalio.utils.Preferences;
import com.daltalio.manestreemapi.DaltalioApi;
import com.daltalio.manestreemapi.api.RequestBuilder;
import com.daltalio.manestreemapi.api.calls.ProvidersAPI;
import com.daltalio.manestreemapi.api.calls.UsersAPI;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7-13: the search in three steps, finding and viewing a provider, favorites and sharing, and
 * booking from the provider's services; with the slips mended there.
 */
@Config(shadows = SearchProvidersJobsTest.DeviceGeocoder.class)
public class SearchProvidersJobsTest extends JobTestBase {

    /** Where the device is: central Copenhagen, near the seeded providers. */
    private static final double LATITUDE = 55.6761, LONGITUDE = 12.5683;

    /** The device's geocoder service: every point is on the city hall square. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Geocoder.isPresent is static, so it is shadowed on its own; returning true lets the
         * app's availability check go on to call getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores maxResults and always answers with exactly one address, so the app's
         * first-result handling is all that runs.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The address takes the default locale, so the formatted fields read back exactly as
            // set below.
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Rådhuspladsen 1");
            address.setPostalCode("1550");
            address.setLocality("København");
            // Echoing the queried point back keeps the filter's coordinates equal to the GPS fix,
            // which later assertions compare with a delta of 0.
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    /**
     * Runs before every case; the order matters because signUp must come after the location setup
     * and the filter reset, so the user exists before any screen is launched.
     */
    @Before
    public void deviceWithLocationAndFreshFilter() throws Exception {
        // Without this grant the app's location request would be refused and deviceLocates would
        // never see the geocoding service start.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // simulateLocation only reaches listeners of an enabled provider, so GPS is switched on
        // here.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The filter lives as long as the app; here each test starts as a fresh app would.
        FilterHelper.getInstance(app()).setServiceTypeId(null).setOnDemand(true).setStart(null)
                .setSpecificDate(false).setSpecificTime(false).setAddress1(null).setAddress2(null)
                .setAddressZip(null).setAddressCity(null).setAddressLatLng(null).setProximityItemIndex(0)
                .setRange(5).setMapViewSelected(false).setFilterUsed(false);
        // Creates the signed-up user whose tab bar every case opens; JobTestBase supplies it along
        // with launch, call and waitFor.
        signUp();
    }

    // ---- the jobs

    /** Job 7: the Search tab lists the server's service types; picking one searches that type. */
    @Test
    public void searchStep1PicksAServiceTypeFromTheServerList() throws Exception {
        // openTabBar returns only once the service-type adapter holds rows, so the list read below
        // is complete.
        TabBarActivity tabBar = openTabBar();
        ListView list = tabBar.findViewById(R.id.parallaxListView);
        // The expected order is the server's order, since serviceTypeNames reads the adapter
        // position by position.
        assertEquals(Arrays.asList("Hair", "Nails", "Makeup", "Massage", "Brows & Lashes", "Barber", "Waxing", "Skin Care"),
                serviceTypeNames(list));

        // Picking a type sets its id in the shared FilterHelper and swaps the filter screen onto
        // the Search tab.
        pickServiceType(tabBar, "Nails");
        SearchFragmentFilterTimeLocation filter = (SearchFragmentFilterTimeLocation) top(SearchTabFragment.getInstance());
        assertNotNull(filter);
        // The search now asks for nail artists: the only one in town is Emma.
        FilterHelper.getInstance(app()).setAddressLatLng(new LatLng(LATITUDE, LONGITUDE));
        // Only the service type differs from the defaults here: on demand, range 5, the point just
        // set.
        assertEquals(Collections.singletonList("Emma"), names(loadProviders()));
    }

    /** Job 7: scrolled down and straight back, each row keeps its own type's picture; one still loading used to land on the reused row. */
    @Test
    public void searchStep1RowsScrolledBackShowTheirOwnPictures() throws Exception {
        // The pictures load in AsyncTasks; here they load when the test lets them.
        PausedExecutorService loader = new PausedExecutorService();
        // With the executor paused, every picture load queues up until runAll, so the order of
        // loads against row reuse is under the case's control.
        ShadowPausedAsyncTask.overrideExecutor(loader);
        TabBarActivity tabBar = openTabBar();
        ListView list = tabBar.findViewById(R.id.parallaxListView);
        // Rows exist only after the first layout pass; their loads are queued but not yet run.
        waitFor(() -> list.getChildCount() > 0);
        // Runs the queued loads, then idles the main looper so their results, posted back to it,
        // reach the rows.
        loader.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = list.getChildCount();
        // Precondition for row reuse: more types than fit on screen, otherwise nothing scrolls and
        // nothing is recycled.
        assertTrue(shown < list.getAdapter().getCount());

        // Down to the last type and straight back, a row at a time: rows leaving the screen are reused.
        int row = list.getChildAt(0).getHeight(), rows = list.getAdapter().getCount() - shown;
        // Each step pushes one row off screen, whose view the list hands back for a new position
        // while that row's load may still be queued.
        for (int i = 0; i < rows; i++) list.scrollListBy(row);
        assertEquals(list.getAdapter().getCount() - 1, list.getLastVisiblePosition());
        // Scrolling back the same number of steps reuses rows again, now for the first positions.
        for (int i = 0; i < rows; i++) list.scrollListBy(-row);
        assertEquals(0, list.getFirstVisiblePosition());
        // Loads queued during the scrolling finish only now; a load tied to a view rather than its
        // position would paint the wrong picture here.
        loader.runAll();
        // Delivers the finished loads' results that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < shown; i++) {
            // A fresh row of a loaded type shows that type's picture at once.
            Bitmap own = picture(list.getAdapter().getView(i, null, list));
            assertNotNull(own);
            // assertSame compares the Bitmap objects themselves, so the on-screen row must hold
            // the very picture cached for its own position.
            assertSame(own, picture(list.getChildAt(i)));
        }
    }

    /** Job 8: now or later with date and time, the device's address, and the range go into the filter. */
    @Test
    public void searchStep2SetsLaterDateTimeDeviceAddressAndRange() throws Exception {
        TabBarActivity tabBar = openTabBar();
        pickServiceType(tabBar, "Hair");
        View filter = top(SearchTabFragment.getInstance()).getView();
        FilterHelper filterHelper = FilterHelper.getInstance(app());

        // Feeds the GPS fix and runs the geocoding service, whose address then fills the filter.
        deviceLocates();
        // The location button shows the locality once the geocoded address has reached the screen.
        waitFor(() -> "København".equals(itemText(filter, R.id.filter_location_location_button)));
        assertEquals("Rådhuspladsen 1", filterHelper.getAddress1());
        assertEquals("1550", filterHelper.getAddressZip());
        // A delta of 0 holds because DeviceGeocoder returns the exact coordinates it was asked
        // about.
        assertEquals(LATITUDE, filterHelper.getAddressLatLng().latitude, 0);
        assertEquals(LONGITUDE, filterHelper.getAddressLatLng().longitude, 0);

        // Choosing later clears on-demand and reveals the date and time buttons checked next.
        click(filter.findViewById(R.id.filter_time_later));
        assertFalse(filterHelper.isOnDemand());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.filter_time_appointment_container).getVisibility());

        // The screen starts at this hour today; the user picks tomorrow, and keeps the hour offered.
        Calendar chosen = Calendar.getInstance();
        // Starts from the start the screen itself set, so only the day changes and the hour
        // offered is kept.
        chosen.setTime(filterHelper.getStart());
        // Calendar carries the extra day over month and year ends, so the chosen day is valid on
        // any run date.
        chosen.add(Calendar.DAY_OF_MONTH, 1);
        // The date button opens the date picker as a framework DialogFragment tagged DATE_PICKER.
        click(filter.findViewById(R.id.filter_time_appointment_date_button));
        DatePickerDialog datePicker = (DatePickerDialog) picker(tabBar, "DATE_PICKER");
        // What tapping a day in the month view calls.
        datePicker.onDayOfMonthSelected(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        // The OK button commits the selected day to the filter.
        datePicker.getDialog().findViewById(R.id.ok).performClick();
        click(filter.findViewById(R.id.filter_time_appointment_time_button));
        // Accepting the time picker unchanged keeps the offered hour but still marks the time as
        // specific.
        picker(tabBar, "TIME_PICKER").getDialog().findViewById(R.id.ok).performClick();
        assertTrue(filterHelper.isSpecificDate());
        assertTrue(filterHelper.isSpecificTime());
        // The start must equal the chosen instant to the millisecond, so both pickers must have
        // kept the offered hour and minutes.
        assertEquals(chosen.getTime(), filterHelper.getStart());
        // The date button uses the medium date format of the default locale.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(chosen.getTime()), itemText(filter, R.id.filter_time_appointment_date_button));

        // The proximity button opens a list dialog; item 1 is the second range on offer.
        click(filter.findViewById(R.id.filter_location_proximity_button));
        chooseItem(1);
        assertEquals("10 mi", itemText(filter, R.id.filter_location_proximity_button));
        // The range is read from the private field mRange by reflection.
        Field range = FilterHelper.class.getDeclaredField("mRange");
        range.setAccessible(true);
        // A tolerance of 1e-9 absorbs any floating-point rounding in the stored range.
        assertEquals(10.0, range.getDouble(filterHelper), 1e-9);

        // Moving to the results must not shift the chosen start, which the last assertion checks
        // after the switch.
        click(filter.findViewById(R.id.show_results_button));
        waitFor(() -> top(SearchTabFragment.getInstance()) instanceof SearchFragmentMapListView);
        assertEquals(chosen.getTime(), filterHelper.getStart());
    }

    /** Job 8: a typed address is placed by Google's geocoder (the stand-in's table); an unknown one is refused. */
    @Test
    public void searchStep2PlacesATypedAddress() throws Exception {
        // Same way in as the GPS case, but this time the address is typed.
        TabBarActivity tabBar = openTabBar();
        pickServiceType(tabBar, "Hair");
        View filter = top(SearchTabFragment.getInstance()).getView();
        FilterHelper filterHelper = FilterHelper.getInstance(app());

        // The street carries extra spaces and the city is in capitals; the button then shows the
        // city exactly as typed.
        typeAddress(filter, "  smallegade   1", "2000", "FREDERIKSBERG");
        // Waiting on the button text marks the point where the lookup answered and the filter was
        // updated.
        waitFor(() -> "FREDERIKSBERG".equals(itemText(filter, R.id.filter_location_location_button)));
        assertEquals(55.6795, filterHelper.getAddressLatLng().latitude, 0);
        assertEquals(12.5253, filterHelper.getAddressLatLng().longitude, 0);

        // Another number on the same street finds no match, so the lookup fails.
        typeAddress(filter, "Smallegade 12", "2000", "Frederiksberg");
        // The refusal shows as an alert with the app's invalid-location message.
        waitFor(() -> app().getString(R.string.location_alert_invalid_location).equals(alertMessage()));
        // The refused lookup leaves the point from the first, accepted address in place.
        assertEquals(55.6795, filterHelper.getAddressLatLng().latitude, 0);
        // Slip: each lookup started a request queue of its own, whose threads never ended.
        assertEquals("the API's queue and the Google web services' queue", 8, volleyNetworkThreads());
    }

    /**
     * Job 9: the hairdressers available now around the device, as a list and on the map with a
     * marker each (the markers ask for the service types at the same time).
     */
    @Test
    public void searchStep3ShowsMatchingProvidersAsListAndOnTheMap() throws Exception {
        // Uses a GPS fix and on demand, so the results are the hairdressers working now within the
        // default range.
        TabBarActivity tabBar = openTabBar();
        ListView results = searchHairdressersNow(tabBar);
        // Sets compare the names without regard to the adapter's order.
        assertEquals(new TreeSet<>(Arrays.asList("Mikkel", "Sofie")), new TreeSet<>(names(providers(results))));
        // Each row's distance and travel time (Google's directions): Mikkel works where the device is.
        waitWhileTimePasses(() -> "0.7 mi / 2 mins".equals(distanceLine(results, "Sofie"))
                && "1 min".equals(distanceLine(results, "Mikkel")));
        // Slip: each row's travel time started a request queue of its own, whose threads never ended.
        assertEquals("the API's queue and the Google web services' queue", 8, volleyNetworkThreads());

        // The results screen's header holds the map and list switch.
        View header = top(SearchTabFragment.getInstance()).getView();
        // Switching to the map swaps MapViewFragment in as a child of the results screen.
        click(header.findViewById(R.id.actionbar_map_list_map_view));
        Fragment mapFragment = waitForChild(top(SearchTabFragment.getInstance()), MapViewFragment.class);
        // A one-slot array lets the lambda hand back the map, since captured locals must be
        // effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapFragment.getView().findViewById(R.id.activity_map_view)).getMapAsync(m -> map[0] = m);
        // Waits for at least two markers, then the exact count below shows no provider got a
        // second marker.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() >= 2);
        List<String> titles = new ArrayList<>();
        for (Marker marker : map[0].getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertEquals(new TreeSet<>(Arrays.asList("Mikkel", "Sofie")), new TreeSet<>(titles));
        assertEquals(2, titles.size());
        // The map choice is stored in the shared filter, so the Search tab reopens on the map.
        assertTrue(FilterHelper.getInstance(app()).isMapViewSelected());
    }

    /** Job 10: the Providers tab finds a provider by part of her name and opens her. */
    @Test
    public void findAProviderByName() throws Exception {
        // Typing a fragment of the first name must narrow the list to that one provider before the
        // row is tapped.
        TabBarActivity tabBar = openTabBar();
        ProviderFragment provider = openProviderByName(tabBar, "sof", "Sofie");
        assertEquals("Sofie", ((TextView) provider.getView().findViewById(R.id.actionbar_titel_bottom_line)).getText().toString());
    }

    /** A search cleared before its answer came stays cleared when the answer comes. */
    @Test
    public void aClearedSearchIgnoresTheAnswerThatComesAfter() throws Exception {
        // Tab 2 is the Providers tab, as openProviderByName also checks.
        TabBarActivity tabBar = openTabBar();
        ((TabLayout) tabBar.findViewById(R.id.tabBar)).getTabAt(2).select();
        View search = top(ProvidersTabFragment.getInstance()).getView();
        boolean[] answered = new boolean[1];
        // The listener records when the request for the typed text finishes, success or not, so
        // the wait below covers the late answer.
        RequestBuilder.getInstance(app()).getRequestQueue().addRequestFinishedListener(request -> answered[0] |= request.getUrl().contains("sofie"));
        TextView field = search.findViewById(R.id.providers_search_et);
        // Setting the text fires the name search, and clearing it at once leaves that request
        // still running.
        field.setText("sofie");
        field.setText("");
        waitFor(() -> answered[0]);
        // After the late answer the list still has no adapter and the placeholder is still shown,
        // so the answer was dropped.
        assertNull(((ListView) search.findViewById(R.id.providers_list_view)).getAdapter());
        assertEquals(View.VISIBLE, search.findViewById(R.id.providers_placeholder).getVisibility());
    }

    /** Job 10: after a plain favourite, the recommended and verified providers open their own sections; they used to go under the favourites. */
    @Test
    public void providerListHeadsEachSectionAfterTheFavorites() throws Exception {
        // Looks up the seeded nail provider by her login to get her server id.
        String emma = call(l -> ProvidersAPI.getProvider(app(), "studio@example.com", l)).object.getString("_id");
        // Stored as the provider's favourite button stores the answer.
        Preferences.setCurrentUser(app(), call(l -> UsersAPI.addFavorite(app(), emma, l)).object);
        // The tab bar opens only after the favourite is stored, so the Providers list reads the
        // updated user.
        TabBarActivity tabBar = openTabBar();
        ((TabLayout) tabBar.findViewById(R.id.tabBar)).getTabAt(2).select();
        View search = top(ProvidersTabFragment.getInstance()).getView();
        ((TextView) search.findViewById(R.id.providers_search_et)).setText("e");
        ListView list = search.findViewById(R.id.providers_list_view);
        // Waits for all four rows, since the answer may arrive in more than one step.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        List<String> headlines = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // A new row per position shows the headline that position alone decides.
            TextView headline = list.getAdapter().getView(i, null, list).findViewById(R.id.listitem_provider_list_view_headline);
            // A hidden headline is recorded as null, so a row continuing a section can be told
            // apart from one opening a section.
            headlines.add(headline.getVisibility() == View.VISIBLE ? headline.getText().toString() : null);
        }
        // Position 2 has no headline because it falls in the Recommended section opened by the row
        // above it.
        assertEquals(Arrays.asList("Favorites", "Recommended", null, "Verified"), headlines);
        assertEquals("Emma", providers(list).get(0).getFirst_name());
        assertEquals("Mikkel", providers(list).get(3).getFirst_name());
    }

    /** Job 11: header, gallery (opening GalleryActivity on the tapped picture), bio and reviews. */
    @Test
    public void viewAProvider() throws Exception {
        // Opens the provider whose profile has a verified badge, three gallery pictures, bio
        // entries and reviews.
        TabBarActivity tabBar = openTabBar();
        View provider = openProviderByName(tabBar, "sofie", "Sofie").getView();

        assertEquals(View.VISIBLE, provider.findViewById(R.id.verified_layout).getVisibility());
        TextView price = provider.findViewById(R.id.providers_item_price);
        // Her services average 533: the top tier.
        waitFor(() -> "$$$$".equals(price.getText().toString()));
        ImageView stars = provider.findViewById(R.id.providers_item_stars);
        waitFor(() -> stars.getDrawable() != null);
        // The star picture is checked by its resource id; a zero-star drawable would mean the
        // rating was not applied.
        assertNotEquals(R.drawable.female_star_sm_filled0, shadowOf(stars.getDrawable()).getCreatedFromResId());

        TwoWayView gallery = provider.findViewById(R.id.gallery_list_view);
        waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 3);
        // Taps the second picture; position and id are both 1.
        gallery.performItemClick(null, 1, 1);
        Intent galleryIntent = nextStarted();
        assertEquals(GalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        // The intent carries every gallery picture as a serializable list, with the tapped index
        // set apart.
        List<String> images = (List<String>) galleryIntent.getSerializableExtra("images_list");
        assertEquals(3, images.size());
        // Picture URLs are checked by suffix only, since the host part depends on the server
        // address.
        assertTrue(images.get(1).endsWith("/media/sofie-2.png"));
        assertEquals(1, galleryIntent.getIntExtra("selected_image", -1));

        // Bio and reviews load separately, so each list gets its own wait.
        waitFor(() -> findText(provider.findViewById(R.id.bio_list), "Precision cuts and soft blondes.") != null);
        assertNotNull(findText(provider.findViewById(R.id.bio_list), "A light oil and a good brush."));
        waitFor(() -> findText(provider.findViewById(R.id.reviews_list), "Lovely cut, right on time.") != null);
        assertNotNull(findText(provider.findViewById(R.id.reviews_list), "Great work."));
    }

    /** Emma's bio has an opening line but no training or favorite products heading: neither section shows. */
    @Test
    public void aBioShowsNoSectionWhoseHeadingIsMissing() throws Exception {
        TabBarActivity tabBar = openTabBar();
        // The bio list is read once its first entry has appeared.
        ViewGroup bio = openProviderByName(tabBar, "emma", "Emma").getView().findViewById(R.id.bio_list);
        waitFor(() -> findText(bio, "Gel and nail art.") != null);
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < bio.getChildCount(); i++) {
            // Each bio row has a header view; the headers gathered here must not include the two
            // sections whose headings the bio lacks.
            headers.add(((TextView) bio.getChildAt(i).findViewById(R.id.bio_header)).getText().toString());
        }
        // The list of headers is the failure message, so a failing run shows what was on screen.
        assertFalse(headers.toString(), headers.contains(app().getString(R.string.professional_training)));
        assertFalse(headers.toString(), headers.contains(app().getString(R.string.favorite_products)));
    }

    /** Job 12: favorite and unfavorite through the API, share the profile, open her Instagram. */
    @Test
    public void favoriteShareAndInstagram() throws Exception {
        TabBarActivity tabBar = openTabBar();
        ProviderFragment provider = openProviderByName(tabBar, "sofie", "Sofie");
        ((TabLayout) provider.getView().findViewById(R.id.tabBar_provider)).getTabAt(3).select();
        // Tab 3 of the provider's bar is the More page, reached once its view exists.
        View more = waitForChild(provider, MoreFragment.class).getView();
        TextView favoriteText = more.findViewById(R.id.add_favorites_text);
        assertEquals("Add Sofie to favorites", favoriteText.getText().toString());

        // Each tap toggles the favourite through the API and stores the returned user, which
        // Preferences reads back below.
        more.findViewById(R.id.add_favorites_layout).performClick();
        waitFor(() -> "Remove Sofie from favorites".equals(favoriteText.getText().toString()));
        assertEquals(Collections.singletonList("Sofie"), names(Preferences.getCurrentUser(app()).getFavorite_providers()));
        more.findViewById(R.id.add_favorites_layout).performClick();
        waitFor(() -> "Add Sofie to favorites".equals(favoriteText.getText().toString()));
        assertTrue(Preferences.getCurrentUser(app()).getFavorite_providers().isEmpty());

        // Sharing writes the profile picture to storage before sending it, so both storage
        // permissions are granted first.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The picture load runs through Picasso, so the chooser starts only after simulated time
        // has passed.
        more.findViewById(R.id.share_provider_layout).performClick();
        Intent[] chooser = new Intent[1];
        // The picture comes through Picasso, whose dispatcher hands results on after a short delay.
        waitWhileTimePasses(() -> (chooser[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Sofie"));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Her Instagram address opens in the device's browser; a link nothing opens would alert.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // A VIEW filter for https links in the default category, registered to a made-up browser
        // activity, so the profile link resolves.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
        // With activity checks on, Robolectric's startActivity throws when no activity resolves an
        // intent, so the link must match the filter above.
        shadowOf(app()).checkActivities(true);
        more.findViewById(R.id.view_instagram_layout).performClick();
        Intent instagram = nextStarted();
        assertEquals(Intent.ACTION_VIEW, instagram.getAction());
        assertEquals("https://www.instagram.com/sofie.hair/", instagram.getDataString());
        // Resolving again shows the browser activity is the one the link reaches.
        assertEquals(browser, instagram.resolveActivity(app().getPackageManager()));

        // Mikkel has no Instagram profile.
        ProvidersTabFragment.getInstance().lastScreen();
        // Idles the looper so going back has finished before the next provider is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        // A provider with no profile link on file.
        provider = openProviderByName(tabBar, "mikkel", "Mikkel");
        ((TabLayout) provider.getView().findViewById(R.id.tabBar_provider)).getTabAt(3).select();
        waitForChild(provider, MoreFragment.class).getView().findViewById(R.id.view_instagram_layout).performClick();
        // With no link the page shows an alert instead of starting anything.
        assertEquals("Mikkel has no Instagram profile.", alertMessage());
        // nextStarted is null: no browser intent was started.
        assertNull(nextStarted());
    }

    /** Job 13: pick a service, then book now (order confirmation) or later (scheduling). */
    @Test
    public void pickServicesAndBookNowOrLater() throws Exception {
        TabBarActivity tabBar = openTabBar();
        ProviderFragment provider = openProviderByName(tabBar, "sofie", "Sofie");
        // The services page is a child of the provider screen and is ready once its view exists.
        View services = waitForChild(provider, ServicesFragment.class).getView();
        waitFor(() -> serviceRow(services, "Women's Cut") != null);
        View cont = services.findViewById(R.id.continue_service);
        // Continue stays disabled until at least one service is picked.
        assertFalse(cont.isEnabled());
        serviceRow(services, "Women's Cut").performClick();
        assertTrue(cont.isEnabled());

        // Reached without the search filter, and she takes both: the user is asked.
        cont.performClick();
        // Neutral means now: the order confirmation opens with for_now set.
        Intent now = answerNowOrLater(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(ConfirmOrderActivity.class.getName(), now.getComponent().getClassName());
        // The provider travels in the intent as a serializable object.
        assertEquals("Sofie", ((Provider) now.getSerializableExtra("provider")).getFirst_name());
        assertEquals(Collections.singletonList("Women's Cut"), serviceNames(now));
        assertTrue(now.getBooleanExtra("for_now", false));

        // The same pick can be continued again; the question is asked each time.
        cont.performClick();
        // Positive means later: scheduling opens with the same provider and services.
        Intent later = answerNowOrLater(AlertDialog.BUTTON_POSITIVE);
        assertEquals(ScheduleAppointmentActivity.class.getName(), later.getComponent().getClassName());
        assertEquals("Sofie", ((Provider) later.getSerializableExtra("provider")).getFirst_name());
        assertEquals(Collections.singletonList("Women's Cut"), serviceNames(later));
    }

    /** Issue 5: the filter's values (type, place, range, now or a later time) pick the providers. */
    @Test
    public void filterHelperLoadsProvidersForItsValues() throws Exception {
        // The Hair type's id is looked up by name, as the app sends ids rather than names.
        String hair = null;
        // call waits for the API answer; array holds the returned type list.
        JSONArray types = call(l -> UsersAPI.getProviderServiceTypes(app(), l)).array;
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getString("name").equals("Hair")) hair = types.getJSONObject(i).getString("_id");
        }
        FilterHelper filterHelper = FilterHelper.getInstance(app());
        // The setters chain, so this sets type, point and range together while on demand stays on
        // from the reset.
        filterHelper.setServiceTypeId(hair).setAddressLatLng(new LatLng(LATITUDE, LONGITUDE)).setRange(5);
        // On demand, both hairdressers in range match.
        assertEquals(new TreeSet<>(Arrays.asList("Mikkel", "Sofie")), new TreeSet<>(names(loadProviders())));

        // A Monday morning some weeks ahead: Sofie works Mondays, Mikkel does not.
        Calendar monday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Adding 42 days first, then setting Monday of that week, keeps the date some weeks ahead
        // whatever today's weekday is.
        monday.add(Calendar.DAY_OF_MONTH, 42);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // 08:15 UTC, since the calendar was made in UTC; seconds and milliseconds stay as they
        // were.
        monday.set(Calendar.HOUR_OF_DAY, 8);
        monday.set(Calendar.MINUTE, 15);
        // A later start with a specific date and time replaces on demand, so working days now
        // decide the match.
        filterHelper.setOnDemand(false).setStart(monday.getTime()).setSpecificDate(true).setSpecificTime(true);
        assertEquals(Collections.singletonList("Sofie"), names(loadProviders()));

        // With no point the loader reports an error, which loadProviders turns into null.
        filterHelper.setAddressLatLng(null);
        assertNull(loadProviders());
    }

    // ---- slips mended in this area

    /** ServiceInfoFragment went back on the Providers tab even when it was shown on the Search tab. */
    @Test
    public void serviceInfoOnTheSearchTabGoesBackThere() throws Exception {
        // Reaches the provider from the search results, so she sits on the Search tab rather than
        // the Providers tab.
        TabBarActivity tabBar = openTabBar();
        ListView results = searchHairdressersNow(tabBar);
        // providerRow builds a new row, and tapping it opens the provider on the Search tab.
        providerRow(results, "Sofie").performClick();
        waitFor(() -> top(SearchTabFragment.getInstance()) instanceof ProviderFragment);
        // The same instance is kept so the return to it can be checked by identity.
        ProviderFragment provider = (ProviderFragment) top(SearchTabFragment.getInstance());
        View services = waitForChild(provider, ServicesFragment.class).getView();
        waitFor(() -> serviceRow(services, "Blow Dry") != null);

        // The info area of a service row opens ServiceInfoFragment on the tab that showed the
        // provider.
        serviceRow(services, "Blow Dry").findViewById(R.id.info_layout).performClick();
        waitFor(() -> top(SearchTabFragment.getInstance()) instanceof ServiceInfoFragment);
        // Booking from the info screen goes back to the provider with that service picked.
        top(SearchTabFragment.getInstance()).getView().findViewById(R.id.boock_service_button).performClick();
        // Identity with the saved fragment shows the Search tab went back to the same provider
        // screen.
        waitFor(() -> top(SearchTabFragment.getInstance()) == provider);
        // The picked row shows its selected layout and Continue is enabled.
        assertEquals(View.VISIBLE, serviceRow(services, "Blow Dry").findViewById(R.id.selected_layout).getVisibility());
        assertTrue(services.findViewById(R.id.continue_service).isEnabled());
    }

    /** A date chosen earlier whose hour has passed showed "Any" on the filter screen. */
    @Test
    public void aChosenDateStaysShownOnTheFilterScreen() throws Exception {
        // A chosen date whose start lies one hour in the past, set before any screen opens.
        FilterHelper.getInstance(app()).setOnDemand(false).setSpecificDate(true)
                .setStart(new Date(System.currentTimeMillis() - 3600000L));
        TabBarActivity tabBar = openTabBar();
        // Opening the filter screen moves the start forward to the current hour.
        pickServiceType(tabBar, "Hair");
        View filter = top(SearchTabFragment.getInstance()).getView();
        // The screen moves the start on to this hour, and still shows the date.
        assertTrue(FilterHelper.getInstance(app()).isSpecificDate());
        // The date button formats the moved start, so it still shows a date after the move.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(FilterHelper.getInstance(app()).getStart()),
                itemText(filter, R.id.filter_time_appointment_date_button));
    }

    /** "Book again" starts a fresh tab bar with the provider and services: it opens her with them picked. */
    @Test
    public void aFreshTabBarOpensTheProviderToBookAgain() throws Exception {
        // The server's own service record supplies the name, price, type and id the Service is
        // built from.
        JSONObject sofie = call(l -> ProvidersAPI.getProvider(app(), "sofie@example.com", l)).object;
        JSONArray offered = call(l -> UsersAPI.getProviderServices(app(), sofie.optString("_id"), l)).array;
        JSONObject cut = null;
        // Finds the cut among her services by name; the last match wins.
        for (int i = 0; i < offered.length(); i++) {
            if (offered.getJSONObject(i).getString("name").equals("Women's Cut")) cut = offered.getJSONObject(i);
        }
        ArrayList<Service> picked = new ArrayList<>();
        // Services picked earlier are passed in as the app's Service model.
        picked.add(new Service(cut.getString("name"), cut.getDouble("price"), cut.getInt("type"), cut.getString("_id")));

        // A fresh tab bar with the provider id and the picked services, as book again sends them.
        TabBarActivity tabBar = openTabBar(new Intent(app(), TabBarActivity.class)
                .putExtra("book_again_provider_id", sofie.getString("_id"))
                .putExtra("pre_selected_services", (Serializable) picked));
        // The tab bar must switch to the Providers tab and open the provider on its own.
        waitFor(() -> tabBar.isProvidersTabSelected() && top(ProvidersTabFragment.getInstance()) instanceof ProviderFragment);
        View services = waitForChild(top(ProvidersTabFragment.getInstance()), ServicesFragment.class).getView();
        waitFor(() -> serviceRow(services, "Women's Cut") != null);
        // The passed service is shown selected.
        assertEquals(View.VISIBLE, serviceRow(services, "Women's Cut").findViewById(R.id.selected_layout).getVisibility());
        // A service that was not passed keeps its normal layout.
        assertEquals(View.VISIBLE, serviceRow(services, "Blow Dry").findViewById(R.id.normal_layout).getVisibility());
        // Continue is enabled straight away because a service is already picked.
        assertTrue(services.findViewById(R.id.continue_service).isEnabled());
    }

    /** Slip: for a guest (no Appointments tab) "book again" showed Settings, with the provider under Providers. */
    @Test
    public void aGuestsFreshTabBarOpensTheProviderOnTheProvidersTab() throws Exception {
        // A guest as the login's "continue as guest" stores one.
        Preferences.setCurrentUser(app(), new JSONObject().put("trial_user", true).put("_id", DaltalioApi.getDeviceId(app())));
        // The guest is stored before the tab bar opens, so it builds the guest's tabs.
        JSONObject sofie = call(l -> ProvidersAPI.getProvider(app(), "sofie@example.com", l)).object;
        // Only the provider id is passed; no services are picked.
        TabBarActivity tabBar = openTabBar(new Intent(app(), TabBarActivity.class).putExtra("book_again_provider_id", sofie.getString("_id")));
        // A guest's tab bar has a different set of tabs, yet the Providers tab must still be
        // selected.
        waitFor(() -> tabBar.isProvidersTabSelected() && top(ProvidersTabFragment.getInstance()) instanceof ProviderFragment);
    }

    // ---- the way there

    /** The tab bar as a signed-up user sees it first: the Search tab with the service types loaded. */
    private static TabBarActivity openTabBar() throws Exception {
        // A plain intent with no extras, for the default start on the Search tab.
        return openTabBar(new Intent(app(), TabBarActivity.class));
    }

    /**
     * Launches with the given intent and waits until the service types are loaded, which both the
     * Search tab and book again depend on.
     */
    private static TabBarActivity openTabBar(Intent intent) throws Exception {
        TabBarActivity tabBar = launch(TabBarActivity.class, intent);
        ListView list = tabBar.findViewById(R.id.parallaxListView);
        // An empty adapter counts as not yet loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return tabBar;
    }

    /**
     * The name must be one of the listed types; its position is used both as the item position and
     * as the item id.
     */
    private static void pickServiceType(TabBarActivity tabBar, String name) throws Exception {
        ListView list = tabBar.findViewById(R.id.parallaxListView);
        int position = serviceTypeNames(list).indexOf(name);
        // A new row stands in for the tapped view, so the type can be picked even when it is
        // scrolled off screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Waits for the filter screen to become the Search tab's top screen.
        waitFor(() -> top(SearchTabFragment.getInstance()) instanceof SearchFragmentFilterTimeLocation);
    }

    /** Search steps 1 to 3: hairdressers, now, around the device, as a list. */
    private static ListView searchHairdressersNow(TabBarActivity tabBar) throws Exception {
        // The three search steps in order: type, then place and time, then results.
        pickServiceType(tabBar, "Hair");
        View filter = top(SearchTabFragment.getInstance()).getView();
        deviceLocates();
        // Waits for the geocoded point to reach the filter before asking for results, which need a
        // location.
        waitFor(() -> FilterHelper.getInstance(app()).getAddressLatLng() != null);
        click(filter.findViewById(R.id.filter_time_now));
        click(filter.findViewById(R.id.show_results_button));
        waitFor(() -> top(SearchTabFragment.getInstance()) instanceof SearchFragmentMapListView);
        // The results screen holds the list in a child ListViewFragment, ready once its view
        // exists.
        ListView results = waitForChild(top(SearchTabFragment.getInstance()), ListViewFragment.class)
                .getView().findViewById(R.id.fragment_list_view_listview);
        // Waits for at least one result row.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        return results;
    }

    /** Types an address into the search filter's location dialog and submits it. */
    private static void typeAddress(View filter, String street, String zip, String city) throws Exception {
        // The location button opens the pick-location dialog, read as the latest alert.
        click(filter.findViewById(R.id.filter_location_location_button));
        AlertDialog dialog = latestAlert();
        ((TextView) dialog.findViewById(R.id.dialog_pick_location_address_line)).setText(street);
        ((TextView) dialog.findViewById(R.id.dialog_pick_location_address_zip)).setText(zip);
        ((TextView) dialog.findViewById(R.id.dialog_pick_location_address_city)).setText(city);
        // Submitting starts the address lookup; its result shows on the filter screen later.
        click(dialog.findViewById(R.id.dialog_pick_location_change_location_button));
    }

    /**
     * The typed fragment must narrow the list to exactly the named provider before her row is
     * tapped.
     */
    private static ProviderFragment openProviderByName(TabBarActivity tabBar, String typed, String name) throws Exception {
        ((TabLayout) tabBar.findViewById(R.id.tabBar)).getTabAt(2).select();
        assertTrue(tabBar.isProvidersTabSelected());
        View search = top(ProvidersTabFragment.getInstance()).getView();
        ((TextView) search.findViewById(R.id.providers_search_et)).setText(typed);
        ListView list = search.findViewById(R.id.providers_list_view);
        // Waiting for the single name, not any adapter, skips answers for shorter fragments still
        // on screen.
        waitFor(() -> list.getAdapter() != null && Collections.singletonList(name).equals(names(providers(list))));
        // Taps a new row for her position; the fragment opens on the Providers tab.
        providerRow(list, name).performClick();
        waitFor(() -> top(ProvidersTabFragment.getInstance()) instanceof ProviderFragment);
        return (ProviderFragment) top(ProvidersTabFragment.getInstance());
    }

    /**
     * The device answers the app's location request with a GPS fix, and its geocoder service
     * (started by the app) turns that into an address.
     */
    private static void deviceLocates() throws Exception {
        // A GPS fix at the device's point, time-stamped now, as location checks may turn down old
        // fixes.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setTime(System.currentTimeMillis());
        // The shadow delivers the fix to listeners on the enabled GPS provider.
        shadowOf(locationManager()).simulateLocation(fix);
        Intent[] geocoding = new Intent[1];
        // Services started before the geocoding one are drained and skipped until
        // IntentServiceGetLocation appears.
        waitFor(() -> {
            Intent started = shadowOf(app()).getNextStartedService();
            // Intents without a component are skipped, so only explicit starts are matched.
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(IntentServiceGetLocation.class.getName())) {
                geocoding[0] = started;
            }
            return geocoding[0] != null;
        });
        // Robolectric does not run started services on its own, so the service is built with the
        // captured intent and its work runs here.
        Robolectric.buildIntentService(IntentServiceGetLocation.class, geocoding[0]).create().handleIntent();
    }

    /** A tap, and the frame after it (the screens' click handlers take one tap per frame). */
    private static void click(View view) throws Exception {
        // performClick returns false when the view has no click listener, so the assertion catches
        // a tap that did nothing.
        assertTrue(view.performClick());
        // A condition that is already true makes waitFor let exactly one round of queued work
        // pass.
        waitFor(() -> true);
    }

    /** waitFor, with the clock running too. */
    private static void waitWhileTimePasses(Callable<Boolean> condition) throws Exception {
        // Each poll advances the main looper's clock by 100 ms, so delayed posts fire while
        // waiting.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /**
     * The framework LocationManager, whose shadow takes providers and fixes.
     */
    private static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The pickers are framework DialogFragments, so they are found through the framework fragment
     * manager, not the support one.
     */
    private static android.app.DialogFragment picker(TabBarActivity tabBar, String tag) throws Exception {
        waitFor(() -> tabBar.getFragmentManager().findFragmentByTag(tag) != null);
        return (android.app.DialogFragment) tabBar.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Picks an item from the newest dialog's list by position, with a new row as the clicked view.
     */
    private static void chooseItem(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    /** Answers "Book for Now or for Later?"; returns the screen that opens. */
    private static Intent answerNowOrLater(int button) throws Exception {
        // Waits for a showing AlertDialog, so the answer is not sent to an older dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Intent[] started = new Intent[1];
        // The one-slot array carries the started intent out of the lambda; waiting ends on the
        // first one.
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    // ---- reading the screens

    private static Fragment top(TabFragment tab) {
        // The screen at the top of a tab is whatever sits in the tab's fragment host.
        return tab.getChildFragmentManager().findFragmentById(TabFragment.FRAGMENT_HOST_ID);
    }

    /** The child screen of the type once its view is there (a pager page or a swapped-in part). */
    private static <T extends Fragment> T waitForChild(Fragment parent, Class<T> type) throws Exception {
        // Scans every child on each poll; of several matches with views, the last one wins.
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment child : parent.getChildFragmentManager().getFragments()) {
                // A child without a view is skipped, since callers read its view at once.
                if (type.isInstance(child) && child.getView() != null) found[0] = child;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /**
     * Reads the names straight from the adapter, so off-screen types are included.
     */
    private static List<String> serviceTypeNames(ListView list) {
        SearchFragmentProviderServiceTypeAdapter adapter = (SearchFragmentProviderServiceTypeAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).getName());
        }
        return names;
    }

    /**
     * Null when the row's image has no drawable yet; any drawable that is set is assumed to be a
     * BitmapDrawable.
     */
    private static Bitmap picture(View row) {
        Drawable drawable = ((ImageView) row.findViewById(R.id.parallaxImageView)).getDrawable();
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Gives the providers in adapter order, including rows not on screen.
     */
    private static List<Provider> providers(ListView list) {
        ListViewProviderAdapter adapter = (ListViewProviderAdapter) list.getAdapter();
        List<Provider> providers = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            providers.add(adapter.getProvider(i));
        }
        return providers;
    }

    /** The distance / time line of the provider's row on screen, or null while it is hidden. */
    private static String distanceLine(ListView list, String name) {
        // Child i holds adapter position first visible plus i, so visible rows are matched to
        // their providers.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(providers(list).get(list.getFirstVisiblePosition() + i).getFirst_name())) {
                TextView distance = list.getChildAt(i).findViewById(R.id.listitem_provider_list_view_distance);
                // A hidden distance line counts as not there yet.
                return distance.getVisibility() == View.VISIBLE ? distance.getText().toString() : null;
            }
        }
        // Null when the provider's row is not on screen.
        return null;
    }

    /**
     * Builds a new row for the provider's position, so the row need not be on screen.
     */
    private static View providerRow(ListView list, String name) {
        List<Provider> providers = providers(list);
        for (int i = 0; i < providers.size(); i++) {
            if (name.equals(providers.get(i).getFirst_name())) return list.getAdapter().getView(i, null, list);
        }
        // fail throws, so the null return below is never reached.
        fail("no row for " + name);
        return null;
    }

    /**
     * First names only, in list order.
     */
    private static List<String> names(List<Provider> providers) {
        List<String> names = new ArrayList<>();
        for (Provider provider : providers) {
            names.add(provider.getFirst_name());
        }
        return names;
    }

    /** The row of the service in the provider's services list, or null. */
    private static View serviceRow(View services, String name) {
        // Reads the rows in services_list as they are now, so a row added later needs a new call.
        ViewGroup list = services.findViewById(R.id.services_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.service_text_left);
            // Rows without a left service text are skipped.
            if (text != null && name.equals(text.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private static List<String> serviceNames(Intent intent) {
        List<String> names = new ArrayList<>();
        // The services extra is read as a list of the app's Service model.
        for (Service service : (List<Service>) intent.getSerializableExtra("services")) {
            names.add(service.getName());
        }
        return names;
    }

    private static String itemText(View screen, int listItemButton) {
        // Each filter button holds a list item layout whose list_item_text carries the value
        // shown.
        return ((TextView) screen.findViewById(listItemButton).findViewById(R.id.list_item_text)).getText().toString();
    }

    /**
     * Searches depth first and returns the first TextView whose text is exactly equal.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // ---- the server, as the app asks it

    /** The providers FilterHelper loads for its values, or null on an error. */
    private static List<Provider> loadProviders() throws Exception {
        // The one-slot array is filled by whichever callback runs first.
        Object[] result = new Object[1];
        FilterHelper.getInstance(app()).loadProviders(new FilterHelper.ProviderListener() {
            @Override
            public void onProvidersLoaded(List<Provider> providers) {
                result[0] = providers;
            }

            @Override
            public void onError() {
                // A non-null marker ends the wait, and the type check below tells it apart from a
                // list.
                result[0] = "error";
            }
        });
        waitFor(() -> result[0] != null);
        // A loaded list, even an empty one, comes back as is; an error comes back as null.
        return result[0] instanceof List ? (List<Provider>) result[0] : null;
    }
}
