/*
 * Runs the Friends screen against the backend, end to end. Users, a friendship and pending
 * requests are first created through backend calls, as other users' phones would create them. The
 * test then signs one user in and opens the friends tab and the requests tab. It taps accept or
 * decline on request rows and waits for the lists to reload before it compares names. The helpers
 * find a tab's list by its fragment type, lay out a row so its buttons can be tapped, and read
 * every row's name through the adapter.
 */
package com.selrovio.backpackr.friends;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Friends shows my friends and my requests; a request is accepted or declined there. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // The adapters and filters of these screens are static, so rows left by an earlier test
        // would show here without this reset.
        PeopleHost.resetStatics();
    }

    @Test
    public void friendsTabsListFriendsAndAcceptOrDeclineRequests() throws Exception {
        String ana = AppHost.unique("ana");
        String anaId = PeopleHost.person(ana);
        String bea = AppHost.unique("bea"), carl = AppHost.unique("carl"), dora = AppHost.unique("dora");
        String beaId = PeopleHost.person(bea), carlId = PeopleHost.person(carl), doraId = PeopleHost.person(dora);
        // One accepted friendship and two pending requests to the signed-in user, so the friends
        // tab starts with one row and the requests tab with two.
        PeopleHost.befriend(beaId, anaId);
        AppHost.call(carlId, "request_backpackr", new JSONObject().put("login_id", carlId).put("user_id", anaId));
        AppHost.call(doraId, "request_backpackr", new JSONObject().put("login_id", doraId).put("user_id", anaId));

        HomeFragmentActivity home = AppHost.launchAs(anaId, ana, "secret1");
        AppHost.click(home.findViewById(R.id.ll_friends));
        Fragment friends = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        ListView myFriends = list(friends, FriendListFragment.class);
        // The list fills from a backend reply after the screen opens, so the count is polled
        // instead of asserted at once.
        AppHost.waitFor(() -> myFriends.getCount() == 1);
        assertEquals(names(bea), rows(myFriends));

        ((TabLayout) friends.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        ListView requests = list(friends, FriendRequestFragment.class);
        AppHost.waitFor(() -> requests.getCount() == 2);
        assertEquals(names(carl, dora), rows(requests));

        // Accepting the first request moves it from one list to the other, so both counts are
        // awaited together: requests 2 to 1, friends 1 to 2.
        AppHost.click(row(requests, 0).findViewById(R.id.bt_accept));
        AppHost.waitFor(() -> requests.getCount() == 1 && myFriends.getCount() == 2);
        assertEquals(names(dora), rows(requests));
        assertEquals(names(bea, carl), rows(myFriends));

        AppHost.click(row(requests, 0).findViewById(R.id.bt_decline));
        AppHost.waitFor(() -> requests.getCount() == 0);
        // Once no requests are left, the screen shows its empty-state text instead of rows.
        assertEquals("You don't have any friend requests", textOf(requests));
    }

    /**
     * A missing tab fails with its class name in the AssertionError, not with a later
     * NullPointerException.
     */
    private static ListView list(Fragment friends, Class<? extends Fragment> tab) {
        for (Fragment fragment : friends.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return (ListView) fragment.getView().findViewById(R.id.lv_friendList);
            }
        }
        throw new AssertionError(tab + " not shown");
    }

    private static String textOf(ListView list) {
        // The empty-state text is not inside the ListView but next to it, so it is looked up from
        // the list's grandparent.
        return ((TextView) ((View) list.getParent().getParent()).findViewById(R.id.tv_nofriend)).getText().toString();
    }

    /** The row the list shows at a position (laid out). */
    static View row(ListView list, int position) throws Exception {
        // Selecting and then idling lets the list lay out the row; getChildAt counts only visible
        // children, so the position is offset by the first visible one, e.g. position 3 with first
        // visible 2 gives child 1.
        list.setSelection(position);
        AppHost.idle(200);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        // Names are read through the adapter, not the visible children, so rows off screen are
        // counted too; each getView call builds a fresh row from a null convert view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_friendName))
                    .getText().toString());
        }
        return names;
    }

    private static List<String> names(String... usernames) {
        List<String> names = new ArrayList<>();
        for (String name : usernames) {
            // The shown name is the full name that PeopleHost.person signs users up with: the
            // username plus " Traveller".
            names.add(name + " Traveller");
        }
        return names;
    }
}
