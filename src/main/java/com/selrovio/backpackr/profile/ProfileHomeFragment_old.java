/*
 * Shows a user's profile page: a header with cover image, flag, name, counts and a paged tab
 * strip, above a paginated list of activity feed items that can be liked, reported, deleted,
 * blocked or used to open other screens. Each onResume posts a get_profile request through
 * GetUserProfileDetails with type 0; its result fills the header, builds the tabs and then starts
 * a type 1 request for a page of the feed, and further type 1 requests follow as the list is
 * scrolled to its end. Parsed feed items go into feedList, which TravelFeedAdapter shares by
 * reference, so every change to it is followed by loadFeedList or notifyDataSetChanged. Per-item
 * actions first write the target ids into the shared fields common_room_id, comment_id, user_id
 * and selectedPosition, and the popups and ReportFeedsTask read them afterwards. Many fields are
 * static, so their values are shared by every instance and stay set after the fragment is gone.
 */
package com.selrovio.backpackr.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileHomeFragment_old extends Fragment {

    RecyclerView lv_feedList;
    TextView tv_contactDetails;
    /**
     * previous_id and user_id both start as the login_id argument, but feed click handlers later
     * overwrite user_id with a poster's id, and whatever it holds is what the next profile or feed
     * request and the footer screens use.
     */
    public static String previous_id = "";
    public static String user_id = "";
    /**
     * Both image URLs are set to the loaded profile's userimage on every successful profile load.
     */
    public static String userimageUrl = "";
    public static String loggedInUserimageUrl = "";
    public static String travellingto = "";
    public static String username = "";
    public static String downTo = "";
    public static String about = "";
    public static String locationdetails = "";
    /**
     * Profile strings filled from the get_profile response; being static, they stay readable from
     * elsewhere after this fragment's views are gone. The local status strings in ReportFeedsTask
     * shadow the status field rather than set it.
     */
    public static String follow = "", email = "", password = "",
            full_name = "", nationality = "", dob = "", genderShort = "", gender = "",
            facebook_id = "", country_code = "", lat = "", lng = "", coverImageURL = "",
            status = "Y";
    FrameLayout fl_overLay;
    /**
     * Request bodies built by GetUserProfileDetails are kept here; ReportFeedsTask builds local
     * objects of the same names instead.
     */
    JSONObject jsonMain, jsonParams;
    TextView tv_stampCount, tv_countryCount, tv_friendsCount, tv_photoCount, tv_postsCount,
            tv_userName;
    CommonActions commonActions;
    /**
     * Read from the arguments in onCreate, defaulting to false and true.
     */
    public static boolean isSelf, isDirect;
    SimpleDraweeView iv_coverpic, iv_userFlag;
    Dialog commentsDialogue;
    ProgressDialog progress_dialogue;
    CirclePageIndicator mIndicator;
    ArrayList<NewsFeed> feedList = new ArrayList<NewsFeed>();
    /**
     * Holds the type of the last GetUserProfileDetails task that ran; onPostExecute relies on each
     * task's own taskType, since a later task can overwrite this shared value before an earlier
     * one finishes.
     */
    int whichTask = 0;
    SwipeRefreshLayout swipe_container;
    /**
     * Zero-based feed page sent with each type 1 request; reset to 0 by onResume, pull-to-refresh
     * and blocking, raised by the scroll listener and lowered again when a page request fails.
     */
    int page = 0;
    /**
     * The parsed get_profile response, replaced on every successful profile load.
     */
    public static JSONObject resultJson;
    /**
     * Ids of the post or comment the user last acted on; set by the adapter's click handlers and
     * read by the popups and by ReportFeedsTask when it builds its request.
     */
    String common_room_id = "", comment_id = "";
    /**
     * Adapter position of the row whose overflow menu was last opened, used to remove that row
     * from feedList when the user deletes it.
     */
    int selectedPosition;
    public static ArrayList<String> user_ids = new ArrayList<String>();
    public static ArrayList<String> user_ids_friends = new ArrayList<String>();
    private LinearLayoutManager mLayoutManager;
    private RecyclerView.Adapter travelFeedAdapter;
    /**
     * Gate for scroll-triggered paging: true means another page may be requested. The scroll
     * listener clears it when it starts a request, a non-empty page or a failed request sets it
     * back, and an empty page leaves it false so paging stops.
     */
    public static boolean flag_loading = true;
    private ProfileTabsPagerAdapter mAdapter;
    private ViewPager viewPager;
    private int mHeaderHeight;
    private int mMinHeaderTranslation;
    private View mHeader;
    private View mPlaceHolderView;
    CollapsingToolbarLayout collapsingToolbarLayout;


    SharedPreferences sharedpreferences;
    RelativeLayout rl_footer1, rl_footer2, rl_footer3, rl_footer4,rl_backpackrStatus,rl_posts;
    /**
     * Scratch values refreshed on every downward scroll and read only inside the scroll listener.
     */
    int visibleItemCount, pastVisiblesItems, totalItemCount;
    int isReport;

    View _rootView;
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the host never calls onCreateOptionsMenu for this fragment, so the
        // settings item would not appear.
        setHasOptionsMenu(true);

        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height1);
        mMinHeaderTranslation = -mHeaderHeight;

        // An arguments bundle is required; getArguments returning null would make the getString
        // call below fail.
        Bundle data = getArguments();
        user_id = data.getString("login_id", "");
        previous_id = data.getString("login_id", "");
        isSelf = data.getBoolean("isSelf", false);
        isDirect = data.getBoolean("isDirect", true);

        // Opened here so the background tasks can read the stored user_id for every request they
        // post.
        sharedpreferences = getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; any other item goes to the default Fragment
        // handling, which returns false.
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent settingsIntent = new Intent(getActivity(), ProfileSettingsActivity.class);
                startActivity(settingsIntent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reuse the already inflated view if present.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profile_home_page, container, false);
            // init runs only on first inflation, so its scroll and refresh listeners are not added
            // again when the kept view is reused.
            init(rootView);

            collapsingToolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
            // A transparent expanded title keeps the toolbar title hidden while the header is
            // open; the primary colour appears as the scrim once it collapses.
            collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

            collapsingToolbarLayout.setContentScrimColor(
                    getResources().getColor(R.color.colorPrimary));

            collapsingToolbarLayout.setStatusBarScrimColor(
                    getResources().getColor(R.color.colorPrimary));

            // onResume depends on commonActions and progress_dialogue created here, which works
            // because the lifecycle calls onCreateView before onResume.
            commonActions = new CommonActions(getActivity().getBaseContext());
            progress_dialogue = new ProgressDialog(getActivity());
            viewPager = (ViewPager) rootView.findViewById(R.id.pager);

            mHeader = rootView.findViewById(R.id.header);

            // Initiate dialogs.
            commentsDialogue = new Dialog(getActivity());
            // One dialog is built once and reused by both showAddPopUp overloads, which change its
            // rows' text, visibility and listeners each time it opens.
            commentsDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
            commentsDialogue.setContentView(R.layout.alert_comments_list);


        } else {
            // A View can have only one parent, so the kept view is detached from the container it
            // was previously added to; returning it while still attached would make the new add
            // throw IllegalStateException.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }

        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every return to the fragment reloads the profile and then the feed; with no connection
        // only a snackbar appears and the existing content stays as it was.
        if (commonActions.isNetworkConnected()) {
            progress_dialogue.setMessage(getResources().getString(R.string.please_wait));
            progress_dialogue.setCancelable(false);
            // The dialog is not cancelable, so it stays up until GetUserProfileDetails closes it
            // in onPostExecute.
            progress_dialogue.show();
            page = 0;
            // Type 0 loads the profile; the feed request is chained from that task's result rather
            // than started here.
            new GetUserProfileDetails().execute(0);
        } else {
            // iv_coverpic serves only as the anchor view for the snackbar.
            commonActions.showSnackToast(iv_coverpic, getResources().getString(R.string.no_internet));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void init(View rootView) {

        fl_overLay = (FrameLayout) rootView.findViewById(R.id.fl_overLay);
        fl_overLay.setBackgroundResource(R.drawable.profile_image_gradient);
        // The overlay starts fully transparent; the page listener in setTabs raises its alpha
        // while the tabs are swiped.
        fl_overLay.setAlpha(0);
        lv_feedList = (RecyclerView) rootView.findViewById(R.id.lv_feedList);

        tv_contactDetails = (TextView) rootView.findViewById(R.id.tv_contactDetails);

        tv_userName = (TextView) rootView.findViewById(R.id.tv_userName);
        tv_stampCount = (TextView) rootView.findViewById(R.id.tv_stampCount);
        tv_countryCount = (TextView) rootView.findViewById(R.id.tv_countryCount);
        tv_friendsCount = (TextView) rootView.findViewById(R.id.tv_friendsCount);
        tv_photoCount = (TextView) rootView.findViewById(R.id.tv_photoCount);
        tv_postsCount = (TextView) rootView.findViewById(R.id.tv_postsCount);

        iv_coverpic = (SimpleDraweeView) rootView.findViewById(R.id.iv_coverPic);
        iv_userFlag = (SimpleDraweeView) rootView.findViewById(R.id.iv_userFlag);

        mIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);

        rl_backpackrStatus= (RelativeLayout) rootView.findViewById(R.id.rl_backpackrStatus);

        // Footer.
        rl_footer1 = (RelativeLayout) rootView.findViewById(R.id.rl_footer1);
        rl_footer2 = (RelativeLayout) rootView.findViewById(R.id.rl_footer2);
        rl_footer3 = (RelativeLayout) rootView.findViewById(R.id.rl_footer3);
        rl_footer4 = (RelativeLayout) rootView.findViewById(R.id.rl_footer4);
        rl_posts = (RelativeLayout) rootView.findViewById(R.id.rl_posts);
        tabItemClickListener(rl_footer1);
        tabItemClickListener(rl_footer2);
        tabItemClickListener(rl_footer3);
        tabItemClickListener(rl_footer4);
        tabItemClickListener(rl_posts);



        /**
         * Feed Recycler view.
         * */
        lv_feedList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        lv_feedList.setLayoutManager(mLayoutManager);
        // The adapter wraps feedList itself rather than a copy, so later clear and add calls on
        // feedList change what it shows; it is attached to the list lazily by loadFeedList.
        travelFeedAdapter = new TravelFeedAdapter(feedList, getActivity());
        lv_feedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only a downward scroll can reach the end of the list, so upward scrolls never
                // trigger a page load.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (flag_loading) {
                        // The last row is on screen when the first visible position plus the
                        // number of visible children reaches the item count; with 20 items and
                        // rows 16 to 19 showing, 16 + 4 = 20 triggers the next page.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request starts so further scroll events cannot
                            // start duplicate requests for the same page.
                            flag_loading = false;
                            // Do pagination.. i.e. fetch new data
                            page++;
                            // doInBackground reads page when it builds the request, so the
                            // increment has to come before this call.
                            new GetUserProfileDetails().execute(1);
                        }
                    }
                }
            }
        });

        /**
         * Top swipe view.
         * */
        swipe_container = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipe_container.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                swipe_container.setRefreshing(true);
                page = 0;
                // Pull-to-refresh repeats the whole load: type 0 fetches the profile again and its
                // result chains the feed page 0, and both results turn the spinner off.
                new GetUserProfileDetails().execute(0);

            }
        });
    }


    // This method is used to generate tabs for profile fragment.
    public void setTabs() {
        // create and set the pager adapter for it
        mAdapter = new ProfileTabsPagerAdapter(getActivity().getSupportFragmentManager());
        // Called after every successful profile load, so each load replaces the pager adapter with
        // a new one built on the activity's fragment manager.
        viewPager.setAdapter(mAdapter);
        // and assign the indicator to the viewpager
        mIndicator.setViewPager(viewPager);

        // fade the cover overlay while paging away from the first pages
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // position is the page last selected and myposition the page where scrolling last came
            // to rest; the alpha rules depend on the second.
            int position = 0;
            int myposition = 0;
            int scrollState = 0;

            @Override
            public void onPageSelected(int pos) {
                position = pos;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // While resting on page 0 the overlay alpha follows the swipe offset, so dragging
                // halfway toward page 1 gives an alpha of 0.5; zero offsets are not applied.
                if (myposition == 0) {
                    if (arg1 != 0.0f) {
                        fl_overLay.setAlpha(arg1);
                    }
                } else if (myposition == 1) {
                    // While resting on page 1, only offsets reported for page 0, that is a swipe
                    // back toward the first page, change the alpha, so the overlay fades as page 0
                    // comes back; swipes toward later pages leave it alone.
                    if (arg0 == 0)
                        if (arg1 != 0.0f) {
                            fl_overLay.setAlpha(arg1);
                        }
                }

            }

            @Override
            public void onPageScrollStateChanged(int pos) {
                // reset our position value when a page has been fully
                // scrolled
                scrollState = pos;
                // State 0 is ViewPager.SCROLL_STATE_IDLE: the page just settled on becomes
                // myposition, and settling on page 0 clears the overlay completely.
                if (scrollState == 0) {
                    myposition = position;

                    if (position == 0) {
                        fl_overLay.setAlpha(0);
                    }
                }
            }
        });
    }

    /**
     * Load feed adapter.
     */
    private void loadFeedList() {
        // The adapter is attached on the first load only; later loads tell the same adapter its
        // data changed, which rebinds every visible row.
        if (lv_feedList.getAdapter() == null) {
            lv_feedList.setAdapter(travelFeedAdapter);
        } else {
            travelFeedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Show message dialog.
     */
    public void showDialog(String message) {

        // Always titled "No Permission"; the adapter uses it for the profile-availability
        // messages.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("No Permission");
        builder.setMessage(message);
        builder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();

    }

    public void showDialog(String title, String message) {

        // Same non-cancelable dialog with a caller-chosen title, used after a successful block.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();

    }

    /**
     * Show post options popup.
     */

    private void showAddPopUp(String userID) {

        // Rows are looked up in the shared dialog on every opening because the post and comment
        // popups configure the same three rows differently.
        TextView tv_likes = (TextView) commentsDialogue.findViewById(R.id.tv_likes);
        TextView tv_report = (TextView) commentsDialogue.findViewById(R.id.tv_report);
        TextView tv_block = (TextView) commentsDialogue.findViewById(R.id.tv_block);
        Log.e("user id", userID);
        Log.e("HomeFragmentActivity.ld", "" + HomeFragmentActivity.login_id);
        // The poster's id is compared with the logged-in id ignoring case: for one's own post the
        // block row is hidden and the report row becomes a delete action.
        if (userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
            tv_block.setVisibility(View.GONE);
            tv_report.setText("Delete Post");
        } else {
            tv_block.setVisibility(View.VISIBLE);
            tv_report.setText("Report Post");
        }

        // The isShowing check keeps a repeated tap from calling show again on a dialog that is
        // already open.
        if (!commentsDialogue.isShowing()) {
            commentsDialogue.show();
        }
        // Listeners are replaced on every opening, so each captures the userID of this opening;
        // common_room_id is read when the row is tapped.
        tv_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                Bundle passport_data = new Bundle();
                passport_data.putString("login_id", user_id);
                passport_data.putString("common_room_id", common_room_id);
                passport_data.putString("comment_id", "");
                // whichFunction 0 asks the likers screen for a post's likers with an empty
                // comment_id; the comment popup sends 1 with a comment_id.
                passport_data.putInt("whichFunction", 0);

                Intent friends = new Intent(getActivity(), LikersListActivity.class);
                friends.putExtra("profile", passport_data);
                startActivity(friends);
            }
        });

        tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                progress_dialogue = new ProgressDialog(getActivity());
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();
                // Deleting removes the row at selectedPosition and refreshes the list before the
                // request is sent, so the row disappears even if the request then fails; other
                // users' posts are reported instead.
                if (userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                    feedList.remove(selectedPosition);
                    travelFeedAdapter.notifyDataSetChanged();
                    new ReportFeedsTask().execute(AppConfig.DELETE_FEED);
                } else {
                    new ReportFeedsTask().execute(AppConfig.REPORT_FEED);
                }

            }
        });


        tv_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                progress_dialogue = new ProgressDialog(getActivity());
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();
                // When this response arrives, ReportFeedsTask clears feedList and reloads the feed
                // from page 0.
                new ReportFeedsTask().execute(AppConfig.BLOCK_FEED_USER);

            }
        });


    }


    /**
     * Show comment options pop up.
     */

    private void showAddPopUp(String userID, String likeCount) {

        TextView tv_likes = (TextView) commentsDialogue.findViewById(R.id.tv_likes);
        TextView tv_report = (TextView) commentsDialogue.findViewById(R.id.tv_report);
        TextView tv_block = (TextView) commentsDialogue.findViewById(R.id.tv_block);
        // tv_likes is made visible before the zero check because the dialog is shared and an
        // earlier opening may have hidden it; the block row is always hidden for comments.
        tv_likes.setVisibility(View.VISIBLE);
        tv_block.setVisibility(View.GONE);
        // likeCount is the count in text form, so only the exact string "0" hides the likers row.
        if (likeCount.equals("0")) {
            tv_likes.setVisibility(View.GONE);
        }

        if (userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
            tv_report.setText("Delete Comment");
        } else {
            tv_report.setText("Report Comment");
        }

        if (!commentsDialogue.isShowing()) {
            commentsDialogue.show();
        }
        tv_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();

                Bundle passport_data = new Bundle();
                passport_data.putString("login_id", user_id);
                passport_data.putString("common_room_id", common_room_id);
                passport_data.putString("comment_id", comment_id);
                // whichFunction 1 together with comment_id asks the likers screen for a comment's
                // likers rather than a post's.
                passport_data.putInt("whichFunction", 1);

                Intent friends = new Intent(getActivity(), LikersListActivity.class);
                friends.putExtra("profile", passport_data);
                startActivity(friends);
            }
        });

        tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                progress_dialogue = new ProgressDialog(getActivity());
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);

                // Own comments are deleted, others' comments reported; the delete path also
                // removes the row at selectedPosition from feedList before the request goes out.
                if (userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                    feedList.remove(selectedPosition);
                    travelFeedAdapter.notifyDataSetChanged();
                    new ReportFeedsTask().execute(AppConfig.DELETE_COMMENT);
                } else {
                    new ReportFeedsTask().execute(AppConfig.REPORT_COMMENT);
                }

            }
        });

        progress_dialogue = new ProgressDialog(getActivity());
    }


    /**
     * Tab Item Click Listener.
     */

    public void tabItemClickListener(RelativeLayout rl_footer) {

        // One listener per footer view, dispatched on the clicked view's id; the bundle is built
        // at click time, so it carries whatever user_id holds at that moment.
        rl_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Bundle passport_data = new Bundle();
                passport_data.putString("login_id", user_id);
                passport_data.putBoolean("SHOULD_LOAD_FRIENDS_LIST", false);
                passport_data.putBoolean("SHOULD_REDIRECT_TO_MAIL", false);
                Intent passport, country, friends, photo, myPosts;
                switch (arg0.getId()) {
                    case R.id.rl_footer1:
                        passport = new Intent(getActivity(), PassportViewActivity.class);
                        // The passport screen receives the bundle under the key "passport", while
                        // the country, friends and photo screens receive it under "profile".
                        passport.putExtra("passport", passport_data);
                        startActivity(passport);
                        break;
                    case R.id.rl_footer2:
                        country = new Intent(getActivity(), CountryListActivity.class);
                        country.putExtra("profile", passport_data);
                        startActivity(country);
                        break;
                    case R.id.rl_footer3:
                        friends = new Intent(getActivity(), FriendListActivity.class);
                        friends.putExtra("profile", passport_data);
                        startActivity(friends);
                        break;
                    case R.id.rl_posts:
                        myPosts = new Intent(getActivity(), OwnPostActivity.class);
                        // The posts screen takes the id as a plain string extra named "userID"
                        // instead of inside the bundle.
                        myPosts.putExtra("userID",user_id);
                        startActivity(myPosts);
                        break;

                    case R.id.rl_footer4:
                        photo = new Intent(getActivity(), PhotoGridActivity.class);
                        photo.putExtra("profile", passport_data);
                        startActivity(photo);
                        break;
                }
            }
        });

    }



/* ****************************************** Tasks **********************************************/

    /**
     * Report feeds task.
     */

    private class ReportFeedsTask extends AsyncTask<Integer, Integer, JSONObject> {
        /**
         * Shadows the fragment field of the same name; it keeps the action code so onPostExecute
         * knows which action ran.
         */
        int isReport;
        /**
         * Captured when the task is constructed on the UI thread, so like and unlike use the post
         * id current at tap time; the other branches read the shared fields later, when the
         * request is built in the background.
         */
        private final String likeRoomId = common_room_id;

        @Override
        protected JSONObject doInBackground(Integer... arg0) {

            JSONObject jsonObjRecv = null;
            isReport = arg0[0];
            try {

                JSONObject jsonParams = new JSONObject();
                JSONObject jsonMain = new JSONObject();
                // Each code picks a server function name and its parameters; a code that matches
                // none still sends parameters and token, but no function name.
                if (isReport == AppConfig.REPORT_FEED) {
                    jsonParams.put("login_id", HomeFragmentActivity.login_id);
                    jsonParams.put("common_room_id", common_room_id);
                    jsonMain.put("function", "report_common_room");
                } else if (isReport == AppConfig.DELETE_FEED) {
                    jsonParams.put("post_id", common_room_id);
                    jsonMain.put("function", "delete_common_room");
                } else if (isReport == AppConfig.BLOCK_FEED_USER) {
                    jsonParams.put("login_id", HomeFragmentActivity.login_id);
                    jsonParams.put("user_id", user_id);
                    jsonMain.put("function", "block_user");
                } else if (isReport == AppConfig.LIKE_FEED) {
                    // Like and unlike build the same request body from the captured post id and
                    // the logged-in id.
                    jsonParams.put("common_room_id", likeRoomId);
                    jsonParams.put("user_id", HomeFragmentActivity.login_id);
                    jsonMain.put("function", "common_room_likes");
                } else if (isReport == AppConfig.UNLIKE_FEEDS) {
                    jsonParams.put("common_room_id", likeRoomId);
                    jsonParams.put("user_id", HomeFragmentActivity.login_id);
                    jsonMain.put("function", "common_room_likes");
                } else if (isReport == AppConfig.LIKE_COMMENT) {
                    jsonParams.put("comment_id", comment_id);
                    jsonParams.put("user_id", HomeFragmentActivity.login_id);
                    jsonParams.put("common_room_id", common_room_id);
                    jsonMain.put("function", "common_room_comment_likes");
                    // The puts after the chain repeat these same keys and values, which simply
                    // overwrites them.
                    jsonMain.put("parameters", jsonParams);
                    jsonMain.put("token", "");
                } else if (isReport == AppConfig.DELETE_COMMENT) {
                    jsonParams.put("comment_id", comment_id);
                    jsonParams.put("user_id", user_id);
                    jsonMain.put("function", "common_room_comment_delete");
                    jsonMain.put("parameters", jsonParams);
                    jsonMain.put("token", "");
                } else if (isReport == AppConfig.REPORT_COMMENT) {
                    jsonParams.put("comment_id", comment_id);
                    jsonParams.put("user_id", HomeFragmentActivity.login_id);
                    jsonMain.put("function", "common_room_comment_report");
                }

                jsonMain.put("parameters", jsonParams);
                jsonMain.put("token", "");
                // The stored user_id from preferences goes to the HTTP helper together with the
                // activity; the response text must parse as a JSON object, otherwise the catch
                // below leaves the result null.
                OkHTTPPost example = new OkHTTPPost(getActivity(), sharedpreferences.getString("user_id", null));
                jsonObjRecv = new JSONObject(example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString()));

            } catch (Exception e) {
                // Network and JSON failures are only logged here; a null result is the only
                // failure signal onPostExecute receives.
                e.printStackTrace();
            }
            return jsonObjRecv;

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.e("response", "" + result);
            try {
                // Only the report, block and delete paths show the progress dialog, so it is
                // closed only when it is actually showing.
                if (progress_dialogue.isShowing())
                    progress_dialogue.cancel();

                // Any failed request, likes included, shows the no-internet message and stops
                // here.
                if (result == null) {
                    commonActions.showSnackToast(lv_feedList, getResources().getString(R.string.no_internet));
                    return;
                }

                if (isReport == AppConfig.BLOCK_FEED_USER) {
                    page = 0;
                    // status and message are read first; if either key is missing, getString
                    // throws into the catch and the clear and reload below are skipped.
                    String status = result.getString("status");
                    String message = result.getString("message");
                    feedList.clear();
                    // Type 1 reloads only the feed, not the profile header; with page at 0, a
                    // non-empty response replaces the cleared list. The reload runs whether or not
                    // the block succeeded.
                    new GetUserProfileDetails().execute(1);
                    // status is compared as text ignoring case, so "true" or "TRUE" both count as
                    // success.
                    if (status.equalsIgnoreCase("true")) {
                        commonActions.showSnackToast(lv_feedList, "Successfully Blocked");
                        showDialog("Successfully Blocked", "You can unblock this user's posts from settings > Blocked Users > Unblock");
                    } else {
                        commonActions.showSnackToast(lv_feedList, message);
                    }
                } else if (isReport == AppConfig.REPORT_FEED || isReport == AppConfig.REPORT_COMMENT) {

                    String status = result.getString("status");
                    String message = result.getString("message");

                    if (status.equalsIgnoreCase("true")) {
                        commonActions.showSnackToast(lv_feedList, "Successfully Reported");
                    } else {
                        commonActions.showSnackToast(lv_feedList, message);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Travel feed adapter.
     */

    public class TravelFeedAdapter extends RecyclerView.Adapter<TravelFeedAdapter.ViewHolder> {
        ArrayList<NewsFeed> feedListAdapter = new ArrayList<NewsFeed>();
        /**
         * Overwritten on every bind and only meaningful inside the current onBindViewHolder call.
         */
        int FEED_TYPE = 0;

        Context context;

        // Provide a suitable constructor (depends on the kind of dataset)
        public TravelFeedAdapter(ArrayList<NewsFeed> myDataset, Context context) {
            this.context = context;
            // Keeps the caller's list itself, so changes made to feedList by the fragment are
            // visible here after a notify.
            this.feedListAdapter = myDataset;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_profile, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return feedListAdapter.size();
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder view_holder, final int position) {
            // Every branch sets the visibility of all three containers because holders are
            // recycled across feed types; listeners capture this bind's position, which
            // notifyDataSetChanged refreshes by rebinding.
            FEED_TYPE = feedListAdapter.get(position).getFeedType();

            if (FEED_TYPE == AppConfig.COMMON_ROOM_POST || FEED_TYPE == AppConfig.LIKE_COMMON_ROOM_POST
                    || FEED_TYPE == AppConfig.COMMENT_COMMON_ROOM_POST) {
                view_holder.rl_travel_feed.setVisibility(View.GONE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.VISIBLE);

                // Subtitle in the form "age gender, country"; for example age 27, gender F and
                // country Peru give "27 F, Peru".
                final String userInfo = feedListAdapter.get(position).getAge() + " " + feedListAdapter.get(position).getGender() + ", " + feedListAdapter.get(position).getCountry();

                // A plain post shows the poster's name and subtitle in the first header; liked or
                // commented posts use the second header with the content text, subtitle and age of
                // the activity.
                if (FEED_TYPE == AppConfig.COMMON_ROOM_POST) {
                    // Common room name and user info.
                    view_holder.tv_feedername.setText(feedListAdapter.get(position).getUsername());
                    view_holder.tv_feederinfo.setText(userInfo);
                    view_holder.rl_commonRoomTopTwo.setVisibility(View.GONE);
                    view_holder.rl_commonRoomTop.setVisibility(View.VISIBLE);
                } else {
                    view_holder.tv_commonRoomTitle2.setText(feedListAdapter.get(position).getContent());
                    view_holder.tv_commonRoomSubtext1.setText(userInfo);
                    view_holder.tv_commonRoomAgo.setText(feedListAdapter.get(position).getAgo());
                    view_holder.rl_commonRoomTopTwo.setVisibility(View.VISIBLE);
                    view_holder.rl_commonRoomTop.setVisibility(View.GONE);
                }

                commonActions.setTags(view_holder.tv_feedText, feedListAdapter.get(position).getRoom_message());
                // Common room likes.
                view_holder.tv_feedLikes.setText(feedListAdapter.get(position).getLikes_count() + "");
                // is_liked must equal "Y" exactly, case included, for the filled thumb and liked
                // background; anything else gets the outline style.
                if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                    view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb, 0, 0, 0);
                    view_holder.tv_feedLikes.setBackgroundResource(R.drawable.liked_bg);
                    view_holder.tv_feedLikes.setTextColor(Color.WHITE);
                } else {
                    view_holder.tv_feedLikes.setBackgroundResource(R.drawable.comment_bg);
                    view_holder.tv_feedLikes.setTextColor(Color.BLACK);
                    view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb_outline, 0, 0, 0);
                }
                // Common room like toggle.
                view_holder.tv_feedLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Must be set before the task is constructed, because ReportFeedsTask
                        // copies common_room_id into likeRoomId at construction.
                        common_room_id = feedListAdapter.get(position).getPost_id() + "";
                        // user_id becomes the poster's id here; the fragment's next profile load,
                        // feed load and footer taps then use this id.
                        user_id = feedListAdapter.get(position).getNotify_from();
                        if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                            feedListAdapter.get(position).setIs_liked("N");
                            int likeCnt = feedListAdapter.get(position).getLikes_count();
                            if (likeCnt > 0) {
                                feedListAdapter.get(position).setLikes_count(likeCnt - 1);
                            }
                            notifyDataSetChanged();
                            // Common room unlike task.
                            new ReportFeedsTask().execute(AppConfig.UNLIKE_FEEDS);
                        } else {
                            feedListAdapter.get(position).setIs_liked("Y");
                            int likeCnt = feedListAdapter.get(position).getLikes_count();
                            feedListAdapter.get(position).setLikes_count(likeCnt + 1);
                            notifyDataSetChanged();
                            // Common room like task.
                            new ReportFeedsTask().execute(AppConfig.LIKE_FEED);
                        }
                    }
                });
                // Common room comments.
                view_holder.tv_feedComments.setText(feedListAdapter.get(position).getComments_count() + "");
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());
                view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));

                view_holder.tv_feedername.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Not blocked and not viewable means the account is gone; blocked and not
                        // viewable means no permission; any viewable poster's profile opens,
                        // whether blocked or not.
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView()) {
                            showDialog(getResources().getString(R.string.profile_this_user_no_longer_available));
                        } else {
                            if (!feedListAdapter.get(position).isView()) {
                                showDialog(getResources().getString(R.string.profile_cannot_view_profile));
                            } else {
                                Bundle data = new Bundle();
                                data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                                Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                                i.putExtra("profile", data);
                                startActivity(i);
                            }
                        }
                    }
                });

                // Open comment list.
                view_holder.tv_feedComments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // The comment list gets the post and poster ids, and fromhome set to true.
                        common_room_id = feedListAdapter.get(position).getPost_id() + "";
                        user_id = feedListAdapter.get(position).getNotify_from();

                        Bundle passport_data = new Bundle();
                        passport_data.putString("login_id", user_id);
                        passport_data.putString("common_room_id", common_room_id);
                        passport_data.putBoolean("fromhome", true);

                        Intent friends = new Intent(getActivity(), CommentListActivity.class);
                        friends.putExtra("profile", passport_data);
                        startActivity(friends);
                    }
                });

                // overflows.
                view_holder.iv_overFlow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Ids and position are stored before the popup opens, because the popup's
                        // delete and report actions read them later.
                        common_room_id = feedListAdapter.get(position).getPost_id() + "";
                        selectedPosition = position;
                        user_id = feedListAdapter.get(position).getNotify_from();
                        showAddPopUp(user_id);
                    }
                });

            } else if (FEED_TYPE == AppConfig.LIKE_COMMENT_ON_COMMON_ROOM_POST) {
                view_holder.rl_travel_feed.setVisibility(View.GONE);
                // A liked comment reuses the exclusive container with its bottom bar, which
                // carries the like count and overflow button.
                view_holder.rl_exclusive.setVisibility(View.VISIBLE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.rl_exlcusiveBottom.setVisibility(View.VISIBLE);
                // Clears a click listener left on this recycled holder by a nearby-exclusive
                // binding, since this branch sets none of its own.
                view_holder.rl_exclusive.setOnClickListener(null);

                String userInfo = feedListAdapter.get(position).getAge() + " " + feedListAdapter.get(position).getGender() + ", "
                        + feedListAdapter.get(position).getCountry();

                view_holder.tv_exclusiveTitle.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_exclusiveName.setText(userInfo);
                view_holder.tv_exclusiveAgo.setText(feedListAdapter.get(position).getAgo());
                view_holder.tv_exclusiveText.setText(feedListAdapter.get(position).getRoom_message());

                // Common room.
                view_holder.tv_commentFeedLikes.setText(feedListAdapter.get(position).getLikes_count() + "");
                if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                    view_holder.tv_commentFeedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_fill, 0, 0, 0);

                } else {
                    view_holder.tv_commentFeedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_liked, 0, 0, 0);

                }

                // Common room comment likes.
                view_holder.tv_commentFeedLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        comment_id = feedListAdapter.get(position).getComment_id() + "";
                        if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                            feedListAdapter.get(position).setIs_liked("N");
                            int likecount = feedListAdapter.get(position).getLikes_count();
                            if (likecount > 0) {
                                feedListAdapter.get(position).setLikes_count(likecount - 1);
                            }

                        } else {
                            feedListAdapter.get(position).setIs_liked("Y");
                            int likeCnt = feedListAdapter.get(position).getLikes_count();
                            feedListAdapter.get(position).setLikes_count(likeCnt + 1);
                        }
                        // report task.
                        new ReportFeedsTask().execute(AppConfig.LIKE_COMMENT);
                        notifyDataSetChanged();
                    }
                });

                // Overflow click listener.
                view_holder.iv_commentOverFlow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        comment_id = feedListAdapter.get(position).getComment_id() + "";
                        selectedPosition=position;
                        user_id = feedListAdapter.get(position).getNotify_from();
                        // The popup receives the comment author's id rather than the poster's,
                        // plus the like count as text so it can hide the likers row at zero.
                        showAddPopUp(feedListAdapter.get(position).getComment_user_id(), feedListAdapter.get(position).getLikes_count() + "");
                    }
                });

                // User image.
                view_holder.iv_eclusiveIcon.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));

            } else if (FEED_TYPE == AppConfig.NEAR_BY_FRIEND) {
                // A nearby friend uses the rounded avatar, and tapping the row opens a chat with
                // the poster, with isCameFromMail set to 0.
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

                        Bundle chat_data = new Bundle();
                        chat_data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                        chat_data.putString("sender_image", feedListAdapter.get(position).getUserimage());
                        chat_data.putString("sender_name", feedListAdapter.get(position).getUsername());
                        chat_data.putInt("isCameFromMail", 0);

                        Intent chat = new Intent(getActivity(), ChatActivity.class);
                        chat.putExtra("chatData", chat_data);
                        startActivity(chat);
                    }
                });
            } else if (FEED_TYPE == AppConfig.NEAR_BY_EXCLUSIVE) {
                view_holder.rl_travel_feed.setVisibility(View.GONE);
                view_holder.rl_exclusive.setVisibility(View.VISIBLE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                // Exclusive offers have no likes or overflow, so the bottom bar is hidden.
                view_holder.rl_exlcusiveBottom.setVisibility(View.GONE);

                view_holder.tv_exclusiveTitle.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_exclusiveName.setText(feedListAdapter.get(position).getTitle());
                view_holder.tv_exclusiveAgo.setText(feedListAdapter.get(position).getAgo());
                view_holder.tv_exclusiveText.setText(feedListAdapter.get(position).getOffer_title());

                // The category picks one of seven icons; any other value sets no image, so the
                // recycled view keeps whatever it showed before.
                if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_DRINKS) {
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_1);
                } else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_PUB) {
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_2);
                } else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_HOSTEL) {
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_3);
                } else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_FOOD) {
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_4);
                } else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_EVENTS) {
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_5);
                } else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_TOURS) {
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_6);
                } else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_OTHERS) {
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_7);
                }
                Log.e("excl_id", "" + feedListAdapter.get(position).getId());
                view_holder.rl_exclusive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // getId must hold a decimal integer, since it is parsed with
                        // Integer.parseInt before the detail screen starts.
                        Intent appointmentIntent = new Intent(getActivity(), ExclusiveDetailActivity.class).
                                putExtra("excl_id", Integer.parseInt(feedListAdapter.get(position).getId()));
                        startActivity(appointmentIntent);

                    }
                });
            } else if (FEED_TYPE == AppConfig.USER_GOT_STAMP) {
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);

                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());
                // The image URL was swapped for the stamp's passport image when the feed was
                // parsed.
                view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));

                view_holder.iv_userLogo_rounded.setVisibility(View.GONE);
                view_holder.iv_userLogo.setVisibility(View.VISIBLE);
                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Tapping one's own stamp does nothing; other users' stamps open their
                        // profile unless the account is gone. There is no separate no-permission
                        // case here, unlike new-join items.
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView()) {
                            showDialog(getResources().getString(R.string.profile_this_user_no_longer_available));
                        } else if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                            Bundle data = new Bundle();
                            data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                            Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                            i.putExtra("profile", data);
                            startActivity(i);
                        }
                    }
                });

            } else if (FEED_TYPE == AppConfig.USER_ADDED_ENROUTR) {
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);

                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);

                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                // The date range is shown exactly as the server sent it, joined by " - ", instead
                // of the relative age.
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getFrom_date() + " - " + feedListAdapter.get(position).getTo_date());
                // The image URL was swapped for the country flag when the feed was parsed.
                view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));

                view_holder.iv_userLogo_rounded.setVisibility(View.GONE);
                view_holder.iv_userLogo.setVisibility(View.VISIBLE);
                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView()) {
                            showDialog(getResources().getString(R.string.profile_this_user_no_longer_available));
                        } else if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                            Bundle data = new Bundle();
                            data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                            Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                            i.putExtra("profile", data);
                            startActivity(i);
                        }
                    }
                });
            } else if (FEED_TYPE == AppConfig.FRIEND_REQUEST_ACCEPTED) {
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);

                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());
                // Friendship items use the rounded avatar; the tap rules match those of stamps.
                view_holder.iv_userLogo_rounded.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));

                view_holder.iv_userLogo.setVisibility(View.GONE);
                view_holder.iv_userLogo_rounded.setVisibility(View.VISIBLE);
                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView()) {
                            showDialog(getResources().getString(R.string.profile_this_user_no_longer_available));
                        } else if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                            Bundle data = new Bundle();
                            data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                            Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                            i.putExtra("profile", data);
                            startActivity(i);
                        }
                    }
                });

            } else if (FEED_TYPE == AppConfig.NEW_JOIN) {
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

                        // Checked in order: a gone account, then no permission, then one's own id,
                        // which does nothing; only after all three does the poster's profile open.
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView()) {
                            showDialog(getResources().getString(R.string.profile_this_user_no_longer_available));
                        } else if (!feedListAdapter.get(position).isView()) {
                            showDialog(getResources().getString(R.string.profile_cannot_view_profile));
                        } else if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                            Bundle data = new Bundle();
                            data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                            Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                            i.putExtra("profile", data);
                            startActivity(i);
                        }
                    }
                });
            }

        }


        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            // Exclusive.
            TextView tv_commentFeedLikes;
            TextView tv_exclusiveAgo;
            TextView tv_exclusiveText;
            TextView tv_exclusiveName;
            TextView tv_feedValue;
            TextView tv_exclusiveTitle;
            TextView tv_feeddate;
            SimpleDraweeView iv_eclusiveIcon;
            SimpleDraweeView iv_userLogo;
            SimpleDraweeView iv_userLogo_rounded;
            SimpleDraweeView iv_userImage;
            ImageView iv_overFlow, iv_commentOverFlow;

            // Common room.
            TextView tv_feedername;
            TextView tv_feederinfo;
            TextView tv_feedText;
            TextView tv_feedLikes;
            TextView tv_feedComments;
            TextView tv_feeddates;

            RelativeLayout rl_commonRoomTop;
            RelativeLayout rl_commonRoomTopTwo;
            TextView tv_commonRoomTitle2;
            TextView tv_commonRoomSubtext1;
            TextView tv_commonRoomAgo;

            RelativeLayout rl_travel_feed, rl_commonRoom, rl_exclusive;
            RelativeLayout rl_exlcusiveBottom;


            public ViewHolder(View view) {
                super(view);
                // Exclusive.
                tv_commentFeedLikes = (TextView) view.findViewById(R.id.tv_commentFeedLikes);
                tv_exclusiveAgo = (TextView) view.findViewById(R.id.tv_exclusiveAgo);
                tv_exclusiveText = (TextView) view.findViewById(R.id.tv_exclusiveText);
                tv_exclusiveName = (TextView) view.findViewById(R.id.tv_exclusiveName);
                tv_feedValue = (TextView) view.findViewById(R.id.tv_feedValue);
                tv_exclusiveTitle = (TextView) view.findViewById(R.id.tv_exclusiveTitle);
                tv_feeddate = (TextView) view.findViewById(R.id.tv_feeddate);
                iv_eclusiveIcon = (SimpleDraweeView) view.findViewById(R.id.iv_eclusiveIcon);
                iv_userLogo = (SimpleDraweeView) view.findViewById(R.id.iv_userLogo);
                iv_userLogo_rounded = (SimpleDraweeView) view.findViewById(R.id.iv_userLogo_rounded);
                iv_userImage = (SimpleDraweeView) view.findViewById(R.id.iv_userImage);
                iv_overFlow = (ImageView) view.findViewById(R.id.iv_overFlow);
                iv_commentOverFlow = (ImageView) view.findViewById(R.id.iv_commentOverFlow);
                // Common room.
                tv_feedername = (TextView) view.findViewById(R.id.tv_feedername);
                tv_feederinfo = (TextView) view.findViewById(R.id.tv_feederinfo);
                tv_feedText = (TextView) view.findViewById(R.id.tv_feedText);
                tv_feedLikes = (TextView) view.findViewById(R.id.tv_feedLikes);
                tv_feedComments = (TextView) view.findViewById(R.id.tv_feedComments);
                tv_feeddates = (TextView) view.findViewById(R.id.tv_feedDates);

                // Common room top sections.
                rl_commonRoomTop = (RelativeLayout) view.findViewById(R.id.rl_commonRoomTop);
                rl_commonRoomTopTwo = (RelativeLayout) view.findViewById(R.id.rl_commonRoomTopTwo);
                tv_commonRoomTitle2 = (TextView) view.findViewById(R.id.tv_commonRoomTitle2);
                tv_commonRoomSubtext1 = (TextView) view.findViewById(R.id.tv_commonRoomSubtext1);
                tv_commonRoomAgo = (TextView) view.findViewById(R.id.tv_commonRoomAgo);

                // Relative layouts.
                rl_travel_feed = (RelativeLayout) view.findViewById(R.id.rl_travel_feed);
                rl_commonRoom = (RelativeLayout) view.findViewById(R.id.rl_commonRoom);
                rl_exclusive = (RelativeLayout) view.findViewById(R.id.rl_exclusive);
                rl_exlcusiveBottom = (RelativeLayout) view.findViewById(R.id.rl_exlcusiveBottom);

            }
        }
    }


    /**
     * Task for loading the profile (0) or a page of feeds (1).
     */

    private class GetUserProfileDetails extends AsyncTask<Integer, Integer, String> {

        private int taskType;

        @Override
        protected String doInBackground(Integer... arg0) {
            whichTask = arg0[0];
            // Kept per task so onPostExecute branches on this task's own type even if another task
            // has changed whichTask in the meantime.
            taskType = arg0[0];
            String response = null;
            try {
                if (whichTask == 0) {
                    jsonParams = new JSONObject();
                    jsonMain = new JSONObject();

                    jsonParams.put("login_id", HomeFragmentActivity.login_id);
                    jsonParams.put("user_id", user_id);
                    jsonMain.put("parameters", jsonParams);
                    jsonMain.put("function", "get_profile");
                    jsonMain.put("token", "");
                    OkHTTPPost example = new OkHTTPPost(getActivity(), sharedpreferences.getString("user_id", null));
                    response = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
                } else {
                    jsonParams = new JSONObject();
                    jsonMain = new JSONObject();
                    // page is read here, on the background thread, at the moment the body is
                    // built.
                    jsonParams.put("page", page);
                    jsonParams.put("login_id", HomeFragmentActivity.login_id);
                    jsonParams.put("user_id", user_id);
                    jsonMain.put("parameters", jsonParams);
                    jsonMain.put("function", "get_more_home_feed");
                    jsonMain.put("token", "");
                    OkHTTPPost example = new OkHTTPPost(getActivity(), sharedpreferences.getString("user_id", null));
                    response = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
                }

            } catch (Exception e) {
                // Any failure leaves response null, which onPostExecute treats as no connection.
                e.printStackTrace();
            }
            return response;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // The progress dialog and refresh spinner are stopped for every result, including
                // the feed load that a profile load chains.
                if (progress_dialogue.isShowing())
                    progress_dialogue.cancel();

                swipe_container.setRefreshing(false);

                // A failed feed page restores paging: flag_loading returns to true and the counter
                // steps back, so the same page is asked for again; if page 3 fails, page drops to
                // 2 and the next scroll requests page 3. A failed profile load shows no message.
                if (result == null && taskType == 1) {
                    flag_loading = true;
                    if (page > 0) {
                        page--;
                    }
                    commonActions.showSnackToast(lv_feedList, getResources().getString(R.string.no_internet));
                }

                if (result != null) {
                    if (taskType == 0) {

                        JSONObject profile_Json;
                        resultJson = new JSONObject(result);
                        // The response must hold a profile object; every getString below throws on
                        // a missing key, which jumps to the catch and skips setTabs and the feed
                        // load.
                        profile_Json = resultJson.getJSONObject("profile");
                        coverImageURL = profile_Json.getString("cover_image");
                        userimageUrl = profile_Json.getString("userimage");
                        loggedInUserimageUrl = userimageUrl;

                        iv_coverpic.setImageURI(Uri.parse(coverImageURL));

                        username = profile_Json.getString("username");
                        password = profile_Json.getString("password");
                        email = profile_Json.getString("email");
                        dob = profile_Json.getString("dob");
                        lat = profile_Json.getString("lat");
                        lng = profile_Json.getString("lng");
                        nationality = profile_Json.getString("nationality");
                        country_code = profile_Json.getString("country_code");
                        follow = profile_Json.getString("follow");

                        String countryCode = profile_Json.getString("country_code");
                        // The flag URL is flag_url followed by the country code and
                        // "-213x142.png", so code "fr" ends in "fr-213x142.png".
                        String flagUrl = getActivity().getResources().getString(R.string.flag_url) + countryCode + "-213x142.png";
                        full_name = profile_Json.getString("full_name");
                        username = profile_Json.getString("username");

                        iv_userFlag.setImageURI(Uri.parse(flagUrl));
                        tv_userName.setText(full_name);
                        // The name falls back to the username when full_name is empty.
                        if(full_name.isEmpty())
                            tv_userName.setText(username);

                        // The status bar is always set green and not clickable, whatever the
                        // profile holds.
                        rl_backpackrStatus.setBackgroundColor(getActivity().getResources().getColor(R.color.backpackr_green));
                        rl_backpackrStatus.setClickable(false);

                        locationdetails = profile_Json.getString("current_location");
                        // The two route strings are joined by a newline.
                        travellingto = profile_Json.getString("my_route1") + "\n" + profile_Json.getString("my_route2");
                        downTo = profile_Json.getString("down_to");
                        // URL-decoded first, then Java escapes are resolved: "Hi%21+there%5Cn"
                        // decodes to "Hi! there\n" with a literal backslash, which unescapeJava
                        // turns into a real newline.
                        about = StringEscapeUtils.unescapeJava(
                                URLDecoder.decode(profile_Json.getString("about")));

                        genderShort = profile_Json.getString("gender");
                        // Only "M" in either case becomes "Male"; any other value, including an
                        // empty one, becomes "Female".
                        gender = genderShort.equalsIgnoreCase("M") ? "Male" : "Female";

                        String friends_count = profile_Json.getString("friends_count");
                        String images_count = profile_Json.getString("images_count");
                        String stamps_count = profile_Json.getString("stamps_count");
                        String country_count = profile_Json.getString("country_count");

                        // The friend and stamp counts are also published to HomeFragmentActivity's
                        // static fields.
                        HomeFragmentActivity.friendsCount = friends_count;
                        HomeFragmentActivity.flagCount = stamps_count;

                        String age = profile_Json.getString("age");
                        String nationality = profile_Json.getString("nationality");
                        // These locals shadow the static fields of the same names; the line reads
                        // like "27 | Male | " followed by the nationality.
                        tv_contactDetails.setText(age + " | " + gender + " | " + nationality);

                        tv_stampCount.setText(stamps_count);
                        tv_countryCount.setText(country_count);
                        tv_friendsCount.setText(friends_count);
                        tv_photoCount.setText(images_count);
                        tv_postsCount.setText(profile_Json.getString("post_count"));

                        // Generate profile top bar.
                        setTabs();

                        // Feeds calling.
                        new GetUserProfileDetails().execute(1);

                    } else {
                        // A feed response must be a JSON array, otherwise the parse throws into
                        // the catch and the list is left as it was.
                        JSONArray resultFeedArray = new JSONArray(result);
                        if (resultFeedArray.length() > 0) {
                            flag_loading = true;
                            // Only page 0 clears the list, so a refresh replaces rows while later
                            // pages append to them.
                            if (page == 0) {
                                feedList.clear();
                            }
                            for (int i = 0; i < resultFeedArray.length(); i++) {
                                JSONObject newsFeedObject = resultFeedArray.getJSONObject(i);
                                String about_id = newsFeedObject.getString("about_id");
                                String notify_from = newsFeedObject.getString("notify_from");
                                // username and full_name here are locals that shadow the static
                                // profile fields, so the header values parsed earlier stay
                                // untouched.
                                String username = newsFeedObject.getString("username");
                                String full_name = newsFeedObject.getString("full_name");
                                String ago = newsFeedObject.getString("ago");
                                String cur_date = newsFeedObject.getString("date");
                                String country = newsFeedObject.getString("nationality");
                                String userimage = newsFeedObject.getString("userimage");
                                String view = newsFeedObject.getString("view");
                                String content = newsFeedObject.getString("content");
                                int FeedType = newsFeedObject.getInt("type");
                                String point = CommonActions.getString(newsFeedObject, "points");

                                NewsFeed newsFeed = new NewsFeed(ago, content, country, cur_date, FeedType, full_name, about_id, userimage, username, point);
                                // view is "Y" in any case for a viewable profile; for blocked,
                                // only "N" in any case means not blocked, and any other value
                                // means blocked.
                                if (view.equalsIgnoreCase("Y")) {
                                    newsFeed.setView(true);
                                } else {
                                    newsFeed.setView(false);
                                }

                                if (newsFeedObject.getString("blocked").equalsIgnoreCase("N")) {
                                    newsFeed.setBlocked(false);
                                } else {
                                    newsFeed.setBlocked(true);
                                }

                                String age = newsFeedObject.getString("age");
                                String gender = newsFeedObject.getString("gender");
                                newsFeed.setGender(gender);
                                newsFeed.setAge(age);

                                newsFeed.setNotify_from(notify_from);

                                // Each type adds its own fields; types not listed here keep only
                                // the common fields set above.
                                if (FeedType == AppConfig.COMMON_ROOM_POST || FeedType == AppConfig.LIKE_COMMON_ROOM_POST
                                        || FeedType == AppConfig.COMMENT_COMMON_ROOM_POST) {

                                    String room_message = newsFeedObject.getString("room_message");
                                    String is_liked = newsFeedObject.getString("is_liked");
                                    int likes_count = newsFeedObject.getInt("likes_count");
                                    int comments_count = newsFeedObject.getInt("comments_count");
                                    content = newsFeedObject.getString("content");
                                    int common_room_id = newsFeedObject.getInt("common_room_id");
                                    newsFeed.setRoom_message(room_message);
                                    newsFeed.setIs_liked(is_liked);
                                    newsFeed.setLikes_count(likes_count);
                                    newsFeed.setComments_count(comments_count);
                                    newsFeed.setContent(content);
                                    newsFeed.setPost_id(common_room_id);
                                } else if (FeedType == AppConfig.LIKE_COMMENT_ON_COMMON_ROOM_POST) {
                                    String room_message = newsFeedObject.getString("room_message");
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
                                } else if (FeedType == AppConfig.NEAR_BY_EXCLUSIVE) {
                                    String title = newsFeedObject.getString("title");
                                    String offer_title = newsFeedObject.getString("offer_title");
                                    int excl_category = newsFeedObject.getInt("excl_category");
                                    newsFeed.setTitle(title);
                                    newsFeed.setOffer_title(offer_title);
                                    newsFeed.setExcl_category(excl_category);
                                }  else if (FeedType == AppConfig.USER_GOT_STAMP) {
                                    String country_code = newsFeedObject.getString("country_code");
                                    // For stamps the server's userimage is replaced by
                                    // passport_image_url followed by the country code and ".png".
                                    userimage = getActivity().getResources().getString(R.string.passport_image_url) + country_code + ".png";
                                    newsFeed.setUserimage(userimage);
                                    newsFeed.setCountry_code(country_code);

                                } else if (FeedType == AppConfig.USER_ADDED_ENROUTR) {
                                    String country_code = newsFeedObject.getString("country_code");
                                    // For en route items the image becomes the same flag URL the
                                    // header uses, built from this item's country code.
                                    userimage = getActivity().getResources().getString(R.string.flag_url) + country_code + "-213x142.png";
                                    String from_date = newsFeedObject.getString("from_date");
                                    String to_date = newsFeedObject.getString("to_date");
                                    newsFeed.setUserimage(userimage);
                                    newsFeed.setCountry_code(country_code);
                                    newsFeed.setFrom_date(from_date);
                                    newsFeed.setTo_date(to_date);
                                }

                                // A missing key in any item throws; items already added stay in
                                // the list, while the remaining items and loadFeedList are
                                // skipped.
                                feedList.add(newsFeed);
                            }
                        } else {
                            // An empty page stops scroll paging and keeps the list as it was; only
                            // on page 0 does it show the no-feeds message.
                            flag_loading = false;
                            if (page == 0) {
                                commonActions.showSnackToast(lv_feedList, getResources().getString(R.string.profile_no_feeds_found));
                            }
                        }
                        // Runs for both non-empty and empty pages, so the adapter is attached even
                        // when the first page comes back empty.
                        loadFeedList();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
