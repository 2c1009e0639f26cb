/*
 * Helpers the common-room Robolectric tests share. Some reach the backend through AppHost to
 * create users, posts and comments as other people and to read lists back as JSON. Others drive
 * the app's screens (the drawer, the tab pager, the composer, dialogs and snackbars) and read what
 * the views show. View readers bind adapters themselves, so they can see rows that are not laid
 * out, while rowShowing and waitForRow work on the laid-out children. open must come first, since
 * tab, selectTab and compose all need the CommonRoomHomeFragment it returns. reset clears static
 * fields that would otherwise carry over from one test to the next.
 */
package com.selrovio.backpackr.commonroom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.ListPopupWindow;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.profile.OwnPostActivity;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the common-room tests share: setup made by other users, and finding the app's views. */
final class Room {

    /**
     * Latitude and longitude in degrees, in the form post takes them.
     */
    static final double TOKYO_LAT = 35.6762, TOKYO_LNG = 139.6503;

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private Room() {
    }

    /**
     * A condition that may throw a checked exception, such as one that queries the server;
     * waitUntil adapts it to AppHost.waitFor.
     */
    interface Check {
        boolean holds() throws Exception;
    }

    /** AppHost.waitFor for a condition that asks the server. */
    static void waitUntil(Check check) throws InterruptedException {
        // A failing check is rethrown as an IllegalStateException that wraps the cause, instead of
        // being turned into a false result.
        AppHost.waitFor(() -> {
            try {
                return check.holds();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Clears the common room's statics that survive between tests. */
    static void reset() throws Exception {
        // AppHost's own state is reset first, then each common-room static is set back to a fixed
        // starting value.
        AppHost.reset();
        // The composer's static callbacks are nulled so that none set during an earlier test stays
        // attached.
        AddCommonRoomActivity.worldNewPostInterface = null;
        AddCommonRoomActivity.nearByNewPostInterface = null;
        AddCommonRoomActivity.countryNewPostInterface = null;
        CountryFragment.countrycode = "";
        NearByFragment.isPosted = true;
        OwnPostActivity.IsOwnProfile = false;
    }

    /** A post made by another user, sent as AddCommonRoomActivity encodes it; returns its id. */
    static String post(String userId, String text, int type, double lat, double lng, String country) throws Exception {
        // The text is escaped with escapeJava and then URL-encoded as UTF-8. For example, "Hi"
        // plus a newline plus "you" becomes Hi\nyou, then Hi%5Cnyou. post_from is the literal G,
        // and type, lat and lng are sent as strings.
        JSONObject reply = call(userId, "add_common_room", new JSONObject().put("user_id", userId)
                .put("room_message", URLEncoder.encode(StringEscapeUtils.escapeJava(text), "UTF-8"))
                .put("post_type", String.valueOf(type)).put("post_from", "G")
                .put("lat", String.valueOf(lat)).put("lng", String.valueOf(lng)).put("country_code", country));
        // If the reply has no common_room_id, getString throws a JSONException, so the failure
        // shows up at the call site.
        return reply.getString("common_room_id");
    }

    static String postInParis(String userId, String text, int type) throws Exception {
        // Fixed coordinates with country code FR, for tests where the location does not matter.
        return post(userId, text, type, 48.8584, 2.2945, "FR");
    }

    static JSONObject call(String userId, String function, JSONObject parameters) throws Exception {
        // The reply of AppHost.call is parsed into a JSONObject, and a reply that is not an object
        // throws JSONException.
        return new JSONObject(AppHost.call(userId, function, parameters));
    }

    static JSONArray list(String viewerId, JSONObject parameters) throws Exception {
        // put adds user_id to the caller's own parameters object before the request is sent.
        return new JSONArray(AppHost.call(viewerId, "list_common_room", parameters.put("user_id", viewerId)));
    }

    /** The viewer's row for a post in the world list (any page), or null. */
    static JSONObject row(String viewerId, String postId) throws Exception {
        // Pages are requested from 0 upward until one comes back empty. A post on page 2, for
        // example, costs three requests; a post that is never listed returns null at the first
        // empty page.
        for (int page = 0; ; page++) {
            // Each page is requested with own_post set to "0".
            JSONArray rows = list(viewerId, new JSONObject().put("page", page).put("own_post", "0"));
            if (rows.length() == 0) {
                return null;
            }
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).getString("id").equals(postId)) {
                    return rows.getJSONObject(i);
                }
            }
        }
    }

    static JSONArray comments(String viewerId, String postId) throws Exception {
        // Only page 0 of the comments is fetched, so later pages of a long thread are not
        // included.
        return call(viewerId, "common_room_comment_list", new JSONObject().put("common_room_id", postId)
                .put("user_id", viewerId).put("page", 0)).getJSONArray("comments");
    }

    static String comment(String userId, String postId, String text) throws Exception {
        // The comment goes through escapeJava only and is not URL-encoded, unlike the message in
        // post.
        return call(userId, "common_room_comment", new JSONObject().put("common_room_id", postId)
                .put("comment", StringEscapeUtils.escapeJava(text)).put("user_id", userId)).getString("comment_id");
    }

    /** Registers a user and returns its id; the password is "secret1". */
    static String user(String prefix) throws Exception {
        // The username comes from AppHost.unique(prefix), and the user is registered with country
        // code FR and country France.
        return AppHost.register(AppHost.unique(prefix), "secret1", "FR", "France");
    }

    /** Drawer > Common Room on Home; the section once its tabs have loaded. */
    static CommonRoomHomeFragment open(HomeFragmentActivity home) throws Exception {
        AppHost.click(home.findViewById(R.id.ll_commonRoom));
        // The helper waits until the frame container holds the common-room fragment, then idles a
        // fixed 1500 ms so that its tabs can load before anyone reads them.
        AppHost.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                instanceof CommonRoomHomeFragment);
        AppHost.idle(1500);
        return (CommonRoomHomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * The first child fragment of the requested class wins; an AssertionError naming the class is
     * thrown if the section has none.
     */
    static <T extends Fragment> T tab(CommonRoomHomeFragment room, Class<T> type) {
        for (Fragment fragment : room.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void selectTab(CommonRoomHomeFragment room, int index) throws InterruptedException {
        ((ViewPager) room.getView().findViewById(R.id.viewpager)).setCurrentItem(index, false);
        // setCurrentItem with smoothScroll false switches the page at once, and the short idle
        // lets the newly shown tab settle.
        AppHost.idle(300);
    }

    /** The post texts a tab shows, top to bottom. */
    static List<String> texts(Fragment tab) {
        // NearByFragment uses lv_nearby; every other tab is read from lv_worldWide.
        RecyclerView list = (RecyclerView) tab.getView().findViewById(tab instanceof NearByFragment
                ? R.id.lv_nearby : R.id.lv_worldWide);
        return texts(list);
    }

    /** The texts of every row of a list (bound as the list binds them), top to bottom. */
    @SuppressWarnings("unchecked")
    static List<String> texts(ViewGroup list) {
        List<String> texts = new ArrayList<>();
        // A list that is not VISIBLE counts as empty, whatever its adapter holds.
        if (list.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (list instanceof ListView) {
            ListView rows = (ListView) list;
            // getView is called with a null convertView, which builds a fresh row for each
            // position, so rows that are not on screen are read too.
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                texts.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_feedText)).getText().toString());
            }
            return texts;
        }
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = ((RecyclerView) list).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for each position outside the list's layout, so
            // every item is covered, not just the children currently shown.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(R.id.tv_feedText)).getText().toString());
        }
        return texts;
    }

    /** The row (a RecyclerView or ListView child) showing the given text. */
    static View rowShowing(ViewGroup list, String text) {
        // Only laid-out children are searched, unlike texts, so a row scrolled out of view gives
        // null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_feedText)).getText().toString().equals(text)) {
                return row;
            }
        }
        return null;
    }

    /** Waits for a row showing the text, scrolls it into view and returns it. */
    static View waitForRow(ViewGroup list, String text) throws InterruptedException {
        // The helper first waits for the adapter data, then scrolls to that index, then waits for
        // a laid-out child showing the text. The first wait alone does not guarantee that a row
        // view exists. With duplicate texts, indexOf picks the first.
        AppHost.waitFor(() -> texts(list).contains(text));
        int position = texts(list).indexOf(text);
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).scrollToPosition(position);
        } else {
            ((ListView) list).setSelection(position);
        }
        AppHost.waitFor(() -> rowShowing(list, text) != null);
        return rowShowing(list, text);
    }

    static RecyclerView listOf(Fragment tab) {
        // Uses the same list-id rule as texts(Fragment), returned as a RecyclerView.
        return (RecyclerView) tab.getView().findViewById(tab instanceof NearByFragment ? R.id.lv_nearby : R.id.lv_worldWide);
    }

    static ListView listOf(Activity activity, int id) {
        // The view with the given id must be a ListView, or the cast fails.
        return (ListView) activity.findViewById(id);
    }

    /** Tab > + > the post kind (0 post, 1 meetup, 2 question): the composer it opens. */
    static AddCommonRoomActivity compose(CommonRoomHomeFragment room, int tab, int kind) throws Exception {
        // Switches to the tab, taps the add button, reads the private mPostTypePopupWindow by
        // reflection and asserts that the popup is showing.
        selectTab(room, tab);
        AppHost.click(room.getView().findViewById(R.id.fab_add));
        ListPopupWindow menu = (ListPopupWindow) field(room, "mPostTypePopupWindow");
        assertTrue(menu.isShowing());
        ListView kinds = menu.getListView();
        // The popup's list must already have a laid-out child at position kind; position and id
        // are both passed as kind.
        kinds.performItemClick(kinds.getChildAt(kind), kind, kind);
        // The composer is whatever activity the host activity started last, launched through next.
        return (AddCommonRoomActivity) next(room.getActivity());
    }

    /** Writes a post and taps send. */
    static void send(AddCommonRoomActivity composer, String text) throws InterruptedException {
        ((EditText) composer.findViewById(R.id.et_userPost)).setText(text);
        // A RoboMenuItem with action_send goes straight to onOptionsItemSelected, so no toolbar or
        // menu inflation is involved.
        composer.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        AppHost.idle(300);
    }

    /** Pulls the list down, as the SwipeRefreshLayout's gesture does. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The private mListener field is read by reflection and its onRefresh is called directly;
        // this call does not change the layout's own refreshing state.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        AppHost.idle(300);
    }

    /** Taps a view of the dialog shown last (the row overflow menu). */
    static void clickInDialog(int id) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting non-null gives a clear failure before findViewById would dereference a missing
        // dialog.
        assertNotNull(dialog);
        AppHost.click(dialog.findViewById(id));
    }

    static String dialogText(int id) {
        // Unlike clickInDialog, this has no null check, so it needs a dialog to have been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The texts of the snackbars showing in an activity's window. */
    static List<String> snacks(Activity activity) {
        List<String> found = new ArrayList<>();
        // Walks the whole decor view tree depth-first, so texts come out in tree order.
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        // The view itself is checked before its children, so a snackbar text at any depth is
        // found.
        if (view.getId() == R.id.snackbar_text) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The activity the given one started last, running. */
    static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns the following one, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return AppHost.start(intent);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
