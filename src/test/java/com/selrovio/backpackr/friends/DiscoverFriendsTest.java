package com.selrovio.backpackr.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.facebookLogin.FaceBookLogin;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.profile.FriendListActivity;
import com.selrovio.backpackr.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends > DISCOVER finds the Facebook, Twitter and Google friends who use the app. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFriendsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        PeopleHost.resetStatics();
    }

    @Test
    public void discoverFindsFacebookTwitterAndGoogleFriends() throws Exception {
        String ana = AppHost.unique("ana"), tag = AppHost.unique("");
        String anaId = AppHost.register(ana, "secret1", "FR", "France");
        String fbFriend = AppHost.unique("bea");
        PeopleHost.person(fbFriend, "F", "1994/02/02", "ES", "Spain", "fb" + tag);
        String twFriend = AppHost.unique("carl");
        String twFriendId = PeopleHost.person(twFriend);
        String gFriend = AppHost.unique("dora");
        PeopleHost.person(gFriend);
        // Their own phones: Carl linked his Twitter account when he looked for friends himself.
        AppHost.call(twFriendId, "twitter_find_friends", new JSONObject().put("user_id", twFriendId)
                .put("twitter_id", "tw-carl" + tag).put("twitter_access_token", "t").put("twitter_access_token_secret", "s"));
        // What Twitter and Google know: whom Ana follows, and whom she has in her contacts.
        AppHost.call(anaId, "twitter_follows", new JSONObject().put("twitter_id", "tw-ana" + tag)
                .put("ids", new JSONArray().put("tw-carl" + tag).put("tw-nobody")));
        AppHost.call(anaId, "google_contacts", new JSONObject().put("google_id", "g-ana" + tag)
                .put("emails", new JSONArray().put(gFriend.toUpperCase() + "@example.com")));

        HomeFragmentActivity home = AppHost.launchAs(anaId, ana, "secret1");
        AppHost.click(home.findViewById(R.id.ll_friends));
        Fragment friends = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        ((TabLayout) friends.getView().findViewById(R.id.tabs)).getTabAt(2).select();
        AppHost.idle(500);
        Fragment discover = friends.getChildFragmentManager().getFragments().get(2);
        assertTrue(discover instanceof FriendsDiscoverFragment);

        // Facebook: the tap signs in to Facebook; its login hands back the ids of Ana's friends.
        AppHost.click(discover.getView().findViewById(R.id.rl_ffLayerOne));
        Intent facebookLogin = shadowOf(home).getNextStartedActivity();
        assertEquals(FaceBookLogin.class.getName(), facebookLogin.getComponent().getClassName());
        FaceBookLogin.friendsFBIDList.add("fb" + tag);
        shadowOf(home).receiveResult(facebookLogin, Activity.RESULT_OK,
                new Intent().putExtra(AppConfig.SOCIAL_LOGIN_STATUS, AppConfig.SUCCESS));
        assertEquals(list(fbFriend), names(openedList(home)));

        // Twitter: signed in earlier (TwitterLogin stored the account); the tap asks to use it.
        AppHost.prefs().edit().putBoolean(AppConfig.PREF_KEY_TWITTER_LOGIN, true)
                .putString(AppConfig.PREF_KEY_OAUTH_TOKEN, "token").putString(AppConfig.PREF_KEY_OAUTH_SECRET, "secret")
                .putString(AppConfig.TWITTER_USER_ID, "tw-ana" + tag).putString(AppConfig.TWITTER_USER_NAME, "ana_tw").commit();
        AppHost.click(discover.getView().findViewById(R.id.rl_ffLayerTwo));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("ana_tw", shadowOf(confirm).getMessage().toString());
        AppHost.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(list(twFriend), names(openedList(home)));

        // Google: the tap opens Google's sign-in; it hands back the signed-in account.
        AppHost.click(discover.getView().findViewById(R.id.rl_ffLayerThree));
        Intent signIn = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account("g-ana" + tag, ana + "@gmail.com"))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        try {
            AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        } catch (IllegalStateException noPlayServices) {
            // This host has no Google Play services, so the auto-managed client never connects and
            // the sign-out that follows the search throws; on a phone it is connected by then.
            assertEquals("GoogleApiClient is not connected yet.", noPlayServices.getMessage());
        }
        assertEquals(list(gFriend), names(openedList(home)));
    }

    /** The friends list the search opened, once it shows. */
    private static FriendListActivity openedList(HomeFragmentActivity home) throws Exception {
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity list = AppHost.follow(home);
        assertTrue(list instanceof FriendListActivity);
        return (FriendListActivity) list;
    }

    static List<String> names(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_friendList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_friendName))
                    .getText().toString());
        }
        return names;
    }

    static List<String> list(String... names) {
        List<String> list = new ArrayList<>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    /** A signed-in Google account as Google's sign-in screen returns it (its JSON form). */
    private static GoogleSignInAccount account(String id, String email) throws Exception {
        Method fromJson = GoogleSignInAccount.class.getMethod("zaa", String.class);
        return (GoogleSignInAccount) fromJson.invoke(null, new JSONObject().put("id", id).put("email", email)
                .put("expirationTime", System.currentTimeMillis() / 1000 + 3600).put("obfuscatedIdentifier", id)
                .put("grantedScopes", new JSONArray().put("email").put("profile")).toString());
    }
}
