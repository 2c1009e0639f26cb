/*
 * Robolectric tests that seed the backend through the Feeds, AppHost and PeopleHost helpers,
 * launch the app signed in as viewer, and check each kind of travel-feed row by its text and by
 * what tapping its views does. Most checks follow one pattern: find a row by a text prefix in a
 * tab fragment, tap a view inside it with tap, then assert the Intent the activity last started
 * (assertStarted), the entries of the overflow dialog (menu), or server state polled with
 * AppHost.waitFor. setUp creates two fresh users for each test, and posts carry a unique tag, so
 * texts built from names and tag only match rows made by the running test.
 */
package com.selrovio.backpackr.travelfeed;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.commonroom.CommentListActivity;
import com.selrovio.backpackr.commonroom.LikersListActivity;
import com.selrovio.backpackr.exclusives.ExclusiveDetailActivity;
import com.selrovio.backpackr.friends.PeopleHost;
import com.selrovio.backpackr.profile.ProfileViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The feed rows of every type: what each shows and what its taps do. */
@RunWith(RobolectricTestRunner.class)
public class TravelFeedRowsTest {

    /**
     * viewer and other hold the user ids that register returns and that the seeding calls and
     * assertStarted compare against; name and otherName are the usernames that row texts begin
     * with, and name is also used to sign in.
     */
    private String viewer, name, other, otherName;

    @Before
    public void setUp() throws Exception {
        Feeds.reset();
        name = AppHost.unique("rhea");
        viewer = AppHost.register(name, "secret1", "FR", "France");
        otherName = AppHost.unique("omar");
        // The users differ in country (France and Japan), and rows are told apart only by the
        // username at the start of their text.
        other = AppHost.register(otherName, "secret1", "JP", "Japan");
    }

    /**
     * The id must belong to a view inside this row, since the lookup is scoped to it and not to
     * the whole list.
     */
    private static void tap(View row, int id) throws InterruptedException {
        AppHost.click(row.findViewById(id));
    }

    /** Taps a view of the row overflow menu shown last; its texts before the tap. */
    private static String menu(int id) throws InterruptedException {
        // The dialog is found through tv_likes and then its root view, so tv_report and tv_block
        // are looked up across the whole dialog; e.g. for one's own post tv_block is hidden and
        // tv_report reads "Delete Post", giving "Likes, Delete Post".
        View menu = ShadowDialog.getLatestDialog().findViewById(R.id.tv_likes).getRootView();
        String shown = (menu.findViewById(R.id.tv_likes).getVisibility() == View.VISIBLE ? "Likes, " : "")
                + Feeds.text(menu, R.id.tv_report)
                + (menu.findViewById(R.id.tv_block).getVisibility() == View.VISIBLE ? ", Block" : "");
        if (id != 0) {
            AppHost.click(menu.findViewById(id));
        }
        return shown;
    }

    private static void assertStarted(TravelFeedHomeFragment feed, Class<?> screen, String key, String value) {
        Intent intent = Feeds.started(feed.getActivity());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Some screens receive their data in a "profile" Bundle and others as top-level extras, so
        // the key is read from whichever one is there.
        Bundle data = intent.getBundleExtra("profile");
        // String.valueOf lets numeric extras compare as text (excl_id 1 matches "1"), and a
        // missing key compares as "null".
        assertEquals(value, String.valueOf(data == null ? intent.getExtras().get(key) : data.get(key)));
    }

    @Test
    public void postRowsLikeCommentOpenProfileReportDeleteAndBlock() throws Exception {
        // The tag makes both post texts unique to this run, so later row lookups by prefix find
        // only these posts.
        String tag = AppHost.unique("");
        String question = Feeds.post(other, "Best ramen near Shibuya? " + tag, 3);
        String mine = Feeds.post(viewer, "Sunset at Trocadero " + tag, 1);
        TravelFeedHomeFragment feed = Feeds.open(AppHost.launchAs(viewer, name, "secret1"));
        Feeds.selectTab(feed, 1);
        WorldTravelFeed world = Feeds.tab(feed, WorldTravelFeed.class);

        View row = Feeds.row(world, otherName + " | Best ramen near Shibuya? " + tag);
        assertEquals("0 Answer", Feeds.text(row, R.id.tv_feedComments));
        // The first tap likes the post and the second unlikes it; each waits for the server's
        // is_liked flag before going on, and the row is looked up again rather than reusing row.
        tap(row, R.id.tv_feedLikes);
        AppHost.waitFor(() -> "Y".equals(Feeds.item(viewer, "2", 1, question).optString("is_liked")));
        tap(Feeds.row(world, "Best ramen"), R.id.tv_feedLikes);
        AppHost.waitFor(() -> "N".equals(Feeds.item(viewer, "2", 1, question).optString("is_liked")));
        assertEquals("0", Feeds.text(Feeds.row(world, "Best ramen"), R.id.tv_feedLikes));

        // Tapping the answer count opens the comment list for this post, with commentAsAnswer set
        // in the "profile" Bundle.
        tap(Feeds.row(world, "Best ramen"), R.id.tv_feedComments);
        Intent comments = Feeds.started(feed.getActivity());
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(question, comments.getBundleExtra("profile").getString("common_room_id"));
        assertTrue(comments.getBundleExtra("profile").getBoolean("commentAsAnswer"));
        tap(Feeds.row(world, "Best ramen"), R.id.tv_feedername);
        assertStarted(feed, ProfileViewActivity.class, "user_id", other);

        // The viewer's own post offers Likes and Delete Post but no Block, and Likes opens the
        // likers of that post.
        tap(Feeds.row(world, "Sunset at Trocadero " + tag), R.id.iv_overFlow);
        assertEquals("Likes, Delete Post", menu(R.id.tv_likes));
        assertStarted(feed, LikersListActivity.class, "common_room_id", mine);
        tap(Feeds.row(world, "Sunset at Trocadero " + tag), R.id.iv_overFlow);
        // On one's own post tv_report is the delete entry, so the row leaves the list at once and
        // the server item is then polled until it is empty.
        menu(R.id.tv_report);
        assertEquals(-1, Feeds.index(Feeds.texts(world), "Sunset at Trocadero"));
        AppHost.waitFor(() -> Feeds.item(viewer, "2", 1, mine).length() == 0);

        tap(Feeds.row(world, "Best ramen"), R.id.iv_overFlow);
        assertEquals("Likes, Report Post, Block", menu(R.id.tv_report));
        AppHost.waitFor(() -> AppHost.snack(feed.getActivity()).equals("Successfully Reported"));
        tap(Feeds.row(world, "Best ramen"), R.id.iv_overFlow);
        // After blocking, the test waits for the list to refill before checking that no row still
        // names the blocked user, so an empty list can't pass the check.
        menu(R.id.tv_block);
        AppHost.waitFor(() -> AppHost.dialogMessage().startsWith("You can unblock this user's posts"));
        AppHost.waitFor(() -> !Feeds.texts(world).isEmpty());
        assertEquals(-1, Feeds.index(Feeds.texts(world), otherName));
    }

    @Test
    public void commentLikeStampTripPointsJoinFriendAndExclusiveRows() throws Exception {
        String tag = AppHost.unique("");
        String question = Feeds.post(other, "Cheap sushi in Tokyo? " + tag, 3);
        // Seeding builds the comment rows below: other likes viewer's answer, so its count starts
        // at "1"; both users like the tip, so the tip appears as liked by each of them.
        String answer = Feeds.comment(viewer, question, "Try the depachika " + tag);
        Feeds.call(other, "common_room_comment_likes", new JSONObject().put("comment_id", answer).put("user_id", other));
        String tip = Feeds.comment(other, question, "Tsukiji outer market " + tag);
        Feeds.call(other, "common_room_comment_likes", new JSONObject().put("comment_id", tip).put("user_id", other));
        Feeds.call(viewer, "common_room_comment_likes", new JSONObject().put("comment_id", tip).put("user_id", viewer));
        Feeds.call(viewer, "vote_answer", new JSONObject().put("comment_id", tip).put("user_id", viewer).put("type", 1));
        Feeds.call(other, "add_previous_stamp", new JSONObject().put("user_id", other).put("country", "Japan")
                .put("code", "JP").put("visited_date", "2024/3/1"));
        Feeds.call(other, "add_my_trip", new JSONObject().put("user_id", other).put("city_name", "Kyoto")
                .put("country", "Japan").put("from_date", "2030/4/1").put("to_date", "2030/4/9"));
        PeopleHost.befriend(viewer, other);
        TravelFeedHomeFragment feed = Feeds.open(AppHost.launchAs(viewer, name, "secret1"));
        // another user's comment, reported from two tabs: the server takes the first report only
        tap(Feeds.row(Feeds.tab(feed, FriendsTravelFeed.class), otherName + " liked a comment | Tsukiji"), R.id.iv_commentOverFlow);
        // Another user's comment offers Likes and Report Comment, with no Block entry.
        assertEquals("Likes, Report Comment", menu(R.id.tv_report));
        AppHost.waitFor(() -> AppHost.snack(feed.getActivity()).equals("Successfully Reported"));
        Feeds.selectTab(feed, 1);
        WorldTravelFeed world = Feeds.tab(feed, WorldTravelFeed.class);

        View liked = Feeds.row(world, otherName + " liked a comment | Try the depachika " + tag);
        assertEquals("1", Feeds.text(liked, R.id.tv_commentFeedLikes));
        // Tapping adds the viewer's like to other's, and the server is polled until it records it.
        tap(liked, R.id.tv_commentFeedLikes);
        AppHost.waitFor(() -> Feeds.commentLiked(viewer, question, answer));
        tap(Feeds.row(world, "Try the depachika"), R.id.iv_commentOverFlow);
        // The viewer's own answer offers Delete Comment instead of Report, and Likes opens likers
        // with a comment_id extra.
        assertEquals("Likes, Delete Comment", menu(R.id.tv_likes));
        assertStarted(feed, LikersListActivity.class, "comment_id", answer);

        // The viewer liked the tip during seeding, so this tap unlikes it.
        tap(Feeds.row(world, name + " liked a comment | Tsukiji"), R.id.tv_commentFeedLikes);
        AppHost.waitFor(() -> !Feeds.commentLiked(viewer, question, tip));
        tap(Feeds.row(world, name + " liked a comment | Tsukiji"), R.id.iv_commentOverFlow);
        // The tip was already reported from the Friends tab above, so this second report gets the
        // "already reported" message.
        assertEquals("Likes, Report Comment", menu(R.id.tv_report));
        AppHost.waitFor(() -> AppHost.snack(feed.getActivity()).equals("You already reported this comment"));
        tap(Feeds.row(world, otherName + " | Cheap sushi"), R.id.iv_overFlow);
        assertEquals("Likes, Report Post, Block", menu(0));
        ShadowDialog.getLatestDialog().dismiss();

        Feeds.row(world, otherName + " earned 5 points +5");
        View stamp = Feeds.row(world, otherName + " got a stamp: Japan");
        assertEquals(View.VISIBLE, stamp.findViewById(R.id.iv_userLogo).getVisibility());
        tap(stamp, R.id.rl_travel_feed);
        assertStarted(feed, ProfileViewActivity.class, "user_id", other);
        View trip = Feeds.row(world, otherName + " is travelling to Kyoto");
        // A trip row shows its dates as a range with " - " between them.
        assertTrue(Feeds.text(trip, R.id.tv_feeddate).contains(" - "));
        tap(trip, R.id.rl_travel_feed);
        assertStarted(feed, ProfileViewActivity.class, "user_id", other);
        // Scrolling the World list down by 100000 pixels brings rows far down the list, such as
        // the joined row, into view before the lookup.
        Feeds.listOf(world).scrollBy(0, 100000);
        tap(Feeds.row(world, otherName + " joined Backpackr"), R.id.rl_travel_feed);
        assertStarted(feed, ProfileViewActivity.class, "user_id", other);

        // Tab 2 is You, where the friendship and exclusive-offer rows are checked.
        Feeds.selectTab(feed, 2);
        YouTravelFeed you = Feeds.tab(feed, YouTravelFeed.class);
        tap(Feeds.row(you, otherName + " and " + name + " are now friends"), R.id.rl_travel_feed);
        assertStarted(feed, ProfileViewActivity.class, "user_id", other);
        View exclusive = Feeds.row(you, "An exclusive near you: Le Bar du Marais");
        tap(exclusive, R.id.rl_exclusive);
        // The offer's id is compared as "1" through String.valueOf in assertStarted.
        assertStarted(feed, ExclusiveDetailActivity.class, "excl_id", "1");
        assertFalse(Feeds.texts(you).contains(otherName + " earned 5 points +5"));

        // a comment row recycled for the offer opens the offer from its picture too
        View recycled = Feeds.row(you, otherName + " liked a comment | Try the depachika");
        // Binding the comment row's holder at the offer's position makes that row view show the
        // offer.
        RecyclerView list = Feeds.listOf(you);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.getChildViewHolder(recycled),
                Feeds.index(Feeds.texts(you), "An exclusive near you: Le Bar du Marais"));
        AppHost.idle(300);
        // The picture's drawing rect is in its own coordinates, so it is shifted into the row's
        // coordinates, giving a point where the row dispatches the touch to the picture.
        View picture = recycled.findViewById(R.id.iv_eclusiveIcon);
        Rect at = new Rect();
        picture.getDrawingRect(at);
        ((ViewGroup) recycled).offsetDescendantRectToMyCoords(picture, at);
        // DOWN and UP share one timestamp and point, so the row treats them as a tap at the
        // picture's centre.
        long now = SystemClock.uptimeMillis();
        recycled.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        recycled.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        AppHost.idle(300);
        assertStarted(feed, ExclusiveDetailActivity.class, "excl_id", "1");
    }
}
