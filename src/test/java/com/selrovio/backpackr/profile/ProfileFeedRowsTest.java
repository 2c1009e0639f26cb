/*
 * Robolectric tests that tap the rows of two profile feeds and check where each tap leads: the
 * signed-in user's own FEED tab on the home screen, and another user's profile screen. setUp
 * resets AppHost and registers two users. Each test first seeds posts, comments, likes,
 * friendships and positions through direct server calls, then launches the app and drives the
 * rows. The helpers work as a chain: texts binds every adapter position to read what each row
 * shows, row waits for a matching row and returns its attached child, and tap, menu and
 * assertStarted act on it and check the result. postLiked asks the server directly, so a tap's
 * effect is confirmed on the backend and not only on screen.
 */
package com.selrovio.backpackr.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.commonroom.CommentListActivity;
import com.selrovio.backpackr.commonroom.LikersListActivity;
import com.selrovio.backpackr.exclusives.ExclusiveDetailActivity;
import com.selrovio.backpackr.friends.PeopleHost;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.travelfeed.Feeds;
import com.selrovio.backpackr.mail.ChatActivity;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The row actions of the profile feeds: the own profile's FEED tab and another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFeedRowsTest {

    /**
     * Display names and the ids returned by AppHost.register; the ids are what every server call
     * and every intent check below use.
     */
    private String viewerName, viewer, otherName, other;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // A static field keeps its value from earlier tests in the same JVM, so it is set here to
        // give each test the same start.
        ProfileViewActivity.flag_loading = true;
        viewerName = AppHost.unique("rhea");
        viewer = AppHost.register(viewerName, "secret1", "FR", "France");
        otherName = AppHost.unique("omar");
        other = AppHost.register(otherName, "secret1", "JP", "Japan");
    }

    /** What a row shows: a post's message, an exclusive's or comment's title | text, else its line. */
    private static String shown(View row) {
        // The layouts are checked in this order, so a row whose common-room and exclusive layouts
        // are both visible counts as a post.
        if (row.findViewById(R.id.rl_commonRoom).getVisibility() == View.VISIBLE) {
            return ProfileHomeTest.text(row, R.id.tv_feedText);
        } else if (row.findViewById(R.id.rl_exclusive).getVisibility() == View.VISIBLE) {
            // Comment rows use this layout too: a liked comment reads "<name> liked a comment |
            // Golden hour <tag>", which is the text the tests search for.
            return ProfileHomeTest.text(row, R.id.tv_exclusiveTitle) + " | " + ProfileHomeTest.text(row, R.id.tv_exclusiveText);
        }
        return ProfileHomeTest.text(row, R.id.tv_feedValue);
    }

    /**
     * getAdapter returns a wildcard type, so the cast to a ViewHolder adapter is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A null adapter gives an empty list instead of failing, which lets waitFor keep polling
        // while the feed is still loading.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each position is bound into a fresh holder, so rows that are off screen are read as
            // well; these holders are never attached to the list.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(shown(holder.itemView));
        }
        return texts;
    }

    /**
     * Returns the first position whose text contains part, or -1. Matching is by substring, so
     * "Sunset" also finds "Sunset <tag>".
     */
    private static int index(List<String> texts, String part) {
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(part)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for a row showing the given part, scrolls to it and returns it. */
    private static View row(RecyclerView list, String part) throws InterruptedException {
        // Waits until some bound row contains part, because the feed fills in after the screen
        // opens.
        AppHost.waitFor(() -> index(texts(list), part) >= 0);
        // waitFor reports only that the condition held, so the position is looked up again before
        // scrolling.
        list.scrollToPosition(index(texts(list), part));
        // Idling lets the layout pass run, so the scrolled-to row is attached as a child of the
        // list.
        AppHost.idle(200);
        // Only attached children are searched, because the holders made by texts are detached
        // copies and clicks on them would reach no screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i)).contains(part)) {
                return list.getChildAt(i);
            }
        }
        // Reached when the row exists in the adapter but is still not on screen after the scroll.
        throw new AssertionError("no row showing " + part);
    }

    private static void tap(View row, int id) throws InterruptedException {
        AppHost.click(row.findViewById(id));
    }

    /** Taps a view of the row menu shown last; its entries before the tap. */
    private static String menu(int id) throws InterruptedException {
        // The menu is taken to be the latest dialog, located through its tv_likes view and then
        // widened to that view's root.
        View menu = ShadowDialog.getLatestDialog().findViewById(R.id.tv_likes).getRootView();
        // The summary has the form "Likes, Report Post, Block". The tv_report text changes with
        // the row: on the viewer's own post it reads "Delete Post", so the summary there is
        // "Likes, Delete Post".
        String shown = (menu.findViewById(R.id.tv_likes).getVisibility() == View.VISIBLE ? "Likes, " : "")
                + ProfileHomeTest.text(menu, R.id.tv_report)
                + (menu.findViewById(R.id.tv_block).getVisibility() == View.VISIBLE ? ", Block" : "");
        // The entries are read before the click, since the click can close the dialog.
        AppHost.click(menu.findViewById(id));
        return shown;
    }

    /** The screen the activity started last, and the value of a key of its data bundle or extras. */
    private static void assertStarted(Activity from, Class<?> screen, String key, String value) {
        // getNextStartedActivity removes the intent it returns, so each navigation must be checked
        // once, in the order it happened; it returns null if nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The data sits in a "profile" or "chatData" bundle. When the intent has neither, data is
        // null and the key is read from the top-level extras, as for the exclusive screen's
        // "excl_id".
        Bundle data = intent.hasExtra("profile") ? intent.getBundleExtra("profile") : intent.getBundleExtra("chatData");
        // String.valueOf lets a non-string extra, such as an excl_id of 1, compare with "1"; a
        // missing key compares as "null".
        assertEquals(value, String.valueOf(data == null ? intent.getExtras().get(key) : data.get(key)));
    }

    private static JSONObject call(String userId, String function, JSONObject parameters) throws Exception {
        return new JSONObject(AppHost.call(userId, function, parameters));
    }

    /** The viewer's is_liked of a post in its author's profile feed, or "" when it is not there. */
    private static String postLiked(String viewerId, String authorId, String postId) {
        try {
            // Page 0 of the author's feed as the viewer sees it, so is_liked reflects the viewer.
            JSONArray items = new JSONArray(AppHost.call(viewerId, "get_more_home_feed", new JSONObject()
                    .put("login_id", viewerId).put("user_id", authorId).put("page", 0)));
            for (int i = 0; i < items.length(); i++) {
                // Only items of type 1 whose about_id equals the post id are taken; any other item
                // is skipped.
                if (items.getJSONObject(i).getInt("type") == 1 && items.getJSONObject(i).getString("about_id").equals(postId)) {
                    return items.getJSONObject(i).getString("is_liked");
                }
            }
            return "";
        } catch (Exception e) {
            // Checked exceptions are wrapped so the method can run inside the waitFor lambdas.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void ownFeedRowsLikeCommentDeleteChatExclusiveAndOpenProfiles() throws Exception {
        // Friendship plus identical coordinates for both users produce the "is near you" and "are
        // now friends" rows tapped below.
        PeopleHost.befriend(viewer, other);
        PeopleHost.place(other, 48.8566, 2.3522);
        PeopleHost.place(viewer, 48.8566, 2.3522);
        String tag = AppHost.unique("");
        String post = ProfileViewTest.post(viewer, "Sunset " + tag, 1);
        // other comments on the viewer's post and the viewer likes that comment, which makes the
        // "<viewer> liked a comment | Golden hour" row.
        String reply = call(other, "common_room_comment", new JSONObject().put("common_room_id", post)
                .put("comment", "Golden hour " + tag).put("user_id", other)).getString("comment_id");
        call(viewer, "common_room_comment_likes", new JSONObject().put("comment_id", reply).put("user_id", viewer));
        HomeFragmentActivity home = AppHost.launchAs(viewer, viewerName, "secret1");
        RecyclerView feed = ProfileHomeTest.fragment(home, FeedFragment.class).getView().findViewById(R.id.recyclerView);

        // The like is confirmed by polling the server until is_liked becomes "Y".
        tap(row(feed, "Sunset " + tag), R.id.tv_feedLikes);
        AppHost.waitFor(() -> postLiked(viewer, viewer, post).equals("Y"));
        tap(row(feed, "Sunset"), R.id.tv_feedComments);
        assertStarted(home, CommentListActivity.class, "common_room_id", post);
        tap(row(feed, "Sunset"), R.id.iv_overFlow);
        // On the viewer's own post the menu offers deletion instead of reporting, and no Block
        // entry.
        assertEquals("Likes, Delete Post", menu(R.id.tv_likes));
        assertStarted(home, LikersListActivity.class, "common_room_id", post);
        // The liked comment was written by other, so its menu offers Report Comment even though
        // the row is in the viewer's own feed.
        tap(row(feed, viewerName + " liked a comment | Golden hour"), R.id.iv_commentOverFlow);
        assertEquals("Likes, Report Comment", menu(R.id.tv_report));
        AppHost.waitFor(() -> AppHost.snack(home).equals("Successfully Reported"));
        // The proximity row opens a chat with the nearby user, the exclusive row opens exclusive
        // 1, and the friendship row opens the other user's profile.
        tap(row(feed, otherName + " is near you"), R.id.rl_travel_feed);
        assertStarted(home, ChatActivity.class, "user_id", other);
        tap(row(feed, "An exclusive near you: Le Bar du Marais"), R.id.rl_exclusive);
        assertStarted(home, ExclusiveDetailActivity.class, "excl_id", "1");
        tap(row(feed, otherName + " and " + viewerName + " are now friends"), R.id.rl_travel_feed);
        assertStarted(home, ProfileViewActivity.class, "user_id", other);

        // Tapping the author name on the viewer's own post opens a profile page. Its lv_feedList
        // must give the same proximity and exclusive actions as the home tab.
        tap(row(feed, "Sunset"), R.id.tv_feedername);
        Activity page = AppHost.follow(home);
        RecyclerView list = page.findViewById(R.id.lv_feedList);
        tap(row(list, otherName + " is near you"), R.id.rl_travel_feed);
        assertStarted(page, ChatActivity.class, "user_id", other);
        tap(row(list, "An exclusive near you: Le Bar du Marais"), R.id.rl_exclusive);
        assertStarted(page, ExclusiveDetailActivity.class, "excl_id", "1");

        // This taps the entry read as "Delete Post" on the viewer's own post.
        tap(row(feed, "Sunset"), R.id.iv_overFlow);
        menu(R.id.tv_report);
        // Checked without waiting, so the row must leave the adapter as soon as the delete is
        // tapped; the server removal is polled afterwards.
        assertEquals(-1, index(texts(feed), "Sunset"));
        AppHost.waitFor(() -> postLiked(viewer, viewer, post).isEmpty());
    }

    @Test
    public void anotherUsersFeedRowsLikeCommentLikersReportBlockAndOpenProfiles() throws Exception {
        String tag = AppHost.unique("");
        // Posted with type 3; the comments screen this post opens is expected to get
        // commentAsAnswer true.
        String question = ProfileViewTest.post(other, "Best ramen? " + tag, 3);
        String answer = call(viewer, "common_room_comment", new JSONObject().put("common_room_id", question)
                .put("comment", StringEscapeUtils.escapeJava("Try Ichiran " + tag)).put("user_id", viewer)).getString("comment_id");
        // other likes a comment by a third user and a comment by the viewer, so other's feed holds
        // two "liked a comment" rows with different menus.
        String third = AppHost.register(AppHost.unique("tess"), "secret1", "DE", "Germany");
        String tip = call(third, "common_room_comment", new JSONObject().put("common_room_id", question)
                .put("comment", "Ask for the counter " + tag).put("user_id", third)).getString("comment_id");
        call(other, "common_room_comment_likes", new JSONObject().put("comment_id", tip).put("user_id", other));
        call(other, "common_room_comment_likes", new JSONObject().put("comment_id", answer).put("user_id", other));
        HomeFragmentActivity home = AppHost.launchAs(viewer, viewerName, "secret1");
        Activity profile = AppHost.start(ProfileViewTest.profileOf(home, other));
        RecyclerView feed = profile.findViewById(R.id.lv_feedList);

        View liked = row(feed, otherName + " liked a comment | Try Ichiran " + tag);
        // Before the viewer's tap the count is "1", which is other's like.
        assertEquals("1", ProfileHomeTest.text(liked, R.id.tv_commentFeedLikes));
        tap(liked, R.id.tv_commentFeedLikes);
        AppHost.waitFor(() -> Feeds.commentLiked(viewer, question, answer));
        // The first attached "liked a comment" row here is the one on the viewer's own answer, so
        // its menu offers Delete Comment, and Likes opens that comment's likers.
        tap(row(feed, "liked a comment"), R.id.iv_commentOverFlow);
        assertEquals("Likes, Delete Comment", menu(R.id.tv_likes));
        assertStarted(profile, LikersListActivity.class, "comment_id", answer);
        tap(row(feed, "liked a comment | Ask for the counter"), R.id.iv_commentOverFlow);
        assertEquals("Likes, Report Comment", menu(R.id.tv_report));
        AppHost.waitFor(() -> AppHost.snack(profile).equals("Successfully Reported"));
        // Waiting for the snackbar to clear makes sure the later "Successfully Reported" check
        // sees a new snackbar and not this one.
        AppHost.waitFor(() -> AppHost.snack(profile).isEmpty());

        tap(row(feed, "Best ramen? " + tag), R.id.tv_feedLikes);
        AppHost.waitFor(() -> postLiked(viewer, other, question).equals("Y"));
        tap(row(feed, "Best ramen?"), R.id.tv_feedComments);
        // Checked by hand because the intent carries the commentAsAnswer flag as well as the post
        // id.
        Intent comments = shadowOf(profile).getNextStartedActivity();
        assertEquals(question, comments.getBundleExtra("profile").getString("common_room_id"));
        assertTrue(comments.getBundleExtra("profile").getBoolean("commentAsAnswer"));
        tap(row(feed, "Best ramen?"), R.id.iv_overFlow);
        // Another user's post shows Report Post and Block.
        assertEquals("Likes, Report Post, Block", menu(R.id.tv_likes));
        assertStarted(profile, LikersListActivity.class, "common_room_id", question);
        tap(row(feed, "Best ramen?"), R.id.iv_overFlow);
        menu(R.id.tv_report);
        AppHost.waitFor(() -> AppHost.snack(profile).equals("Successfully Reported"));
        tap(row(feed, otherName + " joined Backpackr"), R.id.rl_travel_feed);
        assertStarted(profile, ProfileViewActivity.class, "user_id", other);

        tap(row(feed, "Best ramen?"), R.id.iv_overFlow);
        // After Block, the confirmation dialog appears, the whole feed empties, and the server no
        // longer returns the post to the viewer.
        menu(R.id.tv_block);
        AppHost.waitFor(() -> AppHost.dialogMessage().startsWith("You can unblock this user's posts"));
        AppHost.waitFor(() -> texts(feed).isEmpty());
        assertEquals("", postLiked(viewer, other, question));
    }
}
