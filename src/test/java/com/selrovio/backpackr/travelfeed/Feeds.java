package com.selrovio.backpackr.travelfeed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the travel-feed tests share: setup made by other users, and reading the feed rows. */
public final class Feeds {

    private Feeds() {
    }

    /** Starts the stand-in and clears the statics the travel feed keeps between tests. */
    static void reset() throws Exception {
        AppHost.reset();
        TravelFeedHomeFragment.friendsTravelFeed.clear();
        TravelFeedHomeFragment.worldwideTravelFeed.clear();
        TravelFeedHomeFragment.youTravelFeed.clear();
        FriendsTravelFeed.flag_loading = true;
        WorldTravelFeed.flag_loading = true;
        YouTravelFeed.flag_loading = true;
    }

    /** Registers a user and returns its id; the password is "secret1". */
    static String user(String prefix) throws Exception {
        return AppHost.register(AppHost.unique(prefix), "secret1", "FR", "France");
    }

    /** Whether the viewer likes the comment, as the post's comment list tells. */
    public static boolean commentLiked(String viewer, String postId, String commentId) {
        try {
            JSONArray comments = call(viewer, "common_room_comment_list", new JSONObject()
                    .put("common_room_id", postId).put("user_id", viewer).put("page", 0)).getJSONArray("comments");
            for (int i = 0; i < comments.length(); i++) {
                if (comments.getJSONObject(i).getString("id").equals(commentId)) {
                    return comments.getJSONObject(i).getString("is_liked").equals("Y");
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject call(String userId, String function, JSONObject parameters) throws Exception {
        return new JSONObject(AppHost.call(userId, function, parameters));
    }

    /** A common-room post in Paris, sent as AddCommonRoomActivity encodes it; returns its id. */
    static String post(String userId, String text, int type) throws Exception {
        return call(userId, "add_common_room", new JSONObject().put("user_id", userId)
                .put("room_message", URLEncoder.encode(StringEscapeUtils.escapeJava(text), "UTF-8"))
                .put("post_type", String.valueOf(type)).put("post_from", "G").put("lat", "48.8584")
                .put("lng", "2.2945").put("country_code", "FR")).getString("common_room_id");
    }

    static String comment(String userId, String postId, String text) throws Exception {
        return call(userId, "common_room_comment", new JSONObject().put("common_room_id", postId)
                .put("comment", StringEscapeUtils.escapeJava(text)).put("user_id", userId)).getString("comment_id");
    }

    /** A page of a travel feed ("1" friends, "2" world, "3" you) as the stand-in answers it. */
    static JSONArray page(String viewerId, String type, int page) throws Exception {
        JSONObject reply = call(viewerId, "travel_feed", new JSONObject().put("login_id", viewerId)
                .put("type", type).put("page", page));
        return reply.getJSONArray("feed");
    }

    /** The first item of a type about something on page 0 of a feed, as the viewer gets it; {} when none. */
    static JSONObject item(String viewerId, String feed, int type, String aboutId) {
        try {
            JSONArray items = page(viewerId, feed, 0);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.getInt("type") == type && item.getString("about_id").equals(aboutId)) {
                    return item;
                }
            }
            return new JSONObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drawer > Travel Feed on Home: the section once it shows. */
    static TravelFeedHomeFragment open(HomeFragmentActivity home) throws Exception {
        AppHost.click(home.findViewById(R.id.ll_newsFeed));
        AppHost.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                instanceof TravelFeedHomeFragment);
        AppHost.idle(1000);
        return (TravelFeedHomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static <T extends Fragment> T tab(TravelFeedHomeFragment feed, Class<T> type) {
        for (Fragment fragment : feed.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void selectTab(TravelFeedHomeFragment feed, int index) throws InterruptedException {
        ((ViewPager) feed.getView().findViewById(R.id.viewpager)).setCurrentItem(index, false);
        AppHost.idle(300);
    }

    static RecyclerView listOf(Fragment tab) {
        return (RecyclerView) tab.getView().findViewById(tab instanceof FriendsTravelFeed ? R.id.lv_friendsTravel
                : tab instanceof WorldTravelFeed ? R.id.lv_travel_newsFeed : R.id.lv_newsFeed);
    }

    /** What a row shows: the text of its visible part (post: header | message; others: title | text). */
    static String text(View row) {
        if (row.findViewById(R.id.rl_commonRoom).getVisibility() == View.VISIBLE) {
            int header = row.findViewById(R.id.rl_commonRoomTop).getVisibility() == View.VISIBLE
                    ? R.id.tv_feedername : R.id.tv_commonRoomTitle2;
            return text(row, header) + " | " + text(row, R.id.tv_feedText);
        } else if (row.findViewById(R.id.rl_exclusive).getVisibility() == View.VISIBLE) {
            return text(row, R.id.tv_exclusiveTitle) + " | " + text(row, R.id.tv_exclusiveText);
        }
        View points = row.findViewById(R.id.txt_point);
        return text(row, R.id.tv_feedValue) + (points.getVisibility() == View.VISIBLE ? " " + text(row, R.id.txt_point) : "");
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts of every row of a tab (bound as the list binds them), top to bottom. */
    @SuppressWarnings("unchecked")
    static List<String> texts(Fragment tab) {
        RecyclerView list = listOf(tab);
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(text(holder.itemView));
        }
        return texts;
    }

    /** Waits for a row of the tab whose text contains the given part, scrolls to it and returns it. */
    static View row(Fragment tab, String part) throws InterruptedException {
        RecyclerView list = listOf(tab);
        AppHost.waitFor(() -> index(texts(tab), part) >= 0);
        list.scrollToPosition(index(texts(tab), part));
        AppHost.idle(200);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(part)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row showing " + part);
    }

    static int index(List<String> texts, String part) {
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(part)) {
                return i;
            }
        }
        return -1;
    }

    /** The activity the given one started last (not run). */
    static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }
}
