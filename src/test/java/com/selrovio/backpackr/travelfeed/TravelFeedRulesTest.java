package com.selrovio.backpackr.travelfeed;

import com.selrovio.backpackr.friends.PeopleHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The travel_feed rules the tabs rest on: which items each tab gets, paging, blocks, nearby items. */
@RunWith(RobolectricTestRunner.class)
public class TravelFeedRulesTest {

    @Before
    public void setUp() throws Exception {
        Feeds.reset();
    }

    /** "type:actor" of each item of page 0. */
    private static List<String> items(String viewer, String feed) throws Exception {
        JSONArray page = Feeds.page(viewer, feed, 0);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < page.length(); i++) {
            items.add(page.getJSONObject(i).getInt("type") + ":" + page.getJSONObject(i).getString("notify_from"));
        }
        return items;
    }

    @Test
    public void friendsGetsFriendsWorldGetsEveryoneYouGetsWhatConcernsTheViewer() throws Exception {
        String viewer = Feeds.user("vic"), friend = Feeds.user("fay"), stranger = Feeds.user("sam");
        PeopleHost.befriend(viewer, friend);
        Feeds.post(friend, "Friend's post", 1);
        Feeds.post(stranger, "Stranger's post", 1);
        String mine = Feeds.post(viewer, "My post", 1);
        Feeds.call(stranger, "common_room_likes", new JSONObject().put("common_room_id", mine).put("user_id", stranger));
        String comment = Feeds.comment(viewer, mine, "My comment");
        Feeds.call(stranger, "common_room_comment_likes", new JSONObject().put("comment_id", comment).put("user_id", stranger));
        Feeds.comment(stranger, mine, "Theirs");

        List<String> friends = items(viewer, "1"), world = items(viewer, "2"), you = items(viewer, "3");

        assertEquals(friends.toString(), "1:" + friend, friends.get(0));
        assertFalse(friends.toString(), friends.contains("1:" + stranger) || friends.contains("1:" + viewer));
        assertEquals(world.subList(0, 6).toString(), List.of("3:" + stranger, "4:" + stranger, "3:" + viewer,
                "2:" + stranger, "1:" + viewer, "1:" + stranger), world.subList(0, 6));
        assertEquals(List.of("3:" + stranger, "4:" + stranger, "2:" + stranger, "9:" + friend), you.subList(0, 4));
        assertFalse(you.toString(), you.contains("1:" + friend) || you.contains("3:" + viewer));
        assertFalse(Feeds.call(viewer, "travel_feed", new JSONObject().put("login_id", viewer).put("type", "4")
                .put("page", 0)).getBoolean("status"));
    }

    @Test
    public void pagesEndWithAnEmptyPageAndABlockedUsersItemsAreHidden() throws Exception {
        String viewer = Feeds.user("pia"), friend = Feeds.user("pam");
        PeopleHost.befriend(viewer, friend);
        for (int i = 0; i < 11; i++) {
            Feeds.post(friend, "Post " + i, 1);
        }

        // the friend's join, the accepted request and eleven posts
        assertEquals(10, Feeds.page(viewer, "1", 0).length());
        assertEquals(3, Feeds.page(viewer, "1", 1).length());
        assertEquals(0, Feeds.page(viewer, "1", 2).length());

        Feeds.call(viewer, "block_user", new JSONObject().put("login_id", viewer).put("user_id", friend));
        assertEquals(0, Feeds.page(viewer, "1", 0).length());
        assertFalse(items(viewer, "2").contains("1:" + friend));
        assertFalse(items(viewer, "3").contains("9:" + friend));
        assertTrue(items(friend, "2").contains("1:" + friend));
    }

    @Test
    public void aPositionMakesNearbyFriendsAndChosenExclusivesOnce() throws Exception {
        String viewer = Feeds.user("nia"), near = Feeds.user("ned"), far = Feeds.user("fio");
        PeopleHost.befriend(viewer, near);
        PeopleHost.befriend(viewer, far);
        PeopleHost.place(near, 48.8600, 2.3500);
        PeopleHost.place(far, 35.6762, 139.6503);
        Feeds.call(viewer, "user_setting", new JSONObject().put("user_id", viewer).put("exclusives", "1,6"));

        PeopleHost.place(viewer, 48.8566, 2.3522);
        PeopleHost.place(viewer, 48.8567, 2.3522);

        List<String> you = items(viewer, "3");
        assertEquals(you.toString(), 1, you.stream().filter(("5:" + near)::equals).count());
        assertFalse(you.contains("5:" + far));
        assertEquals(List.of("5:" + viewer), items(near, "3").subList(0, 1));
        assertFalse(items(viewer, "2").contains("5:" + near));
        JSONObject bar = Feeds.item(viewer, "3", 6, "1");
        assertEquals("Le Bar du Marais", bar.getString("title"));
        assertEquals(1, bar.getInt("excl_category"));
        assertEquals(1, you.stream().filter(("6:" + viewer)::equals).count());
        assertEquals("{}", Feeds.item(viewer, "3", 6, "8").toString());
    }
}
