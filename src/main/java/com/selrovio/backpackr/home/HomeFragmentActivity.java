/*
 * Hosts the app's main screen: a navigation drawer whose rows swap section fragments into one
 * container, with the toolbar title and colour set per section. On start and on each resume,
 * loadRequiredFragment picks the section from intent extras and stored preference flags. It falls
 * back to the user's profile only when no section has been shown yet. Two background tasks post to
 * the server through OkHTTPPost: one fetches notification counts into static fields that drive the
 * drawer badges, the other sends the GPS position every five minutes from a Handler loop that
 * onDestroy stops.
 */
package com.selrovio.backpackr.home;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.backpackrs.BackPackrListFragment;
import com.selrovio.backpackr.commonroom.CommonRoomHomeFragment;
import com.selrovio.backpackr.enroute.EnRouteHomeFragment;
import com.selrovio.backpackr.exclusives.ExclusiveHomeFragment;
import com.selrovio.backpackr.friends.FriendsHomeFragment;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.mail.MailFragment;
import com.selrovio.backpackr.main.MainActivity;
import com.selrovio.backpackr.passport.PassportFragment;
import com.selrovio.backpackr.profile.ProfileHomeFragment;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.settings.SettingsHomeFragment;
import com.selrovio.backpackr.settings.SettingsShareActivity;
import com.selrovio.backpackr.travelfeed.TravelFeedHomeFragment;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.GPSTracker;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.auth.RequestToken;

/**
 * Expects the layout to provide the drawer, toolbar, frame container and the header and badge
 * views looked up in init; displayView takes a clicked drawer row and switches on its id.
 */
public class HomeFragmentActivity extends AppCompatActivity {

    private SimpleDraweeView iv_userImage;
    /**
     * Drawer header and badge views; the badges show follow_cnt, message_cnt and stamps_count and
     * are hidden when the count is the string "0".
     */
    private TextView tv_friendsCount, tv_mailCount, tv_stampCountCount, tv_userName, tv_flagCount, tv_friendsCountHeader;
    private FrameLayout frame_container;
    private GPSTracker gps;
    private DrawerLayout mDrawer;
    /**
     * The section shown; -1 until one is, so that any drawer item opens.
     */
    int whichTab = -1;
    /**
     * Set by doFragmentTransaction; once true, the fallback branch of loadRequiredFragment no
     * longer replaces the current section with the profile, so a resume keeps what the user was
     * looking at.
     */
    private boolean sectionShown;
    /**
     * Static, so the Twitter login state is shared with other classes and outlives any one
     * instance of this activity.
     */
    public static Twitter twitter = null;
    public static RequestToken requestToken = null;
    /**
     * Counts are kept as the strings from the server reply and compared against "0" to choose
     * badge visibility; being static, they keep the last fetched values across activity instances.
     */
    public static String login_id = null, follow_cnt = "0", message_cnt = "0", stamps_count = "0",
            username = "", flagCount = "0", friendsCount = "0";
    public static boolean isSwippable = false;
    public static Bitmap userImage = null, userCoverImage = null;
    private SharedPreferences sharedpreferences = null;
    private SharedPreferences.Editor editor = null;
    /**
     * Static so other classes can reach the toolbar; reassigned each time onCreate runs.
     */
    public static Toolbar toolbar = null;
    private Runnable mHandlerTask;
    ProgressDialog progress_dialogue;
    /**
     * Section ids stored in whichTab; displayView compares against them to skip reloading the
     * section already shown.
     */
    private int TAB_TRAVEL_FEED = 0, TAB_PASSPORT = 1, TAB_COMMONROOM = 2, TAB_BACKPACKR = 3, TAB_MESSAGES = 4,
            TAB_ENROUTE = 5, TAB_EXCLUSIVES = 6, TAB_FRIENDS = 7, TAB_SETTINGS = 8, TAB_PROFILE = 9;
    private String coverImageURL = null;

    /**
     * Created on the main thread when the activity is constructed, so the location runnable it
     * posts runs there and starts its AsyncTask from the main thread.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_fragments);

        //to support all pre lolipop OS version
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        gps = new GPSTracker(HomeFragmentActivity.this);
        init();
        progress_dialogue = new ProgressDialog(this);
        // Shown before the first section is chosen; loadRequiredFragment cancels it at its end, so
        // the dialog only covers this synchronous setup.
        progressdialoge(true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        frame_container = (FrameLayout) findViewById(R.id.frame_container);

        setSupportActionBar(toolbar);
        // login_id, username and the cover image URL come from the stored user details; login_id
        // is null when no user id is stored.
        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        login_id = sharedpreferences.getString("user_id", null);
        username = sharedpreferences.getString("username", "");
        coverImageURL = sharedpreferences.getString("cover_image", null);

        // Transparent until a section is chosen; setLayoutBelowToolbar later switches it per
        // section.
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Starts a fresh count fetch; the header fields below are set right away from the
                // current static values, and the badges update only when the task finishes.
                new GetUserNotificationsTask().execute();

                tv_friendsCountHeader.setText(friendsCount);
                tv_flagCount.setText(flagCount);


                // The check uses the URL read in onCreate, while the image itself is loaded from a
                // fresh preference read.
                if (iv_userImage != null && coverImageURL != null)
                    iv_userImage.setImageURI(Uri.parse(sharedpreferences.getString("cover_image", "")));

            }
        };
        mDrawer.setDrawerListener(toggle);
        toggle.syncState();
        toolbar.getNavigationIcon();
        new GetUserNotificationsTask().execute();//just fetch data to show notifications when drawer will be opened
        tv_friendsCountHeader.setText(friendsCount);
        tv_flagCount.setText(flagCount);
        tv_userName.setText(username);

        // Chooses the first section; onResume calls this again right after, which is why each
        // one-shot trigger clears its extra or flag before acting.
        loadRequiredFragment();

        if (!gps.canGetLocation) {
            showLocationSnack();
        }

        // Sends the current location every five minutes
        mHandlerTask = new Runnable() {

            @Override
            public void run() {
                if (gps.canGetLocation) {
                    new UpdateLocationTask().execute();
                }
                // Reschedules itself 300000 ms (5 × 60 × 1000) later even when location is
                // unavailable, so the check is repeated on every pass; onDestroy removes it.
                handler.postDelayed(this, 300000);
            }
        };

        // Runs the first pass directly instead of posting it, so one location update is sent
        // during onCreate when location is available.
        mHandlerTask.run();


    }

    public DrawerLayout getDrawer() {
        return mDrawer;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Remove the nearby common room notification
        mNotificationManager.cancel(AppConfig.NOTIFICATION_ID_NEARBY_COMMON_ROOM);

        // Rechecks intent extras and preference flags, so a notification flag set while the
        // activity was in the background opens its section on return.
        loadRequiredFragment();

        if (iv_userImage != null && coverImageURL != null)
            iv_userImage.setImageURI(Uri.parse(sharedpreferences.getString("cover_image", "")));


    }

    /**
     * Anchored to tv_userName; the ENABLE action opens the system location settings, and the
     * location loop reads gps.canGetLocation again on each pass.
     */
    private void showLocationSnack() {
        Snackbar snackbar = Snackbar
                .make(tv_userName, "Location is Disabled", Snackbar.LENGTH_LONG)
                .setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });

        snackbar.setActionTextColor(Color.RED);


        snackbar.show();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("Onrestore  ", "before ");
        // Static fields are reset if the process is restarted, so login_id is reloaded from
        // preferences after restore.
        login_id = sharedpreferences.getString("user_id", null);
    }

    /**
     * Picks the section in priority order: after-signup Passport, new comment flag, new exclusive
     * flag, nearby-notification preference, then the intent-driven cases. Only the first match
     * runs; e.g. with afterSignup set and NEW_COMMENT_NOTIFICATION true, Passport opens and the
     * comment flag stays set for the next call.
     */
    private void loadRequiredFragment() {
        Bundle data = new Bundle();

        // Default arguments for the profile fallback; the isDirect branch below may point them at
        // another user.
        data.putString("login_id", login_id);
        data.putBoolean("isSelf", true);


        if (getIntent().getBooleanExtra("afterSignup", false)) {
            // Removed so the onResume call that follows, and later resumes, don't reopen Passport.
            getIntent().removeExtra("afterSignup");
            whichTab = TAB_PASSPORT;
            getSupportActionBar().setTitle("Passport");
            Bundle passport_data = new Bundle();
            passport_data.putString("login_id", login_id);
            passport_data.putBoolean("afterSignup", true);

            PassportFragment passport = new PassportFragment();
            passport.setArguments(passport_data);

            doFragmentTransaction(passport, "passport");
        } else if (sharedpreferences.getBoolean(AppConfig.NEW_COMMENT_NOTIFICATION, false)) {

            // Cleared and committed before the section is shown, so the flag opens Common Room
            // only once.
            editor.putBoolean(AppConfig.NEW_COMMENT_NOTIFICATION, false);
            editor.commit();
            whichTab = TAB_COMMONROOM;
            setLayoutBelowToolbar(false);
            getSupportActionBar().setTitle("Common Room");
            doFragmentTransaction(new CommonRoomHomeFragment(), "common_room_nearby");

        } else if (sharedpreferences.getBoolean(AppConfig.NEW_EXCLUSIVE_NOTIFICATION, false)) {

            editor.putBoolean(AppConfig.NEW_EXCLUSIVE_NOTIFICATION, false);
            editor.commit();
            // Empties the shared static lists so the new fragment starts without entries from a
            // previous visit.
            clearExclusive();
            whichTab = TAB_EXCLUSIVES;
            setLayoutBelowToolbar(false);
            getSupportActionBar().setTitle("Exclusives");
            doFragmentTransaction(new ExclusiveHomeFragment(), "enroute");
        } else if (sharedpreferences.getBoolean("pref_nearby_notification", false)) {
            whichTab = TAB_COMMONROOM;
            setLayoutBelowToolbar(false);
            getSupportActionBar().setTitle("Common Room");
            doFragmentTransaction(new CommonRoomHomeFragment(), "common_room_nearby");
        } else {
            // The extra defaults to true, so only an intent that sets isDirect to false targets
            // another user's profile; isSelf becomes false when that user_id differs from
            // login_id, ignoring case.
            if (!getIntent().getBooleanExtra("isDirect", true)) {
                data.putString("login_id", getIntent().getStringExtra("user_id"));
                if (!getIntent().getStringExtra("user_id").equalsIgnoreCase(login_id)) {
                    data.putBoolean("isSelf", false);
                }
                data.putBoolean("isDirect", false); // opened from another page
            }
            if (getIntent().getBooleanExtra("twitter", false)) {
                // Removed so the Twitter redirect happens once per intent.
                getIntent().removeExtra("twitter");

                // A Twitter login started from settings returns to Settings and sends the Twitter
                // setting. Any other Twitter login opens Friends in its Twitter mode.
                if (SettingsShareActivity.loggintoTwitterFromSettings) {
                    // Reset first so a later Twitter return that did not start in settings goes to
                    // Friends.
                    SettingsShareActivity.loggintoTwitterFromSettings = false;
                    new SettingsShareActivity.SetUserSettingsTask(this).execute(1);
                    getSupportActionBar().setTitle("Settings");
                    doFragmentTransaction(new SettingsHomeFragment(), "settings");
                    whichTab = TAB_SETTINGS;
                } else {
                    getSupportActionBar().setTitle("Friends");
                    Bundle twitterData = new Bundle();
                    twitterData.putBoolean("twitter", true);
                    FriendsHomeFragment friendsTwitter = new FriendsHomeFragment();
                    friendsTwitter.setArguments(twitterData);
                    doFragmentTransaction(friendsTwitter, "friends_home");
                    whichTab = TAB_FRIENDS;
                }
                Log.e("Twitter", "Login");
            } else if (sharedpreferences.getBoolean("isFromBack", false)) {
                editor.putBoolean("isFromBack", false);
                editor.commit();
            } else if (!sectionShown) {
                getSupportActionBar().setTitle(username);
                whichTab = TAB_PROFILE;

                ProfileHomeFragment profile = new ProfileHomeFragment();
                profile.setArguments(data);
                doFragmentTransaction(profile, "profile");

            }

        }
        // Reached on every branch, including those that show nothing.
        progressdialoge(false);
    }

    /**
     * true shows the dialog, false cancels it; the message and the non-cancelable setting are
     * reapplied on each call.
     */
    private void progressdialoge(boolean b) {
        progress_dialogue.setMessage("Please wait");
        progress_dialogue.setCancelable(false);
        if (b)
            progress_dialogue.show();
        else
            progress_dialogue.cancel();
    }

    /**
     * Empties all eight static category lists of ExclusiveHomeFragment.
     */
    private void clearExclusive() {
        ExclusiveHomeFragment.exclusiveListAll.clear();
        ExclusiveHomeFragment.exclusiveListDrinks.clear();
        ExclusiveHomeFragment.exclusiveListPub.clear();
        ExclusiveHomeFragment.exclusiveListHostel.clear();
        ExclusiveHomeFragment.exclusiveListFood.clear();
        ExclusiveHomeFragment.exclusiveListEvents.clear();
        ExclusiveHomeFragment.exclusiveListTours.clear();
        ExclusiveHomeFragment.exclusiveListOthers.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the five-minute location loop; otherwise the Handler keeps posting the runnable,
        // which holds a reference to this activity after destroy.
        handler.removeCallbacks(mHandlerTask);
    }


    @Override
    public void onBackPressed() {
        // Back never pops the fragment back stack here: it closes an open drawer, or otherwise
        // asks whether to leave the activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            exitdialoge();
        }
    }

    private void exitdialoge() {
        new AlertDialog.Builder(this)
                .setTitle("Really Exit?")
                .setMessage("Are you sure you want to exit?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Finishes the whole activity, and the back-stack entries added by
                        // doFragmentTransaction go with it.
                        finish();
                    }
                }).create().show();
    }


    @Override
    public void onUserInteraction() {
    }


    /**
     * Must run after setContentView, since each lookup searches the inflated layout; onCreate
     * relies on these fields being set before it writes the header and badge text.
     */
    public void init() {
        tv_friendsCount = (TextView) findViewById(R.id.tv_friendsCount);
        tv_stampCountCount = (TextView) findViewById(R.id.tv_stampCountCount);
        tv_mailCount = (TextView) findViewById(R.id.tv_mailCount);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_flagCount = (TextView) findViewById(R.id.tv_flagCount);
        tv_friendsCountHeader = (TextView) findViewById(R.id.tv_friendsCountHeader);
        iv_userImage = (SimpleDraweeView) findViewById(R.id.iv_userImage);
    }


    /** Called when the user clicks a Menu Item */
    public void displayView(View view) {

        // Badges are refreshed from the last fetched counts; here a "0" makes them INVISIBLE,
        // keeping their space, whereas GetUserNotificationsTask uses GONE.
        DrawerLayout mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer.closeDrawer(Gravity.START);

        if (!follow_cnt.equalsIgnoreCase("0")) {
            tv_friendsCount.setVisibility(View.VISIBLE);
            tv_friendsCount.setText(follow_cnt);
        } else {
            tv_friendsCount.setVisibility(View.INVISIBLE);
        }
        if (!message_cnt.equalsIgnoreCase("0")) {
            tv_mailCount.setVisibility(View.VISIBLE);
            tv_mailCount.setText(message_cnt);
        } else {
            tv_mailCount.setVisibility(View.INVISIBLE);
        }
        if (!stamps_count.equalsIgnoreCase("0")) {
            tv_stampCountCount.setVisibility(View.VISIBLE);
            tv_stampCountCount.setText(stamps_count);
        } else {
            tv_stampCountCount.setVisibility(View.INVISIBLE);
        }


        // Most rows skip the transaction when whichTab already names their section; the header row
        // and Passport always build a new fragment.
        switch (view.getId()) {
            case R.id.ll_header:
                if (!gps.canGetLocation) {
                    showLocationSnack();
                }
                whichTab = TAB_PROFILE;
                getSupportActionBar().setTitle(username);
                // Profile is the only section that makes the toolbar transparent.
                setLayoutBelowToolbar(true);
                Bundle data = new Bundle();
                data.putString("login_id", login_id);
                data.putBoolean("isSelf", true);

                ProfileHomeFragment profile = new ProfileHomeFragment();
                profile.setArguments(data);
                doFragmentTransaction(profile, "profile");
                break;

            case R.id.ll_newsFeed:
                if (whichTab != TAB_TRAVEL_FEED) {
                    // The feed lists are static on TravelFeedHomeFragment, so they are emptied
                    // before the new fragment is created.
                    TravelFeedHomeFragment.friendsTravelFeed.clear();
                    TravelFeedHomeFragment.worldwideTravelFeed.clear();
                    TravelFeedHomeFragment.youTravelFeed.clear();

                    whichTab = TAB_TRAVEL_FEED;
                    setLayoutBelowToolbar(false);
                    getSupportActionBar().setTitle("Travel Feed");

                    TravelFeedHomeFragment newsFeed = new TravelFeedHomeFragment();
                    doFragmentTransaction(newsFeed, "newsFeed");
                }
                break;
            case R.id.ll_commonRoom:
                if (whichTab != TAB_COMMONROOM) {
                    whichTab = TAB_COMMONROOM;
                    setLayoutBelowToolbar(false);
                    getSupportActionBar().setTitle("Common Room");
                    doFragmentTransaction(new CommonRoomHomeFragment(), "common_room_nearby");
                }
                break;
            case R.id.ll_backPackrs:
                if (whichTab != TAB_BACKPACKR) {
                    if (!gps.canGetLocation) {
                        showLocationSnack();
                    }
                    whichTab = TAB_BACKPACKR;
                    setLayoutBelowToolbar(false);
                    getSupportActionBar().setTitle("Backpackrs");
                    doFragmentTransaction(new BackPackrListFragment(), "backpackr_list");
                }
                break;
            case R.id.ll_mail:
                if (whichTab != TAB_MESSAGES) {
                    whichTab = TAB_MESSAGES;
                    setLayoutBelowToolbar(false);
                    getSupportActionBar().setTitle("Messages");
                    doFragmentTransaction(new MailFragment(), "mail_list");
                }
                break;
            case R.id.ll_passport:
                whichTab = TAB_PASSPORT;
                setLayoutBelowToolbar(false);
                getSupportActionBar().setTitle("Passport");
                Bundle passport_data = new Bundle();
                passport_data.putString("login_id", login_id);

                PassportFragment passport = new PassportFragment();
                passport.setArguments(passport_data);
                // Reset on every drawer visit, unlike the after-signup path in
                // loadRequiredFragment, which leaves it untouched.
                PassportFragment.isFirstTime = false;
                doFragmentTransaction(passport, "passport");
                break;
            case R.id.ll_enRoute:
                if (whichTab != TAB_ENROUTE) {
                    whichTab = TAB_ENROUTE;
                    setLayoutBelowToolbar(false);
                    getSupportActionBar().setTitle("En Route");
                    doFragmentTransaction(new EnRouteHomeFragment(), "enroute");
                }
                break;
            case R.id.ll_exclusives:
                if (whichTab != TAB_EXCLUSIVES) {
                    if (!gps.canGetLocation) {
                        showLocationSnack();
                    }

                    clearExclusive();

                    whichTab = TAB_EXCLUSIVES;
                    setLayoutBelowToolbar(false);
                    getSupportActionBar().setTitle("Exclusives");
                    doFragmentTransaction(new ExclusiveHomeFragment(), "enroute");
                }
                break;
            case R.id.ll_friends:
                if (whichTab != TAB_FRIENDS) {
                    whichTab = TAB_FRIENDS;
                    setLayoutBelowToolbar(false);
                    getSupportActionBar().setTitle("Friends");
                    Bundle twitterData = new Bundle();
                    twitterData.putBoolean("twitter", false);
                    FriendsHomeFragment friendsTwitter = new FriendsHomeFragment();
                    friendsTwitter.setArguments(twitterData);
                    doFragmentTransaction(friendsTwitter, "friends_home");
                }
                break;
            case R.id.ll_settings:
                if (whichTab != TAB_SETTINGS) {
                    whichTab = TAB_SETTINGS;
                    setLayoutBelowToolbar(false);
                    getSupportActionBar().setTitle("Settings");
                    doFragmentTransaction(new SettingsHomeFragment(), "settings");
                }
                break;
            case R.id.ll_signout:
                // Nothing is cleared until Yes is pressed in the confirmation dialog.
                showLogoutDialog("Are you sure you want to sign out?");
                break;
            default:
                break;
        }
    }

    /**
     * true makes the toolbar transparent, false paints it with colorPrimary; only the toolbar
     * background changes.
     */
    private void setLayoutBelowToolbar(boolean SET_CONTAINER_ABOVE_TOOLBAR) {
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (!SET_CONTAINER_ABOVE_TOOLBAR) {
            toolbar.setBackgroundColor(Color.parseColor(getString(R.color.colorPrimary)));
        } else {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    /**
     * Non-cancelable, so the user must pick Yes or No.
     */
    public void showLogoutDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeFragmentActivity.this);
        builder.setMessage(message);
        builder.setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Overwrites the stored ids with empty strings rather than
                                // removing them, then opens MainActivity and finishes this screen.
                                editor.putString("fb_id", "");
                                editor.putString("user_id", "");
                                editor.commit();
                                Intent i = new Intent(HomeFragmentActivity.this,
                                        MainActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }).setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Each call replaces the container's fragment and pushes a back-stack entry under tag; commit
     * schedules the change, so the new fragment appears after the current main-thread work.
     */
    public void doFragmentTransaction(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.addToBackStack(tag);
        transaction.commit();
        // Marks that a section is on screen, which stops the profile fallback in
        // loadRequiredFragment.
        sectionShown = true;
    }

    /**
     * Sends the current position to the server; the reply is returned but no onPostExecute reads
     * it.
     */
    private class UpdateLocationTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jsonObjRecv = null;
            JSONObject jsonParams = new JSONObject();
            JSONObject jsonMain = new JSONObject();

            try {
                jsonParams.put("user_id", sharedpreferences.getString("user_id", null));
                // Latitude is sent as a string through concatenation, longitude as a JSON number.
                jsonParams.put("current_lat", gps.getLatitude()+"");
                jsonParams.put("current_lon", gps.getLongitude());

                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "update_location");
                // Same request envelope as GetUserNotificationsTask: parameters, function name and
                // token.
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(HomeFragmentActivity.this, sharedpreferences.getString("user_id", null));
                jsonObjRecv = new JSONObject(example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonObjRecv;
        }
    }

    /**
     * Fetches badge counts for login_id; it runs once during onCreate and again each time the
     * drawer opens.
     */
    private class GetUserNotificationsTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jsonObjRecv = null;
            JSONObject jsonParams = new JSONObject();
            JSONObject jsonMain = new JSONObject();

            try {
                // Uses the static login_id, while OkHTTPPost is built with the user_id read from
                // preferences.
                jsonParams.put("login_id", login_id);
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "get_all_notification");
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(HomeFragmentActivity.this, sharedpreferences.getString("user_id", null));
                jsonObjRecv = new JSONObject(example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                // A null result from a failed fetch leaves the previous counts and badges as they
                // were.
                if (result != null) {
                    // Keys are read in order; if a later one is missing, getString throws, the
                    // earlier counts stay updated and no badge is refreshed. E.g. a reply with
                    // follow_cnt "3" but no message_cnt sets follow_cnt to "3" and skips all badge
                    // updates.
                    follow_cnt = result.getString("follow_cnt");
                    message_cnt = result.getString("message_cnt");
                    stamps_count = result.getString("stamps_count");

                    if (!follow_cnt.equalsIgnoreCase("0")) {
                        tv_friendsCount.setVisibility(View.VISIBLE);
                        tv_friendsCount.setText(follow_cnt);
                    } else {
                        tv_friendsCount.setVisibility(View.GONE);
                    }
                    if (!message_cnt.equalsIgnoreCase("0")) {
                        tv_mailCount.setVisibility(View.VISIBLE);
                        tv_mailCount.setText(message_cnt);
                    } else {
                        tv_mailCount.setVisibility(View.GONE);
                    }
                    if (!stamps_count.equalsIgnoreCase("0")) {
                        tv_stampCountCount.setVisibility(View.VISIBLE);
                        tv_stampCountCount.setText(stamps_count);
                    } else {
                        tv_stampCountCount.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
