/*
 * Robolectric tests of ProfileViewActivity showing another user, plus static helpers that the
 * sibling tests reuse: upload, profileOf, post, follow, texts and names. setUp resets static
 * fields of three activities, because static state lasts across tests, and registers a viewer and
 * another user. Each test seeds data through the backend and launches the viewer's home. It then
 * starts the profile with the intent built by profileOf and checks the header, feed, footers, chat
 * intent, friend-request flow and posts list.
 */
package com.selrovio.backpackr.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.friends.PeopleHost;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.mail.ChatActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileViewTest {

    private String viewerName, viewer, otherName, other;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // The static photo list and the two flags keep their values between tests, so they are
        // reset before each one.
        PhotoGridActivity.photoGridList.clear();
        OwnPostActivity.IsOwnProfile = false;
        ProfileViewActivity.flag_loading = true;
        viewerName = AppHost.unique("ann");
        viewer = AppHost.register(viewerName, "secret1", "PT", "Portugal");
        otherName = AppHost.unique("bea");
        other = AppHost.register(otherName, "secret1", "ES", "Spain");
    }

    static void upload(String userId) throws Exception {
        // A multipart form carrying login_id and a three-byte image/png part, sent to the
        // backend's uploads path with the AccessUser header.
        RequestBody form = new MultipartBuilder().type(MultipartBuilder.FORM).addFormDataPart("login_id", userId)
                .addFormDataPart("image", "file.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3}))
                .build();
        // execute blocks until the backend answers, and reading the body finishes the response
        // before the test goes on.
        new OkHttpClient().newCall(new Request.Builder().url("http://localhost:" + BackendServer.PORT + "/app/uploads")
                .header("AccessUser", userId).post(form).build()).execute().body().string();
    }

    public static Intent profileOf(Activity from, String userId) {
        // The user id travels in a bundle under the "profile" extra, the same shape that
        // ProfileFeedRowsTest reads back from started intents.
        Bundle data = new Bundle();
        data.putString("user_id", userId);
        return new Intent(from, ProfileViewActivity.class).putExtra("profile", data);
    }

    @Test
    public void anotherUsersProfileShowsHeaderFeedFootersAndChat() throws Exception {
        // The single upload is what makes the photo count "1" and the photo grid hold one cell.
        upload(other);
        // Ten trips fill the first page exactly; scrolling then adds the "joined Backpackr" row,
        // for a total of 11.
        for (int i = 1; i <= 10; i++) {
            AppHost.call(other, "add_my_trip", new JSONObject().put("user_id", other).put("city_name", "Stop " + i)
                    .put("country", "Japan").put("from_date", "2030/4/" + i).put("to_date", "2030/4/" + (i + 1)));
        }
        HomeFragmentActivity home = AppHost.launchAs(viewer, viewerName, "secret1");
        Activity profile = AppHost.start(profileOf(home, other));

        assertEquals(otherName, ((CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar)).getTitle());
        assertTrue(ProfileHomeTest.text(profile.getWindow().getDecorView(), R.id.tv_contactDetails).endsWith(" | Female | Spain"));
        assertEquals("1", ProfileHomeTest.text(profile.getWindow().getDecorView(), R.id.tv_photoCount));
        // The status label is empty while the two users are not friends, matching the state after
        // unfriending in the request test.
        assertEquals("", ProfileHomeTest.text(profile.getWindow().getDecorView(), R.id.tv_userName));
        assertEquals(3, ((ViewPager) profile.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(otherName + " travels light", ProfileHomeTest.text(profile.getWindow().getDecorView(), R.id.tv_aboutProfile));
        // Showing another user's about text must leave the viewer's own "about" preference
        // unchanged.
        assertEquals(viewerName + " travels light", AppHost.prefs().getString("about", ""));
        RecyclerView feed = profile.findViewById(R.id.lv_feedList);
        assertEquals(10, feed.getAdapter().getItemCount());
        feed.scrollBy(0, 100000);
        AppHost.waitFor(() -> feed.getAdapter().getItemCount() == 11);
        // After PeopleHost.away runs, the item count must move off 11. Every row's text must then
        // be distinct, so the reload shows no duplicates.
        PeopleHost.away(profile, () -> { });
        AppHost.waitFor(() -> feed.getAdapter().getItemCount() != 11);
        assertEquals(feed.getAdapter().getItemCount(), new HashSet<>(texts(feed, R.id.tv_feedValue)).size());

        AppHost.click(profile.findViewById(R.id.rl_footer1));
        // The first footer starts no screen on another user's profile.
        assertNull(shadowOf(profile).getNextStartedActivity());
        AppHost.click(profile.findViewById(R.id.rl_footer4));
        Activity photos = AppHost.follow(profile);
        GridView grid = photos.findViewById(R.id.gv_photosGrid);
        assertEquals(1, grid.getAdapter().getCount());

        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_chat_user));
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other, chat.getBundleExtra("chatData").getString("user_id"));
        String picture = chat.getBundleExtra("chatData").getString("sender_image");
        assertTrue(picture.startsWith("http://localhost"));
        // The chat gets the other user's picture URL, not the viewer's own stored image.
        assertNotEquals(AppHost.prefs().getString("image", ""), picture);
    }

    @Test
    public void profileKeepsItsUserWhenRecreatedOrAfterAnotherOne() throws Exception {
        HomeFragmentActivity home = AppHost.launchAs(viewer, viewerName, "secret1");
        // setup runs the activity through creation to resumed; recreate then repeats that as after
        // a configuration change, and the user must survive it.
        ActivityController<ProfileViewActivity> first = Robolectric.buildActivity(ProfileViewActivity.class, profileOf(home, other)).setup();
        AppHost.idle(1500);
        first.recreate();
        AppHost.idle(1500);
        assertFalse(first.get().isFinishing());
        assertEquals(otherName, ((CollapsingToolbarLayout) first.get().findViewById(R.id.collapsing_toolbar)).getTitle());

        // With the first profile stopped, a second profile opens for the viewer. Bringing the
        // first back must still show the other user.
        first.pause().stop();
        Robolectric.buildActivity(ProfileViewActivity.class, profileOf(home, viewer)).setup();
        AppHost.idle(1500);
        first.restart().start().resume();
        AppHost.idle(1500);
        assertEquals(otherName, ((CollapsingToolbarLayout) first.get().findViewById(R.id.collapsing_toolbar)).getTitle());
    }

    /** A common-room post, sent as AddCommonRoomActivity encodes it; returns its id. */
    static String post(String userId, String text, int type) throws Exception {
        // The message is Java-escaped and then URL-encoded. Type, location and country code go
        // with it, and the new post's common_room_id is returned.
        return new JSONObject(AppHost.call(userId, "add_common_room", new JSONObject().put("user_id", userId)
                .put("room_message", URLEncoder.encode(StringEscapeUtils.escapeJava(text), "UTF-8"))
                .put("post_type", String.valueOf(type)).put("post_from", "G").put("lat", "48.8584")
                .put("lng", "2.2945").put("country_code", "FR"))).getString("common_room_id");
    }

    /** The relation get_profile tells the viewer about: N none, R sent, I received, F friends. */
    static String follow(String viewerId, String userId) throws Exception {
        // Reads the follow field inside the profile object of the get_profile answer.
        return new JSONObject(AppHost.call(viewerId, "get_profile", new JSONObject().put("login_id", viewerId)
                .put("user_id", userId))).getJSONObject("profile").getString("follow");
    }

    /** The text of a view of each row of a list, bound as the list binds them, top to bottom. */
    @SuppressWarnings("unchecked")
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Like the row reader in ProfileFeedRowsTest, but reads a single view id; a null adapter
        // gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(ProfileHomeTest.text(holder.itemView, id));
        }
        return texts;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each item is built with getView and no recycled view, so every row is read whether
            // or not it is on screen.
            names.add(ProfileHomeTest.text(list.getAdapter().getView(i, null, list), R.id.tv_friendName));
        }
        return names;
    }

    @Test
    public void friendsFooterListsTheFriendsAndOpensTheirProfiles() throws Exception {
        // The third user is friends only with other, so the viewer's own list holds only other.
        String thirdName = AppHost.unique("cyd");
        String third = PeopleHost.person(thirdName);
        PeopleHost.befriend(viewer, other);
        PeopleHost.befriend(other, third);
        HomeFragmentActivity home = AppHost.launchAs(viewer, viewerName, "secret1");

        AppHost.click(ProfileHomeTest.fragment(home, ProfileHomeFragment.class).getView().findViewById(R.id.rl_footer3));
        Activity friends = AppHost.follow(home);
        ListView list = friends.findViewById(R.id.lv_friendList);
        assertEquals("[" + otherName + " Traveller]", names(list).toString());
        // performItemClick returns true only when the list has a click listener.
        assertTrue(list.performItemClick(PeopleHost.show(list, 0), 0, 0));
        Activity profile = AppHost.follow(friends);
        assertEquals(otherName, ((CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar)).getTitle());
        assertEquals(otherName + " Traveller", ProfileHomeTest.text(profile.getWindow().getDecorView(), R.id.tv_userName));
        // other has two friends, but the list opened from other's profile shows only the third
        // user, not the viewer.
        assertEquals("2", ProfileHomeTest.text(profile.getWindow().getDecorView(), R.id.tv_friendsCount));

        AppHost.click(profile.findViewById(R.id.rl_footer3));
        ListView theirs = AppHost.follow(profile).findViewById(R.id.lv_friendList);
        assertEquals("[" + thirdName + " Traveller]", names(theirs).toString());
    }

    @Test
    public void friendRequestFromAProfileIsAcceptedOnTheOtherSideThenUnfriended() throws Exception {
        HomeFragmentActivity home = AppHost.launchAs(viewer, viewerName, "secret1");
        Activity profile = AppHost.start(profileOf(home, other));
        // The status button sends a friend request. The header changes to "Requested" at once, and
        // the server is polled until it reports R.
        AppHost.click(profile.findViewById(R.id.rl_backpackrStatus));
        assertEquals("Requested", ProfileHomeTest.text(profile.getWindow().getDecorView(), R.id.tv_userName));
        AppHost.waitFor(() -> {
            try {
                return follow(viewer, other).equals("R");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        // The same two users from the other side: other sees "Accept Request", and tapping it
        // makes both sides F.
        HomeFragmentActivity theirHome = AppHost.launchAs(other, otherName, "secret1");
        Activity requester = AppHost.start(profileOf(theirHome, viewer));
        View header = requester.getWindow().getDecorView();
        assertEquals("Accept Request", ProfileHomeTest.text(header, R.id.tv_userName));
        AppHost.click(requester.findViewById(R.id.rl_backpackrStatus));
        AppHost.idle(500);
        assertEquals("F", follow(other, viewer));
        assertEquals(viewerName + " Traveller", ProfileHomeTest.text(header, R.id.tv_userName));

        // Tapping the status of a friend asks for confirmation. The positive button unfriends, so
        // the relation goes back to N and the label empties.
        AppHost.click(requester.findViewById(R.id.rl_backpackrStatus));
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.idle(500);
        assertEquals("N", follow(other, viewer));
        assertEquals("", ProfileHomeTest.text(header, R.id.tv_userName));
    }

    @Test
    public void postsFooterListsTheUsersOwnCommonRoomPosts() throws Exception {
        String tag = AppHost.unique("");
        // Each user posts once with the same tag, so each posts list must show only its owner's
        // post.
        post(viewer, "Mine " + tag, 1);
        post(other, "Theirs " + tag, 1);
        HomeFragmentActivity home = AppHost.launchAs(viewer, viewerName, "secret1");

        AppHost.click(ProfileHomeTest.fragment(home, ProfileHomeFragment.class).getView().findViewById(R.id.rl_posts));
        Activity mine = AppHost.follow(home);
        assertEquals("My Posts", mine.getTitle().toString());
        assertEquals("[Mine " + tag + "]", texts(mine.findViewById(R.id.lv_worldWide), R.id.tv_feedText).toString());

        // On another user's profile the posts list is titled with that user's name instead of "My
        // Posts".
        Activity profile = AppHost.start(profileOf(home, other));
        AppHost.click(profile.findViewById(R.id.rl_posts));
        Activity theirs = AppHost.follow(profile);
        assertEquals(otherName, theirs.getTitle().toString());
        assertEquals("[Theirs " + tag + "]", texts(theirs.findViewById(R.id.lv_worldWide), R.id.tv_feedText).toString());
    }
}
