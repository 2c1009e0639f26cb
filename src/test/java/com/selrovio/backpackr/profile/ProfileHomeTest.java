/*
 * Robolectric tests of the signed-in user's own profile on the home screen: the header counts, the
 * three-page pager with its feed, about and trips tabs, the avatar dialog, editing the biography,
 * tapping while offline, and the stamp and country counts. setUp resets AppHost and registers one
 * fresh user. Each test seeds data through AppHost.call before launchAs, so the screen loads it on
 * opening. The static helpers fragment and text are also used by the sibling profile tests.
 */
package com.selrovio.backpackr.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileHomeTest {

    /**
     * The display name and the id returned by register; both are fixed for each test by setUp.
     */
    private String name, id;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        name = AppHost.unique("eva");
        id = AppHost.register(name, "secret1", "PT", "Portugal");
    }

    /**
     * Searches the activity's fragments and one level of their child fragments, returning the
     * first instance of the type in that order; fragments nested deeper are not found.
     */
    static <T extends Fragment> T fragment(HomeFragmentActivity home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            // The tab fragments live inside the pager of a top-level fragment, which is why child
            // managers are searched too.
            for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) {
                    return type.cast(page);
                }
            }
        }
        // Thrown when no fragment of the type is found at either level.
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(View root, int id) {
        // The view must exist and be a TextView; otherwise the lookup throws instead of returning
        // a value.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void ownProfileShowsHeaderCountsAndFeedPages() throws Exception {
        // no exclusives near the launch position in this feed
        AppHost.call(id, "user_setting", new JSONObject().put("user_id", id).put("exclusives", ""));
        // Eleven trips are one more than the ten rows of the first feed page, so a second page has
        // to be loaded.
        for (int i = 1; i <= 11; i++) {
            AppHost.call(id, "add_my_trip", new JSONObject().put("user_id", id).put("city_name", "Stop " + i)
                    .put("country", "Japan").put("from_date", "2030/4/" + i).put("to_date", "2030/4/" + (i + 1)));
        }
        HomeFragmentActivity home = AppHost.launchAs(id, name, "secret1");

        View profile = fragment(home, ProfileHomeFragment.class).getView();
        assertEquals(name + " Traveller", text(profile, R.id.tv_userName));
        assertEquals("0", text(profile, R.id.tv_postsCount));
        assertEquals("0", text(profile, R.id.tv_photoCount));
        assertEquals("0 Points", text(profile, R.id.tv_point));
        // Zero means FLAG_NOT_TOUCHABLE is cleared once the profile has loaded.
        assertEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ViewPager pager = profile.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        RecyclerView feed = fragment(home, FeedFragment.class).getView().findViewById(R.id.recyclerView);
        assertEquals(10, feed.getAdapter().getItemCount());
        // The newest trip, Stop 11, comes first in the feed.
        assertEquals(name + " is travelling to Stop 11", text(feed.getChildAt(0), R.id.tv_feedValue));

        // Scrolling far past the end loads the next page: 11 trip rows plus the "joined Backpackr"
        // row make 12.
        feed.scrollBy(0, 100000);
        AppHost.waitFor(() -> feed.getAdapter().getItemCount() == 12);
        // findViewByPosition returns only attached views, so the list scrolls to the last position
        // and idles before the lookup.
        feed.scrollToPosition(11);
        AppHost.idle(300);
        assertEquals(name + " joined Backpackr",
                text(feed.getLayoutManager().findViewByPosition(11), R.id.tv_feedValue));

        TabLayout tabs = home.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        AppHost.idle(300);
        RecyclerView about = fragment(home, AboutFragment.class).getView().findViewById(R.id.recyclerView);
        String aboutText = text(about.getLayoutManager().findViewByPosition(0), R.id.txt_description);
        // The about text holds the country given at registration.
        assertTrue(aboutText, aboutText.contains(",Female,Portugal") && aboutText.contains("Member since "));
        tabs.getTabAt(2).select();
        AppHost.idle(300);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.fab_add_trip).getVisibility());
        RecyclerView trips = fragment(home, TripsFragment.class).getView().findViewById(R.id.recyclerView);
        // The trips tab lists all 11 trips with Stop 1 first, the reverse of the feed order.
        assertEquals(11, trips.getAdapter().getItemCount());
        assertTrue(text(trips.getLayoutManager().findViewByPosition(0), R.id.tv_locationName).contains("Stop 1"));
    }

    @Test
    public void tappingTheAvatarShowsItFullScreen() throws Exception {
        HomeFragmentActivity home = AppHost.launchAs(id, name, "secret1");
        View profile = fragment(home, ProfileHomeFragment.class).getView();

        AppHost.click(profile.findViewById(R.id.iv_user));

        Dialog dialog = AppHost.dialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.iv_large) != null);
        AppHost.click(dialog.findViewById(R.id.iv_large));
        // Tapping the large image closes the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void editedBiographyShowsInAboutAndIsKept() throws Exception {
        HomeFragmentActivity home = AppHost.launchAs(id, name, "secret1");
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        AppHost.idle(500);
        RecyclerView rows = fragment(home, AboutFragment.class).getView().findViewById(R.id.recyclerView);
        // Position 1 of the about list is the biography row.
        View biography = rows.getLayoutManager().findViewByPosition(1);


        AppHost.click(biography.findViewById(R.id.img_edit));
        // The edit button starts an editor whose "function" extra names the server call.
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals("update_bio", edit.getStringExtra("function"));
        Activity editor = AppHost.start(edit);
        ((EditText) editor.findViewById(R.id.edt_text)).setText("Surf & \"hikes\"\nin 100% Lisbon");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        AppHost.waitFor(editor::isFinishing);
        // Robolectric does not pass results back on its own, so the editor's result is handed to
        // the home activity here.
        shadowOf(home).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        AppHost.idle(300);

        // The row is looked up again, because rebinding after the result can replace the view.
        biography = rows.getLayoutManager().findViewByPosition(1);
        assertEquals("Surf & \"hikes\"\nin 100% Lisbon", text(biography, R.id.txt_description));
    }

    @Test
    public void profileOpenedOfflineLeavesTheScreenTouchable() throws Exception {
        HomeFragmentActivity home = AppHost.launchAs(id, name, "secret1");
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to disconnected Wi-Fi before the header is tapped.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        AppHost.click(home.findViewById(R.id.ll_header));
        AppHost.idle(500);

        // Even when loading cannot reach the network, the window must not be left with
        // FLAG_NOT_TOUCHABLE.
        assertEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void visitedCountriesAreTheStampedOnes() throws Exception {
        // Three stamps with two distinct codes: the stamp count includes the repeated JP, while
        // the country count and the list do not.
        for (String code : new String[]{"JP", "FR", "JP"}) {
            // country is sent empty, so the names "Japan" and "France" listed below come from the
            // code and not from the request.
            AppHost.call(id, "add_previous_stamp", new JSONObject().put("user_id", id).put("code", code)
                    .put("country", "").put("visited_date", "2024/3/1"));
        }
        HomeFragmentActivity home = AppHost.launchAs(id, name, "secret1");
        View profile = fragment(home, ProfileHomeFragment.class).getView();
        assertEquals("3", text(profile, R.id.tv_stampCount));
        assertEquals("2", text(profile, R.id.tv_countryCount));

        AppHost.click(profile.findViewById(R.id.rl_footer2));
        Activity countries = AppHost.follow(home);
        ListView list = countries.findViewById(R.id.lv_countryList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Japan", text(list.getAdapter().getView(0, null, list), R.id.tv_countryName));
        assertEquals("France", text(list.getAdapter().getView(1, null, list), R.id.tv_countryName));
    }
}
