/*
 * Shows the user's travel feed as a paged, pull-to-refresh list and sends per-row actions (like,
 * report, delete, block) to the server. GetNewsFeedTask posts a travel_feed request for pageNo and
 * parses the rows into NewsFeed objects in the static list TravelFeedHomeFragment.youTravelFeed;
 * loadFeedList then redraws TravelFeedAdapter and advances pageNo. Row tap handlers write the
 * chosen post, comment, author and position into the fields common_room_id, comment_id, user_id
 * and selectedPosition, and the overflow pop-ups and ReportFeedsTask read those fields afterwards,
 * so each handler must set them before opening a pop-up or starting a task. The static
 * flag_loading gate is closed when a scroll asks for a page and reopened by each handled feed
 * reply unless that page came back empty.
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

public class YouTravelFeed extends Fragment {

    /**
     * Opened in init from the AppConfig.g_USERDETAILS store; its "user_id" value is read into
     * sUserName and read again for each OkHTTPPost created by the two tasks.
     */
    SharedPreferences sharedpreferences = null;
    SharedPreferences.Editor editor = null;
    /**
     * Holds the stored "user_id" preference, or null when it is unset. Feed, report and block
     * requests send it as login_id, while like, comment-like and comment-report requests send it
     * as user_id.
     */
    String sUserName = null;
    /**
     * Author (notify_from) of the row last tapped. The likers screen and the comments screen
     * receive it as login_id, and block and comment-delete requests send it as user_id.
     */
    String user_id ="";
    /**
     * Post id of the last tapped common-room row, kept as a string. Report, delete and
     * comment-like requests read it when the background work runs; ReportFeedsTask copies it at
     * construction for likes.
     */
    String common_room_id="";
    /**
     * Comment id of the last tapped liked-comment row; read by the comment like, delete and report
     * requests and passed to the likers screen by the comment pop-up.
     */
    String comment_id="";
    /**
     * Number of the next page to ask for. Swipe refresh, the empty-list fetch in onResume and a
     * block result set it back to 0 before starting a new feed task.
     */
    int pageNo=0;

    /**
     * Request objects reused by every GetNewsFeedTask; ReportFeedsTask builds its own local
     * objects with the same names instead of touching these.
     */
    private JSONObject jsonParams;
    JSONObject jsonMain;
    View _rootView;
    CommonActions commonActions;
    /**
     * Adapter position of the row whose overflow menu was opened last; the delete handlers remove
     * exactly this index from the shared list.
     */
    int selectedPosition;
    SwipeRefreshLayout swipe_container;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView.Adapter travelFeedAdapter;
    /**
     * Static, so one gate is shared by every instance of this fragment; the scroll listener asks
     * for a page only while it is true.
     */
    public static boolean flag_loading = true;
    private TextView loader;
    int isReport;
    ProgressDialog progress_dialogue;
    RecyclerView lv_newsFeed;
    TextView tv_noPost;
    public static boolean isShowingNewsFeed = false;

    /**
     * Scratch values rewritten by the scroll listener on each downward scroll; nothing else reads
     * them.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;

    /**
     * A single dialog built in init and reused by both showAddPopUp overloads; each call relabels
     * its entries, sets their visibility and replaces their click listeners.
     */
    Dialog commentsDialogue;

    /**
     * init must run after inflation, because it looks up every view it wires through _rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView =inflater.inflate(R.layout.fragment_travelfeed_you, null);
        init();
        return _rootView;
    }

    /**
     * Wires the list, the scroll pager, pull-to-refresh and the shared overflow dialog.
     * commonActions is created here and onResume depends on it, so init has to run before the
     * first resume.
     */
    public void init()
    {
        swipe_container=(SwipeRefreshLayout)_rootView.findViewById(R.id.swipe_container);
        lv_newsFeed=(RecyclerView)_rootView.findViewById(R.id.lv_newsFeed);
        tv_noPost=(TextView)_rootView.findViewById(R.id.tv_noPost);

        loader = (TextView)_rootView.findViewById(R.id.loader);

        commonActions=new CommonActions(getActivity());

        jsonParams = new JSONObject();
        jsonMain = new JSONObject();

        sharedpreferences = getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        sUserName = sharedpreferences.getString("user_id",null);

        lv_newsFeed.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        lv_newsFeed.setLayoutManager(mLayoutManager);

        // The adapter keeps a reference to the shared list itself, so rows added, cleared or
        // removed there show up after a notify call without passing it a new list.
        travelFeedAdapter = new TravelFeedAdapter(TravelFeedHomeFragment.youTravelFeed, getActivity());
        lv_newsFeed.setAdapter(travelFeedAdapter);
        lv_newsFeed.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            // Only downward scrolls (positive dy) are checked. The end counts as reached when the
            // visible child count plus the first visible index covers the item count: 5 rows
            // visible from index 15 of 20 gives 20 >= 20 and starts a load.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // load the next page once the last item becomes visible
                if (dy > 0)
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if( YouTravelFeed.flag_loading)
                    {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            // The gate closes before the task starts, so further scroll events
                            // while this request is in flight do not start a second request for
                            // the same page.
                            YouTravelFeed.flag_loading = false;
                            Log.e("...", "Last Item Wow !");

                            // The task records pageNo when it is constructed, and that recorded
                            // value is the page it asks for.
                            GetNewsFeedTask getNewsFeedTask = new GetNewsFeedTask();
                            getNewsFeedTask.execute();
                        }
                    }
                }
            }
        });

        swipe_container.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe_container.setRefreshing(true);
                // pageNo is set to 0 before the task is built so the task records page 0; a reply
                // for page 0 with rows clears the shared list before adding them, so a refresh
                // replaces the rows rather than appending.
                pageNo = 0;
                GetNewsFeedTask getNewsFeedTask = new GetNewsFeedTask();
                getNewsFeedTask.execute();
            }
        });
        // Built once with no title bar; the pop-up methods only look up its entries and show it.
        commentsDialogue=new Dialog(getActivity());
        commentsDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commentsDialogue.setContentView(R.layout.alert_comments_list);
        // An initial instance so the isShowing checks in both tasks have an object before any
        // action has opened a dialog; the action handlers replace it with a new instance each
        // time.
        progress_dialogue=new ProgressDialog(getActivity());
    }

    /**
     * Options pop-up for a post row. userID is the post author's notify_from; when it equals
     * HomeFragmentActivity.login_id ignoring case, the block entry is hidden and the report entry
     * becomes a delete. The listeners attached here read common_room_id, user_id and
     * selectedPosition when tapped, so the caller sets those first. A null userID throws at the
     * comparison.
     */
    private void showAddPopUp(final String userID)
    {
        TextView tv_likes=(TextView)commentsDialogue.findViewById(R.id.tv_likes);
        TextView tv_report=(TextView)commentsDialogue.findViewById(R.id.tv_report);

        TextView tv_block=(TextView)commentsDialogue.findViewById(R.id.tv_block);

        // Made visible on every call because the comment overload can hide this entry on the same
        // shared dialog.
        tv_likes.setVisibility(View.VISIBLE);
        Log.e("user id",userID);
        Log.e("HomeFragmentActivity.ld",""+ HomeFragmentActivity.login_id);
        if ((userID).equalsIgnoreCase(HomeFragmentActivity.login_id)){
            tv_block.setVisibility(View.GONE);
            tv_report.setText("Delete Post");
        }
        else {
            tv_block.setVisibility(View.VISIBLE);
            tv_report.setText("Report Post");
        }

        if (!commentsDialogue.isShowing()) {
            commentsDialogue.show();
        }

        // The likers screen gets whichFunction 0 and an empty comment_id from this handler; the
        // comment overload sends 1 together with the tapped comment_id.
        tv_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                Bundle passport_data = new Bundle();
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

                // A new progress dialog replaces the one in progress_dialogue, and
                // ReportFeedsTask.onPostExecute cancels whichever instance the field holds when it
                // runs.
                progress_dialogue=new ProgressDialog(getActivity());
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();

                if ((userID).equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                    // The row leaves the shared list and the screen before the request is sent;
                    // ReportFeedsTask does nothing with a DELETE_FEED reply except log it and
                    // close the progress dialog.
                    TravelFeedHomeFragment.youTravelFeed.remove(selectedPosition);
                    travelFeedAdapter.notifyDataSetChanged();
                    new ReportFeedsTask().execute(AppConfig.DELETE_FEED);

                }
                else{
                    new ReportFeedsTask().execute(AppConfig.REPORT_FEED);
                }

            }
        });

        // Blocking sends the author in user_id along with sUserName; the reply makes
        // ReportFeedsTask clear the shared list and reload the feed from page 0.
        tv_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                progress_dialogue=new ProgressDialog(getActivity());
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();
                new ReportFeedsTask().execute(AppConfig.BLOCK_FEED_USER);
            }
        });
    }

    /**
     * Options pop-up for a liked-comment row. userID is the comment author and decides between
     * delete and report, while user_id holds the row's notify_from, which a comment delete sends.
     * likeCount is the row's like total converted to text by the caller.
     */
    private void showAddPopUp(final String userID,String likeCount)
    {
        TextView tv_likes=(TextView)commentsDialogue.findViewById(R.id.tv_likes);
        TextView tv_report=(TextView)commentsDialogue.findViewById(R.id.tv_report);
        TextView tv_block=(TextView)commentsDialogue.findViewById(R.id.tv_block);

        // Both overloads share commentsDialogue, so each sets tv_likes and tv_block visibility
        // every time.
        tv_likes.setVisibility(View.VISIBLE);
        // Comment rows never offer blocking, so the shared entry is hidden on every call.
        tv_block.setVisibility(View.GONE);

        // The likers entry hides only when the passed text is exactly "0". The caller passes the
        // row's likes count as this string.
        if (likeCount.equals("0"))
        {
            tv_likes.setVisibility(View.GONE);
        }

        if ((userID).equalsIgnoreCase(HomeFragmentActivity.login_id)){

            // Only the author of the comment, compared ignoring case with login_id, gets the
            // delete wording.
            tv_report.setText("Delete Comment");
        }
        else {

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

                progress_dialogue=new ProgressDialog(getActivity());
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);

                if ((userID).equalsIgnoreCase(HomeFragmentActivity.login_id)) {

                    // An own comment row is removed from the shared list at selectedPosition
                    // before DELETE_COMMENT is sent; other comments go out as REPORT_COMMENT,
                    // whose reply shows a snack message.
                    TravelFeedHomeFragment.youTravelFeed.remove(selectedPosition);
                    travelFeedAdapter.notifyDataSetChanged();
                    new ReportFeedsTask().execute(AppConfig.DELETE_COMMENT);
                }
                else
                {
                    new ReportFeedsTask().execute(AppConfig.REPORT_COMMENT);
                }

            }
        });
    }

    /**
     * pageNo counts the pages already received. Page 0 arrives and this makes it 1, so the next
     * scroll asks for page 1. onResume only refreshes the adapter when cached rows exist, so
     * pageNo advances only after a response.
     */
    private void loadFeedList() {
        travelFeedAdapter.notifyDataSetChanged();
        pageNo++;
    }

    /**
     * Single-button alert with the fixed title "No Permission", used by row taps when a profile
     * cannot be opened. setCancelable(false) means back and outside taps do not close it; only OK
     * does.
     */
    public void showDialog(String message) {

        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle("No Permission");
        builder.setMessage(message);
        builder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Same alert with a caller-chosen title; the block result uses it to explain where the block
     * can be undone.
     */
    public void showDialog(String title,String message) {

        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Fetches page 0 only when the shared list is empty and the network check passes. Otherwise it
     * just redraws the rows already in the list; the list is a static field of
     * TravelFeedHomeFragment, so it can hold rows from an earlier visit.
     */
    @Override
    public void onResume() {
        super.onResume();
        isShowingNewsFeed = true;
        if(TravelFeedHomeFragment.youTravelFeed.size() == 0) {

            try
            {
                if(commonActions.isNetworkConnected()) {
                    // An empty first page moved pageNo on, so the list is fetched from page 0
                    pageNo = 0;
                    GetNewsFeedTask getNewsFeedTask = new GetNewsFeedTask();
                    getNewsFeedTask.execute();
                }
                else
                {
                    commonActions.showToast("Please connect to internet");
                }
            }
            catch(Exception e)
            {
                // Any exception from the network check or from starting the task is only printed;
                // the screen stays as it was.
                e.printStackTrace();
            }
        }
        else
            travelFeedAdapter.notifyDataSetChanged();
    }

    /**
     * Sends one row action chosen by the AppConfig code passed to execute, building the body from
     * the fragment's shared fields at the time the background work runs. Only block and report
     * replies change the screen; for like, unlike, delete and comment-like codes the reply is
     * logged and the progress dialog closed if showing.
     */
    private class ReportFeedsTask extends AsyncTask<Integer,Integer,JSONObject>
    {
        int isReport;
        /**
         * Field initialisers run when the task object is created on the main thread, so a like
         * sends the room id of the row that was tapped even if another tap changes common_room_id
         * before the background work starts. The other branches read common_room_id at run time.
         */
        private final String likeRoomId = common_room_id;

        @Override
        protected JSONObject doInBackground(Integer... params) {
            JSONObject jsonObjRecv = null;
            // isReport is a field of this task that onPostExecute reads again; it holds this
            // task's own code. This line sits outside the try, so execute
            // must be given at least one code, or the exception is not caught.
            isReport=params[0];
            try {
                JSONObject jsonParams = new JSONObject();
                JSONObject jsonMain= new JSONObject();

                if (isReport==AppConfig.REPORT_FEED)
                {
                    // Report sends the reporting user as login_id and the post id as
                    // common_room_id.
                    jsonParams.put("login_id", sUserName);
                    jsonParams.put("common_room_id", common_room_id);
                    jsonMain.put("function", "report_common_room");

                }
                else if (isReport==AppConfig.DELETE_FEED)
                {
                    // Delete sends only the post id, under the key post_id, with no user field.
                    jsonParams.put("post_id", common_room_id);
                    jsonMain.put("function", "delete_common_room");

                }
                else if(isReport== AppConfig.BLOCK_FEED_USER) {
                    // Block pairs the current user (login_id) with the tapped row's author
                    // (user_id).
                    jsonParams.put("login_id", sUserName);
                    jsonParams.put("user_id",user_id);
                    jsonMain.put("function", "block_user");

                }
                else if (isReport== AppConfig.LIKE_FEED)
                {
                    jsonParams.put("common_room_id", likeRoomId);
                    jsonParams.put("user_id", sUserName);
                    jsonMain.put("function", "common_room_likes");

                }
                else if (isReport== AppConfig.UNLIKE_FEEDS)
                {
                    // Like and unlike build identical bodies under the function common_room_likes;
                    // nothing in the request tells the two apart.
                    jsonParams.put("common_room_id", likeRoomId);
                    jsonParams.put("user_id", sUserName);
                    jsonMain.put("function", "common_room_likes");

                }
                else if (isReport== AppConfig.LIKE_COMMENT)
                {
                    // This code is sent both for liking and for unliking a comment, because the
                    // adapter uses it in both directions.
                    jsonParams.put("comment_id", comment_id);
                    jsonParams.put("user_id", sUserName);
                    jsonParams.put("common_room_id", common_room_id);

                    jsonMain.put("function", "common_room_comment_likes");
                    jsonMain.put("parameters", jsonParams);
                    jsonMain.put("token", "");

                }
                else if (isReport== AppConfig.DELETE_COMMENT)
                {
                    // user_id here is the row's notify_from set by the comment overflow handler,
                    // not sUserName.
                    jsonParams.put("comment_id", comment_id);
                    jsonParams.put("user_id", user_id);

                    jsonMain.put("function", "common_room_comment_delete");
                    jsonMain.put("parameters", jsonParams);
                    jsonMain.put("token", "");

                }
                else if (isReport== AppConfig.REPORT_COMMENT)
                {
                    jsonParams.put("comment_id", comment_id);
                    jsonParams.put("user_id", sUserName);
                    jsonMain.put("function", "common_room_comment_report");
                }
                // Every branch ends here: parameters and an empty token are written (a second time
                // for the two comment branches that already set them), then the body is posted to
                // app_baseurl_client. An unrecognised code leaves parameters empty and function
                // unset, and the post still happens.
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(getActivity(),sharedpreferences.getString("user_id",null));
                // If the post or the parsing throws, the exception is printed and the task returns
                // null.
                jsonObjRecv = new JSONObject(example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString()));


            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        /**
         * The progress dialog is cancelled first, so it closes even when reading the reply fails.
         * With a null result the first getString throws and the catch prints it.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.e("response", "" + result);
            try
            {
                if (progress_dialogue.isShowing())
                {
                    progress_dialogue.cancel();
                }

                if(isReport==AppConfig.BLOCK_FEED_USER)
                {
                    // Reset before the reload task is built so that task records page 0; it also
                    // makes replies still in flight for other pages stale, so they are dropped.
                    pageNo=0;
                    String status=result.getString("status");
                    String message=result.getString("message");
                    // Reached only after status and message were both read; from here the list is
                    // cleared and page 0 reloaded whatever status says, and only the messages
                    // shown differ.
                    TravelFeedHomeFragment.youTravelFeed.clear();
                    GetNewsFeedTask getNewsFeedTask=new GetNewsFeedTask();
                    getNewsFeedTask.execute();
                    if (status.equalsIgnoreCase("true"))
                    {
                        commonActions.showSnackToast(lv_newsFeed,"Successfully Blocked");
                        showDialog("Successfully Blocked","You can unblock this user's posts from settings > Blocked Users > Unblock");
                    }
                    else
                    {
                        commonActions.showSnackToast(lv_newsFeed,message);
                    }
                }

                else if(isReport==AppConfig.REPORT_FEED || isReport==AppConfig.REPORT_COMMENT)
                {
                    // Report replies only show a snack message; the list is left as it is.
                    String status=result.getString("status");
                    String message=result.getString("message");
                    if (status.equalsIgnoreCase("true"))
                    {
                        commonActions.showSnackToast(lv_newsFeed,"Successfully Reported");
                    }
                    else
                    {
                        commonActions.showSnackToast(lv_newsFeed,message);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the same layout, template_profile, for every row and shows one of its three sections,
     * rl_travel_feed, rl_exclusive or rl_commonRoom, chosen by feed type. Holders are recycled, so
     * each branch sets the visibility of all three sections and its own listeners; views a branch
     * does not touch keep what an earlier bind left, and a type that matches no branch keeps the
     * whole previous bind.
     */
    public class TravelFeedAdapter extends RecyclerView.Adapter<TravelFeedAdapter.ViewHolder>
    {
        /**
         * Overwritten in the constructor by the caller's list, so it refers to
         * TravelFeedHomeFragment.youTravelFeed itself rather than to a copy.
         */
        ArrayList<NewsFeed> feedListAdapter = new ArrayList<>();
        /**
         * Scratch field overwritten on every bind; it only holds the type of the row bound last.
         */
        int FEED_TYPE = 0;

        Context context;
        public TravelFeedAdapter(ArrayList<NewsFeed> myDataset, Context context)
        {
            this.context = context;
            feedListAdapter = myDataset;
        }

        /**
         * getItemViewType is not overridden, so every row gets this one layout.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v =LayoutInflater.from(parent.getContext()).inflate(R.layout.template_profile, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public int getItemCount()
        {
            return feedListAdapter.size();
        }

        /**
         * Listeners created here capture position, the index at bind time, and look the row up in
         * the list when tapped; after a removal, notifyDataSetChanged rebinds the rows so their
         * captured positions match the list again.
         */
        @Override
        public void onBindViewHolder(final ViewHolder view_holder, final int position)
        {
            FEED_TYPE = feedListAdapter.get(position).getFeedType();

            if (FEED_TYPE == AppConfig.COMMON_ROOM_POST || FEED_TYPE == AppConfig.LIKE_COMMON_ROOM_POST
                    || FEED_TYPE == AppConfig.COMMENT_COMMON_ROOM_POST)
            {
                view_holder.rl_travel_feed.setVisibility(View.GONE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.VISIBLE);

                // Joins age, a space, gender, a comma and country: age "24", gender "F" and
                // country "Peru" give "24 F, Peru".
                String userInfo=feedListAdapter.get(position).getAge()+" "+feedListAdapter.get(position).getGender()+", "+feedListAdapter.get(position).getCountry();

                // A plain post shows the author name and info in the first header; like and
                // comment activity rows show content, info and age in the second header instead.
                if (FEED_TYPE == AppConfig.COMMON_ROOM_POST)
                {
                    view_holder.tv_feedername.setText(feedListAdapter.get(position).getUsername());
                    view_holder.tv_feederinfo.setText(userInfo);
                    view_holder.rl_commonRoomTopTwo.setVisibility(View.GONE);
                    view_holder.rl_commonRoomTop.setVisibility(View.VISIBLE);

                }
                else
                {
                    view_holder.tv_commonRoomTitle2.setText(feedListAdapter.get(position).getContent());
                    view_holder.tv_commonRoomSubtext1.setText(userInfo);
                    view_holder.tv_commonRoomAgo.setText(feedListAdapter.get(position).getAgo());
                    view_holder.rl_commonRoomTopTwo.setVisibility(View.VISIBLE);
                    view_holder.rl_commonRoomTop.setVisibility(View.GONE);
                }

                commonActions.setTags(view_holder.tv_feedText, feedListAdapter.get(position).getRoom_message());
                // Linkify then makes web addresses in the text that setTags put into tv_feedText
                // clickable.
                Linkify.addLinks(view_holder.tv_feedText, Linkify.WEB_URLS);
                view_holder.tv_feedLikes.setText(""+feedListAdapter.get(position).getLikes_count());

                // Only exactly "Y" counts as liked; any other value draws the outlined, unliked
                // style.
                if(feedListAdapter.get(position).getIs_liked().equals("Y"))
                {
                    view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb, 0, 0, 0);
                    view_holder.tv_feedLikes.setBackgroundResource(R.drawable.liked_bg);
                    view_holder.tv_feedLikes.setTextColor(Color.WHITE);

                }
                else
                {
                    view_holder.tv_feedLikes.setBackgroundResource(R.drawable.comment_bg);
                    view_holder.tv_feedLikes.setTextColor(Color.BLACK);
                    view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb_outline, 0, 0, 0);

                }
                view_holder.tv_feedLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The like handler, like the comments and overflow handlers, takes
                        // common_room_id from getPost_id().
                        common_room_id=""+feedListAdapter.get(position).getPost_id();
                        user_id = feedListAdapter.get(position).getNotify_from();
                        // The row changes at once without waiting for the server: liked with 3
                        // likes becomes "N" with 2, unliked with 3 becomes "Y" with 4, and a count
                        // of 0 is not lowered. The reply to the like request does not change these
                        // values.
                        if(feedListAdapter.get(position).getIs_liked().equals("Y"))
                        {
                            feedListAdapter.get(position).setIs_liked("N");
                            int likeCnt = feedListAdapter.get(position).getLikes_count();
                            if(likeCnt > 0)
                                feedListAdapter.get(position).setLikes_count(likeCnt - 1);
                            notifyDataSetChanged();
                            new ReportFeedsTask().execute(AppConfig.UNLIKE_FEEDS);
                        }
                        else
                        {
                            feedListAdapter.get(position).setIs_liked("Y");
                            int likeCnt = feedListAdapter.get(position).getLikes_count();
                            feedListAdapter.get(position).setLikes_count(likeCnt + 1);

                            notifyDataSetChanged();
                            new ReportFeedsTask().execute(AppConfig.LIKE_FEED);
                        }
                    }
                });
                view_holder.iv_userImage.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));

                view_holder.iv_userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The "no longer available" dialog appears only when the row is both
                        // unblocked and not viewable. In any other case the profile opens unless
                        // the author is the logged-in user; this handler shows no separate privacy
                        // message.
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView()) {

                            showDialog("This user is no longer available");
                        } else if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id))
                        {
                            Bundle data = new Bundle();
                            data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                            Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                            i.putExtra("profile", data);
                            startActivity(i);
                        }
                    }
                });
                // Set for every post type; only post type 3 replaces it with answer wording below.
                view_holder.tv_feedComments.setText(""+feedListAdapter.get(position).getComments_count());
                view_holder.tv_feeddates.setText(feedListAdapter.get(position).getAgo());
                view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                // A post type other than 1, 2 or 3 matches no case, so the comments view keeps its
                // recycled background and the name keeps its recycled icon.
                int postType = feedListAdapter.get(position).getPostType();

                boolean isCommentedAsAnswer = false;

                switch (postType) {
                    case 1:
                        view_holder.tv_feedComments.setBackgroundResource(R.drawable.comment_bg);
                        view_holder.tv_feedComments.setText(""+feedListAdapter.get(position).getComments_count());

                        view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                        isCommentedAsAnswer = false;
                        break;

                    case 2:
                        view_holder.tv_feedComments.setBackgroundResource(R.drawable.comment_bg);
                        view_holder.tv_feedComments.setText(""+feedListAdapter.get(position).getComments_count());
                        view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_meetup_gray,0);
                        isCommentedAsAnswer = false;
                        break;

                    case 3:
                        view_holder.tv_feedComments.setBackgroundColor(Color.TRANSPARENT);

                        String suffix;
                        // Answer wording: 1 gives "1 Answer", 2 gives "2 Answers", and 0 gives "0
                        // Answer".
                        if (feedListAdapter.get(position).getComments_count() > 1)
                            suffix = " Answers";
                        else
                            suffix = " Answer";

                        view_holder.tv_feedComments.setText(feedListAdapter.get(position).getComments_count() + suffix);
                        view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_question_gray,0);
                        isCommentedAsAnswer = true;
                        break;
                }

                // Checks run in order: unblocked and not viewable shows "no longer available";
                // otherwise not viewable shows the privacy message; otherwise the profile opens,
                // including the user's own.
                view_holder.tv_feedername.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView()) {

                            showDialog("This user is no longer available");
                        } else if (!feedListAdapter.get(position).isView()) {

                            showDialog("This user's privacy settings is not allowing you to view profile.");
                        } else {
                            Bundle data = new Bundle();
                            data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                            Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                            i.putExtra("profile", data);
                            startActivity(i);

                        }
                    }
                });

                // A final copy is needed because the anonymous listener below cannot capture
                // isCommentedAsAnswer, which the switch reassigns.
                final boolean finalCommentedAsAnswer = isCommentedAsAnswer;
                view_holder.tv_feedComments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The comments screen receives the post author as login_id, plus the post
                        // id, fromhome true, the post type and whether comments count as answers,
                        // which is true only for post type 3.
                        common_room_id=""+feedListAdapter.get(position).getPost_id();
                        user_id = feedListAdapter.get(position).getNotify_from();

                        Bundle passport_data = new Bundle();
                        passport_data.putString("login_id", user_id);
                        passport_data.putString("common_room_id", common_room_id);
                        passport_data.putBoolean("fromhome",true);
                        passport_data.putInt("post_type", postType);
                        passport_data.putBoolean("commentAsAnswer", finalCommentedAsAnswer);

                        Intent friends = new Intent(getActivity(), CommentListActivity.class);
                        friends.putExtra("profile", passport_data);
                        startActivity(friends);
                    }
                });
                view_holder.iv_overFlow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These fields are set before the pop-up opens because its handlers read
                        // them when tapped.
                        common_room_id=""+feedListAdapter.get(position).getPost_id();
                        selectedPosition=position;
                        user_id=feedListAdapter.get(position).getNotify_from();
                        showAddPopUp(user_id);
                    }
                });
            }
            else if(FEED_TYPE==AppConfig.LIKE_COMMENT_ON_COMMON_ROOM_POST)
            {
                // A liked-comment row reuses the exclusive section with its bottom bar of likes
                // and overflow shown.
                view_holder.rl_travel_feed.setVisibility(View.GONE);
                view_holder.rl_exclusive.setVisibility(View.VISIBLE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.rl_exlcusiveBottom.setVisibility(View.VISIBLE);
                // Clears the offer tap listener a recycled NEAR_BY_EXCLUSIVE bind may have left,
                // so tapping this section does not open an offer.
                view_holder.rl_exclusive.setOnClickListener(null);

                String userInfo=feedListAdapter.get(position).getAge()+" "+feedListAdapter.get(position).getGender()+", "+feedListAdapter.get(position).getCountry();
                view_holder.tv_exclusiveTitle.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_exclusiveName.setText(userInfo);
                view_holder.tv_exclusiveAgo.setText(feedListAdapter.get(position).getAgo());
                view_holder.tv_exclusiveText.setText(feedListAdapter.get(position).getRoom_message());

                view_holder.tv_commentFeedLikes.setText(""+feedListAdapter.get(position).getLikes_count());

                // Only exactly "Y" counts as liked; liked comments draw fav_fill and all others
                // fav_liked.
                if(feedListAdapter.get(position).getIs_liked().equals("Y"))
                {
                    view_holder.tv_commentFeedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_fill, 0, 0, 0);
                }
                else
                    view_holder.tv_commentFeedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_liked, 0, 0, 0);

                view_holder.tv_commentFeedLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only comment_id is set here; the LIKE_COMMENT body also reads
                        // common_room_id, which holds whatever an earlier tap stored there.
                        comment_id=""+feedListAdapter.get(position).getComment_id();

                        // Same toggle as post likes, never lowered below 0, but the single code
                        // LIKE_COMMENT is sent for both directions, and the task starts before the
                        // redraw.
                        if(feedListAdapter.get(position).getIs_liked().equals("Y"))
                        {
                            feedListAdapter.get(position).setIs_liked("N");
                            int likeCnt = feedListAdapter.get(position).getLikes_count();
                            if(likeCnt > 0)
                                feedListAdapter.get(position).setLikes_count(likeCnt - 1);
                        }
                        else
                        {
                            feedListAdapter.get(position).setIs_liked("Y");
                            int likeCnt = feedListAdapter.get(position).getLikes_count();
                            feedListAdapter.get(position).setLikes_count(likeCnt + 1);
                        }
                        new ReportFeedsTask().execute(AppConfig.LIKE_COMMENT);
                        notifyDataSetChanged();
                    }
                });
                view_holder.iv_commentOverFlow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        comment_id =""+feedListAdapter.get(position).getComment_id();
                        selectedPosition=position;
                        user_id=feedListAdapter.get(position).getNotify_from();
                        // The pop-up gets the comment author to decide ownership and the like
                        // count as text to decide whether the likers entry shows, while user_id
                        // takes the row's notify_from.
                        showAddPopUp(feedListAdapter.get(position).getComment_user_id(),""+feedListAdapter.get(position).getLikes_count());

                    }
                });
                view_holder.iv_eclusiveIcon.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));

                view_holder.iv_eclusiveIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same three-step check as the post name tap: missing user, then privacy,
                        // then the profile opens, including the user's own.
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView()) {

                            showDialog("This user is no longer available");
                        } else if (!feedListAdapter.get(position).isView()) {

                            showDialog("This user's privacy settings is not allowing you to view profile.");
                        } else {
                            Bundle data = new Bundle();
                            data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                            Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                            i.putExtra("profile", data);
                            startActivity(i);
                        }
                    }
                });
            }

            else if (FEED_TYPE==AppConfig.NEAR_BY_FRIEND)
            {
                // Friend rows show the rounded avatar and hide the square logo and the point
                // badge.
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);

                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());
                view_holder.iv_userLogo_rounded.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                view_holder.txt_point.setVisibility(View.GONE);
                view_holder.iv_userLogo.setVisibility(View.GONE);
                view_holder.iv_userLogo_rounded.setVisibility(View.VISIBLE);

                // Tapping opens a chat with the row's user, passing their id, picture and name,
                // and isCameFromMail 0.
                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle chat_data = new Bundle();
                        chat_data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                        chat_data.putString("sender_image", feedListAdapter.get(position).getUserimage());
                        chat_data.putString("sender_name", feedListAdapter.get(position).getUsername());
                        chat_data.putInt("isCameFromMail",0);

                        Intent chat = new Intent(getActivity(), ChatActivity.class);
                        chat.putExtra("chatData", chat_data);
                        startActivity(chat);
                    }
                });

            }
            else if (FEED_TYPE==AppConfig.NEAR_BY_EXCLUSIVE)
            {
                view_holder.rl_travel_feed.setVisibility(View.GONE);
                view_holder.rl_exclusive.setVisibility(View.VISIBLE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                // Offer rows have no bottom bar of likes and overflow.
                view_holder.rl_exlcusiveBottom.setVisibility(View.GONE);
                // A recycled comment row's picture opened a profile; here a tap goes to the offer
                view_holder.iv_eclusiveIcon.setOnClickListener(null);
                // setOnClickListener marks a view clickable even when given null, so clickable is
                // turned off afterwards; the icon then no longer takes the tap, which reaches
                // rl_exclusive's listener.
                view_holder.iv_eclusiveIcon.setClickable(false);

                view_holder.tv_exclusiveTitle.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_exclusiveName.setText(feedListAdapter.get(position).getTitle());
                view_holder.tv_exclusiveAgo.setText(feedListAdapter.get(position).getAgo());
                view_holder.tv_exclusiveText.setText(feedListAdapter.get(position).getOffer_title());

                // Categories map to downto_1 through downto_7; any other value leaves the icon
                // showing what the previous bind put there.
                if (feedListAdapter.get(position).getExcl_category()==AppConfig.ECLUSIVE_DRINKS)
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_1);

                else if (feedListAdapter.get(position).getExcl_category()==AppConfig.ECLUSIVE_PUB)
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_2);
                else if (feedListAdapter.get(position).getExcl_category()==AppConfig.ECLUSIVE_HOSTEL)
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_3);
                else if (feedListAdapter.get(position).getExcl_category()==AppConfig.ECLUSIVE_FOOD)
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_4);
                else if (feedListAdapter.get(position).getExcl_category()==AppConfig.ECLUSIVE_EVENTS)
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_5);
                else if (feedListAdapter.get(position).getExcl_category()==AppConfig.ECLUSIVE_TOURS)
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_6);
                else if (feedListAdapter.get(position).getExcl_category()==AppConfig.ECLUSIVE_OTHERS)
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_7);

                Log.e("excl_id",""+feedListAdapter.get(position).getId());

                view_holder.rl_exclusive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The detail screen receives the row's id and category as excl_id and
                        // excl_category.
                        Intent appointmentIntent = new Intent(getActivity(), ExclusiveDetailActivity.class).putExtra("excl_id", feedListAdapter.get(position).getId()).putExtra("excl_category",feedListAdapter.get(position).getExcl_category());
                        startActivity(appointmentIntent);
                    }
                });
            }
            else if (FEED_TYPE==AppConfig.USER_GOT_STAMP)
            {
                // Stamp rows use the square logo, which shows the stamp image URL built from
                // country_code during parsing.
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);

                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());

                view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                view_holder.txt_point.setVisibility(View.GONE);
                view_holder.iv_userLogo_rounded.setVisibility(View.GONE);
                view_holder.iv_userLogo.setVisibility(View.VISIBLE);

                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Unblocked and not viewable shows the dialog; otherwise the profile opens
                        // unless the row belongs to the logged-in user. No privacy message is
                        // shown here.
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView()) {

                            showDialog("This user is no longer available");
                        } else if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id))
                        {
                            Bundle data = new Bundle();
                            data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                            Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                            i.putExtra("profile", data);
                            startActivity(i);
                        }
                    }
                });
            }
            else if (FEED_TYPE==AppConfig.USER_ADDED_ENROUTR)
            {
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);

                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                // Route rows show their from and to dates joined by " - " in place of the relative
                // time.
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getFrom_date() + " - " + feedListAdapter.get(position).getTo_date());
                // The square logo here shows the flag URL built from country_code during parsing.
                view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                view_holder.txt_point.setVisibility(View.GONE);
                view_holder.iv_userLogo_rounded.setVisibility(View.GONE);
                view_holder.iv_userLogo.setVisibility(View.VISIBLE);

                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView()) {

                            showDialog("This user is no longer available");
                        } else if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id))
                        {
                            Bundle data = new Bundle();
                            data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                            Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                            i.putExtra("profile", data);
                            startActivity(i);
                        }
                    }
                });
            }
            else if (FEED_TYPE==AppConfig.FRIEND_REQUEST_ACCEPTED)
            {
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);

                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());

                // Accepted-request rows show the rounded avatar and hide the square logo and the
                // point badge.
                view_holder.iv_userLogo_rounded.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                view_holder.iv_userLogo.setVisibility(View.GONE);
                view_holder.txt_point.setVisibility(View.GONE);

                view_holder.iv_userLogo_rounded.setVisibility(View.VISIBLE);
                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Same checks as the stamp row: missing user first, then the profile opens
                        // unless it is the user's own.
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView()) {

                            showDialog("This user is no longer available");
                        } else if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id))
                        {
                            Bundle data = new Bundle();
                            data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                            Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                            i.putExtra("profile", data);
                            startActivity(i);
                        }
                    }
                });
            }
            else if (FEED_TYPE==AppConfig.NEW_JOIN)
            {
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);

                view_holder.txt_point.setVisibility(View.GONE);
                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());

                view_holder.iv_userLogo_rounded.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                view_holder.iv_userLogo.setVisibility(View.GONE);
                view_holder.iv_userLogo_rounded.setVisibility(View.VISIBLE);
                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Full three-step check: missing user, then privacy, then the profile
                        // opens only when it is not the user's own.
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView()) {

                            showDialog("This user is no longer available");
                        } else if (!feedListAdapter.get(position).isView()) {

                            showDialog("This user's privacy settings is not allowing you to view profile.");
                        } else {
                            if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                                Bundle data = new Bundle();
                                data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                                Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                                i.putExtra("profile", data);
                                startActivity(i);
                            }
                        }
                    }
                });
            }
            else if(FEED_TYPE== AppConfig.POINT_POST){
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());
                view_holder.iv_userLogo_rounded.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                view_holder.iv_userLogo.setVisibility(View.GONE);
                view_holder.txt_point.setVisibility(View.VISIBLE);
                view_holder.iv_userLogo_rounded.setVisibility(View.GONE);
                // A point value "10" shows as "+10"; both avatars are hidden, so only the badge is
                // shown.
                view_holder.txt_point.setText("+" + feedListAdapter.get(position).getPoint());

                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Same checks as the new-join row, with the messages taken from string
                        // resources.
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView()) {

                            showDialog(getResources().getString(R.string.profile_this_user_no_longer_available));
                        } else if (!feedListAdapter.get(position).isView()) {
                            showDialog(getResources().getString(R.string.profile_cannot_view_profile));
                        } else {
                            if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                                Bundle data = new Bundle();
                                data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                                Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                                i.putExtra("profile", data);
                                startActivity(i);
                            }
                        }
                    }
                });
            }

        }
        /**
         * Looks up the views of all three sections once per inflated row, so any branch of
         * onBindViewHolder can use any field.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView txt_point,
                    tv_commentFeedLikes,
                    tv_exclusiveAgo,
                    tv_exclusiveText,
                    tv_exclusiveName,
                    tv_feedValue,
                    tv_exclusiveTitle,
                    tv_feeddate;
            SimpleDraweeView iv_eclusiveIcon,
                    iv_userLogo,
                    iv_userLogo_rounded,
                    iv_userImage;
            ImageView iv_overFlow, iv_commentOverFlow;
            TextView tv_feedername, tv_feederinfo, tv_feedText, tv_feedLikes, tv_feedComments, tv_feeddates;
            RelativeLayout rl_commonRoomTop, rl_commonRoomTopTwo;
            TextView tv_commonRoomTitle2, tv_commonRoomSubtext1, tv_commonRoomAgo;
            RelativeLayout rl_travel_feed,
                    rl_commonRoom,
                    rl_exclusive,
                    rl_exlcusiveBottom;

            public ViewHolder(View view)
            {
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
    }

    /**
     * Fetches one page of the feed and merges it into the shared list on the main thread. The page
     * is fixed when the task is created, which lets onPostExecute recognise a reply that no longer
     * matches pageNo.
     */
    private class GetNewsFeedTask extends AsyncTask<String, Integer, String>
    {
        /**
         * Field initialisers run in the constructor, so this is pageNo at the moment new
         * GetNewsFeedTask() runs, before execute.
         */
        private final int requestPage = pageNo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The "Loading..." message is anchored to the loader view and shows for every request,
            // including refreshes and reloads after a block.
            Snackbar.make(loader,"Loading...",Snackbar.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String result = null;
            try
            {
                // jsonParams and jsonMain are fields reused by every feed request. put replaces
                // the same keys each time, so each request carries the pageNo it was started with.
                jsonParams.put("login_id", sUserName);
                jsonParams.put("type","3");
                jsonParams.put("page", requestPage);

                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "travel_feed");
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(getActivity(),sharedpreferences.getString("user_id",null));
                // A failed post is printed and null returned; onPostExecute then fails to parse
                // it.
                result = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("JSON RESPONSE", result+"");
            // Example: a scroll asked for page 2, then a refresh set pageNo to 0 and its reply
            // moved it to 1; the page-2 reply arrives with 2 != 1 and is dropped. A dropped reply
            // returns before the refresh indicator, progress dialog or flag_loading is touched.
            if (requestPage != pageNo)
            {
                return;
            }
            try
            {
                // Closes the progress dialog a block opened, since the block result starts this
                // task.
                if (progress_dialogue.isShowing())
                {
                    progress_dialogue.cancel();
                }
                // The refresh indicator stops for every reply that gets this far, whatever its
                // content.
                swipe_container.setRefreshing(false);
                JSONArray resultFeedArray;

                // The scroll gate reopens on every response, so a failed request does not block
                // later page loads.
                YouTravelFeed.flag_loading = true;
                // A null or malformed reply throws here; the catch logs it, leaving the list and
                // pageNo unchanged, with the gate already reopened.
                JSONObject resultJSON = new JSONObject(result);
                // When status is false, the list and pageNo keep their values.
                if (resultJSON.getBoolean("status")) {
                    // getBoolean on status also accepts the text "true" or "false"; a missing
                    // status or feed key throws into the catch.
                    resultFeedArray = resultJSON.getJSONArray("feed");

                    if (resultFeedArray.length() > 0) {

                        tv_noPost.setVisibility(View.GONE);
                        lv_newsFeed.setVisibility(View.VISIBLE);

                        // The scroll gate stays open when a page brings items. After an empty page
                        // it is closed, so scrolling stops asking for pages until a later
                        // response arrives.
                        YouTravelFeed.flag_loading = true;

                        // Page 0 replaces the list, but clearing happens only when that page
                        // brings rows, so an empty page 0 keeps the old rows in the list while the
                        // list view is hidden.
                        if (pageNo == 0) {
                            TravelFeedHomeFragment.youTravelFeed.clear();
                        }

                        // Each getString or getInt throws if its key is missing; that stops the
                        // loop, keeps the rows already added, and skips loadFeedList, so pageNo
                        // stays and the adapter is not notified.
                        for (int i = 0; i < resultFeedArray.length(); i++) {
                            JSONObject newsFeedObject = resultFeedArray.getJSONObject(i);

                            String about_id=newsFeedObject.getString("about_id");
                            String notify_from=newsFeedObject.getString("notify_from");
                            String username = newsFeedObject.getString("username");
                            String full_name = newsFeedObject.getString("full_name");
                            String ago = newsFeedObject.getString("ago");
                            String cur_date = newsFeedObject.getString("date");
                            String country = newsFeedObject.getString("nationality");
                            String userimage = newsFeedObject.getString("userimage");
                            String view = newsFeedObject.getString("view");
                            String content = newsFeedObject.getString("content");
                            int FeedType = newsFeedObject.getInt("type");
                            String point = CommonActions.getString(newsFeedObject,"points");
                            NewsFeed newsFeed = new NewsFeed(ago,content,country,cur_date,FeedType,full_name,about_id,userimage,username,point);
                            // view counts as true only for "Y" in any case; blocked counts as
                            // false only for "N" in any case, so any other value marks the row
                            // blocked.
                            if (view.equalsIgnoreCase("Y"))
                            {
                                newsFeed.setView(true);
                            }
                            else
                            {
                                newsFeed.setView(false);
                            }
                            if (newsFeedObject.getString("blocked").equalsIgnoreCase("N"))
                            {
                                newsFeed.setBlocked(false);
                            }
                            else
                            {
                                newsFeed.setBlocked(true);
                            }
                            String age = newsFeedObject.getString("age");
                            String gender = newsFeedObject.getString("gender");
                            newsFeed.setGender(gender);
                            newsFeed.setAge(age);
                            newsFeed.setNotify_from(notify_from);

                            // Extra keys are read only for the types whose adapter branch displays
                            // them; other types keep just the common fields.
                            if (FeedType== AppConfig.COMMON_ROOM_POST||FeedType== AppConfig.LIKE_COMMON_ROOM_POST
                                    ||FeedType== AppConfig.COMMENT_COMMON_ROOM_POST)
                            {
                                String room_message=newsFeedObject.getString("room_message");
                                String is_liked=newsFeedObject.getString("is_liked");
                                int likes_count=newsFeedObject.getInt("likes_count");
                                int comments_count=newsFeedObject.getInt("comments_count");
                                content=newsFeedObject.getString("content");

                                // Read as an int and stored as the post id; the adapter turns it
                                // back into text for requests and screens.
                                int common_room_id=newsFeedObject.getInt("common_room_id");
                                newsFeed.setRoom_message(room_message);
                                newsFeed.setIs_liked(is_liked);
                                newsFeed.setLikes_count(likes_count);
                                newsFeed.setComments_count(comments_count);
                                newsFeed.setContent(content);
                                newsFeed.setPost_id(common_room_id);
                                // post_type drives the meetup, question and answer styling in the
                                // adapter's comments and name views.
                                newsFeed.setPostType(CommonActions.getInt(newsFeedObject, "post_type"));
                            }
                            else if(FeedType==AppConfig.LIKE_COMMENT_ON_COMMON_ROOM_POST)
                            {
                                String room_message=newsFeedObject.getString("room_message");
                                String is_liked=newsFeedObject.getString("is_liked");
                                int likes_count=newsFeedObject.getInt("likes_count");
                                content=newsFeedObject.getString("content");
                                int comment_id=newsFeedObject.getInt("comment_id");
                                newsFeed.setRoom_message(room_message);
                                newsFeed.setIs_liked(is_liked);
                                newsFeed.setLikes_count(likes_count);
                                newsFeed.setContent(content);
                                newsFeed.setComment_id(comment_id);
                                // comment_user_id is what the comment pop-up compares with
                                // login_id to offer delete or report.
                                newsFeed.setComment_user_id(newsFeedObject.getString("comment_user_id"));
                            }
                            else if (FeedType==AppConfig.NEAR_BY_EXCLUSIVE)
                            {
                                String title=newsFeedObject.getString("title");
                                String offer_title=newsFeedObject.getString("offer_title");
                                int excl_category=newsFeedObject.getInt("excl_category");
                                newsFeed.setTitle(title);
                                newsFeed.setOffer_title(offer_title);
                                newsFeed.setExcl_category(excl_category);
                            }
                            else if (FeedType==AppConfig.USER_GOT_STAMP)
                            {
                                String country_code = newsFeedObject.getString("country_code");
                                // The image URL is the passport_image_url resource, then the
                                // country code, then ".png"; it replaces the userimage given to
                                // the constructor.
                                userimage = getActivity().getResources().getString(R.string.passport_image_url)+ country_code + ".png";
                                newsFeed.setUserimage(userimage);
                                newsFeed.setCountry_code(country_code);
                            }
                            else if (FeedType==AppConfig.USER_ADDED_ENROUTR)
                            {
                                String country_code = newsFeedObject.getString("country_code");
                                // The flag URL is the flag_url resource, then the country code,
                                // then "-213x142.png".
                                userimage = getActivity().getResources().getString(R.string.flag_url) + country_code + "-213x142.png";
                                String from_date = newsFeedObject.getString("from_date");
                                String to_date = newsFeedObject.getString("to_date");
                                newsFeed.setUserimage(userimage);
                                newsFeed.setCountry_code(country_code);
                                newsFeed.setFrom_date(from_date);
                                newsFeed.setTo_date(to_date);

                            }

                            TravelFeedHomeFragment.youTravelFeed.add(newsFeed);
                        }
                    } else
                    {
                        // An empty page closes the static scroll gate directly.
                        flag_loading = false;
                        // The no-posts view and message appear only for an empty first page; an
                        // empty later page just stops further page requests.
                        if (pageNo==0)
                        {
                            lv_newsFeed.setVisibility(View.GONE);
                            tv_noPost.setVisibility(View.VISIBLE);
                            commonActions.showSnackToast(lv_newsFeed, "Your notifications will go here!");
                        }
                    }
                    // Runs for every reply with status true, so an empty page also advances
                    // pageNo: an empty page 2 leaves pageNo at 3.
                    loadFeedList();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                Log.e("JException",""+e.getMessage());
            }
        }
    }
}
