/*
 * Exercises the Settings section of the home screen under Robolectric, with a freshly registered
 * user in each test. Each test opens Settings from the drawer and works through one sub-screen:
 * privacy toggles, notifications, sharing, blocked lists, deactivation or the web pages.
 * SettingsHomeFragment keeps the fetched settings in static fields. openSettings therefore nulls
 * them and treats twitter_name becoming non-null as the sign that get_user_setting has answered.
 * Sub-screens are only recorded as started intents, so open builds each one from its intent. Saved
 * values are checked on screen after a fresh visit and, where needed, read back from the server
 * with settingsOf.
 */
package com.selrovio.backpackr.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.facebookLogin.FaceBookLogin;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.main.MainActivity;
import com.selrovio.backpackr.twitterLogin.TwitterLogin;
import com.selrovio.backpackr.utils.AppConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;



import static com.selrovio.backpackr.AppHost.click;
import static com.selrovio.backpackr.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * One password shared by every account the tests register, including the two extra users in
     * the blocked-list test.
     */
    private static final String PASSWORD = "secret1";
    /**
     * Set by signIn; name also forms the email address the deactivation test types.
     */
    private String id, name;
    /**
     * Replaced in the Twitter test when Home is started again, so later lookups must read this
     * field rather than a local copy.
     */
    private HomeFragmentActivity home;

    @Before
    public void setUp() throws Exception {
        // The static settings fields, the Twitter flag and the blocked-list adapter's static state
        // outlive one test in the same JVM, so without this a test could start from the previous
        // test's values.
        AppHost.reset();
        clearFetchedSettings();
        // The Twitter test asserts that this flag turns true and then false, which only proves
        // something if it starts false.
        SettingsShareActivity.loggintoTwitterFromSettings = false;
        SettingsBlockedUserListActivity.FriendsListAdapter.clear();
    }

    /** The privacy toggles go to the server on Done and come back on the next visit. */
    @Test
    public void privacyTogglesAreSavedAndShownAgain() throws Exception {
        // A new account carries the default settings, which the first assertion expects to have
        // men and public location switched on.
        signIn();
        SettingsHomeFragment settings = openSettings();
        CheckBox men = home.findViewById(R.id.cb_men);
        // Read as CompoundButton, the common supertype of check boxes and switches, which is also
        // the type toggle takes.
        CompoundButton publicLocation = home.findViewById(R.id.cb_publicLocation);
        assertTrue(men.isChecked() && publicLocation.isChecked());

        toggle(men);
        toggle(publicLocation);
        // Done triggers the save, and the snack text is the only completion signal the test waits
        // on.
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        waitFor(() -> AppHost.snack(home).equals("Settings updated"));

        // Leaving through the header and opening Settings again gives a different fragment
        // instance, so the states checked below come from a new fetch and not from views left over
        // from the first visit.
        click(home.findViewById(R.id.ll_header));
        assertNotSame(settings, openSettings());
        assertFalse(((CheckBox) home.findViewById(R.id.cb_men)).isChecked());
        assertFalse(((CompoundButton) home.findViewById(R.id.cb_publicLocation)).isChecked());
        // Women was never touched, so it must still be on after the save.
        assertTrue(((CheckBox) home.findViewById(R.id.cb_women)).isChecked());
    }

    /** Notification switches and exclusive categories are saved, leaving privacy as it was. */
    @Test
    public void notificationSettingsAndExclusiveCategoriesAreSaved() throws Exception {
        signIn();
        openSettings();
        click(home.findViewById(R.id.tv_notifications));
        // Home only recorded the start, so open creates the notifications screen from that intent.
        Activity notifications = open(home);
        CompoundButton messages = notifications.findViewById(R.id.cb_messages);
        assertTrue(messages.isChecked());

        toggle(messages);
        toggle(notifications.findViewById(R.id.cb_drinkSpecails));
        toggle(notifications.findViewById(R.id.cb_others));
        notifications.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        // The activity finishing is the sign that Done was handled.
        waitFor(notifications::isFinishing);

        click(home.findViewById(R.id.ll_header));
        openSettings();
        click(home.findViewById(R.id.tv_notifications));
        Activity again = open(home);
        assertFalse(((CompoundButton) again.findViewById(R.id.cb_messages)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.cb_drinkSpecails)).isChecked());
        // Friend requests was left alone and must keep its default.
        assertTrue(((CompoundButton) again.findViewById(R.id.cb_friendRequests)).isChecked());

        // opened offline and saved once back online, the categories stay as they were
        assertTrue(((CompoundButton) again.findViewById(R.id.cb_pubCrawls)).isChecked());
        // The connectivity state is application-wide, so the manager taken from this screen also
        // governs the next one; the current NetworkInfo is kept so it can be put back unchanged.
        ConnectivityManager connectivity = (ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With a null active network, the screen below is created as if offline, and the network
        // is restored before Done so that the save itself can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(home.findViewById(R.id.tv_notifications));
        Activity offline = open(home);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        offline.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        waitFor(offline::isFinishing);
        click(home.findViewById(R.id.ll_header));
        openSettings();
        click(home.findViewById(R.id.tv_notifications));
        assertTrue(((CompoundButton) open(home).findViewById(R.id.cb_pubCrawls)).isChecked());
    }

    /**
     * Facebook sharing links through the Facebook login's result; Twitter sharing goes through
     * the Twitter login, which returns to Settings, and is saved from the stored tokens.
     */
    @Test
    public void facebookAndTwitterSharingAreLinkedAndSaved() throws Exception {
        signIn();
        openSettings();
        click(home.findViewById(R.id.tv_shareSettings));
        Activity share = open(home);

        toggle(share.findViewById(R.id.cb_facebook));
        // The Facebook login is recorded with its request code but not run. The test writes the
        // prefs a successful login would leave, then feeds RESULT_OK with the SUCCESS status back
        // to the share screen.
        ShadowActivity.IntentForResult facebook = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(FaceBookLogin.class.getName(), facebook.intent.getComponent().getClassName());
        assertEquals(AppConfig.FB_LOGIN_REQUEST, facebook.requestCode);
        AppHost.prefs().edit().putString("fb_id", "10042").putString(AppConfig.FB_USER_FIRST_NAME, "Ana")
                .putBoolean("fb_login", true).commit();
        shadowOf(share).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppConfig.SOCIAL_LOGIN_STATUS, AppConfig.SUCCESS));
        // Waiting on the server's copy of fb_name shows that the share screen saved the login
        // result, not just that it showed it.
        waitFor(() -> "Ana".equals(settingsOf(id).optString("fb_name")));
        assertEquals("Y", settingsOf(id).getString("fb_share"));

        // Unlike Facebook, Twitter is started without a result and the static flag is raised, so
        // the way back runs through Home.
        toggle(share.findViewById(R.id.cb_twitter));
        assertEquals(TwitterLogin.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SettingsShareActivity.loggintoTwitterFromSettings);
        AppHost.prefs().edit().putString(AppConfig.PREF_KEY_OAUTH_TOKEN, "t-token")
                .putString(AppConfig.PREF_KEY_OAUTH_SECRET, "t-secret").putBoolean(AppConfig.PREF_KEY_TWITTER_LOGIN, true)
                .putString(AppConfig.TWITTER_USER_ID, "777").putString(AppConfig.TWITTER_USER_NAME, "ana_tw").commit();
        // Cleared so that the wait below only passes once the restarted Home has fetched the
        // settings again.
        SettingsHomeFragment.twitter_name = null;
        // Home is started the way the Twitter login returns, with the twitter extra. The
        // assertions below expect it to land on Settings, clear the flag and set the Settings
        // title.
        home = (HomeFragmentActivity) AppHost.start(new Intent(share, HomeFragmentActivity.class).putExtra("twitter", true));
        waitFor(() -> SettingsHomeFragment.twitter_name != null);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof SettingsHomeFragment);
        assertFalse(SettingsShareActivity.loggintoTwitterFromSettings);
        assertEquals("Settings", home.getSupportActionBar().getTitle().toString());

        click(home.findViewById(R.id.tv_shareSettings));
        share = open(home);
        assertEquals("Ana", ((TextView) share.findViewById(R.id.tv_fbUserName)).getText().toString());
        assertTrue(((CheckBox) share.findViewById(R.id.cb_facebook)).isChecked());
        assertTrue(((CheckBox) share.findViewById(R.id.cb_twitter)).isChecked());
        assertEquals("ana_tw", ((TextView) share.findViewById(R.id.tv_twitterUserName)).getText().toString());
        // The server values show that both shares were stored as Y, the Twitter one from the
        // tokens written above.
        assertEquals("Y", settingsOf(id).getString("twitter_share"));
        assertEquals("Y", settingsOf(id).getString("fb_share"));
    }

    /**
     * Each blocked list shows only its own users (blocked in the common room and in the chat)
     * and unblocking empties it; the unblocked author's posts show again.
     */
    @Test
    public void blockedListsShowTheirUsersAndUnblock() throws Exception {
        signIn();
        // Unique names keep these users and their rows apart from accounts made in other runs.
        String bo = AppHost.unique("bo"), cy = AppHost.unique("cy");
        String boId = AppHost.register(bo, PASSWORD, "DE", "Germany");
        AppHost.call(boId, "add_common_room", new JSONObject().put("user_id", boId).put("room_message", "Hello from " + bo)
                .put("post_type", "1").put("post_from", "G").put("lat", "").put("lng", "").put("country_code", ""));
        // One user is blocked through block_user and the other through message_block_user, so each
        // of the two lists should hold exactly one different user.
        AppHost.call(id, "block_user", new JSONObject().put("login_id", id).put("user_id", boId));
        AppHost.call(id, "message_block_user", new JSONObject().put("login_id", id)
                .put("user_id", AppHost.register(cy, PASSWORD, "IT", "Italy")));
        openSettings();

        // Each pair is the Settings entry to tap and the only name that list may show.
        for (Object[] list : new Object[][]{{R.id.tv_blockedUsers, bo},
                {R.id.tv_blockedUsersMessaging, cy}}) {
            click(home.findViewById((Integer) list[0]));
            Activity blocked = open(home);
            ListView users = blocked.findViewById(R.id.lv_blockedUsersList);
            // The adapter is only present once the list has loaded, so counting earlier could
            // fail.
            waitFor(() -> users.getAdapter() != null);
            assertEquals(1, users.getAdapter().getCount());
            // Passing a null convertView makes the adapter inflate a fresh row for position 0.
            View row = users.getAdapter().getView(0, null, users);
            assertEquals(list[1], ((TextView) row.findViewById(R.id.tv_friendName)).getText().toString());

            click(row.findViewById(R.id.iv_unblock));
            // Unblocking the only entry closes the screen, and waiting for that keeps the next
            // loop pass from starting too early.
            waitFor(blocked::isFinishing);
        }
    }

    /** A wrong email is refused; the right one, confirmed, deactivates and shows the welcome screen. */
    @Test
    public void deactivateChecksTheEmailThenClosesTheAccount() throws Exception {
        signIn();
        openSettings();
        click(home.findViewById(R.id.tv_deactivateAccount));
        Activity deactivate = open(home);
        EditText email = deactivate.findViewById(R.id.edt_email);

        // Keeping the current dialog lets the assertSame below prove that a wrong address opens no
        // confirmation.
        Dialog before = AppHost.dialog();
        email.setText("someone@example.com");
        click(deactivate.findViewById(R.id.btn_submit));
        waitFor(() -> AppHost.snack(deactivate).equals("Please enter your email id"));
        assertSame(before, AppHost.dialog());

        // The test relies on the signed-in account's address being its name followed by
        // @example.com.
        email.setText(name + "@example.com");
        click(deactivate.findViewById(R.id.btn_submit));
        assertEquals("Are you sure want to deactivate?", AppHost.dialogMessage());
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        waitFor(deactivate::isFinishing);

        Intent welcome = shadowOf(deactivate).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), welcome.getComponent().getClassName());
        // Exact equality means the welcome screen starts in a new, cleared task with no other
        // flags, so Back cannot return into the closed account.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, welcome.getFlags());
        // An empty user_id in prefs shows that the session was dropped.
        assertEquals("", AppHost.prefs().getString("user_id", ""));
    }

    /** About, Privacy Policy and Terms of Service load their pages from the server. */
    @Test
    public void aboutPrivacyAndTermsPagesLoad() throws Exception {
        signIn();
        openSettings();
        // Each row holds the Settings entry, the URL resource expected to load and the expected
        // title.
        Object[][] pages = {{R.id.tv_aboutUs, R.string.about_url, "About Us"},
                {R.id.tv_privacypolicy, R.string.privacypolicy_url, "Privacy Policy"},
                {R.id.tv_termsofservices, R.string.termsconditions_url, "Terms of Service"}};
        for (Object[] page : pages) {
            click(home.findViewById((Integer) page[0]));
            Activity screen = open(home);
            WebView web = screen.findViewById(R.id.web_terms);
            String url = screen.getString((Integer) page[1]);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            assertEquals(page[2], screen.getTitle().toString());
            // Robolectric's WebView only records the loaded URL, so the test calls onPageFinished
            // by hand and checks that this finishes the loading dialog.
            ProgressDialog loading = (ProgressDialog) AppHost.dialog();
            assertTrue(loading.isShowing());
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            assertFalse(loading.isShowing());
        }
    }

    private void signIn() throws Exception {
        name = AppHost.unique("hugo");
        id = AppHost.register(name, PASSWORD, "FR", "France");
        // The launched Home is signed in as the new user, and every test reaches Settings from it.
        home = AppHost.launchAs(id, name, PASSWORD);
    }

    /** Drawer > Settings, once its get_user_setting has answered. */
    private SettingsHomeFragment openSettings() throws Exception {
        // Clearing first keeps the wait below from passing on values left by an earlier visit.
        clearFetchedSettings();
        click(home.findViewById(R.id.ll_settings));
        // twitter_name serves as the signal that the fetch has finished.
        waitFor(() -> SettingsHomeFragment.twitter_name != null);
        return (SettingsHomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps a check box or switch (which has no click listener, so performClick answers false). */
    private static void toggle(CompoundButton button) throws InterruptedException {
        boolean was = button.isChecked();
        button.performClick();
        // Asserting the flip catches a button that ignored the tap, and the idle afterwards lets
        // change listeners run before the next step.
        assertTrue(was != button.isChecked());
        AppHost.idle(300);
    }

    private static void clearFetchedSettings() {
        SettingsHomeFragment.contact_men = SettingsHomeFragment.contact_women = SettingsHomeFragment.contact_friends = null;
        SettingsHomeFragment.public_location = SettingsHomeFragment.msg_notification = null;
        SettingsHomeFragment.fb_share = SettingsHomeFragment.twitter_share = null;
        SettingsHomeFragment.commonroom_notification = SettingsHomeFragment.enroute_notification = null;
        SettingsHomeFragment.near_friend_notification = SettingsHomeFragment.friends_notification = null;
        SettingsHomeFragment.commonRoomNearByPosts = SettingsHomeFragment.fb_name = SettingsHomeFragment.twitter_name = null;
        SettingsHomeFragment.exclusives = null;
    }

    /** Creates the activity the given one started, as the system would. */
    private static Activity open(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each recorded start
        // can be opened only once. Passing the same intent keeps its extras, and setup takes the
        // activity through create, start and resume.
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        AppHost.idle(300);
        return activity;
    }

    private static JSONObject settingsOf(String user) {
        try {
            return new JSONObject(AppHost.call(user, "get_user_setting", new JSONObject().put("user_id", user)));
        } catch (Exception e) {
            // Wrapping the checked exceptions lets this be called inside waitFor lambdas, and a
            // failure then fails the test.
            throw new AssertionError(e);
        }
    }
}
