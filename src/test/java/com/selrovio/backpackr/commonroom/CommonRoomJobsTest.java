/*
 * Tests the common room against the backend. Each test builds its data on the server through Room
 * and AppHost, logs a fresh viewer in with AppHost.launchAs, and opens the common room via
 * Room.open. The WORLD, NEARBY and COUNTRY tabs are read through Room.texts and Room.waitForRow,
 * and taps go through AppHost.click and the overflow dialog. Most visible changes are then checked
 * against what Room.row, Room.comments or Room.list return for the same viewer. Texts carry unique
 * tags from AppHost.unique to tell this test's posts apart, and Room.waitUntil waits out the app's
 * asynchronous loads.
 */
package com.selrovio.backpackr.commonroom;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.profile.ProfileViewActivity;
import com.selrovio.backpackr.utils.AppConfig;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The common-room screens, each used from the app's start (log in, drawer > Common Room). */
@RunWith(RobolectricTestRunner.class)
public class CommonRoomJobsTest {

    @Before
    public void setUp() throws Exception {
        // Room.reset runs before every test, ahead of any post or account the test creates.
        Room.reset();
    }

    /** WORLD pages on scroll, NEARBY keeps to the position, COUNTRY follows the picker; search and refresh. */
    @Test
    public void browseTabsPagesRefreshesAndSearches() throws Exception {
        String author = Room.user("ina");
        String ramen = AppHost.unique("ramen");
        // One post is placed in Tokyo with country JP; the eleven below go to Paris, and number
        // 11, written last, is the newest.
        Room.post(author, "Tokyo " + ramen, 1, Room.TOKYO_LAT, Room.TOKYO_LNG, "JP");
        for (int i = 1; i <= 11; i++) {
            Room.postInParis(author, "Paris walk " + ramen + " " + i, 1);
        }
        String name = AppHost.unique("vic");
        String viewer = AppHost.register(name, "secret1", "FR", "France");
        // With IsCCDemoShown already true, the intro overlay must stay hidden, as asserted next.
        AppHost.prefs().edit().putBoolean("IsCCDemoShown", true).commit();

        CommonRoomHomeFragment room = Room.open(AppHost.launchAs(viewer, name, "secret1"));

        assertEquals(View.GONE, room.getView().findViewById(R.id.rl_intro).getVisibility());
        WorldWideFragment world = Room.tab(room, WorldWideFragment.class);
        RecyclerView worldList = Room.listOf(world);
        Room.waitUntil(() -> Room.texts(world).size() > 0);
        assertEquals("Paris walk " + ramen + " 11", Room.texts(world).get(0));
        // The first page holds 10 posts, newest first, so the Tokyo post, written before all
        // eleven Paris ones, is only reached after scrolling loads the next page.
        assertEquals(10, worldList.getAdapter().getItemCount());
        // A scroll this large reaches the end of the list and triggers the next page load.
        worldList.scrollBy(0, 100000);
        Room.waitUntil(() -> worldList.getAdapter().getItemCount() > 10);
        assertTrue(Room.texts(world).contains("Tokyo " + ramen));

        NearByFragment nearby = Room.tab(room, NearByFragment.class);
        Room.waitUntil(() -> Room.texts(nearby).contains("Paris walk " + ramen + " 11"));
        // NEARBY keeps to the device position, so the Paris posts show and the Tokyo one does not.
        assertFalse(Room.texts(nearby).contains("Tokyo " + ramen));

        CountryFragment country = Room.tab(room, CountryFragment.class);
        Room.waitUntil(() -> Room.texts(country).contains("Paris walk " + ramen + " 11"));
        AppHost.click(country.getView().findViewById(R.id.tv_country));
        Spinner picker = (Spinner) country.getView().findViewById(R.id.sp_countries);
        // Selects the entry labelled "Japan"; the loop has no break, so a later equal label would
        // win.
        for (int i = 0; i < picker.getCount(); i++) {
            if (picker.getItemAtPosition(i).equals("Japan")) {
                picker.setSelection(i);
            }
        }
        Room.waitUntil(() -> Room.texts(country).contains("Tokyo " + ramen));
        // Once Japan is chosen, the COUNTRY tab holds the Tokyo post and no longer the Paris ones.
        assertFalse(Room.texts(country).contains("Paris walk " + ramen + " 11"));

        // toolbar is a static field of HomeFragmentActivity, read here once the home screen is up.
        SearchView search = (SearchView) HomeFragmentActivity.toolbar.getMenu().findItem(R.id.search).getActionView();
        // The upper-case query still finds the post, so the search ignores case; the true argument
        // submits it at once.
        search.setQuery("TOKYO " + ramen, true);
        Room.waitUntil(() -> Room.texts(world).size() == 1);
        assertEquals("Tokyo " + ramen, Room.texts(world).get(0));

        Room.postInParis(author, "Fresh after the search " + ramen, 2);
        Room.pullToRefresh((SwipeRefreshLayout) world.getView().findViewById(R.id.swipe_container_worldWide));
        Room.waitUntil(() -> Room.texts(world).size() > 1);
        List<String> refreshed = Room.texts(world);
        // The post written after the search comes first and a Paris post is back too, so the
        // refresh reloads without the Tokyo query.
        assertEquals("Fresh after the search " + ramen, refreshed.get(0));
        assertTrue(refreshed.contains("Paris walk " + ramen + " 11"));
    }

    /** A general post from WORLD, a meetup from NEARBY and a question from COUNTRY each show in that tab. */
    @Test
    public void postsGeneralMeetupAndQuestionIntoTheirTabs() throws Exception {
        String name = AppHost.unique("pia");
        String viewer = AppHost.register(name, "secret1", "FR", "France");
        CommonRoomHomeFragment room = Room.open(AppHost.launchAs(viewer, name, "secret1"));
        String tag = AppHost.unique("#paris");

        // The three composers are opened with 0,0, then 1,1, then 2,2, and are titled New Post,
        // New Meetup and Ask a Question in turn.
        AddCommonRoomActivity composer = Room.compose(room, 0, 0);
        assertEquals("New Post", composer.getTitle().toString());
        // A message of spaces only is refused, and the composer stays open.
        Room.send(composer, "   ");
        assertTrue(Room.snacks(composer).contains("Please write something"));
        assertFalse(composer.isFinishing());
        // The text mixes quotes, %, a backslash, a newline and non-ASCII letters, and the stored
        // copy must keep each of them in escaped form.
        String general = "Café au lait at 50% off, \"Chez Léon\" " + tag + "\nbring a friend \\o/";
        Room.send(composer, general);
        Room.waitUntil(composer::isFinishing);
        WorldWideFragment world = Room.tab(room, WorldWideFragment.class);
        // indexOf 0 requires the new post to sit at the top, not merely to appear.
        Room.waitUntil(() -> Room.texts(world).indexOf(general) == 0);

        composer = Room.compose(room, 1, 1);
        assertEquals("New Meetup", composer.getTitle().toString());
        String meetup = "Meetup at the Louvre pyramid, 6pm " + tag;
        Room.send(composer, meetup);
        Room.waitUntil(composer::isFinishing);
        NearByFragment nearby = Room.tab(room, NearByFragment.class);
        Room.waitUntil(() -> Room.texts(nearby).indexOf(meetup) == 0);

        composer = Room.compose(room, 2, 2);
        assertEquals("Ask a Question", composer.getTitle().toString());
        String question = "Where do locals eat near Montmartre? " + tag;
        Room.send(composer, question);
        Room.waitUntil(composer::isFinishing);
        CountryFragment country = Room.tab(room, CountryFragment.class);
        View asked = Room.waitForRow(Room.listOf(country), question);
        // A fresh question shows its answer count as "0 Answers".
        assertEquals("0 Answers", ((TextView) asked.findViewById(R.id.tv_feedComments)).getText().toString());

        JSONArray mine = Room.list(viewer, new JSONObject().put("own_post", "1").put("page", 0));
        // Own posts come newest first: the question (type 3), the meetup (2), then the general
        // post (1), so composers 0, 1 and 2 create post types 1, 2 and 3.
        assertEquals(3, mine.length());
        assertEquals(3, mine.getJSONObject(0).getInt("post_type"));
        assertEquals(2, mine.getJSONObject(1).getInt("post_type"));
        assertEquals(1, mine.getJSONObject(2).getInt("post_type"));
        assertEquals(StringEscapeUtils.escapeJava(general), mine.getJSONObject(2).getString("room_message"));
        // Adding country FR and search_key "locals eat" narrows the own posts to the one question.
        assertEquals(1, Room.list(viewer, new JSONObject().put("own_post", "1").put("page", 0)
                .put("country_code", "FR").put("search_key", "locals eat")).length());
    }

    /** Tapping the like button likes the post, tapping it again unlikes it. */
    @Test
    public void likesAndUnlikesAPost() throws Exception {
        String author = Room.user("ola");
        String text = "Sunrise at Sacré-Cœur " + AppHost.unique("");
        String postId = Room.postInParis(author, text, 1);
        String name = AppHost.unique("lu");
        String viewer = AppHost.register(name, "secret1", "FR", "France");
        CommonRoomHomeFragment room = Room.open(AppHost.launchAs(viewer, name, "secret1"));
        RecyclerView list = Room.listOf(Room.tab(room, WorldWideFragment.class));

        // The row is looked up afresh for each tap and each check rather than kept between them.
        AppHost.click(Room.waitForRow(list, text).findViewById(R.id.tv_feedLikes));
        // The server's is_liked flips to "Y" and likes_count to 1, and the row's like label
        // follows.
        Room.waitUntil(() -> liked(viewer, postId).equals("Y"));
        assertEquals(1, Room.row(viewer, postId).getInt("likes_count"));
        assertEquals("1", likes(Room.waitForRow(list, text)));

        AppHost.click(Room.waitForRow(list, text).findViewById(R.id.tv_feedLikes));
        // A second tap undoes the like, giving "N" and 0 on both the server and the screen.
        Room.waitUntil(() -> liked(viewer, postId).equals("N"));
        assertEquals(0, Room.row(viewer, postId).getInt("likes_count"));
        assertEquals("0", likes(Room.waitForRow(list, text)));
    }

    /** Comments list, like, report another's, add (empty refused), delete own; answers to a question take votes. */
    @Test
    public void commentsLikesVotesAndDeletes() throws Exception {
        String author = Room.user("ada");
        String other = Room.user("bo");
        String tag = AppHost.unique("");
        String general = "Picnic by the Seine? " + tag;
        String generalId = Room.postInParis(author, general, 1);
        String hello = "Count me in! " + tag;
        Room.comment(other, generalId, hello);
        String question = "Best falafel in the Marais? " + tag;
        String questionId = Room.postInParis(author, question, 3);
        String answer = "L'As du Fallafel, rue des Rosiers " + tag;
        Room.comment(other, questionId, answer);
        String name = AppHost.unique("cy");
        String viewer = AppHost.register(name, "secret1", "FR", "France");
        // A comment count of 3 is stored first, so the test can see that opening the comments
        // resets it to 0.
        AppHost.prefs().edit().putInt(AppConfig.PREF_COMMENT_COUNT, 3).commit();
        HomeFragmentActivity home = AppHost.launchAs(viewer, name, "secret1");
        RecyclerView posts = Room.listOf(Room.tab(Room.open(home), WorldWideFragment.class));

        AppHost.click(Room.waitForRow(posts, general).findViewById(R.id.tv_feedComments));
        CommentListActivity comments = (CommentListActivity) Room.next(home);
        // A general post's comment screen is titled "Comments"; a question's is titled "Answers",
        // as checked further down.
        assertEquals("Comments", comments.getTitle().toString());
        assertEquals(0, AppHost.prefs().getInt(AppConfig.PREF_COMMENT_COUNT, -1));
        ListView list = Room.listOf(comments, R.id.lv_commentList);
        // Three taps toggle the like on, off and on again; each waits for the server's is_liked
        // value and then checks that the label reads 1 or 0.
        for (String liked : new String[]{"Y", "N", "Y"}) {
            AppHost.click(Room.waitForRow(list, hello).findViewById(R.id.tv_feedLikes));
            Room.waitUntil(() -> Room.comments(viewer, generalId).getJSONObject(0).getString("is_liked").equals(liked));
            assertEquals(liked.equals("Y") ? "1" : "0",
                    ((TextView) Room.waitForRow(list, hello).findViewById(R.id.tv_feedLikes)).getText().toString());
        }
        AppHost.click(Room.waitForRow(list, hello).findViewById(R.id.iv_overFlow));
        // On another user's comment the overflow's tv_report item reads "Report Comment"; on one's
        // own comment the same item reads "Delete Comment".
        assertEquals("Report Comment", Room.dialogText(R.id.tv_report));
        Room.clickInDialog(R.id.tv_report);
        Room.waitUntil(() -> Room.snacks(comments).contains("Thanks, the comment was reported"));

        EditText message = (EditText) comments.findViewById(R.id.et_message);
        message.setText("  ");
        AppHost.click(comments.findViewById(R.id.iv_send));
        // A blank comment is refused with a snackbar.
        assertTrue(Room.snacks(comments).contains("Please add your comment"));
        String mine = "Bringing \"cheese\" & wine — 2 bottles #picnic" + tag;
        message.setText(mine);
        AppHost.click(comments.findViewById(R.id.iv_send));
        View own = Room.waitForRow(list, mine);
        JSONObject stored = Room.comments(viewer, generalId).getJSONObject(1);
        assertEquals(viewer, stored.getString("user_id"));
        assertEquals(StringEscapeUtils.escapeJava(mine), stored.getString("comment"));
        AppHost.click(own.findViewById(R.id.iv_overFlow));
        assertEquals("Delete Comment", Room.dialogText(R.id.tv_report));
        Room.clickInDialog(R.id.tv_report);
        // Deleting leaves only the first comment on the server, and the row leaves the list.
        Room.waitUntil(() -> Room.comments(viewer, generalId).length() == 1);
        assertNull(Room.rowShowing(list, mine));
        comments.finish();

        AppHost.click(Room.waitForRow(posts, question).findViewById(R.id.tv_feedComments));
        CommentListActivity answers = (CommentListActivity) Room.next(home);
        assertEquals("Answers", answers.getTitle().toString());
        View answerRow = Room.waitForRow(Room.listOf(answers, R.id.lv_commentList), answer);
        AppHost.click(answerRow.findViewById(R.id.chk_arrow_question_up));
        // The vote count updates on screen at once, before the server state is awaited below.
        assertEquals("1", ((TextView) answerRow.findViewById(R.id.tv_feedComments)).getText().toString());
        Room.waitUntil(() -> Room.comments(viewer, questionId).getJSONObject(0).getInt("vote_status") == 1);
        // vote_status 1 marks the viewer's up-vote, and vote_count includes it.
        assertEquals(1, Room.comments(viewer, questionId).getJSONObject(0).getInt("vote_count"));
    }

    /** The likers of a post and of a comment, and a liker's profile. */
    @Test
    public void likersOfAPostAndOfACommentOpenTheirProfiles() throws Exception {
        String author = Room.user("al");
        String beaName = AppHost.unique("bea");
        String bea = AppHost.register(beaName, "secret1", "DE", "Germany");
        String cyName = AppHost.unique("cy");
        String cy = AppHost.register(cyName, "secret1", "JP", "Japan");
        String text = "Night train to Vienna " + AppHost.unique("");
        String postId = Room.postInParis(author, text, 1);
        for (String liker : new String[]{bea, cy}) {
            // Both likes go straight to the backend, so the viewer sees a post with two likers.
            Room.call(liker, "common_room_likes", new JSONObject().put("common_room_id", postId).put("user_id", liker));
        }
        String remark = "Book the sleeper early " + AppHost.unique("");
        String commentId = Room.comment(author, postId, remark);
        // Only cy likes the comment, so its likers list must hold just one name.
        Room.call(cy, "common_room_comment_likes", new JSONObject().put("comment_id", commentId).put("user_id", cy)
                .put("common_room_id", postId));
        String name = AppHost.unique("dee");
        String viewer = AppHost.register(name, "secret1", "FR", "France");
        HomeFragmentActivity home = AppHost.launchAs(viewer, name, "secret1");
        RecyclerView posts = Room.listOf(Room.tab(Room.open(home), WorldWideFragment.class));

        AppHost.click(Room.waitForRow(posts, text).findViewById(R.id.iv_overFlow));
        Room.clickInDialog(R.id.tv_likes);
        LikersListActivity likers = (LikersListActivity) Room.next(home);
        ListView list = Room.listOf(likers, R.id.lv_friendList);
        Room.waitUntil(() -> names(list).size() == 2);
        // The names are compared as sets, since the test does not fix the order of likers.
        assertEquals(new HashSet<>(Arrays.asList(beaName, cyName)), new HashSet<>(names(list)));
        int position = names(list).indexOf(beaName);
        // getChildAt(position) relies on the liker's row being laid out at that index.
        list.performItemClick(list.getChildAt(position), position, position);
        Intent profile = shadowOf(likers).getNextStartedActivity();
        assertEquals(ProfileViewActivity.class.getName(), profile.getComponent().getClassName());
        // The started profile must belong to the liker that was tapped.
        assertEquals(bea, profile.getBundleExtra("profile").getString("user_id"));
        likers.finish();

        AppHost.click(Room.waitForRow(posts, text).findViewById(R.id.tv_feedComments));
        CommentListActivity comments = (CommentListActivity) Room.next(home);
        AppHost.click(Room.waitForRow(Room.listOf(comments, R.id.lv_commentList), remark).findViewById(R.id.iv_overFlow));
        Room.clickInDialog(R.id.tv_likes);
        // The comment's likers screen is started from the comment screen, not from home.
        ListView commentLikers = Room.listOf(Room.next(comments), R.id.lv_friendList);
        Room.waitUntil(() -> names(commentLikers).size() == 1);
        assertEquals(cyName, names(commentLikers).get(0));
    }

    /** The overflow reports a post, deletes one's own post and blocks an author, whose posts go. */
    @Test
    public void reportsDeletesOwnPostAndBlocksAnAuthor() throws Exception {
        String author = Room.user("rex");
        String tag = AppHost.unique("");
        String theirs = "Free walking tour at 10 " + tag;
        String theirsId = Room.postInParis(author, theirs, 1);
        String theirsToo = "Pub crawl tonight " + tag;
        Room.postInParis(author, theirsToo, 2);
        String name = AppHost.unique("sam");
        String viewer = AppHost.register(name, "secret1", "FR", "France");
        String mine = "Selling my Eurail pass " + tag;
        String mineId = Room.postInParis(viewer, mine, 1);
        String mineToo = "Anyone for the Catacombs? " + tag;
        Room.postInParis(viewer, mineToo, 1);
        HomeFragmentActivity home = AppHost.launchAs(viewer, name, "secret1");
        WorldWideFragment world = Room.tab(Room.open(home), WorldWideFragment.class);
        RecyclerView list = Room.listOf(world);

        AppHost.click(Room.waitForRow(list, theirs).findViewById(R.id.iv_overFlow));
        assertEquals("Report Post", Room.dialogText(R.id.tv_report));
        Room.clickInDialog(R.id.tv_report);
        // Reporting another user's post answers with a snackbar on the home screen.
        Room.waitUntil(() -> Room.snacks(home).contains("Successfully Reported"));

        AppHost.click(Room.waitForRow(list, mine).findViewById(R.id.iv_overFlow));
        assertEquals("Delete Post", Room.dialogText(R.id.tv_report));
        Room.clickInDialog(R.id.tv_report);
        // Deleting removes the post from the server for the viewer, and then from the list.
        Room.waitUntil(() -> Room.row(viewer, mineId) == null);
        assertFalse(Room.texts(world).contains(mine));

        AppHost.click(Room.waitForRow(list, theirs).findViewById(R.id.iv_overFlow));
        Room.clickInDialog(R.id.tv_block);
        Room.waitUntil(() -> Room.snacks(home).contains("Successfully Blocked"));
        // Waiting for the viewer's other post to show marks the reload that follows the block.
        Room.waitUntil(() -> Room.texts(world).contains(mineToo));
        assertFalse(Room.texts(world).contains(theirs));
        assertFalse(Room.texts(world).contains(theirsToo));
        assertNull(Room.row(viewer, theirsId));
        // The post still exists for its author, so a block hides the author's posts from the
        // viewer only.
        assertNotNull(Room.row(author, theirsId));
    }

    /** A tapped #tag opens ShowHashTagCommonRoomActivity with the posts carrying it (nearby ones from NEARBY). */
    @Test
    public void hashtagOpensThePostsWithThatTag() throws Exception {
        String author = Room.user("tia");
        String blocked = Room.user("zed");
        String tag = AppHost.unique("#montmartre");
        String paris = "Sunset from the steps " + tag + " tonight";
        Room.postInParis(author, paris, 1);
        String tokyo = "Missing Paris " + tag;
        Room.post(author, tokyo, 1, Room.TOKYO_LAT, Room.TOKYO_LNG, "JP");
        // Without its leading '#' this post carries no hashtag and must not be listed; the blocked
        // user's post below is left out too, though it carries the tag.
        Room.postInParis(author, "Hill walk " + tag.substring(1), 1);
        Room.postInParis(blocked, "Me too " + tag, 1);
        String name = AppHost.unique("uma");
        String viewer = AppHost.register(name, "secret1", "FR", "France");
        // block_user is called before login, so every list the viewer sees already excludes zed.
        Room.call(viewer, "block_user", new JSONObject().put("login_id", viewer).put("user_id", blocked));
        HomeFragmentActivity home = AppHost.launchAs(viewer, name, "secret1");
        CommonRoomHomeFragment room = Room.open(home);

        tapTag(Room.waitForRow(Room.listOf(Room.tab(room, WorldWideFragment.class)), paris));
        ShowHashTagCommonRoomActivity tagged = (ShowHashTagCommonRoomActivity) Room.next(home);
        // The tag screen's title is the tag itself, including its '#'.
        assertEquals(tag, tagged.getTitle().toString());
        RecyclerView list = (RecyclerView) tagged.findViewById(R.id.lv_worldWide);
        Room.waitUntil(() -> !Room.texts(list).isEmpty());
        // The Tokyo post, written later, comes first, and the untagged and blocked posts are
        // absent.
        assertEquals(Arrays.asList(tokyo, paris), Room.texts(list));
        tagged.finish();

        // Switches to NEARBY first so that tab's list is the one tapped.
        Room.selectTab(room, 1);
        tapTag(Room.waitForRow(Room.listOf(Room.tab(room, NearByFragment.class)), paris));
        RecyclerView nearby = (RecyclerView) Room.next(home).findViewById(R.id.lv_worldWide);
        Room.waitUntil(() -> !Room.texts(nearby).isEmpty());
        // Opened from NEARBY, the tag screen keeps only the nearby post, not the Tokyo one.
        assertEquals(Collections.singletonList(paris), Room.texts(nearby));
    }

    private static String liked(String viewer, String postId) throws Exception {
        // Reads the viewer's is_liked flag from the server's row for the post.
        return Room.row(viewer, postId).getString("is_liked");
    }

    private static String likes(View row) {
        return ((TextView) row.findViewById(R.id.tv_feedLikes)).getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // The loop stops at once while the adapter is still null, so a list that has not loaded
        // yields no names.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_friendName)).getText().toString());
        }
        return names;
    }

    private static void tapTag(View row) throws InterruptedException {
        TextView text = (TextView) row.findViewById(R.id.tv_feedText);
        // The text must hold exactly one ClickableSpan, the hashtag; onClick is called directly in
        // place of a tap, and the idle lets the started screen come up.
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(text);
        AppHost.idle(300);
    }
}
