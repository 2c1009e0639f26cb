package com.selrovio.backpackr.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.mail.ChatActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileViewTest {

    private String viewerName, viewer, otherName, other;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        PhotoGridActivity.photoGridList.clear();
        viewerName = AppHost.unique("ann");
        viewer = AppHost.register(viewerName, "secret1", "PT", "Portugal");
        otherName = AppHost.unique("bea");
        other = AppHost.register(otherName, "secret1", "ES", "Spain");
    }

    static void upload(String userId) throws Exception {
        RequestBody form = new MultipartBuilder().type(MultipartBuilder.FORM).addFormDataPart("login_id", userId)
                .addFormDataPart("image", "file.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3}))
                .build();
        new OkHttpClient().newCall(new Request.Builder().url("http://localhost:" + BackendServer.PORT + "/app/uploads")
                .header("AccessUser", userId).post(form).build()).execute().body().string();
    }

    static Intent profileOf(Activity from, String userId) {
        Bundle data = new Bundle();
        data.putString("user_id", userId);
        return new Intent(from, ProfileViewActivity.class).putExtra("profile", data);
    }

    @Test
    public void anotherUsersProfileShowsHeaderFeedFootersAndChat() throws Exception {
        upload(other);
        HomeFragmentActivity home = AppHost.launchAs(viewer, viewerName, "secret1");
        Activity profile = AppHost.start(profileOf(home, other));

        assertEquals(otherName, ((CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar)).getTitle());
        assertTrue(ProfileHomeTest.text(profile.getWindow().getDecorView(), R.id.tv_contactDetails).endsWith(" | Female | Spain"));
        assertEquals("1", ProfileHomeTest.text(profile.getWindow().getDecorView(), R.id.tv_photoCount));
        assertEquals("", ProfileHomeTest.text(profile.getWindow().getDecorView(), R.id.tv_userName));
        assertEquals(3, ((ViewPager) profile.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.lv_feedList)).getAdapter().getItemCount());

        AppHost.click(profile.findViewById(R.id.rl_footer1));
        assertNull(shadowOf(profile).getNextStartedActivity());
        AppHost.click(profile.findViewById(R.id.rl_footer4));
        Activity photos = AppHost.follow(profile);
        GridView grid = photos.findViewById(R.id.gv_photosGrid);
        assertEquals(1, grid.getAdapter().getCount());

        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_chat_user));
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other, chat.getBundleExtra("chatData").getString("user_id"));
    }

    @Test
    public void profileKeepsItsUserWhenRecreatedOrAfterAnotherOne() throws Exception {
        HomeFragmentActivity home = AppHost.launchAs(viewer, viewerName, "secret1");
        ActivityController<ProfileViewActivity> first = Robolectric.buildActivity(ProfileViewActivity.class, profileOf(home, other)).setup();
        AppHost.idle(1500);
        first.recreate();
        AppHost.idle(1500);
        assertFalse(first.get().isFinishing());
        assertEquals(otherName, ((CollapsingToolbarLayout) first.get().findViewById(R.id.collapsing_toolbar)).getTitle());

        first.pause().stop();
        Robolectric.buildActivity(ProfileViewActivity.class, profileOf(home, viewer)).setup();
        AppHost.idle(1500);
        first.restart().start().resume();
        AppHost.idle(1500);
        assertEquals(otherName, ((CollapsingToolbarLayout) first.get().findViewById(R.id.collapsing_toolbar)).getTitle());
    }
}
