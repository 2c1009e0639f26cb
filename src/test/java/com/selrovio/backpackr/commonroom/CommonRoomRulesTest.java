package com.selrovio.backpackr.commonroom;

import com.selrovio.backpackr.AppHost;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The backend rules the common-room jobs rest on, asked as the app asks them. */
@RunWith(RobolectricTestRunner.class)
public class CommonRoomRulesTest {

    @Before
    public void setUp() throws Exception {
        Room.reset();
    }

    @Test
    public void newPostKeepsTheAppsEncodingAndRecordsAFeedEvent() throws Exception {
        String author = Room.user("eve");
        String typed = "Übernachtung \"günstig\"?\n100% sicher + #bahn";
        JSONObject reply = Room.call(author, "add_common_room", new JSONObject().put("user_id", author)
                .put("room_message", URLEncoder.encode(StringEscapeUtils.escapeJava(typed), "UTF-8"))
                .put("post_type", "1").put("lat", "").put("lng", "").put("country_code", "").put("post_from", "G"));
        String postId = reply.getString("common_room_id");

        assertEquals(StringEscapeUtils.escapeJava(typed), Room.row(author, postId).getString("room_message"));
        assertArrayEquals(new int[]{Integer.parseInt(author), Integer.parseInt(author), 0, 0},
                Room.events(1, postId).get(0));
    }

    @Test
    public void likesToggleAndRecordTheirFeedEvents() throws Exception {
        String author = Room.user("fay");
        String liker = Room.user("gus");
        String postId = Room.postInParis(author, "Toggle me", 1);
        String commentId = Room.comment(author, postId, "And me");
        JSONObject like = new JSONObject().put("common_room_id", postId).put("user_id", liker);
        JSONObject likeComment = new JSONObject().put("comment_id", commentId).put("user_id", liker);

        Room.call(liker, "common_room_likes", like);
        Room.call(liker, "common_room_comment_likes", likeComment);
        assertEquals("Y", Room.row(liker, postId).getString("is_liked"));
        assertEquals("N", Room.row(author, postId).getString("is_liked"));
        assertEquals(1, Room.comments(liker, postId).getJSONObject(0).getInt("likes_count"));
        assertArrayEquals(new int[]{Integer.parseInt(liker), Integer.parseInt(author), 0, 0}, Room.events(2, postId).get(0));
        int[] commentLike = Room.events(4, postId).get(0);
        assertEquals(Integer.parseInt(commentId), commentLike[2]);
        assertEquals(Integer.parseInt(author), commentLike[1]);

        Room.call(liker, "common_room_likes", like);
        Room.call(liker, "common_room_comment_likes", likeComment);
        assertEquals(0, Room.row(liker, postId).getInt("likes_count"));
        assertEquals("N", Room.comments(liker, postId).getJSONObject(0).getString("is_liked"));
        assertTrue(Room.events(2, postId).isEmpty());
        assertTrue(Room.events(4, postId).isEmpty());
    }

    @Test
    public void listsEndWithAnEmptyPage() throws Exception {
        String author = Room.user("hal");
        for (int i = 0; i < 11; i++) {
            Room.postInParis(author, "Page filler " + i, 1);
        }
        JSONObject own = new JSONObject().put("own_post", "1");

        assertEquals(10, Room.list(author, own.put("page", 0)).length());
        JSONArray last = Room.list(author, own.put("page", 1));
        assertEquals(1, last.length());
        assertEquals("Page filler 0", last.getJSONObject(0).getString("room_message"));
        assertEquals(0, Room.list(author, own.put("page", 2)).length());
    }

    @Test
    public void nearbyKeepsToFiftyKilometresAndNeedsAPosition() throws Exception {
        String author = Room.user("ivy");
        String key = AppHost.unique("near");
        Room.post(author, "Versailles " + key, 1, 48.8049, 2.1204, "FR");
        Room.post(author, "Lyon " + key, 1, 45.7640, 4.8357, "FR");
        JSONObject asked = new JSONObject().put("user_id", author).put("search_key", key).put("page", 0)
                .put("own_post", "0");

        JSONArray near = new JSONArray(AppHost.call(author, "nearby_common_room",
                new JSONObject(asked.toString()).put("lat", "48.8566").put("lng", "2.3522")));
        assertEquals(1, near.length());
        assertEquals("Versailles " + key, near.getJSONObject(0).getString("room_message"));
        assertEquals(0, new JSONArray(AppHost.call(author, "nearby_common_room", asked)).length());
    }

    @Test
    public void countryAndSearchFilterTheList() throws Exception {
        String author = Room.user("jo");
        String key = AppHost.unique("Onsen");
        Room.post(author, "Kyoto " + key + " café", 1, 35.0116, 135.7681, "JP");
        Room.postInParis(author, "Paris " + key, 1);

        JSONArray japan = Room.list(author, new JSONObject().put("country_code", "JP")
                .put("search_key", key.toUpperCase()).put("page", 0).put("own_post", "0"));
        assertEquals(1, japan.length());
        assertEquals("Kyoto " + key + " caf\\u00E9", japan.getJSONObject(0).getString("room_message"));
        assertEquals(1, Room.list(author, new JSONObject().put("search_key", key + " café").put("page", 0)
                .put("own_post", "0")).length());
        assertEquals(2, Room.list(author, new JSONObject().put("search_key", key).put("country_code", "")
                .put("page", 0).put("own_post", "0")).length());
    }

    @Test
    public void blockedAuthorsAreHiddenFromTheBlockerOnly() throws Exception {
        String author = Room.user("kai");
        String blocker = Room.user("lea");
        String bystander = Room.user("max");
        String postId = Room.postInParis(author, "Hidden from one", 1);
        String otherPost = Room.postInParis(bystander, "Open thread", 1);
        Room.comment(author, otherPost, "A word from the blocked");

        JSONObject reply = Room.call(blocker, "block_user", new JSONObject().put("login_id", blocker).put("user_id", author));

        assertTrue(reply.getBoolean("status"));
        assertEquals(null, Room.row(blocker, postId));
        assertTrue(Room.row(bystander, postId) != null);
        JSONArray near = new JSONArray(AppHost.call(blocker, "nearby_common_room", new JSONObject()
                .put("user_id", blocker).put("lat", "48.8584").put("lng", "2.2945").put("page", 0).put("search_key", "Hidden from one")));
        assertEquals(0, near.length());
        assertEquals(0, Room.comments(blocker, otherPost).length());
        assertEquals(1, Room.comments(bystander, otherPost).length());
        assertFalse(Room.call(blocker, "block_user", new JSONObject().put("login_id", blocker).put("user_id", blocker))
                .getBoolean("status"));
    }

    @Test
    public void refusesEmptyTextsAndOthersDeletesAndReports() throws Exception {
        String author = Room.user("ned");
        String commenter = Room.user("oli");
        String stranger = Room.user("pat");
        String postId = Room.postInParis(author, "Keep me", 1);
        String commentId = Room.comment(commenter, postId, "Nice");

        assertFalse(Room.call(author, "add_common_room", new JSONObject().put("user_id", author)
                .put("room_message", "+++").put("post_type", "1")).getBoolean("status"));
        assertFalse(Room.call(author, "common_room_comment", new JSONObject().put("common_room_id", postId)
                .put("comment", " ").put("user_id", author)).getBoolean("status"));
        assertFalse(Room.call(stranger, "delete_common_room", new JSONObject().put("post_id", postId)).getBoolean("status"));
        assertFalse(Room.call(stranger, "common_room_comment_delete", new JSONObject().put("comment_id", commentId)
                .put("user_id", commenter)).getBoolean("status"));
        assertEquals(1, Room.comments(author, postId).length());
        assertFalse(Room.call(author, "report_common_room", new JSONObject().put("login_id", author)
                .put("common_room_id", postId)).getBoolean("status"));
        JSONObject report = new JSONObject().put("login_id", stranger).put("common_room_id", postId);
        assertTrue(Room.call(stranger, "report_common_room", report).getBoolean("status"));
        assertFalse(Room.call(stranger, "report_common_room", report).getBoolean("status"));

        assertTrue(Room.call(author, "common_room_comment_delete", new JSONObject().put("comment_id", commentId))
                .getBoolean("status"));
        assertEquals(0, Room.comments(author, postId).length());
        assertTrue(Room.row(author, postId) != null);
    }

    @Test
    public void votesGoUpDownAndCancelAndUpvotesEarnTheAuthorPoints() throws Exception {
        String asker = Room.user("quin");
        String answerer = Room.user("rae");
        String voter = Room.user("sol");
        String questionId = Room.postInParis(asker, "Cheapest way to Brussels?", 3);
        String answerId = Room.comment(answerer, questionId, "FlixBus");
        String postId = Room.postInParis(asker, "Not a question", 1);
        String commentId = Room.comment(answerer, postId, "Plain comment");

        assertTrue(vote(voter, answerId, 1).getBoolean("status"));
        assertVotes(voter, questionId, 1, 1);
        assertEquals(5, Room.points(answerer));
        List<int[]> earned = Room.events(11, questionId);
        assertArrayEquals(new int[]{Integer.parseInt(answerer), Integer.parseInt(answerer), Integer.parseInt(answerId), 5},
                earned.get(0));

        vote(voter, answerId, 2);
        assertVotes(voter, questionId, -1, 2);
        assertEquals(0, Room.points(answerer));
        assertTrue(Room.events(11, questionId).isEmpty());

        vote(voter, answerId, 3);
        assertVotes(voter, questionId, 0, 0);
        assertFalse(vote(answerer, answerId, 1).getBoolean("status"));
        assertFalse(vote(voter, commentId, 1).getBoolean("status"));
        assertEquals(0, Room.points(answerer));
    }

    @Test
    public void deletingAPostDropsItsCommentsAndFeedEvents() throws Exception {
        String author = Room.user("tom");
        String fan = Room.user("uli");
        String postId = Room.postInParis(author, "Short-lived", 3);
        String answerId = Room.comment(fan, postId, "Gone soon");
        Room.call(author, "common_room_likes", new JSONObject().put("common_room_id", postId));
        vote(author, answerId, 1);

        assertTrue(Room.call(author, "delete_common_room", new JSONObject().put("post_id", postId)).getBoolean("status"));

        assertEquals(null, Room.row(author, postId));
        assertFalse(Room.call(fan, "common_room_comment_list", new JSONObject().put("common_room_id", postId))
                .getBoolean("status"));
        for (int type : new int[]{1, 2, 3, 11}) {
            assertTrue(Room.events(type, postId).isEmpty());
        }
    }

    private static JSONObject vote(String voter, String commentId, int type) throws Exception {
        return Room.call(voter, "vote_answer", new JSONObject().put("comment_id", commentId).put("user_id", voter)
                .put("type", type));
    }

    private static void assertVotes(String viewer, String postId, int count, int status) throws Exception {
        JSONObject answer = Room.comments(viewer, postId).getJSONObject(0);
        assertEquals(count, answer.getInt("vote_count"));
        assertEquals(status, answer.getInt("vote_status"));
    }
}
