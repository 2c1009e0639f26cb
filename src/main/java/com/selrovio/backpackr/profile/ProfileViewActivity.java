/*
 * Shows one user's profile: a collapsing header with cover image, flag, counters and a
 * friend-status button, a pager of tabs, and a paged list of that user's feed rows. The user id
 * comes from the "profile" intent bundle or from stored preferences. Each onResume, state restore
 * or swipe refresh runs GetUserProfileDetails with 0; when that succeeds it fills the header and
 * runs the task again with 1, which loads feed page 0 into feedList. The scroll listener then asks
 * for later pages through the shared page counter and the flag_loading gate. TravelFeedAdapter
 * draws rows from the same list; row actions go through ReportFeedsTask and header friend actions
 * through AddUnfriendReportBackPackrTask, each posting a JSON body of function, parameters and
 * token to one base URL.
 */
package com.selrovio.backpackr.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.adapter.ProfileTabsPagerAdapter;
import com.selrovio.backpackr.commonroom.CommentListActivity;
import com.selrovio.backpackr.commonroom.LikersListActivity;
import com.selrovio.backpackr.custom_views.CirclePageIndicator;
import com.selrovio.backpackr.exclusives.ExclusiveDetailActivity;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.mail.ChatActivity;
import com.selrovio.backpackr.model.NewsFeed;
import com.selrovio.backpackr.passport.PassportViewActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state lives in fields that the AsyncTask subclasses and click listeners read when they run,
 * not when they are created. A field set by one tap is therefore what a later request sends.
 * Callers must assign those fields before starting a task or opening a popup.
 */
@SuppressWarnings("deprecation")
public class ProfileViewActivity extends AppCompatActivity {

    /**
     * Stays null until onCreate assigns it. getData's fallback and every task's OkHTTPPost
     * construction read it, so it has to be assigned before either runs.
     */
    SharedPreferences sharedpreferences = null;
    SharedPreferences.Editor editor = null;
    /**
     * user_id is the profile shown by this instance; row_user_id is the author of the feed row
     * last tapped. The static fields below are shared by every instance of this activity.
     */
    String user_id = "", row_user_id = "", user_image = "";
    /**
     * Set to "Y" by the accept-request tap and sent as the status parameter of accept_backpackr.
     * It is static, so one value is shared by every open profile screen.
     */
    public static String status = "Y";
    public static boolean isSelf = false;
    public static boolean isDirect = false ;
    /**
     * These static profile values are rewritten on each successful profile load by any instance of
     * this activity, so the last load wins. username feeds the chat menu item and the posts tab,
     * and full_name and flagUrl are reused when the friend header is redrawn after an accept.
     */
    public static String username = "";
    public static String follow = "";
    public static String full_name = "";
    /**
     * Holds the whole parsed get_profile response from the most recent load. Like the other
     * statics, a later load in any instance replaces it.
     */
    public static JSONObject resultJson;
    public static String nationality = "", gender = "";
    /**
     * flagUrl is rebuilt from the profile's country_code on each load and reused by the accept
     * handlers, which redraw the flag without reloading the profile.
     */
    public static String image = "", flagUrl = "";
    /**
     * The counters are kept as the strings the server returned. The footer taps compare them with
     * "0", so the defaults keep every counter tab inert until a profile has loaded.
     */
    String friends_count = "0", images_count = "0", stamps_count = "0",
            country_count = "0";
    TextView tv_contactDetails;
    SimpleDraweeView iv_userFlag;
    private ProfileTabsPagerAdapter mAdapter;
    private ViewPager viewPager;
    FrameLayout fl_overLay;
    RelativeLayout rl_posts;
    TextView tv_userName, tv_stampCount, tv_countryCount, tv_friendsCount,
            tv_photoCount, tv_postsCount;
    SimpleDraweeView iv_coverpic;
    CirclePageIndicator mIndicator;
    RelativeLayout rl_footer1;
    RelativeLayout rl_footer2;
    RelativeLayout rl_footer3;
    RelativeLayout rl_footer4;
    RelativeLayout rl_backpackrStatus;
    CollapsingToolbarLayout collapsingToolbarLayout;
    public static ArrayList<String> user_ids = new ArrayList<String>();
    public static ArrayList<String> user_ids_friends = new ArrayList<String>();
    CommonActions commonActions;
    /**
     * A request body is built in jsonMain, with jsonParams nested under "parameters".
     * GetUserProfileDetails replaces both with new objects before each request.
     * AddUnfriendReportBackPackrTask adds keys to whatever objects these fields hold at that
     * moment.
     */
    JSONObject jsonMain, jsonParams;
    SwipeRefreshLayout swipe_container;
    ProgressDialog progress_dialogue;

    int whichTask = 0;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView.Adapter travelFeedAdapter;
    RecyclerView lv_feedList;
    /**
     * The same ArrayList instance is handed to TravelFeedAdapter. Clearing, adding or removing
     * here changes the adapter's data directly, and a notifyDataSetChanged call then makes the
     * list show it.
     */
    ArrayList<NewsFeed> feedList = new ArrayList<NewsFeed>();
    /**
     * Scratch values refreshed by each downward scroll event and used only for the end-of-list
     * test.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Static, so the paging gate is shared by every instance of this activity, not held per
     * screen.
     */
    public static boolean flag_loading = true;
    /**
     * Zero-based feed page sent as "page" in get_more_home_feed. onResume, swipe refresh and a
     * block reset it to 0, the scroll listener raises it, and a failed page request lowers it
     * again.
     */
    int page=0;
    /**
     * One dialog, built in init, serves both popup variants. Each showAddPopUp call resets its
     * texts and visibility and replaces its click listeners, because that state carries over from
     * the previous use.
     */
    Dialog commentsDialogue;
    /**
     * Set by row taps just before a popup or task uses them. Whatever the last tap wrote is what
     * the next request sends.
     */
    String common_room_id = "", comment_id = "";
    /**
     * Each ReportFeedsTask keeps its action in its own isReport field. selectedPosition is the row
     * removed on delete.
     */
    int isReport, selectedPosition;

    /**
     * The intent's "profile" bundle holds the user_id to show. With no bundle, getBundleExtra
     * returns null, the getString call throws NullPointerException, and the catch falls back to
     * the stored pref_user_id. A bundle without the key gives "" instead.
     */
    public void getData() {
        Bundle data;
        try {
            data = getIntent().getBundleExtra("profile");
            user_id = data.getString("user_id", "");
        } catch (NullPointerException e) {
            user_id = sharedpreferences.getString("pref_user_id", "");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only user_id is saved. Counters, header state and the feed list are refetched on restore
        // rather than kept.
        outState.putString("user_id", user_id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("Onrestore before ", "before " + user_id);
        // Runs after onCreate, so commonActions and the views already exist. A missing saved id
        // closes the screen instead of loading an empty profile.
        user_id = savedInstanceState.getString("user_id");
        Log.e("Onrestore before ", "after " + user_id);
        if (user_id == null) {
            finish();
        } else {
            if (commonActions.isNetworkConnected()) {
                progress_dialogue = new ProgressDialog(ProfileViewActivity.this);
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();
                new GetUserProfileDetails().execute(0);
            } else {
                commonActions.showSnackToast(iv_coverpic, getResources().getString(R.string.no_internet));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Picks the menu by comparing the shown id with the stored "user_id" preference. A match
        // inflates menu_profile (the one with settings); any other user gets menu_view_profile,
        // which holds the chat item.
        if (user_id == null) {
            finish();
        } else {
            if (user_id
                    .equals(sharedpreferences.getString("user_id", null))) {
                getMenuInflater()
                        .inflate(R.menu.menu_profile, menu);
            } else {
                getMenuInflater().inflate(R.menu.menu_view_profile,
                        menu);
            }
        }
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value_return = true;
        Intent chat;
        Bundle chat_data;
        switch (item.getItemId()) {
            case android.R.id.home:
                // On Lollipop and later, finishAfterTransition plays the reverse shared-element
                // transition; older versions just finish.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                    this.finishAfterTransition();
                else
                    this.finish();
                break;
            case R.id.action_settings:
                Intent settingsIntent = new Intent(this,
                        ProfileSettingsActivity.class);
                this.startActivity(settingsIntent);
                break;
            case R.id.action_chat_user:
                // Opens a chat with the profile being viewed. username is a static field, so it
                // holds the name from the latest profile load in any instance.
                chat_data= new Bundle();
                chat_data.putString("user_id", user_id);
                // The sender image and the sender name are the viewed user's image and username.
                chat_data.putString("sender_image", user_image);
                chat_data.putString("sender_name", username);
                chat_data.putInt("isCameFromMail", 0);
                chat = new Intent(this, ChatActivity.class);
                chat.putExtra("chatData", chat_data);
                startActivity(chat);
                break;
            default:
                value_return = super.onOptionsItemSelected(item);
                break;
        }
        return value_return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, since init looks up every view by id.
        setContentView(R.layout.activity_profile_view);
        init();

        // Must precede getData, whose fallback reads this preference file when the intent carries
        // no bundle.
        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, MODE_PRIVATE);
        editor = sharedpreferences.edit();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title means the username set after loading shows only once the
        // toolbar collapses.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
        collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.colorPrimary));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getData();
        jsonParams = new JSONObject();
        jsonMain = new JSONObject();
        // Created after init. The listeners init installs only read commonActions when they fire,
        // by which time it exists.
        commonActions= new CommonActions(this);

        viewPager = (ViewPager) findViewById(R.id.pager);

        NotificationManager mNotificationManager =(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening this screen clears the nearby-friend notification and resets its stored counter
        // to 0. commit writes synchronously, unlike the apply calls used elsewhere.
        mNotificationManager.cancel(AppConfig.NOTIFICATION_ID_NEARBY_FRIEND);

        editor.putInt("pref_nearby_notification_count", 0);
        editor.commit();

    }

    @Override
    public void onResume() {
        super.onResume();
        if(commonActions.isNetworkConnected()) {
            // Cancels any earlier dialog before making a new one, so each resume leaves only one
            // non-cancelable dialog on screen.
            if (progress_dialogue != null) progress_dialogue.cancel();
            progress_dialogue = new ProgressDialog(ProfileViewActivity.this);
            progress_dialogue.setMessage("Please wait");
            progress_dialogue.setCancelable(false);
            progress_dialogue.show();
            // Resetting page here makes the chained feed load fetch page 0, which replaces the
            // list rather than appending a stale page.
            page=0;
            new GetUserProfileDetails().execute(0);
        }else{
            commonActions.showSnackToast(iv_coverpic,getResources().getString(R.string.no_internet));
        }
    }

    private void init() {
        fl_overLay = (FrameLayout) findViewById(R.id.fl_overLay);
        lv_feedList = (RecyclerView)findViewById(R.id.lv_feedList);
        tv_contactDetails = (TextView) findViewById(R.id.tv_contactDetails);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_stampCount = (TextView) findViewById(R.id.tv_stampCount);
        tv_countryCount = (TextView) findViewById(R.id.tv_countryCount);
        tv_friendsCount = (TextView) findViewById(R.id.tv_friendsCount);
        tv_photoCount = (TextView) findViewById(R.id.tv_photoCount);
        tv_postsCount = (TextView) findViewById(R.id.tv_postsCount);
        iv_coverpic = (SimpleDraweeView) findViewById(R.id.iv_coverPic);
        iv_userFlag = (SimpleDraweeView) findViewById(R.id.iv_userFlag);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        rl_backpackrStatus = (RelativeLayout) findViewById(R.id.rl_backpackrStatus);
        rl_footer1 = (RelativeLayout) findViewById(R.id.rl_footer1);
        rl_footer2 = (RelativeLayout) findViewById(R.id.rl_footer2);
        rl_footer3 = (RelativeLayout) findViewById(R.id.rl_footer3);
        rl_footer4 = (RelativeLayout) findViewById(R.id.rl_footer4);
        rl_posts = (RelativeLayout) findViewById(R.id.rl_posts);
        swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipe_container.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        // A pull reloads the whole profile. When it succeeds the profile task starts page 0 of the
        // feed, and either result stops the spinner.
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe_container.setRefreshing(true);
                page=0;
                new GetUserProfileDetails().execute(0);
            }
        });

        // The adapter is created here but attached only by loadFeedList, after the first feed
        // response. Until then the list shows nothing.
        lv_feedList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        lv_feedList.setLayoutManager(mLayoutManager);
        travelFeedAdapter = new TravelFeedAdapter(feedList,this);

        // loads the next feed page once the end of the list is reached
        lv_feedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked; dy is 0 or negative when the list is scrolled
                // up or merely laid out.
                if(dy>0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    // flag_loading gates paging. It is cleared before the request so further
                    // scroll events can't start another page. It is set back to true when a
                    // non-empty page arrives or a page request fails, so an empty page stops
                    // paging for good.
                    if(flag_loading) {
                        // Example: 5 children visible with the first at position 15 gives 5 + 15 =
                        // 20; with 20 items loaded, 20 >= 20 requests the next page.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount ) {
                            flag_loading = false;
                            page++;
                            Log.e("...", "Last Item Wow !");
                            new GetUserProfileDetails().execute(1);
                        }
                    }
                }
            }
        });

        // All five footer views share one listener body that switches on the clicked view's id.
        tabItemClickListener(rl_footer1);
        tabItemClickListener(rl_footer2);
        tabItemClickListener(rl_footer3);
        tabItemClickListener(rl_footer4);
        tabItemClickListener(rl_posts);


        // Built once with no title bar. showAddPopUp reuses it for posts and comments.
        commentsDialogue = new Dialog(ProfileViewActivity.this);
        commentsDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commentsDialogue.setContentView(R.layout.alert_comments_list);

    }

    /**
     * Called after each successful profile load. It creates a fresh pager adapter and rebinds the
     * indicator, which also takes over the page-change listener.
     */
    public void setTabs(){
        mAdapter = new ProfileTabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(viewPager);

        final CirclePageIndicator indicator = mIndicator;
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // position is the page last selected; myposition is copied from it only when scrolling
            // settles. The overlay logic below compares against the settled page, not one that is
            // still animating.
            int position=0, myposition = 0, scrollState =0;
            @Override
            public void onPageScrollStateChanged(int pos) {
                // State 0 is ViewPager's idle state. Settling on page 0 resets the overlay to
                // fully clear, because onPageScrolled skips an offset of exactly 0.
                scrollState = pos;
                if(scrollState==0){
                    myposition = position;
                    if(position==0)fl_overLay.setAlpha(0);
                }
            }

            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

                // From page 0, the overlay's alpha follows the drag: halfway to page 1 the offset
                // is 0.5, so alpha is 0.5. From page 1, only movement back toward page 0 (reported
                // as page 0) changes it.
                if(myposition==0) {
                    if(positionOffset!=0)fl_overLay.setAlpha(positionOffset);
                }else if(myposition==1) {
                    if (page == 0) {
                        if (positionOffset != 0) fl_overLay.setAlpha(positionOffset);
                    }
                }
            }

            @Override
            public void onPageSelected(int pos) {
                position = pos;
            }

        });
    }

    /**
     * Dialog shown by the friend header. Choosing Unfriend sends task 1, then resets the header to
     * the add state with a listener that sends a new request (task 0).
     */
    private void showUnfriendReportAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the dialog title
        builder.setTitle("Please select an action.")
                // Set the action buttons
                .setPositiveButton("Unfriend",new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new AddUnfriendReportBackPackrTask().execute(1);
                        // The header is reset before the request finishes. Task 1 has no success
                        // or failure branch in onPostExecute, so the reset stays whatever the
                        // server replies.
                        tv_userName.setText("");
                        iv_userFlag.setVisibility(View.INVISIBLE);
                        rl_backpackrStatus.setBackground(getResources().getDrawable(R.drawable.btn_add));

                        // Replaces the unfriend dialog listener, so the next tap on the header
                        // sends a friend request instead of reopening this dialog.
                        rl_backpackrStatus
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        tv_userName.setText("Requested");
                                        rl_backpackrStatus.setClickable(false);
                                        rl_backpackrStatus.setBackgroundColor(getResources().getColor(R.color.backpackr_green));
                                        new AddUnfriendReportBackPackrTask().execute(0);
                                    }
                                });
                    }
                }).setNeutralButton("Report", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }



    /**
     * Header friend actions, selected by the integer passed to execute: 0, 1 and 2 post
     * request_backpackr and 3 posts accept_backpackr. onPostExecute handles a reply only for 0 and
     * 3, and a failed request for those two puts back the header shown before the tap.
     */
    private class AddUnfriendReportBackPackrTask extends AsyncTask<Integer,Integer,JSONObject>{
        /**
         * Kept on the task, so onPostExecute branches on the action this instance was started
         * with.
         */
        int whichTask;
        @Override
        protected JSONObject doInBackground(Integer... params) {
            JSONObject jsonObjRecv = null;
            // The client is built with the stored "user_id" preference, while the body's login_id
            // comes from HomeFragmentActivity.login_id.
            OkHTTPPost example = new OkHTTPPost(ProfileViewActivity.this,
                    sharedpreferences.getString("user_id", null));
            whichTask = params[0];
            try {
                switch (whichTask) {
                    // Cases 0, 1 and 2 build identical bodies: login_id, the viewed user_id, and
                    // the function request_backpackr.
                    case 0: //adding a backpackr
                        jsonParams.put("login_id", HomeFragmentActivity.login_id);
                        jsonParams.put("user_id", user_id);
                        jsonMain.put("parameters", jsonParams);
                        jsonMain.put("function", "request_backpackr");
                        jsonMain.put("token", "");
                        jsonObjRecv = new JSONObject(example.post(getResources()
                                .getString(R.string.app_baseurl_client),
                                jsonMain.toString()));
                        break;
                    case 1: //unfriend
                        jsonParams.put("login_id", HomeFragmentActivity.login_id);
                        jsonParams.put("user_id", user_id);
                        jsonMain.put("parameters", jsonParams);
                        jsonMain.put("function", "request_backpackr");
                        jsonMain.put("token", "");
                        jsonObjRecv = new JSONObject(example.post(getResources()
                                .getString(R.string.app_baseurl_client),
                                jsonMain.toString()));
                        break;
                    case 2:
                        jsonParams.put("login_id", HomeFragmentActivity.login_id);
                        jsonParams.put("user_id", user_id);
                        jsonMain.put("parameters", jsonParams);
                        jsonMain.put("function", "request_backpackr");
                        jsonMain.put("token", "");
                        jsonObjRecv = new JSONObject(example.post(getResources()
                                .getString(R.string.app_baseurl_client),
                                jsonMain.toString()));
                        break;
                    case 3:
                        // The accept body also carries the static status, which the accept tap
                        // sets to "Y" just before starting this task.
                        jsonParams.put("user_id", user_id);
                        jsonParams.put("login_id", HomeFragmentActivity.login_id);
                        jsonParams.put("status", status);
                        jsonMain.put("parameters", jsonParams);
                        jsonMain.put("function", "accept_backpackr");
                        jsonMain.put("token", "");
                        jsonObjRecv = new JSONObject(example.post(
                                getResources().getString(R.string.app_baseurl_client),
                                jsonMain.toString()));
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure, whether network or JSON, returns null, and onPostExecute then restores
            // the header for requests and accepts.
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if(result!=null){
                try {
                    switch (whichTask) {
                        case 0:
                            // This local status shadows the static field of the same name. The
                            // static value sent with accepts is not changed by this reply.
                            String status = result.getString("status");
                            // Only an exact "true" (ignoring case) confirms. Any other value
                            // leaves the "Requested" header set by the tap, and a missing key
                            // throws into the catch.
                            if (status.equalsIgnoreCase("true")) {
                                tv_userName.setText("Requested");
                                rl_backpackrStatus.setBackgroundColor(getResources().getColor(R.color.backpackr_green));
                            }
                            break;
                        case 3: //Accept Request
                            String statusValue = result
                                    .getString("status");
                            if (statusValue
                                    .equalsIgnoreCase("true")) {
                                // A confirmed accept shows the friend header: flag, full name, a
                                // green button, and a tap that opens the unfriend dialog. It uses
                                // full_name and flagUrl from the last profile load.
                                iv_userFlag
                                        .setImageURI(Uri
                                                .parse(flagUrl));
                                tv_userName
                                        .setText(full_name);
                                rl_backpackrStatus
                                        .setBackgroundColor(getResources()
                                                .getColor(
                                                        R.color.backpackr_green));
                                rl_backpackrStatus
                                        .setClickable(true);
                                rl_backpackrStatus
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    View v) {
                                                showUnfriendReportAlert();
                                            }
                                        });
                            }
                            break;
                    }
                }catch (Exception e){e.printStackTrace();
                }
            } else if (whichTask == 0) {
                tv_userName.setText("");
                rl_backpackrStatus.setBackgroundResource(R.drawable.btn_add);
                rl_backpackrStatus.setClickable(true);
            } else if (whichTask == 3) {
                // For a failed accept, the header returns to "Accept Request" with its previous
                // listener, so another tap retries.
                tv_userName.setText("Accept Request");
                rl_backpackrStatus.setClickable(true);
            }


        }
    }

    /**
     * Every footer opens its screen for the viewed user, passing user_id under the key "login_id"
     * along with fromhome true.
     */
    private void tabItemClickListener(RelativeLayout rl_footer) {

        rl_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle passport_data = new Bundle();
                passport_data.putString("login_id", user_id);
                passport_data.putBoolean("fromhome", true);
                switch (v.getId()) {
                    case R.id.rl_footer1:
                        // A counter of exactly "0" makes its tab do nothing. Any other string,
                        // including a value that failed to load, opens the screen.
                        if(!stamps_count.equals("0")){
                            Intent passport = new Intent(ProfileViewActivity.this,
                                    PassportViewActivity.class);
                            passport.putExtra("passport", passport_data);
                            startActivity(passport);
                        }
                        break;
                    case R.id.rl_footer2:
                        if(!country_count.equals("0")){
                            Intent country = new Intent(ProfileViewActivity.this,
                                    CountryListActivity.class);
                            country.putExtra("profile", passport_data);
                            startActivity(country);
                        }
                        break;
                    case R.id.rl_footer3:
                        if(!friends_count.equals("0")){
                            Intent friends = new Intent(ProfileViewActivity.this,
                                    FriendListActivity.class);
                            friends.putExtra("profile", passport_data);
                            startActivity(friends);
                        }
                        break;
                    // The posts tab has no counter check and always opens, with the viewed user's
                    // id and the static username.
                    case R.id.rl_posts:
                        Intent myPosts = new Intent(ProfileViewActivity.this,
                                OwnPostActivity.class);
                        myPosts.putExtra("userID", user_id);
                        myPosts.putExtra("userName", username);
                        startActivity(myPosts);
                        break;
                    case R.id.rl_footer4:
                        if(!images_count.equals("0")){
                            Intent photo = new Intent(ProfileViewActivity.this,
                                    PhotoGridActivity.class);
                            photo.putExtra("profile", passport_data);
                            startActivity(photo);
                        }
                        break;
                }
            }
        });

    }


    /**
     * With 0, loads the profile and fills the header, counters, preferences and tabs, then chains
     * a feed load. With any other value, fetches the current page of the feed and merges it into
     * feedList. Each run reads user_id and page from the activity when it starts in the
     * background.
     */
    private class GetUserProfileDetails extends AsyncTask<Integer,Integer,String>{

        String response;
        int whichTask;
        @Override
        protected String doInBackground(Integer... params) {
            // whichTask here is the task's own field, so onPostExecute branches on the value
            // this task received: 0 parses a profile object, anything else parses a feed array.
            whichTask = params[0];
            response = null;
            try {
                if(whichTask==0) {
                    // Fresh objects per request keep keys from an earlier body, such as a feed
                    // page number, out of this one.
                    jsonParams = new JSONObject();
                    jsonMain = new JSONObject();
                    jsonParams.put("login_id", HomeFragmentActivity.login_id);
                    jsonParams.put("user_id", user_id);
                    jsonMain.put("parameters", jsonParams);
                    jsonMain.put("function", "get_profile");
                    jsonMain.put("token", "");
                    OkHTTPPost example = new OkHTTPPost(
                            ProfileViewActivity.this,
                            sharedpreferences.getString("user_id", null));
                    response = example.post(getResources().getString(
                                    R.string.app_baseurl_client),
                            jsonMain.toString());
                }else{
                    jsonParams = new JSONObject();
                    jsonMain = new JSONObject();
                    // page is read on the background thread when the request is built. The scroll
                    // listener has already raised it before starting this task.
                    jsonParams.put("page", page);
                    jsonParams.put("user_id", user_id);
                    jsonParams.put("login_id", HomeFragmentActivity.login_id);
                    jsonMain.put("parameters", jsonParams);
                    jsonMain.put("function", "get_more_home_feed");
                    jsonMain.put("token", "");
                    OkHTTPPost example = new OkHTTPPost(
                    ProfileViewActivity.this,
                    sharedpreferences.getString("user_id", null));
                    response = example.post(getResources().getString(
                                    R.string.app_baseurl_client),
                            jsonMain.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                swipe_container.setRefreshing(false);
                if (progress_dialogue != null) progress_dialogue.cancel();
                // A null result means the request failed in doInBackground. The spinners are
                // stopped, a failed page is undone, and the screen keeps its previous content.
                if (result != null) {

                    if(whichTask==0) {
                        // Any missing key below makes getString throw into the catch, leaving the
                        // header partly filled and skipping the chained feed load.
                        resultJson = new JSONObject(result);
                        JSONObject profile_Json = resultJson
                                .getJSONObject("profile");
                        image = profile_Json.getString("cover_image");
                        // Stores the loaded profile's image URL in preferences and clears
                        // ProfileFragmentOne.user_profile_round before the new URL is kept.
                        sharedpreferences
                                .edit()
                                .putString("userimage_url",
                                        profile_Json.getString("userimage"))
                                .apply();
                        ProfileFragmentOne.user_profile_round = null;
                        user_image = profile_Json.getString("userimage");

                        iv_coverpic.setImageURI(Uri.parse(image));

                        username = profile_Json.getString("username");
                        nationality = profile_Json.getString("nationality");
                        follow = profile_Json.getString("follow");
                        String countryCode = profile_Json
                                .getString("country_code");
                        // The flag URL is the flag_url resource plus the country code and a fixed
                        // suffix: code "pe" gives flag_url + "pe-213x142.png".
                        flagUrl = getResources().getString(R.string.flag_url)
                                + countryCode + "-213x142.png";
                        full_name = profile_Json.getString("full_name");
                        username = profile_Json.getString("username");
                        collapsingToolbarLayout.setTitle(username);

                        // Viewing one's own profile shows the flag and name on a green,
                        // non-clickable header, with no friend action.
                        if (user_id.equals(HomeFragmentActivity.login_id)) {
                            iv_userFlag.setImageURI(Uri.parse(flagUrl));
                            tv_userName.setText(full_name);
                            // An empty full name falls back to the username, so the header never
                            // shows a blank name for one's own profile.
                            if(full_name.isEmpty())
                                tv_userName.setText(username);
                            rl_backpackrStatus
                                    .setBackgroundColor(getResources()
                                            .getColor(R.color.backpackr_green));
                            rl_backpackrStatus.setClickable(false);
                        } else {
                            // follow picks one of four header states: "N" shows the add button,
                            // "R" shows "Requested" without a click, "I" shows "Accept Request",
                            // and any other value shows the friend header with the unfriend
                            // dialog.
                            if (follow.equalsIgnoreCase("N")) {
                                tv_userName.setText("");
                                rl_backpackrStatus
                                        .setBackgroundResource(R.drawable.btn_add);
                                rl_backpackrStatus.setClickable(true);
                                rl_backpackrStatus
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                tv_userName.setText("Requested");
                                                rl_backpackrStatus.setBackgroundColor(getResources().getColor(R.color.backpackr_green));
                                                rl_backpackrStatus.setClickable(false);
                                                // The header switches to "Requested" and is disabled
                                                // before the request is sent. A failed request
                                                // reverts it.
                                                new AddUnfriendReportBackPackrTask().execute(0);
                                            }
                                        });

                            } else if (follow.equalsIgnoreCase("R")) {
                                // Only the click is disabled; the background and listener left
                                // from the previous state stay as they were.
                                tv_userName.setText("Requested");
                                rl_backpackrStatus.setClickable(false);
                            } else if (follow.equalsIgnoreCase("I")) {
                                tv_userName.setText("Accept Request");
                                rl_backpackrStatus.setClickable(true);
                                rl_backpackrStatus
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // The header switches to the friend state before the
                                                // request goes out. A failed accept sets it back to
                                                // "Accept Request" in the accept task's
                                                // onPostExecute.
                                                status = "Y";
                                                iv_userFlag
                                                        .setImageURI(Uri
                                                                .parse(flagUrl));
                                                tv_userName.setText(full_name);
                                                rl_backpackrStatus.setClickable(false);
                                                rl_backpackrStatus
                                                        .setBackgroundColor(getResources()
                                                                .getColor(
                                                                        R.color.backpackr_green));
                                                new AddUnfriendReportBackPackrTask().execute(3);
                                            }
                                        });
                            } else {
                                iv_userFlag.setImageURI(Uri.parse(flagUrl));
                                tv_userName.setText(full_name);
                                rl_backpackrStatus
                                        .setBackgroundColor(getResources()
                                                .getColor(R.color.backpackr_green));
                                rl_backpackrStatus.setClickable(true);
                                rl_backpackrStatus.setOnClickListener(
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                showUnfriendReportAlert();

                                            }
                                        });

                            }
                        }

                        // Location, routes, "down to" and about text are written to preferences on
                        // each load, each replacing the previous value.
                        SharedPreferences.Editor edit = sharedpreferences.edit();
                        edit.putString("location_details",
                                profile_Json.getString("current_location"));
                        // Both routes are joined with a newline: "Lima" and "Cusco" become
                        // "Lima\nCusco".
                        edit.putString("travelling_to",
                                profile_Json.getString("my_route1") + "\n"
                                        + profile_Json.getString("my_route2"));
                        edit.putString("down_to",
                                profile_Json.getString("down_to"));
                        edit.putString("about_details", profile_Json.getString("about"));
                        edit.apply();
                        String age = "";

                        gender = profile_Json.getString("gender");
                        // Only "M" (ignoring case) becomes "Male"; every other value, including an
                        // empty one, becomes "Female".
                        gender = (gender.equalsIgnoreCase("M") ? "Male"
                                : "Female");

                        friends_count = profile_Json.getString("friends_count");
                        images_count = profile_Json.getString("images_count");
                        stamps_count = profile_Json.getString("stamps_count");
                        country_count = profile_Json
                                .getString("country_count");
                        age = profile_Json.getString("age");
                        nationality = profile_Json.getString("nationality");

                        // Joined with pipes: age "24", gender "Female" and a nationality give "24
                        // | Female | " followed by that nationality.
                        tv_contactDetails.setText(age + " | " + gender
                                + " | " + nationality);
                        tv_stampCount.setText(stamps_count);
                        tv_countryCount.setText(country_count);
                        tv_friendsCount.setText(friends_count);
                        tv_photoCount.setText(images_count);
                        tv_postsCount.setText(profile_Json.getString("post_count"));
                        // The tabs are rebuilt before the feed request, and the chained task uses
                        // page as it stands, which is 0 after a resume or refresh.
                        setTabs();
                        new GetUserProfileDetails().execute(1);
                    }else{
                        JSONObject newsFeedObject;
                        Log.e("result",result+"");
                        // Feed responses are a bare JSON array; a response that is not an array
                        // throws and is swallowed by the catch below.
                        JSONArray resultFeedArray = new JSONArray(result);
                        if (resultFeedArray.length()>0) {
                            flag_loading = true;
                            // Page 0 replaces the list, while later pages append. A resume or a swipe
                            // refresh resets page to 0 before reloading, so it shows a fresh list
                            // instead of duplicating rows.
                            if(page == 0)feedList.clear();
                            for (int i = 0; i < resultFeedArray.length(); i++) {
                                // These locals shadow the activity's static username and full_name
                                // and its common_room_id field, so parsing a row never overwrites
                                // the header values or the last tapped room id.
                                String about_id, username, country, full_name = null, content, ago, cur_date, userimage, from_date, to_date, room_message, common_room_id;
                                int type;
                                newsFeedObject = resultFeedArray.getJSONObject(i);
                                about_id = newsFeedObject.getString("about_id");
                                String notify_from = newsFeedObject.getString("notify_from");
                                username = newsFeedObject.getString("username");
                                full_name = newsFeedObject.getString("full_name");
                                ago = newsFeedObject.getString("ago");
                                cur_date = newsFeedObject.getString("date");
                                country = newsFeedObject.getString("nationality");
                                userimage = newsFeedObject.getString("userimage");
                                String view = newsFeedObject.getString("view");
                                content = newsFeedObject.getString("content");
                                type = newsFeedObject.getInt("type");
                                String point = CommonActions.getString(newsFeedObject, "points");
                                NewsFeed newsFeed = new NewsFeed(ago, content, country, cur_date, type, full_name, about_id, userimage, username, point);
                                // Only "Y" (ignoring case) allows viewing the profile from a row;
                                // every other value turns it off.
                                if (view.equalsIgnoreCase("Y")) {
                                    newsFeed.setView(true);
                                } else newsFeed.setView(false);
                                // Only "N" (ignoring case) marks a row unblocked; any other value
                                // marks it blocked.
                                if (newsFeedObject.getString("blocked").equalsIgnoreCase("N")) {
                                    newsFeed.setBlocked(false);
                                } else newsFeed.setBlocked(true);
                                String age = newsFeedObject.getString("age");
                                String gender = newsFeedObject.getString("gender");
                                newsFeed.setGender(gender);
                                newsFeed.setAge(age);
                                newsFeed.setNotify_from(notify_from);
                                // All three common-room types carry likes, comments, a room id and
                                // a post type. The numeric room id is turned into a string and
                                // parsed back into an int for setPost_id.
                                if (type == AppConfig.COMMON_ROOM_POST || type == AppConfig.LIKE_COMMON_ROOM_POST || type == AppConfig.COMMENT_COMMON_ROOM_POST){
                                    room_message = newsFeedObject.getString("room_message");
                                    String is_liked = newsFeedObject.getString("is_liked");
                                    int likes_count = newsFeedObject.getInt("likes_count");
                                    int comments_count = newsFeedObject.getInt("comments_count");
                                    content = newsFeedObject.getString("content");
                                    common_room_id = newsFeedObject.getInt("common_room_id")+"";
                                    newsFeed.setRoom_message(room_message);
                                    newsFeed.setIs_liked(is_liked);
                                    newsFeed.setLikes_count(likes_count);
                                    newsFeed.setComments_count(comments_count);
                                    newsFeed.setContent(content);
                                    newsFeed.setPost_id(Integer.parseInt(common_room_id));
                                    newsFeed.setPostType(CommonActions.getInt(newsFeedObject, "post_type"));
                                }else if(type==AppConfig.LIKE_COMMENT_ON_COMMON_ROOM_POST) {
                                    room_message = newsFeedObject.getString("room_message");
                                    String is_liked = newsFeedObject.getString("is_liked");
                                    int likes_count = newsFeedObject.getInt("likes_count");
                                    content = newsFeedObject.getString("content");
                                    int comment_id = newsFeedObject.getInt("comment_id");
                                    newsFeed.setRoom_message(room_message);
                                    newsFeed.setIs_liked(is_liked);
                                    newsFeed.setLikes_count(likes_count);
                                    newsFeed.setContent(content);
                                    newsFeed.setComment_id(comment_id);
                                    newsFeed.setComment_user_id(newsFeedObject.getString("comment_user_id"));
                                }else if(type == AppConfig.NEAR_BY_EXCLUSIVE) {
                                    String title = newsFeedObject.getString("title");
                                    String offer_title = newsFeedObject.getString("offer_title");
                                    int excl_category = newsFeedObject.getInt("excl_category");
                                    newsFeed.setTitle(title);
                                    newsFeed.setOffer_title(offer_title);
                                    newsFeed.setExcl_category(excl_category);
                                }else if(type == AppConfig.USER_GOT_STAMP) {
                                    // Stamp rows replace the row image with a passport image URL:
                                    // passport_image_url + country_code + ".png".
                                    String country_code = newsFeedObject.getString("country_code");
                                    userimage = getResources().getString(R.string.passport_image_url)+country_code+".png";
                                    newsFeed.setUserimage(userimage);
                                    newsFeed.setCountry_code(country_code);
                                }else if(type == AppConfig.USER_ADDED_ENROUTR) {
                                    // Route rows use the same flag URL scheme as the header, plus
                                    // a from and to date that the adapter shows as "from - to".
                                    String country_code = newsFeedObject.getString("country_code");
                                    userimage = getResources().getString(R.string.flag_url)+country_code+"-213x142.png";
                                    from_date = newsFeedObject.getString("from_date");
                                    to_date = newsFeedObject.getString("to_date");
                                    newsFeed.setUserimage(userimage);
                                    newsFeed.setCountry_code(country_code);
                                    newsFeed.setFrom_date(from_date);
                                    newsFeed.setTo_date(to_date);
                                }
                                // Rows whose type has no branch above are still added, with only
                                // the common fields filled.
                                feedList.add(newsFeed);
                            }
                        }
                        else{
                            flag_loading = false;
                            // The "No Feeds found" message appears only for an empty first page;
                            // an empty later page just stops paging.
                            if(page == 0)commonActions.showSnackToast(lv_feedList,"No Feeds found");
                        }
                        // Also called when a page is empty, so the adapter is attached even when
                        // there are no rows.
                        loadFeedList();
                    }
                } else if (whichTask != 0 && page > 0) {
                    flag_loading = true;
                    page--;
                }
            } catch (Exception e) {
                // If a row throws while being parsed, rows added before it stay in feedList, but
                // loadFeedList is skipped, so they appear only at the next notify.
                e.printStackTrace();
            }
        }
    }



    /**
     * Binds feed rows to one shared layout, template_profile, switching its travel, exclusive and
     * common-room sections per row type. Rows with a type that matches no branch keep whatever the
     * recycled holder last showed.
     */
    private class TravelFeedAdapter extends RecyclerView.Adapter<TravelFeedAdapter.ViewHolder> {

        ArrayList<NewsFeed> feedListAdapter = new ArrayList<NewsFeed>();
        Context context;

        public TravelFeedAdapter(ArrayList<NewsFeed> myDataset, Context context) {
            this.context = context;
            // Stores the caller's list by reference, so the adapter sees every change the activity
            // makes to feedList.
            feedListAdapter = myDataset;
        }

        @Override
        public TravelFeedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_profile, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public int getItemCount() {
            return feedListAdapter.size();
        }

        /**
         * An adapter field rewritten at the start of every bind; it only carries the current row's
         * type within one call.
         */
        int FEED_TYPE=0;

        @Override
        public void onBindViewHolder(ViewHolder view_holder, final int position) {
            FEED_TYPE = feedListAdapter.get(position).getFeedType();
            // Holders are recycled, so every branch sets the visibility of all three sections.
            // Otherwise a reused holder would still show the previous row's section.
            if(FEED_TYPE==AppConfig.COMMON_ROOM_POST||FEED_TYPE==AppConfig.LIKE_COMMON_ROOM_POST||FEED_TYPE==AppConfig.COMMENT_COMMON_ROOM_POST){
                view_holder.rl_travel_feed.setVisibility(View.GONE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.VISIBLE);
                // Built from raw row fields: age "24", gender "F" and country "Peru" give "24 F,
                // Peru".
                String userInfo=feedListAdapter.get(position).getAge()+" "+feedListAdapter.get(position).getGender()+", "+feedListAdapter.get(position).getCountry();
                // A plain post shows the author's name and info on top; like and comment rows show
                // the row content as a title with its own age line.
                if(FEED_TYPE==AppConfig.COMMON_ROOM_POST) {
                    view_holder.tv_feedername.setText(feedListAdapter.get(position).getUsername());
                    view_holder.tv_feederinfo.setText(userInfo);
                    view_holder.rl_commonRoomTopTwo.setVisibility(View.GONE);
                    view_holder.rl_commonRoomTop.setVisibility(View.VISIBLE);
                }else {
                    view_holder.tv_commonRoomTitle2.setText(feedListAdapter.get(position).getContent());
                    view_holder.tv_commonRoomSubtext1.setText(userInfo);
                    view_holder.tv_commonRoomAgo.setText(feedListAdapter.get(position).getAgo());
                    view_holder.rl_commonRoomTopTwo.setVisibility(View.VISIBLE);
                    view_holder.rl_commonRoomTop.setVisibility(View.GONE);
                }
                commonActions.setTags(view_holder.tv_feedText, feedListAdapter.get(position).getRoom_message());
                view_holder.tv_feedLikes.setText(feedListAdapter.get(position).getLikes_count() + "");
                // Only "Y" counts as liked; a null is_liked would throw here, since every
                // common-room row is expected to have one.
                if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                    view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb, 0, 0, 0);
                    view_holder.tv_feedLikes.setBackgroundResource(R.drawable.liked_bg);
                    view_holder.tv_feedLikes.setTextColor(Color.WHITE);
                } else {
                    view_holder.tv_feedLikes.setBackgroundResource(R.drawable.comment_bg);
                    view_holder.tv_feedLikes.setTextColor(Color.BLACK);
                    view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb_outline, 0, 0, 0);
                }
                view_holder.tv_feedLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The room id and author are written to fields before the task is created,
                        // because the task copies common_room_id when it is constructed.
                        common_room_id = feedListAdapter.get(position).getPost_id()+"";
                        row_user_id = feedListAdapter.get(position).getNotify_from();
                        if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                            feedListAdapter.get(position).setIs_liked("N");
                            // The count is updated locally before the request and is not clamped
                            // above: 3 liked goes to 2 on unlike, while 0 stays 0.
                            int likeCnt = feedListAdapter.get(position).getLikes_count();
                            if (likeCnt > 0)
                                feedListAdapter.get(position).setLikes_count(likeCnt - 1);
                            notifyDataSetChanged();
                            new ReportFeedsTask().execute(AppConfig.UNLIKE_FEEDS);
                        } else {
                            feedListAdapter.get(position).setIs_liked("Y");
                            int likeCnt = feedListAdapter.get(position).getLikes_count();
                            feedListAdapter.get(position).setLikes_count(likeCnt + 1);
                            notifyDataSetChanged();
                            new ReportFeedsTask().execute(AppConfig.LIKE_FEED);
                        }
                    }
                });
                view_holder.tv_feedComments.setText(feedListAdapter.get(position).getComments_count() + "");
                view_holder.tv_feeddates.setText(feedListAdapter.get(position).getAgo());
                view_holder.iv_userImage.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                view_holder.tv_feedername.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A blocked row, or one that allows viewing, warns about privacy when
                        // viewing isn't allowed and otherwise opens the profile. A row that is
                        // neither gets "no longer available".
                        if(feedListAdapter.get(position).isBlocked()||feedListAdapter.get(position).isView()) {
                            if(!feedListAdapter.get(position).isView()) {
                                showDialog("This user's privacy settings is not allowing you to view profile.");
                            } else if(!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                                Bundle data = new Bundle();
                                data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                                Intent i = new Intent(ProfileViewActivity.this, ProfileViewActivity.class);
                                i.putExtra("profile", data);
                                startActivity(i);
                            }
                        }else{
                            showDialog("This user is no longer available");
                        }
                    }
                });

                // Opens the comments screen for this post. post type 3 sets commentAsAnswer to
                // true; every other type sets it false.
                view_holder.tv_feedComments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        common_room_id = feedListAdapter.get(position).getPost_id()+"";
                        row_user_id = feedListAdapter.get(position).getNotify_from();
                        Bundle passport_data = new Bundle();
                        passport_data.putString("login_id", row_user_id);
                        passport_data.putString("common_room_id", common_room_id);
                        passport_data.putBoolean("fromhome", true);
                        passport_data.putInt("post_type", feedListAdapter.get(position).getPostType());
                        passport_data.putBoolean("commentAsAnswer", feedListAdapter.get(position).getPostType() == 3);
                        Intent friends = new Intent(ProfileViewActivity.this,
                                CommentListActivity.class);
                        friends.putExtra("profile", passport_data);
                        startActivity(friends);
                    }
                });

                view_holder.iv_overFlow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        common_room_id = feedListAdapter.get(position).getPost_id() + "";
                        // The popup's actions read common_room_id, selectedPosition and row_user_id
                        // from these fields, so they must be set before showAddPopUp.
                        selectedPosition = position;
                        row_user_id = feedListAdapter.get(position).getNotify_from();
                        showAddPopUp(row_user_id);
                    }
                });
            }
            else if(FEED_TYPE==AppConfig.NEAR_BY_FRIEND){
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());
                view_holder.iv_userLogo_rounded.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));

                view_holder.iv_userLogo.setVisibility(View.GONE);
                view_holder.iv_userLogo_rounded.setVisibility(View.VISIBLE);

                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle chat_data= new Bundle();
                        chat_data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                        chat_data.putString("sender_image", feedListAdapter.get(position).getUserimage());
                        chat_data.putString("sender_name", feedListAdapter.get(position).getUsername());
                        chat_data.putInt("isCameFromMail", 0);
                        Intent chat = new Intent(ProfileViewActivity.this, ChatActivity.class);
                        chat.putExtra("chatData", chat_data);
                        startActivity(chat);
                    }
                });

            }else if(FEED_TYPE==AppConfig.NEAR_BY_EXCLUSIVE){
                view_holder.rl_travel_feed.setVisibility(View.GONE);
                view_holder.rl_exclusive.setVisibility(View.VISIBLE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.rl_exlcusiveBottom.setVisibility(View.GONE);
                view_holder.tv_exclusiveTitle.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_exclusiveName.setText(feedListAdapter.get(position).getTitle());
                view_holder.tv_exclusiveAgo.setText(feedListAdapter.get(position).getAgo());
                view_holder.tv_exclusiveText.setText(feedListAdapter.get(position).getOffer_title());
                if(feedListAdapter.get(position).getExcl_category()==AppConfig.ECLUSIVE_DRINKS) {
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_1);
                }else if(feedListAdapter.get(position).getExcl_category()==AppConfig.ECLUSIVE_PUB) {
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_2);
                }else if(feedListAdapter.get(position).getExcl_category()==AppConfig.ECLUSIVE_HOSTEL) {
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_3);
                }else if(feedListAdapter.get(position).getExcl_category()==AppConfig.ECLUSIVE_FOOD) {
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_4);
                }else if(feedListAdapter.get(position).getExcl_category()==AppConfig.ECLUSIVE_EVENTS) {
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_5);
                }else if(feedListAdapter.get(position).getExcl_category()==AppConfig.ECLUSIVE_TOURS) {
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_6);
                }else if(feedListAdapter.get(position).getExcl_category()==AppConfig.ECLUSIVE_OTHERS) {
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_7);
                }
                Log.e("excl_id", "" + feedListAdapter.get(position).getId());
                view_holder.rl_exclusive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Reads the row id as an int, so an id that is not numeric throws
                        // NumberFormatException in the click.
                        Intent appointmentIntent = new Intent(ProfileViewActivity.this, ExclusiveDetailActivity.class).putExtra("excl_id", Integer.parseInt(feedListAdapter.get(position).getId()));
                        startActivity(appointmentIntent);
                    }
                });



            }else if(FEED_TYPE==AppConfig.USER_GOT_STAMP){

                // Stamp rows use the square logo, which shows the passport image chosen when the
                // row was parsed.
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());
                view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));

                view_holder.iv_userLogo_rounded.setVisibility(View.GONE);
                view_holder.iv_userLogo.setVisibility(View.VISIBLE);

                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A row that is blocked or allows viewing opens the author's profile,
                        // unless the author is the logged-in user; this branch has no privacy
                        // check.
                        if(feedListAdapter.get(position).isBlocked()||feedListAdapter.get(position).isView()) {
                            if(!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                                Bundle data = new Bundle();
                                data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                                Intent i = new Intent(ProfileViewActivity.this, ProfileViewActivity.class);
                                i.putExtra("profile", data);
                                startActivity(i);
                            }
                        }else{
                            showDialog("This user is no longer available");
                        }
                    }
                });

            }else if(FEED_TYPE==AppConfig.USER_ADDED_ENROUTR){
                // Route rows clear the click listener, so a recycled holder doesn't keep the
                // previous row's tap action.
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getFrom_date()+" - "+feedListAdapter.get(position).getTo_date());
                view_holder.rl_travel_feed.setOnClickListener(null);
                view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                view_holder.iv_userLogo_rounded.setVisibility(View.GONE);
                view_holder.iv_userLogo.setVisibility(View.VISIBLE);
            }else if(FEED_TYPE==AppConfig.FRIEND_REQUEST_ACCEPTED){
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());
                view_holder.iv_userLogo_rounded.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));

                view_holder.iv_userLogo.setVisibility(View.GONE);
                view_holder.iv_userLogo_rounded.setVisibility(View.VISIBLE);

                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(feedListAdapter.get(position).isBlocked()||feedListAdapter.get(position).isView()) {
                            if(!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                                Bundle data = new Bundle();
                                data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                                Intent i = new Intent(ProfileViewActivity.this, ProfileViewActivity.class);
                                i.putExtra("profile", data);
                                startActivity(i);
                            }
                        }else{
                            showDialog("This user is no longer available");
                        }
                    }
                });

            }else if(FEED_TYPE==AppConfig.NEW_JOIN){
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());
                view_holder.iv_userLogo_rounded.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));

                view_holder.iv_userLogo.setVisibility(View.GONE);
                view_holder.iv_userLogo_rounded.setVisibility(View.VISIBLE);

                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Unlike stamp and accepted rows, a new-join row also checks view, showing
                        // the privacy message when viewing isn't allowed.
                        if(feedListAdapter.get(position).isBlocked()||feedListAdapter.get(position).isView()) {
                            if(feedListAdapter.get(position).isView()) {
                                if(!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                                    Bundle data = new Bundle();
                                    data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                                    Intent i = new Intent(ProfileViewActivity.this, ProfileViewActivity.class);
                                    i.putExtra("profile", data);
                                    startActivity(i);
                                }
                            }else{
                                showDialog("This user's privacy settings is not allowing you to view profile.");
                            }
                        }else{
                            showDialog("This user is no longer available");
                        }
                    }
                });
            }else if(FEED_TYPE==AppConfig.LIKE_COMMENT_ON_COMMON_ROOM_POST){
                // Comment-like rows reuse the exclusive section with its footer shown, and clear
                // the section's click so a recycled exclusive tap can't fire.
                view_holder.rl_travel_feed.setVisibility(View.GONE);
                view_holder.rl_exclusive.setVisibility(View.VISIBLE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.rl_exlcusiveBottom.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setOnClickListener(null);
                String userInfo=feedListAdapter.get(position).getAge()+" "+feedListAdapter.get(position).getGender()+", "+feedListAdapter.get(position).getCountry();
                view_holder.tv_exclusiveTitle.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_exclusiveName.setText(userInfo);
                view_holder.tv_exclusiveAgo.setText(feedListAdapter.get(position).getAgo());
                view_holder.tv_exclusiveText.setText(feedListAdapter.get(position).getRoom_message());

                view_holder.tv_commentFeedLikes.setText(feedListAdapter.get(position).getLikes_count()+"");
                // The filled heart marks a liked comment; any value other than "Y" shows the other
                // icon.
                if(feedListAdapter.get(position).getIs_liked().equals("Y")) view_holder.tv_commentFeedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_fill, 0, 0, 0);
                else view_holder.tv_commentFeedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_liked, 0, 0, 0);
                view_holder.tv_commentFeedLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both directions send LIKE_COMMENT, and the local count changes before
                        // the request: liked with 5 goes to 4, unliked with 5 goes to 6.
                        comment_id = feedListAdapter.get(position).getComment_id()+"";
                        if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                            feedListAdapter.get(position).setIs_liked("N");
                            int likecount = feedListAdapter.get(position).getLikes_count();
                            if (likecount > 0)
                                feedListAdapter.get(position).setLikes_count(likecount - 1);
                        } else {
                            feedListAdapter.get(position).setIs_liked("Y");
                            int likeCnt = feedListAdapter.get(position).getLikes_count();
                            feedListAdapter.get(position).setLikes_count(likeCnt + 1);
                        }
                        //likes api
                        new ReportFeedsTask().execute(AppConfig.LIKE_COMMENT);
                        notifyDataSetChanged();
                    }
                });

                view_holder.iv_commentOverFlow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The comment id, position and row author are written before the popup,
                        // which reads them when its buttons are tapped.
                        comment_id = feedListAdapter.get(position).getComment_id()+"";
                        selectedPosition = position;
                        row_user_id = feedListAdapter.get(position).getNotify_from();
                        showAddPopUp(feedListAdapter.get(position).getComment_user_id(), feedListAdapter.get(position).getLikes_count() + "");
                    }
                });
                view_holder.iv_eclusiveIcon.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
            }

        }



        /**
         * Looks up every view of every section once per holder, since one layout serves all row
         * types.
         */
        public class ViewHolder extends RecyclerView.ViewHolder  {
            TextView tv_commentFeedLikes, tv_exclusiveAgo, tv_exclusiveText, tv_exclusiveName, tv_feedValue, tv_exclusiveTitle, tv_feeddate;
            SimpleDraweeView iv_eclusiveIcon, iv_userLogo, iv_userLogo_rounded, iv_userImage;
            ImageView iv_overFlow, iv_commentOverFlow;
            TextView tv_feedername,tv_feederinfo ,tv_feedText,
                    tv_feedLikes, tv_feedComments, tv_feeddates;
            RelativeLayout rl_commonRoomTop, rl_commonRoomTopTwo;
            TextView tv_commonRoomTitle2, tv_commonRoomSubtext1, tv_commonRoomAgo;
            RelativeLayout rl_travel_feed, rl_commonRoom, rl_exclusive, rl_exlcusiveBottom;

            public ViewHolder(View view) {
                super(view);
                tv_commentFeedLikes = (TextView) view.findViewById(R.id.tv_commentFeedLikes);
                tv_exclusiveAgo = (TextView) view.findViewById(R.id.tv_exclusiveAgo);
                tv_exclusiveText = (TextView) view.findViewById(R.id.tv_exclusiveText);
                tv_exclusiveName = (TextView) view.findViewById(R.id.tv_exclusiveName);
                tv_feedValue = (TextView) view.findViewById(R.id.tv_feedValue);
                tv_exclusiveTitle = (TextView) view.findViewById(R.id.tv_exclusiveTitle);
                tv_feeddate = (TextView) view.findViewById(R.id.tv_feeddate);
                iv_eclusiveIcon = (SimpleDraweeView) view.findViewById(R.id.iv_eclusiveIcon);
                iv_userLogo = (SimpleDraweeView)view.findViewById(R.id.iv_userLogo);
                iv_userLogo_rounded = (SimpleDraweeView)view.findViewById(R.id.iv_userLogo_rounded);
                iv_userImage = (SimpleDraweeView) view.findViewById(R.id.iv_userImage);
                iv_overFlow = (ImageView)view.findViewById(R.id.iv_overFlow);
                iv_commentOverFlow = (ImageView)view.findViewById(R.id.iv_commentOverFlow);
                tv_feedername = (TextView)view.findViewById(R.id.tv_feedername);
                tv_feederinfo = (TextView)view.findViewById(R.id.tv_feederinfo);
                tv_feedText = (TextView) view.findViewById(R.id.tv_feedText);
                tv_feedLikes = (TextView) view.findViewById(R.id.tv_feedLikes);
                tv_feedComments = (TextView) view.findViewById(R.id.tv_feedComments);
                tv_feeddates = (TextView) view.findViewById(R.id.tv_feedDates);
                rl_commonRoomTop = (RelativeLayout)view.findViewById(R.id.rl_commonRoomTop);
                rl_commonRoomTopTwo = (RelativeLayout)view.findViewById(R.id.rl_commonRoomTopTwo);
                tv_commonRoomTitle2 = (TextView) view.findViewById(R.id.tv_commonRoomTitle2);
                tv_commonRoomSubtext1 = (TextView) view.findViewById(R.id.tv_commonRoomSubtext1);
                tv_commonRoomAgo = (TextView) view.findViewById(R.id.tv_commonRoomAgo);
                rl_travel_feed = (RelativeLayout) view.findViewById(R.id.rl_travel_feed);
                rl_commonRoom = (RelativeLayout) view.findViewById(R.id.rl_commonRoom);
                rl_exclusive = (RelativeLayout) view.findViewById(R.id.rl_exclusive);
                rl_exlcusiveBottom = (RelativeLayout) view.findViewById(R.id.rl_exlcusiveBottom);
            }
        }


    }


    /**
     * The first feed response attaches the adapter; later responses only tell it the shared list
     * changed.
     */
    private void loadFeedList() {
        if(lv_feedList.getAdapter() == null) lv_feedList.setAdapter(travelFeedAdapter);
        else travelFeedAdapter.notifyDataSetChanged();
    }

    /**
     * Non-cancelable, so it can be closed only with OK. Used for the privacy and unavailable-user
     * messages on row taps.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the dialog title
        builder.setTitle("No Permission")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }
    /**
     * Same dialog with a caller-given title, used after a successful block.
     */
    private void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the dialog title
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }


    /**
     * Popup for a post. The logged-in user's own post offers delete and hides block; anyone else's
     * offers report and block. The likers entry is always shown.
     */
    private void showAddPopUp(final String userID){
        TextView tv_likes, tv_report, tv_block;
        tv_likes=(TextView)commentsDialogue.findViewById(R.id.tv_likes);
        tv_report=(TextView)commentsDialogue.findViewById(R.id.tv_report);
        tv_block=(TextView)commentsDialogue.findViewById(R.id.tv_block);
        tv_likes.setVisibility(View.VISIBLE);
        Log.e("user id",userID);
        Log.e("HomeFragmentActivity.ld",""+HomeFragmentActivity.login_id);
        // Ownership is decided by the id passed in, the row's notify_from, compared with login_id
        // ignoring case.
        if(userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
            tv_block.setVisibility(View.GONE);
            tv_report.setText("Delete Post");
        }else{
            tv_block.setVisibility(View.VISIBLE);
            tv_report.setText("Report Post");
        }

        // The dialog is reused, so show is called only when it isn't already visible.
        if(!commentsDialogue.isShowing()) {
            commentsDialogue.show();
        }

        // Opens the likers list for the post, with whichFunction 0 and an empty comment_id.
        tv_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                Bundle passport_data = new Bundle();
                passport_data.putString("login_id", row_user_id);
                passport_data.putString("common_room_id", common_room_id);
                passport_data.putString("comment_id","");
                passport_data.putInt("whichFunction",0);
                Intent friends = new Intent(ProfileViewActivity.this,
                        LikersListActivity.class);
                friends.putExtra("profile", passport_data);
                startActivity(friends);
            }
        });

        tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                progress_dialogue = new ProgressDialog(ProfileViewActivity.this);
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();
                if(userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                    // The row leaves the list at once; the delete request runs afterwards, and its
                    // reply only closes the progress dialog.
                    feedList.remove(selectedPosition);
                    travelFeedAdapter.notifyDataSetChanged();
                    new ReportFeedsTask().execute(AppConfig.DELETE_FEED);
                }else{
                    new ReportFeedsTask().execute(AppConfig.REPORT_FEED);
                }
            }
        });

        // Blocking clears the feed and reloads page 0 once the reply arrives, in ReportFeedsTask.
        tv_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                progress_dialogue = new ProgressDialog(ProfileViewActivity.this);
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();
                new ReportFeedsTask().execute(AppConfig.BLOCK_FEED_USER);
            }
        });

    }



    /**
     * Popup for a comment. Block is always hidden, and the likers entry is hidden when the count
     * string is exactly "0".
     */
    private void showAddPopUp(final String userID, String likeCount){
        TextView tv_likes, tv_report, tv_block;
        tv_likes=(TextView)commentsDialogue.findViewById(R.id.tv_likes);
        tv_report=(TextView)commentsDialogue.findViewById(R.id.tv_report);
        tv_block=(TextView)commentsDialogue.findViewById(R.id.tv_block);

        tv_likes.setVisibility(View.VISIBLE);
        tv_block.setVisibility(View.GONE);
        if(likeCount.equals("0"))tv_likes.setVisibility(View.GONE);

        if(userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
            tv_report.setText("Delete Comment");
        }else{
            tv_report.setText("Report Comment");
        }

        if(!commentsDialogue.isShowing()) {
            commentsDialogue.show();
        }

        // Opens the likers list for the comment with whichFunction 1, sending comment_id and the
        // last stored common_room_id.
        tv_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                Bundle passport_data = new Bundle();
                passport_data.putString("login_id", row_user_id);
                passport_data.putString("common_room_id", common_room_id);
                passport_data.putString("comment_id", comment_id);
                passport_data.putInt("whichFunction",1);
                Intent friends = new Intent(ProfileViewActivity.this,
                        LikersListActivity.class);
                friends.putExtra("profile", passport_data);
                startActivity(friends);
            }
        });

        tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                progress_dialogue = new ProgressDialog(ProfileViewActivity.this);
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                if(userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                    // Deleting one's own comment removes the row at selectedPosition, set by the
                    // overflow tap, before the request runs.
                    feedList.remove(selectedPosition);
                    travelFeedAdapter.notifyDataSetChanged();
                    new ReportFeedsTask().execute(AppConfig.DELETE_COMMENT);
                }else{
                    new ReportFeedsTask().execute(AppConfig.REPORT_COMMENT);
                }
            }
        });

        // Assigned as soon as the popup opens, so ReportFeedsTask's onPostExecute, which calls
        // isShowing on this field, finds a dialog object.
        progress_dialogue = new ProgressDialog(this);
    }



    /**
     * The action code comes from AppConfig. Request fields are read from common_room_id,
     * comment_id and row_user_id at run time, so callers set them before execute. A like or
     * unlike sends the common_room_id copied when the task is created.
     */
    private class ReportFeedsTask extends AsyncTask<Integer,Integer,JSONObject>{

        /**
         * The action is kept on the task so onPostExecute can tell a block or report reply from
         * the others.
         */
        int isReport;
        /**
         * Field initializers run when the task is constructed, so likeRoomId holds the room id
         * from the tap that created it, even if another tap changes common_room_id before the
         * request runs.
         */
        private final String likeRoomId = common_room_id;

        @Override
        protected JSONObject doInBackground(Integer... params) {
            JSONObject jsonObjRecv = null;
            isReport = params[0];
            try {

                // Local objects, unlike the activity fields of the same names, so a report never
                // shares a body with a profile or friend request.
                JSONObject jsonParams = new JSONObject();
                JSONObject jsonMain = new JSONObject();
                // Each action sets the function name and its own parameters. An action code that
                // matches none of these sends a body with only parameters and token.
                if(isReport==AppConfig.REPORT_FEED) {
                    jsonParams.put("login_id", HomeFragmentActivity.login_id);
                    jsonParams.put("common_room_id", common_room_id);
                    jsonMain.put("function","report_common_room");
                }else if(isReport==AppConfig.DELETE_FEED) {
                    jsonParams.put("post_id",common_room_id);
                    jsonMain.put("function","delete_common_room");
                }else if(isReport==AppConfig.BLOCK_FEED_USER) {
                    jsonParams.put("login_id", HomeFragmentActivity.login_id);
                    jsonParams.put("user_id", row_user_id);
                    jsonMain.put("function", "block_user");
                }else if(isReport==AppConfig.LIKE_FEED) {
                    jsonParams.put("common_room_id", likeRoomId);
                    jsonParams.put("user_id", HomeFragmentActivity.login_id);
                    jsonMain.put("function","common_room_likes");
                }else if(isReport==AppConfig.UNLIKE_FEEDS) {
                    jsonParams.put("common_room_id", likeRoomId);
                    jsonParams.put("user_id", HomeFragmentActivity.login_id);
                    jsonMain.put("function","common_room_likes");
                }else if(isReport==AppConfig.LIKE_COMMENT) {
                    jsonParams.put("comment_id", comment_id);
                    jsonParams.put("user_id", HomeFragmentActivity.login_id);
                    jsonParams.put("common_room_id",common_room_id);
                    jsonMain.put("function","common_room_comment_likes");
                    jsonMain.put("parameters", jsonParams);
                    jsonMain.put("token", "");
                }else if(isReport==AppConfig.DELETE_COMMENT) {
                    jsonParams.put("comment_id", comment_id);
                    jsonParams.put("user_id", row_user_id);
                    jsonMain.put("function","common_room_comment_delete");
                    jsonMain.put("parameters", jsonParams);
                    jsonMain.put("token", "");
                }else if(isReport==AppConfig.REPORT_COMMENT) {
                    jsonParams.put("comment_id", comment_id);
                    jsonParams.put("user_id", HomeFragmentActivity.login_id);
                    jsonMain.put("function","common_room_comment_report");
                }
                // Always written last, which overwrites any parameters and token a branch set
                // earlier with the same values.
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(ProfileViewActivity.this,
                        sharedpreferences.getString("user_id", null));
                // A null reply from post, or a body that isn't a JSON object, throws into the
                // catch and the task returns null.
                jsonObjRecv = new JSONObject(example.post(
                        getResources().getString(R.string.app_baseurl_client),
                        jsonMain.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.e("response", "" + result);
            String status,message;
            try {
                // Closes the progress dialog first, so it is dismissed even when a null result
                // makes the lines below throw.
                if(progress_dialogue.isShowing())progress_dialogue.cancel();
                // A block resets page and clears the feed before checking status, then reloads
                // page 0. A null result throws at getString after page is reset but before the
                // list is cleared.
                if(isReport==AppConfig.BLOCK_FEED_USER) {
                    page=0;
                    status = result.getString("status");
                    message = result.getString("message");
                    feedList.clear();
                    new GetUserProfileDetails().execute(1);
                    if (status.equalsIgnoreCase("true")) {
                        commonActions.showSnackToast(lv_feedList, "Successfully Blocked");
                        showDialog("Successfully Blocked","You can unblock this user's posts from settings > Blocked Users > Unblock");
                    } else {
                        commonActions.showSnackToast(lv_feedList, message);
                    }
                }else if(isReport==AppConfig.REPORT_FEED || isReport==AppConfig.REPORT_COMMENT) {
                    // Reports only show a message: "Successfully Reported" on a true status,
                    // otherwise the server's message.
                    status = result.getString("status");
                    message = result.getString("message");
                    if (status.equalsIgnoreCase("true")) {
                        commonActions.showSnackToast(lv_feedList, "Successfully Reported");
                    } else {
                        commonActions.showSnackToast(lv_feedList, message);
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }
    }



}
