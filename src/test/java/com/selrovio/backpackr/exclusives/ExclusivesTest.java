/*
 * Robolectric tests of the Exclusives section, run against the backend reached through AppHost.
 * They cover the category tabs with paging and pull-to-refresh, the map of offers with place
 * search, and the detail screen opened from the list, from a feed-style intent carrying extras and
 * from an intent with none. ExclusiveHomeFragment keeps a static list per category, so setUp
 * empties all eight listed in lists() before registering a fresh user. Helpers reach a tab through
 * the ViewPager's FragmentStatePagerAdapter and the map through the home fragment's child
 * SupportMapFragment. Tests assert on those static lists as well as on the views.
 */
package com.selrovio.backpackr.exclusives;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.model.Exclusive;
import com.selrovio.backpackr.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExclusivesTest {


    private String name, id;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        for (ArrayList<Exclusive> list : lists()) {
            list.clear();
        }
        name = AppHost.unique("max");
        id = AppHost.register(name, "secret1", "FR", "France");
    }

    /**
     * The result is a new container holding the fragment's own static lists, so clearing its
     * entries empties the fragment's data.
     */
    private static ArrayList<ArrayList<Exclusive>> lists() {
        ArrayList<ArrayList<Exclusive>> lists = new ArrayList<>();
        lists.add(ExclusiveHomeFragment.exclusiveListAll);
        lists.add(ExclusiveHomeFragment.exclusiveListDrinks);
        lists.add(ExclusiveHomeFragment.exclusiveListPub);
        lists.add(ExclusiveHomeFragment.exclusiveListHostel);
        lists.add(ExclusiveHomeFragment.exclusiveListFood);
        lists.add(ExclusiveHomeFragment.exclusiveListEvents);
        lists.add(ExclusiveHomeFragment.exclusiveListTours);
        lists.add(ExclusiveHomeFragment.exclusiveListOthers);
        return lists;
    }

    /** Opens Exclusives from the drawer; its first tab (ALL) loads the offers around Paris. */
    private HomeFragmentActivity openExclusives() throws Exception {
        HomeFragmentActivity home = AppHost.launchAs(id, name, "secret1");
        AppHost.click(home.findViewById(R.id.ll_exclusives));
        // Opening counts as done once the ALL tab's list has an adapter set.
        AppHost.waitFor(() -> list(home, AppConfig.ECLUSIVE_ALL).getAdapter() != null);
        return home;
    }

    private static ExclusiveItemFragment tab(HomeFragmentActivity home, int position) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Returns the fragment for that position as the pager adapter's getItem gives it.
        return (ExclusiveItemFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static ListView list(HomeFragmentActivity home, int position) {
        View view = tab(home, position).getView();
        // Gives null when the tab's view has not been created yet.
        return view == null ? null : (ListView) view.findViewById(R.id.lv_list);
    }

    /** Scrolls the list to its last row, as a user's fling does. */
    private static void scrollToEnd(ListView list) throws InterruptedException {
        // Selecting the last index, count minus one, and then idling gives any load-more step time
        // to run.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.idle(300);
    }

    private static ExclusiveHomeFragment home(HomeFragmentActivity home) {
        return (ExclusiveHomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static GoogleMap map(HomeFragmentActivity home) {
        // The map comes from the SupportMapFragment with id map, inside the Exclusives home
        // fragment.
        return ((SupportMapFragment) home(home).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void exclusivesListByCategoryPageOnScrollAndRefresh() throws Exception {
        HomeFragmentActivity home = openExclusives();

        ListView all = list(home, AppConfig.ECLUSIVE_ALL);
        // The first page holds 10 offers.
        assertEquals(10, all.getAdapter().getCount());
        // nearest first
        assertEquals("Seine Open-Air Cinema", ExclusiveHomeFragment.exclusiveListAll.get(0).getTitle());
        // the second tab lists the drinks only
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(AppConfig.ECLUSIVE_DRINKS);
        // The drinks tab loads two offers, each with a category equal to ECLUSIVE_DRINKS, the same
        // constant used as the tab's position.
        AppHost.waitFor(() -> ExclusiveHomeFragment.exclusiveListDrinks.size() == 2);
        for (Exclusive drink : ExclusiveHomeFragment.exclusiveListDrinks) {
            assertEquals(AppConfig.ECLUSIVE_DRINKS, drink.getExcl_category());
        }
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(AppConfig.ECLUSIVE_ALL);
        AppHost.idle(300);

        // The first scroll to the end loads a second page, taking the count from 10 to 12. The
        // second scroll, given 1500 ms, adds nothing, so the count stays at 12.
        scrollToEnd(all);
        AppHost.waitFor(() -> all.getAdapter().getCount() == 12);
        scrollToEnd(all);
        AppHost.idle(1500);
        assertEquals(12, all.getAdapter().getCount());
        assertEquals(View.VISIBLE, all.getVisibility());

        // a pull at the top of the list refreshes it
        all.setSelection(0);
        AppHost.idle(300);
        SwipeRefreshLayout swipe = tab(home, AppConfig.ECLUSIVE_ALL).getView().findViewById(R.id.swipe_container);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // After the refresh only the first page is shown again (back to 10), and the spinner is
        // off.
        AppHost.waitFor(() -> all.getAdapter().getCount() == 10);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void mapShowsTheOffersAsMarkersAndASearchedPlaceMovesThem() throws Exception {
        HomeFragmentActivity home = openExclusives();
        // The map is opened only once all 10 offers are loaded, so it has one marker per offer.
        AppHost.waitFor(() -> ExclusiveHomeFragment.exclusiveListAll.size() == 10);

        shadowOf(home).clickMenuItem(R.id.action_show_map);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_map).getVisibility());
        GoogleMap map = map(home);
        assertEquals(10, map.getMarkers().size());
        Marker first = map.getMarkers().get(0);
        // The first marker sits at latitude 48.858, within 1e-6, and its info window shows the
        // nearest offer's title and description.
        assertEquals(48.858, first.getPosition().latitude, 1e-6);
        View window = map.getInfoWindowView(first);
        assertEquals("Seine Open-Air Cinema", ((TextView) window.findViewById(R.id.tv_feedname)).getText().toString());
        assertEquals("Free blanket and popcorn",
                ((TextView) window.findViewById(R.id.tv_feedDescrption)).getText().toString());

        AutoCompleteTextView search = home.findViewById(R.id.autocomplete);
        search.setText("London");
        AppHost.waitFor(() -> search.getAdapter().getCount() == 1);
        assertEquals("London, United Kingdom", search.getAdapter().getItem(0));
        // The listener is called directly with position 0 and null parent and view.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // After choosing London, the map holds 4 markers, the camera is within 0.1 degree of
        // latitude 51.5, and the ALL list reloads to those 4 offers.
        AppHost.waitFor(() -> map.getMarkers().size() == 4);

        assertEquals(51.5, map.getCameraTarget().latitude, 0.1);
        assertEquals("London Free Walking Tour", ExclusiveHomeFragment.exclusiveListAll.get(0).getTitle());
        assertEquals(4, list(home, AppConfig.ECLUSIVE_ALL).getAdapter().getCount());
        // Clicking a marker's info window starts ExclusiveDetailActivity.
        map.performInfoWindowClick(map.getMarkers().get(0));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ExclusiveDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void tappingAnOfferOpensItsDetail() throws Exception {
        HomeFragmentActivity home = openExclusives();
        ListView all = list(home, AppConfig.ECLUSIVE_ALL);

        // Row 2 must be a laid-out child for getChildAt(2) to return it.
        all.performItemClick(all.getChildAt(2), 2, 0);
        Activity detail = AppHost.follow(home);

        assertTrue(detail instanceof ExclusiveDetailActivity);
        Exclusive shown = ExclusiveHomeFragment.exclusiveListAll.get(2);
        assertEquals(shown.getTitle(), ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // The detail shows the offer's distance followed by "km".
        assertEquals(shown.getDistance() + "km", ((TextView) detail.findViewById(R.id.tv_distance)).getText().toString());
    }

    @Test
    public void detailOpenedFromAFeedOrAPushLoadsTheOfferById() throws Exception {
        // The login, a notification exclusive id of "4" and a nearby count of 2 are all stored
        // before either detail screen starts.
        AppHost.prefs().edit().putString("user_id", id).putString("username", name).putString("password", "secret1")
                .putString(AppConfig.PREF_NOTIFICATION_EXCLUSIVE_ID, "4").putInt(AppConfig.PREF_NEARBY_EXCLUSIVE_COUNT, 2)
                .commit();
        // The feed-style intent names the offer by id "2" and passes its category.
        Intent fromFeed = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ExclusiveDetailActivity.class)
                .putExtra("excl_id", "2").putExtra("excl_category", AppConfig.ECLUSIVE_DRINKS);

        Activity feed = AppHost.start(fromFeed);
        AppHost.waitFor(() -> ((TextView) feed.findViewById(R.id.tv_title)).getText().length() > 0);
        assertEquals("Canal Wine Corner", ((TextView) feed.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("20% off", ((TextView) feed.findViewById(R.id.tv_offer)).getText().toString());

        // This intent carries no extras; the screen shows the offer from the stored notification
        // id, with its category name as the action bar title.
        Activity push = AppHost.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                ExclusiveDetailActivity.class));
        AppHost.waitFor(() -> ((TextView) push.findViewById(R.id.tv_title)).getText().length() > 0);
        assertEquals("Montmartre Backpackers", ((TextView) push.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Hostels", ((AppCompatActivity) push).getSupportActionBar().getTitle().toString());
        // The default of -1 makes a missing key fail, so the assertion proves the screen wrote the
        // nearby count back as 0.
        assertEquals(0, AppHost.prefs().getInt(AppConfig.PREF_NEARBY_EXCLUSIVE_COUNT, -1));
    }
}
