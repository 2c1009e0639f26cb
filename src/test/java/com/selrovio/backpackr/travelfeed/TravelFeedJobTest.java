/*
 * Runs the travel feed from login. Users, a friendship, a location, posts and a comment are set up
 * through Feeds and PeopleHost before the viewer opens Travel Feed from the drawer. Rows are read
 * with Feeds.texts and Feeds.row, which bind adapter items and match them by text. The first test
 * covers paging, liking, pull-to-refresh, the WORLD tab and the YOU tab's comment and
 * nearby-friend rows. The second checks that an empty FRIENDS tab shows a friend added while the
 * viewer was away.
 */
package com.selrovio.backpackr.travelfeed;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.friends.PeopleHost;
import com.selrovio.backpackr.mail.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the app's start: log in, drawer > Travel Feed, its FRIENDS, WORLD and YOU tabs. */
@RunWith(RobolectricTestRunner.class)
public class TravelFeedJobTest {

    @Before
    public void setUp() throws Exception {
        // The three feed lists and loading flags are static, so reset empties them and sets the
        // loading flags back to true before each test.
        Feeds.reset();
    }

    @Test
    public void tabsShowFriendsEveryonesAndTheViewersItemsWithPagingAndRefresh() throws Exception {
        String name = AppHost.unique("vera");
        String viewer = AppHost.register(name, "secret1", "FR", "France");
        String friendName = AppHost.unique("fred");
        String friend = PeopleHost.person(friendName);
        PeopleHost.befriend(viewer, friend);
        // Places the friend in Paris near the posts' coordinates, which the YOU tab's "is near
        // you" row checked at the end relies on.
        PeopleHost.place(friend, 48.8600, 2.3500);
        String stranger = Feeds.user("sten");
        // Appended to every post so that rows from other runs are never matched.
        String tag = AppHost.unique("");
        String last = null;
        // Eleven posts, numbered 0 to 10, with last holding post 10, the newest. Only ten fit the
        // first page, so post 0 must arrive through paging.
        for (int i = 0; i <= 10; i++) {
            last = Feeds.post(friend, "Louvre walk " + i + " " + tag, 1);
        }
        String liked = last;
        Feeds.post(stranger, "Night train tips " + tag, 1);
        String mine = Feeds.post(viewer, "Who walks to Montmartre " + tag, 1);
        Feeds.comment(stranger, mine, "Me!");

        TravelFeedHomeFragment feed = Feeds.open(AppHost.launchAs(viewer, name, "secret1"));

        FriendsTravelFeed friends = Feeds.tab(feed, FriendsTravelFeed.class);
        Feeds.row(friends, "Louvre walk 10 " + tag);
        assertEquals(10, Feeds.texts(friends).size());
        PeopleHost.away(feed.getActivity(), () -> { });
        // Scrolling far past the end makes the tab load the next page, where post 0 appears. The
        // stranger's post must still be missing because this tab shows only friends.
        Feeds.listOf(friends).scrollBy(0, 100000);
        Feeds.row(friends, "Louvre walk 0 " + tag);
        assertEquals(-1, Feeds.index(Feeds.texts(friends), "Night train tips"));

        AppHost.click(Feeds.row(friends, "Louvre walk 10 " + tag).findViewById(R.id.tv_feedLikes));
        // The like counts as stored once the viewer's friends feed reports the type-1 item about
        // post 10 as liked, and the row then shows a count of 1.
        AppHost.waitFor(() -> "Y".equals(Feeds.item(viewer, "1", 1, liked).optString("is_liked")));
        assertEquals("1", Feeds.text(Feeds.row(friends, "Louvre walk 10 " + tag), R.id.tv_feedLikes));

        Feeds.post(friend, "Fresh croissants " + tag, 1);
        PeopleHost.pullToRefresh((SwipeRefreshLayout) friends.getView().findViewById(R.id.swipe_containerFriendsTravel));
        // The post made after loading appears only after the refresh and must be at the top, at
        // index 0.
        AppHost.waitFor(() -> Feeds.index(Feeds.texts(friends), "Fresh croissants " + tag) == 0);

        Feeds.selectTab(feed, 1);
        WorldTravelFeed world = Feeds.tab(feed, WorldTravelFeed.class);
        Feeds.row(world, "Night train tips " + tag);
        // WORLD shows both the stranger's post and the friend's, unlike FRIENDS.
        assertTrue(Feeds.index(Feeds.texts(world), "Louvre walk 10 " + tag) >= 0);

        Feeds.selectTab(feed, 2);
        YouTravelFeed you = Feeds.tab(feed, YouTravelFeed.class);
        Feeds.row(you, "commented on your post | Who walks to Montmartre " + tag);
        // YOU shows activity about the viewer, such as the stranger's comment, but none of the
        // friend's posts.
        assertEquals(-1, Feeds.index(Feeds.texts(you), "Louvre walk"));
        AppHost.click(Feeds.row(you, friendName + " is near you").findViewById(R.id.rl_travel_feed));
        Intent chat = Feeds.started(feed.getActivity());
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Tapping the nearby-friend row starts the chat with that friend's id in the chatData
        // bundle, which is read without running the chat.
        assertEquals(friend, chat.getBundleExtra("chatData").getString("user_id"));
    }

    @Test
    public void anEmptyFriendsTabShowsANewFriendOnReturn() throws Exception {
        String name = AppHost.unique("nina");
        String viewer = AppHost.register(name, "secret1", "FR", "France");
        String friendName = AppHost.unique("finn");
        String friend = PeopleHost.person(friendName);
        TravelFeedHomeFragment feed = Feeds.open(AppHost.launchAs(viewer, name, "secret1"));
        FriendsTravelFeed friends = Feeds.tab(feed, FriendsTravelFeed.class);
        // With no friends yet, the empty-state text is shown before anything else happens.
        AppHost.waitFor(() -> friends.getView().findViewById(R.id.tv_noPost).isShown());

        PeopleHost.away(feed.getActivity(), () -> PeopleHost.befriend(viewer, friend));
        // The friendship is made while the viewer is away, and the friend's joined row must then
        // appear without a manual refresh.
        Feeds.row(friends, friendName + " joined Backpackr");
    }
}
