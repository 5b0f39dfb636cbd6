package com.daltalio.daltalio.utils;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The proximity choices and the range in miles, as the search filter screen shows and stores them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterHelperTest {

    private Locale mDefaultLocale;
    private Context mContext;

    @Before
    public void setUp() {
        mDefaultLocale = Locale.getDefault();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Locale.setDefault(mDefaultLocale);
    }

    /**
     * The filter screen's rule: index 0 to 5 give 5 to 30, index 6 gives 40 and index 7 gives 50,
     * in the user's unit; the range is stored in miles.
     */
    private static void chooseProximity(FilterHelper filterHelper, int which) {
        int range;
        switch (which) {
            case 6:
                range = 40;
                break;
            case 7:
                range = 50;
                break;
            default:
                range = (which * 5) + 5;
                break;
        }
        filterHelper.setRange(Utils.useImperialUnits(Locale.getDefault()) ? range : Utils.kmToMiles(range));
        filterHelper.setProximityItemIndex(which);
    }

    @Test
    public void proximityItemsUseMilesInTheUnitedStates() {
        Locale.setDefault(Locale.US);
        CharSequence[] items = FilterHelper.getInstance(mContext).getProximityItems();
        assertArrayEquals(new CharSequence[]{"5 mi", "10 mi", "15 mi", "20 mi", "25 mi", "30 mi", "40 mi", "50 mi"}, items);
    }

    @Test
    public void proximityItemsUseKilometresElsewhere() {
        Locale.setDefault(Locale.GERMANY);
        CharSequence[] items = FilterHelper.getInstance(mContext).getProximityItems();
        assertArrayEquals(new CharSequence[]{"5 km", "10 km", "15 km", "20 km", "25 km", "30 km", "40 km", "50 km"}, items);
    }

    @Test
    public void chosenItemGivesTheRangeInMiles() {
        FilterHelper filterHelper = FilterHelper.getInstance(mContext);

        Locale.setDefault(Locale.US);
        chooseProximity(filterHelper, 6);
        assertEquals(40.0, filterHelper.getRange(), 1e-9);
        assertEquals("40 mi", filterHelper.getProximityItems()[filterHelper.getProximityItemIndex()].toString());

        Locale.setDefault(Locale.FRANCE);
        chooseProximity(filterHelper, 3);
        // 20 km are 12.43 miles.
        assertEquals(12.427, filterHelper.getRange(), 0.001);
        assertEquals("20 km", filterHelper.getProximityItems()[filterHelper.getProximityItemIndex()].toString());
    }

    @Test
    public void unitsFollowTheCountry() {
        assertTrue(Utils.useImperialUnits(Locale.US));
        assertTrue(Utils.useImperialUnits(Locale.UK));
        assertFalse(Utils.useImperialUnits(Locale.GERMANY));
        assertFalse(Utils.useImperialUnits(Locale.CANADA));
        assertEquals(62.1371, Utils.kmToMiles(100), 1e-4);

        Locale.setDefault(Locale.US);
        assertEquals("mi", Utils.getDistanceUnitShort(mContext));
        Locale.setDefault(Locale.ITALY);
        assertEquals("km", Utils.getDistanceUnitShort(mContext));
    }

    @Test
    public void settersChainAndKeepTheAddress() {
        FilterHelper.getInstance(mContext)
                .setAddress1("1 Main St")
                .setAddress2(null)
                .setAddressZip("12345")
                .setAddressCity("Springfield");
        FilterHelper filterHelper = FilterHelper.getInstance(mContext);
        assertEquals("1 Main St", filterHelper.getAddress1());
        assertEquals(null, filterHelper.getAddress2());
        assertEquals("12345", filterHelper.getAddressZip());
        assertEquals("Springfield", filterHelper.getAddressCity());
    }
}
