/*
 * Shows the worldwide travel feed as a paged, pull-to-refresh list, and lets the user like,
 * comment on, report, delete or block from its entries. The adapter draws rows from the static
 * shared list TravelFeedHomeFragment.worldwideTravelFeed. GetNewsFeedTask fills that list one page
 * at a time from the server, and loadFeedList redraws it and advances pageNo. Click handlers store
 * the chosen post or comment in the fragment fields common_room_id, comment_id, user_id and
 * selectedPosition. The overflow dialog and ReportFeedsTask then read those fields, so the fields
 * must be set before either one is used. onResume loads page 0 when the shared list is empty and
 * otherwise only redraws it.
 */
package com.selrovio.backpackr.travelfeed;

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
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.commonroom.CommentListActivity;
import com.selrovio.backpackr.commonroom.LikersListActivity;
import com.selrovio.backpackr.exclusives.ExclusiveDetailActivity;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.mail.ChatActivity;
import com.selrovio.backpackr.model.NewsFeed;
import com.selrovio.backpackr.profile.ProfileViewActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Support-library fragment. onCreateView builds the view and calls init, and onResume then decides
 * whether to fetch. The feed list and flag_loading are static, so their contents outlive this
 * fragment object, while pageNo and the selection fields belong to one instance.
 */
public class WorldTravelFeed extends Fragment {
    /**
     * Root view inflated in onCreateView. init finds every child view through it, so it has to be
     * assigned before init is called.
     */
    View _rootView;
    /**
     * Request objects reused by every GetNewsFeedTask. ReportFeedsTask builds its own local
     * objects with the same names and leaves these alone.
     */
    private JSONObject jsonParams, jsonMain;
    SwipeRefreshLayout swipe_containertravelWorld;
    RecyclerView lv_travel_newsFeed;
    private RecyclerView.Adapter travelFeedAdapter;
    /**
     * One dialog shared by the post menu and the comment menu. Each showAddPopUp call rewrites its
     * entries and listeners.
     */
    Dialog commentsDialogue;
    /**
     * Opened in init from the AppConfig.g_USERDETAILS file. Its "user_id" entry is read for the
     * feed login id, and read again by each task when it creates its OkHTTPPost.
     */
    SharedPreferences sharedpreferences = null;
    SharedPreferences.Editor editor = null;
    /**
     * Replaced by a new ProgressDialog each time a menu action runs. Both tasks cancel whichever
     * instance the field holds when they finish, and both call isShowing on it, so it must be
     * non-null, which init ensures.
     */
    ProgressDialog progress_dialogue;
    CommonActions commonActions;
    /**
     * Holds the stored "user_id" preference, sent as login_id (or as user_id for likes) in
     * requests. It is null when no such preference exists, because getString is given null as its
     * default.
     */
    String sUserName = null;
    /**
     * user_id, common_room_id and comment_id describe the last item the user acted on. Adapter
     * click listeners write them, and showAddPopUp, its menu listeners and ReportFeedsTask read
     * them later. Any new click therefore overwrites what a later action will read.
     */
    String user_id = "";
    String common_room_id = "";
    String comment_id = "";
    /**
     * Static and public, so one value is shared by every instance of this class and lasts beyond
     * one fragment. It starts true so that the first scroll to the end may fetch.
     */
    public static boolean flag_loading = true;
    private LinearLayoutManager mLayoutManager;
    private TextView loader;
    /**
     * Scratch values written and read only by the scroll listener, on each downward scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * selectedPosition is the index in the shared list of the row whose overflow menu was opened
     * last. The delete actions remove the item at this index.
     */
    int selectedPosition, isReport;
    /**
     * Set true in onResume. Nothing in this class sets it back to false.
     */
    public static boolean isShowingNewsFeed = false;
    /**
     * Page number the next GetNewsFeedTask will request. Refresh, onResume and a block reset it to
     * 0, and loadFeedList adds one after each handled status-true response.
     */
    int pageNo = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root. init must run after this because it reads child views from _rootView.
        _rootView = inflater.inflate(R.layout.fragment_travelfeed_world, null);
        init();
        return _rootView;
    }

    /**
     * Builds everything the fragment uses: view references, preferences, the adapter bound to the
     * shared list, the paging scroll listener, the refresh listener and the reusable overflow
     * dialog. It makes no request itself; the first load comes from onResume.
     */
    public void init() {
        swipe_containertravelWorld = (SwipeRefreshLayout) _rootView.findViewById(R.id.swipe_containertravelWorld);
        lv_travel_newsFeed = (RecyclerView) _rootView.findViewById(R.id.lv_travel_newsFeed);
        this.loader = (TextView) _rootView.findViewById(R.id.loader);
        progress_dialogue = new ProgressDialog(getActivity());
        commonActions = new CommonActions(getActivity());
        jsonParams = new JSONObject();
        jsonMain = new JSONObject();
        // The stored user id is read once here. sUserName does not see a later change to the
        // preference until init runs again.
        sharedpreferences = getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        sUserName = sharedpreferences.getString("user_id", null);
        lv_travel_newsFeed.setVisibility(View.VISIBLE);
        // Tells RecyclerView that adapter changes do not change the RecyclerView's own size, so
        // the frequent notifyDataSetChanged calls do not relayout the list container itself.
        lv_travel_newsFeed.setHasFixedSize(true);
        // The adapter keeps the shared static list object itself, since its constructor assigns
        // the reference. When the tasks add to, clear or remove from
        // TravelFeedHomeFragment.worldwideTravelFeed, the adapter shows the change once
        // notifyDataSetChanged is called.
        travelFeedAdapter = new TravelFeedAdapter(TravelFeedHomeFragment.worldwideTravelFeed, getActivity());
        lv_travel_newsFeed.setAdapter(travelFeedAdapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        lv_travel_newsFeed.setLayoutManager(mLayoutManager);
        lv_travel_newsFeed.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    // flag_loading gates scroll paging. It is cleared as soon as a fetch starts
                    // and set again when its response arrives. Only an empty page leaves it
                    // false, and scrolling stops fetching until a later response (for example a
                    // pull-to-refresh) arrives.
                    if (flag_loading) {
                        // Worked example: 10 items are loaded, the first visible is at index 6 and
                        // 4 rows are on screen. 4 + 6 = 10 reaches the total, so the next page is
                        // fetched. With the first visible at index 5 the sum is 9 and nothing
                        // happens.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the task is created, so more scroll events during the
                            // request do not start a second fetch for the same page.
                            flag_loading = false;


                            Log.e("...", "Last Item Wow !");
                            // Do pagination.. i.e. fetch new data
                            new GetNewsFeedTask().execute();
                        }
                    }
                }
            }
        });


        swipe_containertravelWorld.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swipe_containertravelWorld.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe_containertravelWorld.setRefreshing(true);
                // pageNo goes back to 0 before the task is created, because GetNewsFeedTask copies
                // pageNo when it is constructed. Page 0 also makes a non-empty response replace
                // the list instead of being appended to it.
                pageNo = 0;
                new GetNewsFeedTask().execute();
            }
        });
        // Built once, with no title bar and with the alert_comments_list content, so showAddPopUp
        // can find tv_likes, tv_report and tv_block in it on every opening.
        commentsDialogue = new Dialog(getActivity());
        commentsDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commentsDialogue.setContentView(R.layout.alert_comments_list);
    }

    /**
     * Inner adapter, so it can use the fragment's fields, tasks and dialogs directly. Every row
     * uses one layout with three sections: travel item, exclusive or comment like, and common room
     * post. Binding shows the section that fits the entry's feed type and installs click handlers
     * that start activities, dialogs or ReportFeedsTask.
     */
    public class TravelFeedAdapter extends RecyclerView.Adapter<TravelFeedAdapter.ViewHolder> {

        ArrayList<NewsFeed> feedListAdapter = new ArrayList<NewsFeed>();
        Context context;
        /**
         * Rewritten at the start of each onBindViewHolder call with the type of the item being
         * bound. It carries no meaning from one item to the next.
         */
        int FEED_TYPE = 0;

        public TravelFeedAdapter(ArrayList<NewsFeed> myDataset, Context context) {
            this.context = context;
            feedListAdapter = myDataset;
        }

        /**
         * Caches every view of the template_profile row once, so binds do not search the view tree
         * again. All three sections exist in each holder, and onBindViewHolder decides which ones
         * are visible.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView txt_point, tv_commentFeedLikes, tv_exclusiveAgo, tv_exclusiveText, tv_exclusiveName, tv_feedValue, tv_exclusiveTitle, tv_feeddate, tv_feedername, tv_feederinfo,
                    tv_feedText, tv_feedLikes, tv_feedComments, tv_feeddates, tv_commonRoomTitle2, tv_commonRoomSubtext1, tv_commonRoomAgo;
            ImageView iv_overFlow, iv_commentOverFlow;
            SimpleDraweeView iv_eclusiveIcon, iv_userLogo, iv_userLogo_rounded, iv_userImage;
            RelativeLayout rl_commonRoomTop, rl_commonRoomTopTwo, rl_travel_feed, rl_commonRoom, rl_exclusive, rl_exlcusiveBottom;

            public ViewHolder(View view) {
                super(view);
                txt_point = (TextView) view.findViewById(R.id.txt_point);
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
                tv_feedername = (TextView) view.findViewById(R.id.tv_feedername);
                tv_feederinfo = (TextView) view.findViewById(R.id.tv_feederinfo);
                tv_feedText = (TextView) view.findViewById(R.id.tv_feedText);
                tv_feedLikes = (TextView) view.findViewById(R.id.tv_feedLikes);
                tv_feedComments = (TextView) view.findViewById(R.id.tv_feedComments);
                tv_feeddates = (TextView) view.findViewById(R.id.tv_feedDates);
                rl_commonRoomTop = (RelativeLayout) view.findViewById(R.id.rl_commonRoomTop);
                rl_commonRoomTopTwo = (RelativeLayout) view.findViewById(R.id.rl_commonRoomTopTwo);
                tv_commonRoomTitle2 = (TextView) view.findViewById(R.id.tv_commonRoomTitle2);
                tv_commonRoomSubtext1 = (TextView) view.findViewById(R.id.tv_commonRoomSubtext1);
                tv_commonRoomAgo = (TextView) view.findViewById(R.id.tv_commonRoomAgo);
                rl_travel_feed = (RelativeLayout) view.findViewById(R.id.rl_travel_feed);
                rl_commonRoom = (RelativeLayout) view.findViewById(R.id.rl_commonRoom);
                rl_exclusive = (RelativeLayout) view.findViewById(R.id.rl_exclusive);
                rl_exlcusiveBottom = (RelativeLayout) view.findViewById(R.id.rl_exlcusiveBottom);


            }

        }

        // Create new views (invoked by the layout manager)
        @Override
        public TravelFeedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_profile, parent, false);
            // The row above was inflated against parent for its layout parameters but not
            // attached, because RecyclerView attaches rows itself. The holder then caches the
            // row's views.
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder view_holder, final int position) {
            // Each branch sets the visibility of rl_travel_feed, rl_exclusive and rl_commonRoom
            // because holders are recycled. A row last bound to another feed type would otherwise
            // keep that type's section on screen.
            FEED_TYPE = feedListAdapter.get(position).getFeedType();
            if (FEED_TYPE == AppConfig.COMMON_ROOM_POST || FEED_TYPE == AppConfig.LIKE_COMMON_ROOM_POST || FEED_TYPE == AppConfig.COMMENT_COMMON_ROOM_POST) {
                String age, gender, country;
                view_holder.rl_travel_feed.setVisibility(View.GONE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.VISIBLE);
                age = "" + feedListAdapter.get(position).getAge();
                gender = "" + feedListAdapter.get(position).getGender();
                country = "" + feedListAdapter.get(position).getCountry();
                // Example: age "24", gender "F" and country "Spain" give "24 F, Spain". A null
                // part becomes the text "null" through the "" + concatenation.
                String userInfo = age + " " + gender + ", " + country;
                // A plain post shows the author's name and details in the first top block. Likes
                // and comments on a post use the second top block instead, which shows the content
                // line, the details and the age.
                if (FEED_TYPE == AppConfig.COMMON_ROOM_POST) {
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
                // The message goes through setTags instead of setText. Web links are added to
                // that text afterwards.
                commonActions.setTags(view_holder.tv_feedText, feedListAdapter.get(position).getRoom_message());
                Linkify.addLinks(view_holder.tv_feedText, Linkify.WEB_URLS);
                view_holder.tv_feedLikes.setText("" + feedListAdapter.get(position).getLikes_count());
                // "Y" gives the thumb icon, the liked background and white text; anything else
                // gives the outline icon, the comment background and black text. Both branches set
                // all three properties, so a recycled row never keeps the other state.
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
                        // The fields read by ReportFeedsTask are set before the task is created,
                        // because it copies common_room_id from the fragment when it is created.
                        common_room_id = "" + feedListAdapter.get(position).getPost_id();
                        user_id = feedListAdapter.get(position).getNotify_from();
                        // The change shows at once: the flag flips and the count moves by one
                        // before the request is sent. Example: liked with 5 likes becomes not
                        // liked with 4, and not liked with 0 becomes liked with 1. The decrement
                        // is skipped at 0, so the count cannot go below zero.
                        if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                            feedListAdapter.get(position).setIs_liked("N");
                            int likecount = feedListAdapter.get(position).getLikes_count();
                            if (likecount > 0) {
                                feedListAdapter.get(position).setLikes_count(likecount - 1);
                            }
                            // notifyDataSetChanged redraws every row, not just this one, so the
                            // new icon and count appear before the server answers.
                            notifyDataSetChanged();
                            // LIKE_FEED and UNLIKE_FEEDS build the same request in
                            // ReportFeedsTask, with the same function name and fields. Only the
                            // local flag change before it differs.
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

                // Comment count text. Case 3 of the switch below replaces it with an Answer label.
                view_holder.tv_feedComments.setText("" + feedListAdapter.get(position).getComments_count());
                view_holder.tv_feeddates.setText(feedListAdapter.get(position).getAgo());
                view_holder.iv_userImage.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                // Only post type 3 sets commentedAsAnswer true, and it reaches CommentListActivity
                // as commentAsAnswer. A post type outside 1 to 3 matches no case, so the count
                // text from above and the earlier drawables stay and the flag stays false.
                boolean commentedAsAnswer = false;
                switch (feedListAdapter.get(position).getPostType()) {
                    case 1:
                        view_holder.tv_feedComments.setBackgroundResource(R.drawable.comment_bg);
                        view_holder.tv_feedComments.setText("" + feedListAdapter.get(position).getComments_count());
                        view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        commentedAsAnswer = false;
                        break;
                    case 2:
                        view_holder.tv_feedComments.setBackgroundResource(R.drawable.comment_bg);
                        view_holder.tv_feedComments.setText("" + feedListAdapter.get(position).getComments_count());
                        view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_meetup_gray, 0);
                        commentedAsAnswer = false;
                        break;
                    case 3:
                        view_holder.tv_feedComments.setBackgroundColor(Color.TRANSPARENT);
                        // Example: 1 comment gives "1 Answer", 0 gives "0 Answer" because 0 is not
                        // greater than 1, and 3 gives "3 Answers".
                        String s = feedListAdapter.get(position).getComments_count() > 1 ? " Answers" : " Answer";
                        //This string will become 'Answer' or 'Answers' dynamically
                        view_holder.tv_feedComments.setText(feedListAdapter.get(position).getComments_count() + s);
                        //This will update the drawableRight of tv_feedername dynamically
                        view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_question_gray, 0);
                        commentedAsAnswer = true;
                        break;
                }
                // Read once at bind time and captured by the comments click handler, which sends
                // it as post_type.
                final int postType = feedListAdapter.get(position).getPostType();
                view_holder.tv_feedername.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The two flags give three outcomes. view true opens the author's profile;
                        // view false with blocked true shows the privacy message; both false shows
                        // that the user is no longer available. The flags come from the "view" and
                        // "blocked" fields parsed in GetNewsFeedTask.
                        if (feedListAdapter.get(position).isBlocked() || feedListAdapter.get(position).isView()) {
                            if (!feedListAdapter.get(position).isView()) {
                                showDialog("This user's privacy settings is not allowing you to view profile.");
                            } else {
                                Bundle data = new Bundle();
                                data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                                Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                                i.putExtra("profile", data);
                                startActivity(i);
                            }
                        } else {
                            showDialog("This user is no longer available");
                        }

                    }
                });

                view_holder.iv_userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same three-way check as the name click above, applied to taps on the
                        // avatar.
                        if (feedListAdapter.get(position).isBlocked() || feedListAdapter.get(position).isView()) {
                            if (!feedListAdapter.get(position).isView()) {
                                showDialog("This user's privacy settings is not allowing you to view profile.");
                            } else {
                                Bundle data = new Bundle();
                                data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                                Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                                i.putExtra("profile", data);
                                startActivity(i);
                            }
                        } else {
                            showDialog("This user is no longer available");
                        }

                    }
                });
                // commentedAsAnswer is reassigned in the switch, so Java needs this final copy
                // before the anonymous listener below can capture it.
                final boolean finalCommentedAsAnswer = commentedAsAnswer;
                view_holder.tv_feedComments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection fields are refreshed from this row before the extras are
                        // built. The comments screen therefore gets this post's id and author even
                        // if another row was tapped last.
                        common_room_id = "" + feedListAdapter.get(position).getPost_id();
                        user_id = feedListAdapter.get(position).getNotify_from();
                        Bundle passport_data = new Bundle();
                        passport_data.putString("login_id", user_id);
                        passport_data.putString("common_room_id", common_room_id);
                        passport_data.putBoolean("fromhome", true);
                        passport_data.putInt("post_type", postType);
                        passport_data.putBoolean("commentAsAnswer", finalCommentedAsAnswer);
                        // The extras travel as one Bundle under the "profile" key, not as separate
                        // intent extras.
                        Intent friends = new Intent(getActivity(), CommentListActivity.class);
                        friends.putExtra("profile", passport_data);
                        startActivity(friends);
                    }
                });
                view_holder.iv_overFlow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores which post and row the menu acts on, then passes the post's
                        // author. The menu offers Delete for the user's own post, and Report and
                        // Block for anyone else's.
                        common_room_id = "" + feedListAdapter.get(position).getPost_id();
                        selectedPosition = position;
                        user_id = feedListAdapter.get(position).getNotify_from();
                        showAddPopUp(user_id);
                    }
                });
            } else if (FEED_TYPE == AppConfig.LIKE_COMMENT_ON_COMMON_ROOM_POST) {
                // Likes on a comment reuse the exclusive section with its bottom bar visible. The
                // exclusive-offer branch hides that bar, so each of the two branches sets it.
                String age, gender, country;
                view_holder.rl_travel_feed.setVisibility(View.GONE);
                view_holder.rl_exclusive.setVisibility(View.VISIBLE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.rl_exlcusiveBottom.setVisibility(View.VISIBLE);
                age = "" + feedListAdapter.get(position).getAge();
                gender = "" + feedListAdapter.get(position).getGender();
                country = "" + feedListAdapter.get(position).getCountry();
                String userInfo = age + " " + gender + ", " + country;
                view_holder.tv_exclusiveTitle.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_exclusiveName.setText(userInfo);
                view_holder.tv_exclusiveAgo.setText(feedListAdapter.get(position).getAgo());
                view_holder.tv_exclusiveText.setText(feedListAdapter.get(position).getRoom_message());
                view_holder.tv_commentFeedLikes.setText("" + feedListAdapter.get(position).getLikes_count());
                // These icons differ from the post like button: fav_fill when the value is "Y",
                // fav_liked otherwise, with no change to background or text colour.
                if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                    view_holder.tv_commentFeedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_fill, 0, 0, 0);
                } else {
                    view_holder.tv_commentFeedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_liked, 0, 0, 0);
                }
                view_holder.tv_commentFeedLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        comment_id = "" + feedListAdapter.get(position).getComment_id();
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
                        // LIKE_COMMENT is sent whether the comment was just liked or unliked. The
                        // task is started before the redraw; the model was already changed above.
                        new ReportFeedsTask().execute(AppConfig.LIKE_COMMENT);

                        notifyDataSetChanged();
                    }
                });
                view_holder.iv_commentOverFlow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The comment menu gets the comment writer's id, which decides between
                        // Delete and Report, and the like count as text, which decides whether the
                        // likers entry shows. user_id is set to the entry's notifying user, not to
                        // the comment writer.
                        comment_id = "" + feedListAdapter.get(position).getComment_id();
                        selectedPosition = position;
                        user_id = feedListAdapter.get(position).getNotify_from();
                        showAddPopUp(feedListAdapter.get(position).getComment_user_id(), "" + feedListAdapter.get(position).getLikes_count());
                    }
                });
                // The author image goes into the exclusive icon view. The exclusive-offer branch
                // fills that same view from a drawable chosen by category instead.
                view_holder.iv_eclusiveIcon.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
            } else if (FEED_TYPE == AppConfig.NEAR_BY_FRIEND) {
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());
                view_holder.iv_userLogo_rounded.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                // Friend entries show the rounded avatar and hide the square logo and the point
                // badge. Other travel-section branches choose a different mix, so each one sets
                // all three views.
                view_holder.iv_userLogo.setVisibility(View.GONE);
                view_holder.txt_point.setVisibility(View.GONE);
                view_holder.iv_userLogo_rounded.setVisibility(View.VISIBLE);
                // Tapping opens a chat with the notifying user. Their id, image and name go in a
                // Bundle under "chatData", and isCameFromMail is 0 for this entry point.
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
                // The bottom bar belongs to comment-like entries, so it is hidden for offers.
                view_holder.rl_exlcusiveBottom.setVisibility(View.GONE);
                view_holder.tv_exclusiveTitle.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_exclusiveName.setText(feedListAdapter.get(position).getTitle());
                view_holder.tv_exclusiveAgo.setText(feedListAdapter.get(position).getAgo());
                view_holder.tv_exclusiveText.setText(feedListAdapter.get(position).getOffer_title());

                // Each exclusive category constant maps to one local drawable. For offers the
                // image comes from resources, not from the feed's userimage.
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
                        // The detail screen gets the exclusive's id from getId and its category,
                        // both as plain intent extras rather than inside a Bundle.
                        Intent appointmentIntent = new Intent(getActivity(), ExclusiveDetailActivity.class)
                                .putExtra("excl_id", feedListAdapter.get(position).getId())
                                .putExtra("excl_category", feedListAdapter.get(position).getExcl_category());
                        startActivity(appointmentIntent);
                    }
                });
            } else if (FEED_TYPE == AppConfig.USER_GOT_STAMP) {
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());
                // For stamp entries, userimage holds the passport stamp URL that GetNewsFeedTask
                // built from country_code, shown in the square logo.
                view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                view_holder.iv_userLogo_rounded.setVisibility(View.GONE);
                view_holder.txt_point.setVisibility(View.GONE);
                view_holder.iv_userLogo.setVisibility(View.VISIBLE);
                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike the common room check, view false with blocked true still opens
                        // the profile here. A tap on the user's own entry, matched against
                        // HomeFragmentActivity.login_id ignoring case, does nothing.
                        if (feedListAdapter.get(position).isBlocked() || feedListAdapter.get(position).isView()) {
                            if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                                Bundle data = new Bundle();
                                data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                                Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                                i.putExtra("profile", data);
                                startActivity(i);
                            }
                        } else {
                            showDialog("This user is no longer available");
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
                // Route entries show a date span instead of the age text. Example: from_date A and
                // to_date B display as "A - B".
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getFrom_date() + " - " + feedListAdapter.get(position).getTo_date());
                // The image is the country flag URL that GetNewsFeedTask built from country_code.
                view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                view_holder.iv_userLogo_rounded.setVisibility(View.GONE);
                view_holder.iv_userLogo.setVisibility(View.VISIBLE);
                view_holder.txt_point.setVisibility(View.GONE);
                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same profile rule as the stamp entries: the profile opens unless the
                        // entry is the user's own, and the unavailable message shows when neither
                        // flag is set.
                        if (feedListAdapter.get(position).isBlocked() || feedListAdapter.get(position).isView()) {
                            if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                                Bundle data = new Bundle();
                                data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                                Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                                i.putExtra("profile", data);
                                startActivity(i);
                            }
                        } else {
                            showDialog("This user is no longer available");
                        }

                    }

                });
            } else if (FEED_TYPE == AppConfig.FRIEND_REQUEST_ACCEPTED) {
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());
                view_holder.iv_userLogo_rounded.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                view_holder.iv_userLogo.setVisibility(View.GONE);
                view_holder.txt_point.setVisibility(View.GONE);
                view_holder.iv_userLogo_rounded.setVisibility(View.VISIBLE);
                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same profile rule as the stamp and route entries, with no separate
                        // privacy message.
                        if (feedListAdapter.get(position).isBlocked() || feedListAdapter.get(position).isView()) {
                            if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                                Bundle data = new Bundle();
                                data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                                Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                                i.putExtra("profile", data);
                                startActivity(i);
                            }
                        } else {
                            showDialog("This user is no longer available");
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
                view_holder.txt_point.setVisibility(View.GONE);
                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // New-member entries add the privacy message for view false with blocked
                        // true. The profile opens only for someone other than the current user.
                        if (feedListAdapter.get(position).isBlocked() || feedListAdapter.get(position).isView()) {
                            if (!feedListAdapter.get(position).isView()) {
                                showDialog("This user's privacy settings is not allowing you to view profile.");
                            } else if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                                Bundle data = new Bundle();
                                data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                                Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                                i.putExtra("profile", data);
                                startActivity(i);
                            }
                        } else {
                            showDialog("This user is no longer available");
                        }

                    }

                });
            } else if (FEED_TYPE == AppConfig.POINT_POST) {
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());
                view_holder.iv_userLogo_rounded.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                view_holder.iv_userLogo.setVisibility(View.GONE);
                // Point entries show the badge in place of either avatar. Example: a point value
                // of "15" displays "+15".
                view_holder.txt_point.setVisibility(View.VISIBLE);
                view_holder.iv_userLogo_rounded.setVisibility(View.GONE);
                view_holder.txt_point.setText("+" + feedListAdapter.get(position).getPoint());
                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (feedListAdapter.get(position).isBlocked() || feedListAdapter.get(position).isView()) {
                            if (!feedListAdapter.get(position).isView()) {
                                // Same rules as the new-member entries, but both messages come
                                // from string resources.
                                showDialog(getResources().getString(R.string.profile_cannot_view_profile));
                            } else if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                                Bundle data = new Bundle();
                                data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                                Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                                i.putExtra("profile", data);
                                startActivity(i);
                            }
                        } else {
                            showDialog(getResources().getString(R.string.profile_this_user_no_longer_available));
                        }

                    }
                });
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Counts the shared list itself. Any removal made from outside the adapter must be
            // followed by notifyDataSetChanged before the next layout.
            return feedListAdapter.size();
        }
    }

    /**
     * Shows the shared dialog as the post menu. The caller must set common_room_id, user_id and
     * selectedPosition first, because the menu actions read those fields, not parameters. userID
     * only decides between owner actions (Delete, no Block) and actions for other users (Report
     * and Block).
     */
    private void showAddPopUp(String userID) {

        final TextView tv_likes, tv_report, tv_block;
        tv_likes = (TextView) commentsDialogue.findViewById(R.id.tv_likes);
        tv_report = (TextView) commentsDialogue.findViewById(R.id.tv_report);
        tv_block = (TextView) commentsDialogue.findViewById(R.id.tv_block);

        // The likers entry is made visible again because the comment menu, which shares this
        // dialog, may have hidden it.
        tv_likes.setVisibility(View.VISIBLE);
        Log.e("user id", userID);
        Log.e("HomeFragmentActivity.ld", "" + HomeFragmentActivity.login_id);
        // The owner test ignores case when comparing with HomeFragmentActivity.login_id.
        if (userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
            tv_block.setVisibility(View.GONE);
            tv_report.setText("Delete Post");
        } else {
            tv_block.setVisibility(View.VISIBLE);
            tv_report.setText("Report Post");
        }

        // show is skipped when the dialog is already open, yet its texts and listeners are still
        // replaced above and below.
        if (!commentsDialogue.isShowing()) {
            commentsDialogue.show();
        }
        // Listeners are set again on every call so that they capture this call's userID. Each one
        // replaces the listener from the previous opening.
        tv_likes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                Bundle passport_data = new Bundle();
                // The post menu sends whichFunction 0 with an empty comment_id; the comment menu
                // sends 1 with the chosen comment_id.
                passport_data.putString("login_id", user_id);
                passport_data.putString("common_room_id", common_room_id);
                passport_data.putString("comment_id", "");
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
                // A fresh non-cancelable progress dialog is shown. ReportFeedsTask's onPostExecute
                // cancels whichever dialog progress_dialogue holds when the request ends.
                progress_dialogue = new ProgressDialog(getActivity());
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();
                // For the user's own post, the row at selectedPosition is removed and the list
                // redrawn before the delete request is sent, so the row disappears whatever the
                // server answers. Example: deleting the third row removes index 2, and the rows
                // below move up one.
                if (userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                    TravelFeedHomeFragment.worldwideTravelFeed.remove(selectedPosition);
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
                // BLOCK_FEED_USER's result handler reloads the feed from page 0.
                new ReportFeedsTask().execute(AppConfig.BLOCK_FEED_USER);
            }
        });
    }

    /**
     * Shows the same shared dialog as the comment menu. The caller sets comment_id, user_id and
     * selectedPosition first. userID is the comment writer and decides between Delete Comment and
     * Report Comment.
     */
    private void showAddPopUp(String userID, String likeCount) {


        final TextView tv_likes, tv_report, tv_block;
        tv_likes = (TextView) commentsDialogue.findViewById(R.id.tv_likes);
        tv_report = (TextView) commentsDialogue.findViewById(R.id.tv_report);
        tv_block = (TextView) commentsDialogue.findViewById(R.id.tv_block);

        tv_likes.setVisibility(View.VISIBLE);
        // Block is hidden on every opening of the comment menu. The post menu shows it again for
        // other users' posts.
        tv_block.setVisibility(View.GONE);
        // The caller passes the likes count as a string. The likers entry is hidden only when
        // that string is exactly "0".
        if (likeCount.equals("0"))
            tv_likes.setVisibility(View.GONE);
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
                // whichFunction 1 with comment_id asks for the comment's likers. common_room_id is
                // whatever the field last held.
                passport_data.putString("login_id", user_id);
                passport_data.putString("common_room_id", common_room_id);
                passport_data.putString("comment_id", comment_id);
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
                // Deleting one's own comment removes the row at selectedPosition from the shared
                // list before DELETE_COMMENT is sent. Comments by other users are reported with
                // REPORT_COMMENT and stay listed.
                if (userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                    TravelFeedHomeFragment.worldwideTravelFeed.remove(selectedPosition);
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
     * Called only from GetNewsFeedTask, after a response whose status is true. It redraws the
     * adapter from the shared list.
     */
    private void loadFeedList() {
        travelFeedAdapter.notifyDataSetChanged();

        // pageNo is advanced here, not inside GetNewsFeedTask, so it moves on after every feed
        // response whose status is true (even an empty page). For example, a refresh sets pageNo to 0; a response with ten
        // items clears the list, adds the ten, and this line makes pageNo 1, so the next scroll
        // fetch asks for page 1.
        pageNo++;
    }

    /**
     * Fetches one page of the worldwide feed (request type "2") and merges it into the shared
     * list. The page is fixed when the task object is created, so callers must set pageNo before
     * calling new. doInBackground hands over the raw response string, or null when the request
     * threw.
     */
    private class GetNewsFeedTask extends AsyncTask<String, Integer, String> {
        /**
         * Copied on the UI thread when the task is constructed. onPostExecute compares it with the
         * current pageNo to drop responses that are out of date.
         */
        private final int requestPage = pageNo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading notice is a long Snackbar anchored to the loader text view.
            Snackbar.make(loader, "Loading...", Snackbar.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            try {
                // The fragment-level JSON objects are reused. put replaces each key, so every
                // request carries the pageNo it was started with and the login id.
                jsonParams.put("login_id", sUserName);
                jsonParams.put("type", "2");
                jsonParams.put("page", requestPage);
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "travel_feed");
                jsonMain.put("token", "");
                // A new OkHTTPPost is made for each request with the stored user id. The post call
                // runs here, on the background thread.
                OkHTTPPost okHTTPPost = new OkHTTPPost(getActivity(), sharedpreferences.getString("user_id", null));
                json = okHTTPPost.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("JSON RESPONSE", result + "");
            // Example: a scroll fetch for page 2 is running when the user refreshes, which sets
            // pageNo to 0 and starts a page 0 fetch. When page 2's response arrives, 2 differs
            // from pageNo, so it is dropped instead of being appended to the refreshed list.
            if (requestPage != pageNo) {
                return;
            }

            try {
                // The progress dialog and refresh spinner are cleared for every accepted response,
                // whether or not it then parses.
                if (progress_dialogue.isShowing())
                    progress_dialogue.cancel();
                swipe_containertravelWorld.setRefreshing(false);
                // The scroll gate reopens on every response, so a failed request does not block
                // later page loads.
                flag_loading = true;
                // A null result (network or request failure in doInBackground) throws here. The
                // catch below swallows it, so the list and pageNo stay as they were.
                JSONObject resultJSON = new JSONObject(result);
                String about_id, notify_from;
                // Nothing else changes unless status is true. A false status leaves the list and
                // pageNo as they were.
                if (resultJSON.getBoolean("status")) {
                    JSONArray resultFeedArray = resultJSON.getJSONArray("feed");

                    if (resultFeedArray.length() > 0) {
                        flag_loading = true;
                        // Page 0 replaces the list, but only when the new page has items. An empty
                        // first page keeps the items already shown.
                        if (pageNo == 0) {
                            TravelFeedHomeFragment.worldwideTravelFeed.clear();
                        }
                        for (int i = 0; i < resultFeedArray.length(); i++) {
                            JSONObject newsFeedObject = resultFeedArray.getJSONObject(i);
                            // Every field read here with getString or getInt is required. A
                            // missing key throws and ends the loop: entries parsed before it stay
                            // in the list, loadFeedList is skipped, and pageNo does not advance.
                            about_id = newsFeedObject.getString("about_id");
                            notify_from = newsFeedObject.getString("notify_from");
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
                            // view is true only for "Y", in any case. blocked is false only for
                            // "N", and any other value counts as blocked.
                            if (view.equalsIgnoreCase("Y"))
                                newsFeed.setView(true);
                            else
                                newsFeed.setView(false);

                            if (newsFeedObject.getString("blocked").equalsIgnoreCase("N"))
                                newsFeed.setBlocked(false);
                            else
                                newsFeed.setBlocked(true);
                            String age = newsFeedObject.getString("age");
                            String gender = newsFeedObject.getString("gender");

                            newsFeed.setGender(gender);
                            newsFeed.setAge(age);
                            newsFeed.setNotify_from(notify_from);
                            // Type-specific fields follow. Types with no branch here, such as
                            // friend, new-member and point entries, keep only the common fields.
                            if (FeedType == AppConfig.COMMON_ROOM_POST || FeedType == AppConfig.LIKE_COMMON_ROOM_POST || FeedType == AppConfig.COMMENT_COMMON_ROOM_POST) {

                                String room_message = newsFeedObject.getString("room_message");
                                String is_liked = newsFeedObject.getString("is_liked");
                                int likes_count = newsFeedObject.getInt("likes_count");
                                int comments_count = newsFeedObject.getInt("comments_count");
                                content = newsFeedObject.getString("content");
                                // This local common_room_id shadows the fragment field of the same
                                // name, so parsing leaves the current selection alone. The id is
                                // stored as post_id, which the adapter copies into the field on a
                                // click.
                                int common_room_id = newsFeedObject.getInt("common_room_id");
                                newsFeed.setRoom_message(room_message);
                                newsFeed.setIs_liked(is_liked);
                                newsFeed.setLikes_count(likes_count);
                                newsFeed.setComments_count(comments_count);
                                newsFeed.setContent(content);
                                newsFeed.setPost_id(common_room_id);
                                newsFeed.setPostType(CommonActions.getInt(newsFeedObject, "post_type"));

                            } else if (FeedType == AppConfig.LIKE_COMMENT_ON_COMMON_ROOM_POST) {
                                String room_message = newsFeedObject.getString("room_message");
                                String is_liked = newsFeedObject.getString("is_liked");
                                int likes_count = newsFeedObject.getInt("likes_count");
                                content = newsFeedObject.getString("content");
                                // comment_id and comment_user_id are stored for the comment like
                                // and the comment menu. The local comment_id shadows the fragment
                                // field.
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
                            } else if (FeedType == AppConfig.USER_GOT_STAMP) {
                                String country_code = newsFeedObject.getString("country_code");
                                // Example: country_code "fr" gives the passport_image_url string
                                // followed by "fr.png", which replaces userimage.
                                String flgUrl = getActivity().getResources().getString(R.string.passport_image_url) + "" + country_code + ".png";
                                newsFeed.setUserimage(flgUrl);
                                newsFeed.setCountry_code(country_code);
                            } else if (FeedType == AppConfig.USER_ADDED_ENROUTR) {
                                String country_code = newsFeedObject.getString("country_code");
                                // Example: country_code "fr" gives the flag_url string followed by
                                // "fr-213x142.png", which replaces userimage.
                                String flgUrl = getActivity().getResources().getString(R.string.flag_url) + "" + country_code + "-213x142.png";
                                String from_date = newsFeedObject.getString("from_date");
                                String to_date = newsFeedObject.getString("to_date");
                                newsFeed.setUserimage(flgUrl);
                                newsFeed.setCountry_code(country_code);
                                newsFeed.setFrom_date(from_date);
                                newsFeed.setTo_date(to_date);
                            }

                            // Items are appended in response order, after any items from earlier
                            // pages.
                            TravelFeedHomeFragment.worldwideTravelFeed.add(newsFeed);
                        }
                    } else {
                        // An empty page ends scroll paging until a later response sets
                        // flag_loading true again.
                        flag_loading = false;
                        // The empty message shows only for page 0. An empty later page only stops
                        // scroll paging.
                        if (pageNo == 0) {
                            commonActions.showSnackToast(lv_travel_newsFeed, "No Feeds found");
                        }
                    }
                    loadFeedList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one like, report, delete or block request, chosen by the integer code passed to
     * execute, and reads its ids from the fragment's selection fields. Only block and report
     * results change the UI beyond closing the progress dialog. Like and delete results are only
     * logged.
     */
    private class ReportFeedsTask extends AsyncTask<Integer, Integer, JSONObject> {
        int isReport;
        /**
         * Copied from common_room_id when the task is created. A like request therefore keeps the
         * post id of the tapped row even if the field changes before doInBackground runs. The
         * other codes read the fragment fields when the request is built.
         */
        private final String likeRoomId = common_room_id;

        @Override
        protected JSONObject doInBackground(Integer... params) {

            JSONObject jsonObjRecv = null;
            // isReport is a field of this task, so onPostExecute reads back this task's own code
            // even when two report tasks overlap.
            isReport = params[0];
            try {
                // These local objects shadow the fragment's jsonParams and jsonMain, so report
                // requests share no state with a running feed fetch.
                JSONObject jsonParams = new JSONObject();
                JSONObject jsonMain = new JSONObject();
                if (isReport == AppConfig.REPORT_FEED) {
                    jsonParams.put("login_id", sUserName);
                    jsonParams.put("common_room_id", common_room_id);
                    jsonMain.put("function", "report_common_room");
                } else if (isReport == AppConfig.DELETE_FEED) {
                    jsonParams.put("post_id", common_room_id);
                    jsonMain.put("function", "delete_common_room");
                } else if (isReport == AppConfig.BLOCK_FEED_USER) {
                    // Block sends the current user as login_id and the entry's notifying user,
                    // from the field, as user_id.
                    jsonParams.put("login_id", sUserName);
                    jsonParams.put("user_id", user_id);
                    jsonMain.put("function", "block_user");
                } else if (isReport == AppConfig.LIKE_FEED) {
                    jsonParams.put("common_room_id", likeRoomId);
                    jsonParams.put("user_id", sUserName);
                    jsonMain.put("function", "common_room_likes");
                } else if (isReport == AppConfig.UNLIKE_FEEDS) {
                    jsonParams.put("common_room_id", likeRoomId);
                    jsonParams.put("user_id", sUserName);
                    jsonMain.put("function", "common_room_likes");
                } else if (isReport == AppConfig.LIKE_COMMENT) {
                    jsonParams.put("comment_id", comment_id);
                    jsonParams.put("user_id", sUserName);
                    jsonParams.put("common_room_id", common_room_id);
                    jsonMain.put("function", "common_room_comment_likes");
                    jsonMain.put("parameters", jsonParams);
                    jsonMain.put("token", "");
                } else if (isReport == AppConfig.DELETE_COMMENT) {
                    // Comment delete sends user_id from the field, which the comment menu set to
                    // the entry's notifying user.
                    jsonParams.put("comment_id", comment_id);
                    jsonParams.put("user_id", user_id);
                    jsonMain.put("function", "common_room_comment_delete");
                    jsonMain.put("parameters", jsonParams);
                    jsonMain.put("token", "");
                } else if (isReport == AppConfig.REPORT_COMMENT) {
                    jsonParams.put("comment_id", comment_id);
                    jsonParams.put("user_id", sUserName);
                    jsonMain.put("function", "common_room_comment_report");
                }
                // parameters and token are set here for every code. The earlier puts in the
                // comment branches write the same keys, which put replaces.
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("token", "");
                OkHTTPPost example = new OkHTTPPost(getActivity(),sharedpreferences.getString("user_id", null));
                // Any failure, including a response that is not a JSON object, is caught below and
                // leaves the result null.
                jsonObjRecv = new JSONObject(example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.e("response", "" + result);
            try {
                // Cancels the dialog shown by a menu action if it is still open.
                if (progress_dialogue.isShowing())
                    progress_dialogue.cancel();

                // pageNo is reset first, then status and message are read. A null result throws at
                // getString, so the catch skips the clear and the reload. Otherwise the list is
                // cleared and page 0 is fetched whether or not the block succeeded.
                if (isReport == AppConfig.BLOCK_FEED_USER) {
                    pageNo = 0;
                    String status = result.getString("status");
                    String message = result.getString("message");
                    TravelFeedHomeFragment.worldwideTravelFeed.clear();
                    new GetNewsFeedTask().execute();

                    // status is compared as text, ignoring case.
                    if (status.equalsIgnoreCase("true")) {
                        commonActions.showSnackToast(lv_travel_newsFeed, "Successfully Blocked");
                        showDialog("Successfully Blocked", "You can unblock this user's posts from settings > Blocked Users > Unblock");
                    } else {
                        commonActions.showSnackToast(lv_travel_newsFeed, message);
                    }

                } else if (isReport == AppConfig.REPORT_FEED || isReport == AppConfig.REPORT_COMMENT) {
                    // Post and comment reports share one success message. On failure the server's
                    // message is shown.
                    String status = result.getString("status");
                    String message = result.getString("message");
                    if (status.equalsIgnoreCase("true")) {
                        commonActions.showSnackToast(lv_travel_newsFeed, "Successfully Reported");
                    } else {
                        commonActions.showSnackToast(lv_travel_newsFeed, message);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Alert titled "No Permission" that can only be closed with OK. It is used for both the
     * privacy message and the unavailable-user message.
     */
    public void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("No Permission");
        builder.setMessage(message);
        builder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Same alert with a title chosen by the caller. It is used after a successful block.
     */
    public void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Loads page 0 only when the shared list is empty. Returning to this fragment otherwise keeps
     * the earlier items and paging position.
     */
    @Override
    public void onResume() {
        super.onResume();
        isShowingNewsFeed = true;
        if (TravelFeedHomeFragment.worldwideTravelFeed.size() == 0) {
            try {
                // Without a connection no request starts and only a toast is shown.
                // Pull-to-refresh can still start one later.
                if (commonActions.isNetworkConnected()) {
                    commonActions.showSnackToast(lv_travel_newsFeed, "Loading Travel Feed");
                    // Reset before the task is created, since the task copies pageNo when it is
                    // constructed.
                    pageNo = 0;
                    new GetNewsFeedTask().execute();
                } else {
                    commonActions.showToast("Please connect to internet");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The cached items are redrawn without advancing pageNo, since no request is made.
            lv_travel_newsFeed.setVisibility(View.VISIBLE);
            travelFeedAdapter.notifyDataSetChanged();
        }
    }
}
