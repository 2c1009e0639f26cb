/*
 * Checks the people grid on the home screen's Backpackrs tab against the backend. Each test moves
 * the device to a random spot of open sea, creates people with PeopleHost, and logs in as one of
 * them with AppHost.launchAs. It then reads the grid through its adapter: the distances in the
 * nearby list across a page load and a pull-to-refresh, and which person survives the search
 * screen's name, country, gender and age filters. The profile a cell opens is checked from the
 * "profile" bundle of the started intent.
 */
package com.selrovio.backpackr.backpackrs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.HostApplication;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.friends.PeopleHost;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.profile.ProfileViewActivity;
import com.selrovio.backpackr.utils.RangeSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The people grid (get_backpackrs), its pages, refresh, profiles and search filters. */
@RunWith(RobolectricTestRunner.class)
public class BackpackrsTest {

    /** A spot of open sea no other test puts anyone near, so the nearest people are this test's. */
    private double lat, lng;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // PeopleHost statics are reset along with AppHost so that state from one test does not
        // carry into the next.
        PeopleHost.resetStatics();
        Random random = new Random();
        // lat falls in (-66, -55] and lng in [-150, -49); for example nextInt 3 and nextDouble
        // 0.25 give lat -58.25.
        lat = -55 - random.nextInt(10) - random.nextDouble();
        lng = -150 + random.nextInt(100) + random.nextDouble();
        PeopleHost.moveDevice(lat, lng);
    }

    @After
    public void tearDown() {
        // Puts the device back at the HostApplication default so later tests do not start out at
        // sea.
        PeopleHost.moveDevice(HostApplication.LATITUDE, HostApplication.LONGITUDE);
    }

    @Test
    public void peopleNearbyPageRefreshAndOpenAProfile() throws Exception {
        String ana = AppHost.unique("ana");
        // ana is created but never placed, so she is the viewer and not one of the grid's
        // neighbours.
        String anaId = PeopleHost.person(ana);
        for (int i = 1; i <= 14; i++) {
            // Neighbour i sits i × 0.01 degrees north, roughly 1.1 km per step, so the distances
            // grow with i.
            PeopleHost.place(PeopleHost.person(AppHost.unique("p" + i)), lat + i * 0.01, lng);
        }

        HomeFragmentActivity home = AppHost.launchAs(anaId, ana, "secret1");
        AppHost.click(home.findViewById(R.id.ll_backPackrs));
        GridView grid = (GridView) home.findViewById(R.id.gv_backpackr);
        // The first load is awaited as at least 12 people with the nearest at "1 km"; the scroll
        // below must then bring the count past 12.
        AppHost.waitFor(() -> grid.getAdapter() != null && grid.getCount() >= 12 && "1 km".equals(distance(grid, 0)));
        assertEquals("People nearby", ((TextView) home.findViewById(R.id.tv_top)).getText().toString());
        assertEquals("13 km", distance(grid, 11));

        PeopleHost.scrollToEnd(grid);
        AppHost.waitFor(() -> grid.getCount() > 12);
        assertEquals("15 km", distance(grid, 12));
        assertEquals("16 km", distance(grid, 13));

        String newcomer = PeopleHost.person(AppHost.unique("new"));
        // 0.001 degrees is about 110 m, so after the refresh the newcomer shows as "0 km" at the
        // top and the old nearest drops to position 1.
        PeopleHost.place(newcomer, lat + 0.001, lng);
        PeopleHost.pullToRefresh((SwipeRefreshLayout) home.findViewById(R.id.swipe_container));
        AppHost.waitFor(() -> "0 km".equals(distance(grid, 0)));
        assertEquals("1 km", distance(grid, 1));
        // The profile opens with a shared-element transition, which this host never finishes:
        // a profile is opened last.
        assertEquals(newcomer, open(home, grid, 0));
    }

    @Test
    public void searchFiltersReloadTheGrid() throws Exception {
        String ana = AppHost.unique("ana"), tag = AppHost.unique("zed");
        String anaId = PeopleHost.person(ana);
        // Only tag+"a" meets every filter set below: tag+"b" differs in gender, tag+"c" in birth
        // date, tag+"d" in country, and the "yan" person lacks the tag in its name.
        String match = PeopleHost.person(tag + "a", "F", "1990/03/03", "JP", "Japan", "");
        PeopleHost.person(tag + "b", "M", "1990/03/03", "JP", "Japan", "");
        PeopleHost.person(tag + "c", "F", "1960/03/03", "JP", "Japan", "");
        PeopleHost.person(tag + "d", "F", "1990/03/03", "FR", "France", "");
        PeopleHost.person(AppHost.unique("yan"), "F", "1990/03/03", "JP", "Japan", "");

        HomeFragmentActivity home = AppHost.launchAs(anaId, ana, "secret1");
        AppHost.click(home.findViewById(R.id.ll_backPackrs));
        GridView grid = (GridView) home.findViewById(R.id.gv_backpackr);
        AppHost.waitFor(() -> grid.getAdapter() != null && grid.getCount() > 0);

        PeopleHost.away(home, () -> {
            shadowOf(home).clickMenuItem(R.id.action_search);
            Activity search = AppHost.follow(home);
            ((EditText) search.findViewById(R.id.et_name)).setText(tag + "x");
            shadowOf(search).clickMenuItem(R.id.action_save);
        });
        AppHost.waitFor(() -> grid.getCount() == 0);

        PeopleHost.away(home, () -> {
            shadowOf(home).clickMenuItem(R.id.action_search);
            Activity search = AppHost.follow(home);
            assertTrue(search instanceof BackpackrSearchActivity);
            ((EditText) search.findViewById(R.id.et_name)).setText(tag);
            ((EditText) search.findViewById(R.id.et_selectCountry)).setText("Japan");
            SwitchCompat men = (SwitchCompat) search.findViewById(R.id.cb_men);
            // cb_men starts checked; one click leaves only women selected, which drops tag+"b".
            men.performClick();
            assertTrue(!men.isChecked() && ((SwitchCompat) search.findViewById(R.id.cb_women)).isChecked());
            RangeSeekBar<Integer> age = (RangeSeekBar<Integer>) search.findViewById(R.id.sb_age);
            age.setSelectedMinValue(25);
            age.setSelectedMaxValue(40);
            ((RangeSeekBar<Integer>) search.findViewById(R.id.sb_online)).setSelectedMaxValue(2);
            shadowOf(search).clickMenuItem(R.id.action_save);
            assertTrue(search.isFinishing());
        });

        // The heading switches to the chosen country, and only then is the single match awaited.
        AppHost.waitFor(() -> "People in Japan".equals(((TextView) home.findViewById(R.id.tv_top)).getText().toString()));
        AppHost.waitFor(() -> grid.getCount() == 1);
        assertEquals(match, open(home, grid, 0));
    }

    private static String distance(GridView grid, int position) {
        // getView with a null convertView builds a fresh cell for any position, so distances can
        // be read beyond what is on screen.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_distance))
                .getText().toString();
    }

    /** Taps a person in the grid; returns the user id of the profile it opens. */
    private static String open(HomeFragmentActivity home, GridView grid, int position) throws Exception {
        // show returns the cell at that position for performItemClick; the click must be handled,
        // and the started intent must name ProfileViewActivity.
        View cell = PeopleHost.show(grid, position);
        assertTrue(grid.performItemClick(cell, position, 0));
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileViewActivity.class.getName(), profile.getComponent().getClassName());
        return profile.getBundleExtra("profile").getString("user_id");
    }
}
