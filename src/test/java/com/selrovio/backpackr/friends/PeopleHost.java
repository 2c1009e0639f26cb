package com.selrovio.backpackr.friends;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.backpackrs.BackPackrListFragment;
import com.selrovio.backpackr.facebookLogin.FaceBookLogin;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.mail.ChatActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import androidx.test.platform.app.InstrumentationRegistry;
import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the people, friends and mail tests share: people made through the backend as other users'
 * phones would make them, the statics these screens keep, and the gestures Robolectric lacks.
 */
public class PeopleHost {

    private static final String BASE = "http://localhost:" + BackendServer.PORT;

    /** Clears the statics of the people, friends and mail screens (they outlive a test). */
    public static void resetStatics() {
        BackPackrListFragment.gender = "";
        BackPackrListFragment.name_filter = null;
        BackPackrListFragment.country_code = "";
        BackPackrListFragment.country = "";
        BackPackrListFragment.locationName = "";
        BackPackrListFragment.last_online = 45;
        BackPackrListFragment.min_age = 20;
        BackPackrListFragment.max_age = 50;
        FriendsHomeFragment.FriendsListAdapter.clear();
        FriendsHomeFragment.friendRequestListAdapter.clear();
        FriendsDiscoverFragment.FriendsListAdapter.clear();
        FriendRequestFragment.addFriendInterface = null;
        FaceBookLogin.friendsFBIDList.clear();
        ChatActivity.chatActivityIsVisible = false;
        HomeFragmentActivity.follow_cnt = "0";
        HomeFragmentActivity.message_cnt = "0";
    }

    /** Signs up a user as the sign-up form does, with the given details; returns its id. */
    public static String person(String name, String gender, String dob, String countryCode, String nationality,
                                String facebookId) throws Exception {
        RequestBody form = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("username", name).addFormDataPart("password", "secret1")
                .addFormDataPart("email", name + "@example.com").addFormDataPart("full_name", name + " Traveller")
                .addFormDataPart("nationality", nationality).addFormDataPart("country_code", countryCode)
                .addFormDataPart("dob", dob).addFormDataPart("gender", gender)
                .addFormDataPart("facebook_id", facebookId)
                .addFormDataPart("image", "file.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3}))
                .build();
        String reply = new OkHttpClient().newCall(new Request.Builder().url(BASE + "/registration/registration")
                .post(form).build()).execute().body().string();
        return new JSONObject(reply).getString("user_id");
    }

    /** A user (woman, FR) with only a name. */
    public static String person(String name) throws Exception {
        return person(name, "F", "1995/05/20", "FR", "France", "");
    }

    /** Where a user's phone last reported to be. */
    public static void place(String userId, double lat, double lng) throws Exception {
        AppHost.call(userId, "update_location", new JSONObject().put("user_id", userId)
                .put("current_lat", String.valueOf(lat)).put("current_lon", lng));
    }

    /** Makes two users friends: a request, then its acceptance, as their phones would send them. */
    public static void befriend(String a, String b) throws Exception {
        AppHost.call(a, "request_backpackr", new JSONObject().put("login_id", a).put("user_id", b));
        AppHost.call(b, "accept_backpackr", new JSONObject().put("login_id", b).put("user_id", a).put("status", "Y"));
    }

    public static JSONObject send(String from, String to, String text) throws Exception {
        return new JSONObject(AppHost.call(from, "send_message", new JSONObject().put("sender_id", from)
                .put("receiver_id", to).put("message", text)));
    }

    /** Moves the device: the position its location providers report from now on. */
    public static void moveDevice(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    /** A pull-to-refresh: what the layout's listener gets at the end of the pull gesture. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        AppHost.idle(300);
    }

    /** Scrolls a list to its last row, as a fling to the end does. */
    public static void scrollToEnd(AbsListView list) throws Exception {
        show(list, list.getCount() - 1);
    }

    /** Scrolls a list until the row at a position shows; returns that row. */
    public static View show(AbsListView list, int position) throws Exception {
        for (int i = 0; i < 100 && (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()); i++) {
            list.scrollListBy((position < list.getFirstVisiblePosition() ? -1 : 1) * list.getHeight() / 3);
            AppHost.idle(100);
        }
        AppHost.idle(200);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The user leaves the activity for another screen, and comes back to it afterwards. */
    public static void away(Activity activity, Screen other) throws Exception {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity));
        other.run();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity));
        AppHost.idle(300);
    }

    public interface Screen {
        void run() throws Exception;
    }
}
