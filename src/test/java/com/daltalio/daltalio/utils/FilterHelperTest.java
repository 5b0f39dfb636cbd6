/*
 * Checks that the distance unit follows the default locale's country. The US and UK get miles, and
 * every other checked country gets kilometres, Canada included. The proximity numbers stay the
 * same in both cases. Each test sets the JVM-wide default locale, so the original is saved before
 * each test and restored after it.
 */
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
        // Locale.setDefault changes the default for the whole JVM, so without this restore a
        // test's locale would leak into later tests.
        mDefaultLocale = Locale.getDefault();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Locale.setDefault(mDefaultLocale);
    }

    @Test
    public void proximityItemsUseMilesInTheUnitedStates() {
        Locale.setDefault(Locale.US);
        CharSequence[] items = FilterHelper.getInstance(mContext).getProximityItems();
        // Only the unit suffix depends on the locale. The list of numbers is fixed and goes 5 to
        // 30 in steps of 5, then 40 and 50.
        assertArrayEquals(new CharSequence[]{"5 mi", "10 mi", "15 mi", "20 mi", "25 mi", "30 mi", "40 mi", "50 mi"}, items);
    }

    @Test
    public void proximityItemsUseKilometresElsewhere() {
        Locale.setDefault(Locale.GERMANY);
        CharSequence[] items = FilterHelper.getInstance(mContext).getProximityItems();
        assertArrayEquals(new CharSequence[]{"5 km", "10 km", "15 km", "20 km", "25 km", "30 km", "40 km", "50 km"}, items);
    }

    @Test
    public void unitsFollowTheCountry() {
        assertTrue(Utils.useImperialUnits(Locale.US));
        assertTrue(Utils.useImperialUnits(Locale.UK));
        assertFalse(Utils.useImperialUnits(Locale.GERMANY));
        // Canada counts as metric even though Locale.CANADA is an English locale.
        assertFalse(Utils.useImperialUnits(Locale.CANADA));
        // 100 km × 0.621371 = 62.1371 mi, checked to within 1e-4.
        assertEquals(62.1371, Utils.kmToMiles(100), 1e-4);

        // getDistanceUnitShort takes only a context, so the unit it returns comes from the default
        // locale set here.
        Locale.setDefault(Locale.US);
        assertEquals("mi", Utils.getDistanceUnitShort(mContext));
        Locale.setDefault(Locale.ITALY);
        assertEquals("km", Utils.getDistanceUnitShort(mContext));
    }
}
