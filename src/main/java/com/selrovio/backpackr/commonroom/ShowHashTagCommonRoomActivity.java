/*
 * Lists the common-room posts that match a hashtag search key taken from the launching intent. It
 * fetches the posts page by page in a background task and shows them through an inner RecyclerView
 * adapter. Each server page is parsed into hashTagCommonRoomList, which the adapter holds by
 * reference, so changing that list and calling notifyDataSetChanged refreshes the screen. Paging
 * state in worldWidepageNo and flag_worldwideByloading is shared by the scroll listener, the swipe
 * refresh and the task results. Row taps store the chosen post id and author in common_room_id and
 * user_id, which the overflow popup and ReportFeedsTask then use to like, unlike, report, delete
 * or block.
 */
package com.selrovio.backpackr.commonroom;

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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.model.FeedList;
import com.selrovio.backpackr.profile.ProfileViewActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;
import com.selrovio.backpackr.utils.GPSTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Shows the common room posts matching a hashtag search key
 */
public class ShowHashTagCommonRoomActivity extends AppCompatActivity {

    private RecyclerView lv_worldWide;
    private TextView tv_loading,tv_noPost;
    /**
     * Read in GetCommonRoomFeedsTask.doInBackground for the coordinates sent with each page
     * request; it is assigned in init and again in onCreate.
     */
    private GPSTracker gps;
    /**
     * One dialog built in init and reused by showAddPopUp, which sets its click listeners again
     * each time it opens.
     */
    private Dialog commentsDialogue;
    private String searchKey;
    /**
     * Server function used for the feed request; getData replaces it only when the intent carries
     * a "function_name" extra.
     */
    private String functionName = "list_common_room";

    private LinearLayoutManager mLayoutManager;
    private RecyclerView.Adapter adapterWorldwide;
    private SharedPreferences sharedpreferences = null;
    private SharedPreferences.Editor editor = null;

    private SwipeRefreshLayout  swipe_container_worldWide;
    private String image = "";
    /**
     * Starts as the stored login user id, but every row tap overwrites it with that post's author,
     * and the block request sends it as the user to block.
     */
    private String user_id = "";
    /**
     * Id of the post the user last tapped; ReportFeedsTask reads it for report, delete and like
     * requests.
     */
    private String common_room_id = "";
    /**
     * Sent as "own_post" with each feed request; nothing in this class changes it.
     */
    private String own_feed = "0";
    /**
     * selectedPosition is the list index chosen in the overflow menu, used to remove that row when
     * the user deletes their own post.
     */
    private int isReport = 0, selectedPosition = 0;

    private CommonActions network;
    /**
     * Replaced with a new dialog each time a blocking action starts; the task results dismiss
     * whichever dialog is current.
     */
    private ProgressDialog progress_dialogue;
    /**
     * True when the scroll listener may request another page; it is cleared while a page is
     * loading and after an empty page.
     */
    private boolean flag_worldwideByloading = true;

    /**
     * Set to true when a row opens a profile.
     */
    private boolean isShowingCommonRoomShown = false;

    /**
     * Zero-based index of the last page requested; it is stepped back when a request fails so the
     * same page is asked for again.
     */
    private int worldWidepageNo = 0;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;//for pagination


    /**
     * Backing list shared with the adapter; it is cleared for page 0 and appended to for later
     * pages.
     */
    private ArrayList<FeedList> hashTagCommonRoomList = new ArrayList<FeedList>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hashtag_common_room);

        //intents extracted
        getData();

        //initialize views
        init();

        // The action bar title shows the search key itself, for example the tapped tag "#beach".
        setTitle(searchKey);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gps = new GPSTracker(this);

        // The first page is requested only when connected; otherwise the list stays empty until a
        // swipe refresh.
        if (network.isNetworkConnected()) {

            // The dialog cannot be cancelled. It is dismissed when the feed task returns.
            progress_dialogue = new ProgressDialog(this);
            progress_dialogue.setMessage("Please wait");
            progress_dialogue.setCancelable(false);
            progress_dialogue.show();
            // No page argument is needed: the task captures worldWidepageNo, which is still 0
            // here.
            new GetCommonRoomFeedsTask().execute();


        } else
            network.showToast("Please connect to internet");
    }

    /*
   * Extracting the intents data from previous activity
   */
    private void getData() {
        // searchKey is null if the extra is absent, and that null is then used as both the title
        // and the search value.
        searchKey = getIntent().getStringExtra("searchKey");
        if (getIntent().getStringExtra("function_name") != null)
            functionName = getIntent().getStringExtra("function_name");

    }

    /*
   * Referencing the view controls and other intializations
   */
    public void init() {

        /*
         * get shared - preferences and store , stored value
		 */
        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, MODE_PRIVATE);
        // Read once here; the tasks read "user_id" from the preferences again on each request.
        editor = sharedpreferences.edit();
        image = sharedpreferences.getString("image", null);

        // Null when no user id is stored.
        user_id = sharedpreferences.getString("user_id", null);

        gps = new GPSTracker(this);
        network = new CommonActions(this);

        //Initializing views from id
        swipe_container_worldWide = (SwipeRefreshLayout) findViewById(R.id.swipe_container_worldWide);
        lv_worldWide = (RecyclerView) findViewById(R.id.lv_worldWide);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        tv_noPost = (TextView) findViewById(R.id.tv_noPost);

        commentsDialogue = new Dialog(this);
        commentsDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commentsDialogue.setContentView(R.layout.alert_comments_list);

        // The list's own size never depends on its contents, so RecyclerView can skip a full
        // layout when items change.
        lv_worldWide.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        lv_worldWide.setLayoutManager(mLayoutManager);
        adapterWorldwide = new CommonRoomFragmentAdapter(hashTagCommonRoomList,ShowHashTagCommonRoomActivity.this);
        lv_worldWide.setAdapter(adapterWorldwide);

        // Infinite scroll: when the last item comes into view while scrolling down, the next page
        // is requested.
        lv_worldWide.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //check for scroll down
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (flag_worldwideByloading) {
                        // Example: 5 rows visible, the first one at position 15, 20 rows in total,
                        // so 5 + 15 >= 20 and the next page loads.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request so further scroll events do nothing until
                            // a result sets the flag true again.
                            flag_worldwideByloading = false;
                            Log.e("...", "Last Item Wow !");
                            tv_loading.setVisibility(View.VISIBLE);
                            // The page number is raised before the task is created because the
                            // task takes worldWidepageNo when it is created.
                            worldWidepageNo++;
                            new GetCommonRoomFeedsTask().execute(AppConfig.GET_FEEDS);

                        }
                    }
                }

            }
        });

        swipe_container_worldWide.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        // Pull to refresh asks again for page 0; that result clears the list before adding rows,
        // so the feed is replaced rather than appended.
        swipe_container_worldWide.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe_container_worldWide.setRefreshing(true);
                worldWidepageNo = 0;
                tv_loading.setVisibility(View.VISIBLE);
                new GetCommonRoomFeedsTask().execute(AppConfig.GET_FEEDS);

            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle the action bar Home/Up button
        int id = item.getItemId();

        // The Up arrow closes this screen instead of going to a parent activity.
        if (id == android.R.id.home) {

            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Adapter used to update the whole listview
    private void loadWorldWide() {

        // Rebinds every row, which also redraws like states changed in place by the click handler.
        adapterWorldwide.notifyDataSetChanged();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();

    }

    /**
     * The Integer params passed to execute() are ignored. The request depends only on fields:
     * functionName, searchKey, worldWidepageNo, own_feed and the stored user id.
     */
    private class GetCommonRoomFeedsTask extends AsyncTask<Integer, Integer, JSONArray> {
        /**
         * Captured on the UI thread when the task is created, so later changes to worldWidepageNo
         * by scrolling or refresh do not change the page this request asks for. onPostExecute also
         * uses it to decide whether to clear the list.
         */
        private final int page = worldWidepageNo;

        /**
         * Defaults of "0" are sent when the tracker cannot supply a location.
         */
        String lati = String.valueOf(0);
        String longi = String.valueOf(0);

        @Override
        protected JSONArray doInBackground(Integer... arg0) {


            JSONArray jsonObjRecv = null;
            if (gps.canGetLocation) {
                lati = String.valueOf(gps.getLatitude());
                longi = String.valueOf(gps.getLongitude());


            }

            // Request shape: {"function": name, "parameters": {...}, "token": ""}, posted as a
            // string to the base URL from resources.
            JSONObject jsonParams = new JSONObject();
            JSONObject jsonMain = new JSONObject();


            try {
                jsonParams.put("user_id", sharedpreferences.getString("user_id", null));
                jsonParams.put("lat", lati);
                jsonParams.put("lng", longi);
                jsonParams.put("search_key", searchKey);
                jsonParams.put("page", page);
                jsonParams.put("own_post", own_feed);
                jsonMain.put("function", functionName);
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(
                         ShowHashTagCommonRoomActivity.this,
                        sharedpreferences.getString("user_id", null));
                // The response must parse as a JSON array. Any network or parse exception is
                // caught, leaving null, which onPostExecute treats as a failure.
                jsonObjRecv = new JSONArray(example.post(
                        getResources().getString(
                                R.string.app_baseurl_client),
                        jsonMain.toString()));


            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;

        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            Log.e("response", "" + result);
            // Every result hides the loading views and dismisses the progress dialog. A request or
            // parse failure inside doInBackground returns null, which steps the page back, restores
            // paging so the load can be retried and shows a message.
            if (result != null) {
                // If a row is missing a key, getString throws and the loop stops; rows added so
                // far stay in the list but loadWorldWide is skipped for this result.
                try {
                    tv_loading.setVisibility(View.GONE);
                    if (progress_dialogue != null && progress_dialogue.isShowing())
                        progress_dialogue.dismiss();
                    swipe_container_worldWide.setRefreshing(false);
                    if (result.length() > 0) {
                        tv_noPost.setVisibility(View.GONE);
                        lv_worldWide.setVisibility(View.VISIBLE);
                        // Paging is turned back on only after a non-empty page.
                        flag_worldwideByloading = true;

                        // Page 0 comes from the first load, a refresh or a reload after blocking,
                        // so any old rows are dropped first.
                        if (page == 0)
                            hashTagCommonRoomList.clear();
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject feedObject = result.getJSONObject(i);
                            FeedList feeds = new FeedList();

                            // Rows are kept only when both "blocked" and "block" equal "N",
                            // ignoring case. A page can therefore add fewer rows than it returned,
                            // or none at all.
                            if (feedObject.getString("blocked").equalsIgnoreCase("N") && feedObject.getString("block").equalsIgnoreCase("N")) {
                                feeds.setId(feedObject.getString("id"));
                                feeds.setUsername(feedObject.getString("username"));
                                feeds.setFeedUser_id(feedObject.getString("user_id"));
                                feeds.setFeederName(feedObject.getString("full_name"));
                                feeds.setProfileurl(feedObject.getString("userimage"));
                                // Example: age "25", gender "female" and nationality "Chile" give
                                // "25 female, Chile".
                                String userInfo = feedObject.getString("age") + " " + feedObject.getString("gender") + ", " +
                                        feedObject.getString("nationality");
                                feeds.setFeederInfo(userInfo);
                                feeds.setFeedStatus(feedObject.getString("room_message"));
                                feeds.setFeedLikes(feedObject.getString("likes_count"));
                                // Stored as an int, while the like count stays a string and is
                                // parsed only when tapped.
                                feeds.setFeedCommnets(CommonActions.getInt(feedObject, "comments_count").intValue());
                                feeds.setFeedDate(feedObject.getString("ago"));
                                feeds.setIs_liked(feedObject.getString("is_liked"));
                                feeds.setType(feedObject.getString("post_type"));
                                hashTagCommonRoomList.add(feeds);

                            }


                        }

                        loadWorldWide();
                    } else {
                        // An empty page ends paging, and it stays off until a later non-empty or
                        // failed result sets the flag again. Only an empty first page shows the
                        // no-posts text.
                        flag_worldwideByloading = false;
                        if (page == 0) {
                            tv_noPost.setVisibility(View.VISIBLE);
                            lv_worldWide.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                tv_loading.setVisibility(View.GONE);
                if (progress_dialogue != null && progress_dialogue.isShowing())
                    progress_dialogue.dismiss();
                swipe_container_worldWide.setRefreshing(false);
                // Example: page 3 fails, so the index goes back to 2 and the next scroll raises it
                // to 3 again. Page 0 stays at 0.
                if (worldWidepageNo > 0)
                    worldWidepageNo--;
                flag_worldwideByloading = true;
                network.showToast("Unable to load posts");
            }

        }

    }

    private class ReportFeedsTask extends AsyncTask<Integer, Integer, JSONObject> {
        /**
         * The action of this task; the shared isReport field may be changed by a newer task.
         */
        private int action;
        /**
         * Captured when the like click creates the task, so like and unlike send the tapped post.
         * The other actions read common_room_id when doInBackground runs.
         */
        private final String likeRoomId = common_room_id;

        @Override
        protected JSONObject doInBackground(Integer... arg0) {


            JSONObject jsonObjRecv = null;
            // The action is kept in this task so that onPostExecute can branch on it. The shared
            // isReport field also records the latest action.
            isReport = arg0[0];
            action = arg0[0];

            JSONObject jsonParams = new JSONObject();
            JSONObject jsonMain = new JSONObject();


            try {

                // Chooses the server function and parameters from the action: report, delete,
                // block, like or unlike.
                if (isReport == AppConfig.REPORT_FEED) {
                    jsonParams.put("login_id", sharedpreferences.getString("user_id", null));
                    jsonParams.put("common_room_id", common_room_id);
                    jsonMain.put("function", "report_common_room");
                } else if (isReport == AppConfig.DELETE_FEED) {
                    jsonParams.put("post_id", common_room_id);
                    jsonMain.put("function", "delete_common_room");
                } else if (isReport == AppConfig.BLOCK_FEED_USER) {
                    jsonParams.put("login_id", sharedpreferences.getString("user_id", null));
                    jsonParams.put("user_id", user_id);
                    jsonMain.put("function", "block_user");
                } else if (isReport == AppConfig.LIKE_FEED) {
                    // Like and unlike send the same function and parameters; the click handler has
                    // already changed the local like state and count.
                    jsonParams.put("common_room_id", likeRoomId);
                    jsonParams.put("user_id", sharedpreferences.getString("user_id", null));
                    jsonMain.put("function", "common_room_likes");
                } else if (isReport == AppConfig.UNLIKE_FEEDS) {
                    jsonParams.put("common_room_id", likeRoomId);
                    jsonParams.put("user_id", sharedpreferences.getString("user_id", null));
                    jsonMain.put("function", "common_room_likes");
                }

                jsonMain.put("parameters", jsonParams);
                jsonMain.put("token", "");
                OkHTTPPost example = new OkHTTPPost(
                        ShowHashTagCommonRoomActivity.this,
                        sharedpreferences.getString("user_id", null));
                // The response must be a JSON object; any failure leaves null, and the result
                // handlers then fall back to a generic message.
                jsonObjRecv = new JSONObject(example.post(
                        getResources().getString(
                                R.string.app_baseurl_client),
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
            try {
                if (progress_dialogue.isShowing())
                    progress_dialogue.cancel();

                // Results of delete, like and unlike are only logged here; only block and report
                // show feedback.
                if (action == AppConfig.BLOCK_FEED_USER) {

                    // Blocking reloads from page 0 whether or not it succeeded, so the feed
                    // reflects the server's current filtering.
                    worldWidepageNo = 0;
                    String status = result != null ? result.getString("status") : "false";
                    String message = result != null ? result.getString("message") : "Something went wrong, please try again";

                    // The list is cleared and redrawn before the new page arrives, so the old rows
                    // disappear at once.
                    hashTagCommonRoomList.clear();
                    loadWorldWide();
                    flag_worldwideByloading = true;
                    new GetCommonRoomFeedsTask().execute(AppConfig.GET_FEEDS);
                    // The status field is a string compared with "true", ignoring case; anything
                    // else shows the server message or the fallback text.
                    if (status.equalsIgnoreCase("true")){
                        Snackbar.make(lv_worldWide, "Successfully Blocked", Snackbar.LENGTH_LONG).show();
                        showDialog("Successfully Blocked", "You can unblock this user's posts from settings > Blocked Users > Unblock");
                    }else
                        Snackbar.make(lv_worldWide, message, Snackbar.LENGTH_LONG).show();

                } else if (action == AppConfig.REPORT_FEED) {
                    String status = result != null ? result.getString("status") : "false";
                    String message = result != null ? result.getString("message") : "Something went wrong, please try again";
                    if (status.equalsIgnoreCase("true"))
                        Snackbar.make(lv_worldWide, "Successfully Reported", Snackbar.LENGTH_LONG).show();
                    else
                        Snackbar.make(lv_worldWide, message, Snackbar.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    public class CommonRoomFragmentAdapter extends RecyclerView.Adapter<CommonRoomFragmentAdapter.ViewHolder> {


        /**
         * Replaced in the constructor by the activity's list, so both refer to the same list.
         */
        ArrayList<FeedList> feedListAdapter = new ArrayList<>();
        Context context;


        public class ViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView iv_userLogo;
            ImageView iv_overFlow;
            TextView tv_feedername, tv_feederinfo, tv_feedText, tv_feedLikes, tv_feedComments,tv_feeddate,tv_repote_delete,tv_block;
            RelativeLayout rl_footer1,rl_footer2;

            public ViewHolder(View view) {
                super(view);
                iv_userLogo = (SimpleDraweeView) view.findViewById(R.id.iv_userLogo);
                iv_overFlow = (ImageView) view.findViewById(R.id.iv_overFlow);
                tv_feedername = (TextView) view.findViewById(R.id.tv_feedername);
                tv_feederinfo = (TextView) view.findViewById(R.id.tv_feederinfo);
                tv_feedText = (TextView) view.findViewById(R.id.tv_feedText);
                tv_feedLikes = (TextView) view.findViewById(R.id.tv_feedLikes);
                tv_feedComments = (TextView) view.findViewById(R.id.tv_feedComments);
                tv_feeddate = (TextView) view.findViewById(R.id.tv_feedDates);
                rl_footer1 = (RelativeLayout) view.findViewById(R.id.rl_footer1);
                rl_footer2 = (RelativeLayout) view.findViewById(R.id.rl_footer2);
                tv_repote_delete = (TextView) view.findViewById(R.id.tv_repote_delete);
                tv_block = (TextView) view.findViewById(R.id.tv_block);
            }
        }

        /**
         * The list is kept by reference, so rows the activity adds or clears show up after a
         * notify call.
         */
        public CommonRoomFragmentAdapter(ArrayList<FeedList> myDataset, Context context ){
            this.context=context;
            feedListAdapter=myDataset;
        }

        /**
         * Inserts into the shared list and animates just that row.
         */
        public void add(int position, FeedList item) {
            feedListAdapter.add(position, item);
            notifyItemInserted(position);
        }

        public void remove(String item) {
            int position = feedListAdapter.indexOf(item);
            feedListAdapter.remove(position);
            notifyItemRemoved(position);
        }


        @Override
        public CommonRoomFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                       int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_common_room, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        /**
         * Binds one post. The click listeners capture this bind's position and look up the list
         * entry again when tapped.
         */
        @Override
        public void onBindViewHolder(final CommonRoomFragmentAdapter.ViewHolder view_holder,final int position) {

            view_holder.tv_feedername.setText(feedListAdapter.get(position).getUsername());
            view_holder.tv_feederinfo.setText(feedListAdapter.get(position).getFeederInfo());
            // Hashtag spans are set first, then web URLs are linked in the same text.
            setTags(view_holder.tv_feedText, feedListAdapter.get(position).getFeedStatus());
            Linkify.addLinks(view_holder.tv_feedText, Linkify.WEB_URLS);
            view_holder.tv_feedLikes.setText(feedListAdapter.get(position).getFeedLikes());

            // "Y" shows the filled thumb and the liked background; any other value shows the
            // outline style.
            if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb, 0,0,0);
                view_holder.tv_feedLikes.setBackgroundResource(R.drawable.liked_bg);
                view_holder.tv_feedLikes.setTextColor(Color.WHITE);
            }
            else{
                view_holder.tv_feedLikes.setBackgroundResource(R.drawable.comment_bg);
                view_holder.tv_feedLikes.setTextColor(Color.BLACK);
                view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb_outline, 0,0,0);
            }

            // Toggles the like on the screen before the server replies. Example: a liked post with
            // "7" becomes unliked with "6". An unliked "0" becomes liked with "1", and unliking
            // never goes below 0.
            view_holder.tv_feedLikes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Shared fields are set so the popup and tasks refer to this row's post and
                    // author.
                    common_room_id=feedListAdapter.get(position).getId();
                    user_id=feedListAdapter.get(position).getFeedUser_id();

                    if(feedListAdapter.get(position).getIs_liked().equals("Y")) {
                    hashTagCommonRoomList.get(position).setIs_liked("N");
                    String likecount = hashTagCommonRoomList.get(position).getFeedLikes();
                    int likeCnt =Integer.parseInt(likecount);
                    if(likeCnt>0)
                    hashTagCommonRoomList.get(position).setFeedLikes(""+(likeCnt-1));
                        new ReportFeedsTask().execute(AppConfig.UNLIKE_FEEDS);
                }
                     else{
                        hashTagCommonRoomList.get(position).setIs_liked("Y");
                        String likecount = hashTagCommonRoomList.get(position).getFeedLikes();
                        int likeCnt =Integer.parseInt(likecount);
                        hashTagCommonRoomList.get(position).setFeedLikes(""+(likeCnt+1));
                        new ReportFeedsTask().execute(AppConfig.LIKE_FEED);
                    }

                    // Rebinds all rows so the new count and style show up.
                    notifyDataSetChanged();


                }
            });
            view_holder.tv_feedComments.setText(String.valueOf(feedListAdapter.get(position).getFeedCommnets()));
            view_holder.tv_feeddate.setText(feedListAdapter.get(position).getFeedDate());
            view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getProfileurl()));
            boolean commentedAsAnswer = false;
            // Post type 1 is a plain post, 2 adds a meetup icon, and 3 is a question whose count
            // is shown as answers.
            int postType = Integer.parseInt(feedListAdapter.get(position).getType());
            switch (postType){
                case 1:
                    view_holder.tv_feedComments.setBackgroundResource(R.drawable.comment_bg);
                    view_holder.tv_feedComments.setText(String.valueOf(feedListAdapter.get(position).getFeedCommnets()));
                    view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
                    commentedAsAnswer = false;
                    break;
                case 2:
                    view_holder.tv_feedComments.setBackgroundResource(R.drawable.comment_bg);
                    view_holder.tv_feedComments.setText(String.valueOf(String.valueOf(feedListAdapter.get(position).getFeedCommnets())));
                    view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_meetup_gray, 0);
                    commentedAsAnswer = false;
                    break;
                case 3:
                    view_holder.tv_feedComments.setBackgroundColor(Color.TRANSPARENT);
                    String s;
                    // Example: 1 gives "1 Answer" and 2 gives "2 Answers".
                    s = feedListAdapter.get(position).getFeedCommnets() >1 ? " Answers" :" Answer" ;
                    view_holder.tv_feedComments.setText(feedListAdapter.get(position).getFeedCommnets() + s);
                    view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_question_gray, 0);
                    commentedAsAnswer = true;
                    break;
            }

            // Tapping the avatar or the name opens the author's profile, with the id inside a
            // "profile" bundle.
            view_holder.iv_userLogo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    isShowingCommonRoomShown = true;

                    Bundle data = new Bundle();
                    data.putString("user_id", feedListAdapter.get(position).getFeedUser_id());
                    Intent i = new Intent(context, ProfileViewActivity.class);
                    i.putExtra("profile", data);
                    context.startActivity(i);
                }
            });
            view_holder.tv_feedername.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    isShowingCommonRoomShown = true;

                    Bundle data = new Bundle();
                    data.putString("user_id", feedListAdapter.get(position).getFeedUser_id());
                    Intent i = new Intent(context, ProfileViewActivity.class);
                    i.putExtra("profile", data);
                    context.startActivity(i);
                }
            });


            // Copied to a final local so the click listener can capture it.
            final boolean finalCommentedAsAnswer = commentedAsAnswer;
            // Opens the comment list for this post, passing the author as "login_id", whether
            // comments are answers, and the post type.
            view_holder.tv_feedComments.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    common_room_id=feedListAdapter.get(position).getId();
                    user_id=feedListAdapter.get(position).getFeedUser_id();
                    Bundle passport_data = new Bundle();
                    passport_data.putString("login_id", user_id);
                    passport_data.putString("common_room_id", common_room_id);
                    passport_data.putBoolean("fromhome", true);
                    passport_data.putBoolean("commentAsAnswer", finalCommentedAsAnswer);
                    passport_data.putInt("post_type",postType);
                    Intent friends = new Intent(ShowHashTagCommonRoomActivity.this, CommentListActivity.class);
                    friends.putExtra("profile", passport_data);
                    startActivity(friends);
                }
            });

            // Records which row was chosen so a later delete removes that index from the list.
            view_holder.iv_overFlow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    common_room_id=feedListAdapter.get(position).getId();
                    selectedPosition = position;
                    user_id=feedListAdapter.get(position).getFeedUser_id();

                    showAddPopUp(user_id);


                }
            });


        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return feedListAdapter.size();
        }

        /**
         * Turns each "#word" in the text into a tappable span. A '#' starts a tag (a later '#'
         * restarts it), and a space or the end of the text closes it; the span covers from the '#'
         * up to the closing space, which is not included. Example: in "go #beach now", '#' is at 3
         * and a space at 9, so the tag is "#beach" over 3 to 9.
         */
        public void setTags(TextView pTextView, String pTagString) {
            SpannableString string = new SpannableString(pTagString);

            int start;
            start = -1;
            for (int i = 0; i < pTagString.length(); i++) {
                if (pTagString.charAt(i) == '#') {
                    start = i;
                } else if (pTagString.charAt(i) == ' '
                        || (i == pTagString.length() - 1 && start != -1)) {
                    if (start != -1) {
                        // At the last character the end index is moved one past it so that
                        // character is included. Example: in "hi #sun" the index goes from 6 to 7,
                        // giving "#sun". A '#' as the final character starts a tag that is never
                        // closed.
                        if (i == pTagString.length() - 1 && pTagString.charAt(i) != ' ') {
                            i++; // case for if hash is last word and
                            // there is
                            // no
                            // space after word
                        }

                        final String tag = pTagString.substring(start, i);
                        string.setSpan(new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                // Opens a new instance of this screen for the tapped tag,
                                // including its '#', with the default list function.
                                Intent hashTag = new Intent(context, ShowHashTagCommonRoomActivity.class);
                                hashTag.putExtra("searchKey", tag);
                                hashTag.putExtra("function_name", "list_common_room");
                                context.startActivity(hashTag);

                                Log.d("Hash", String.format("Clicked %s!", tag));
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Tags are drawn in a fixed color without an underline.
                                ds.setColor(Color.parseColor("#5abe51")); // specific color
                                //  for this part
                                ds.setUnderlineText(false);
                            }

                        }, start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    start = -1;
                }
            }

            // A link movement method is needed for ClickableSpan taps to reach onClick.
            pTextView.setMovementMethod(LinkMovementMethod.getInstance());
            pTextView.setText(string);
        }

    }

    /**
     * The popup treats a post as the user's own when its author equals
     * HomeFragmentActivity.login_id, ignoring case. Own posts hide Block and offer Delete; other
     * posts offer Report and Block. The listeners are replaced on each call, so they use this
     * call's userID.
     */
    private void showAddPopUp(final String userID) {

        TextView tv_likes, tv_report, tv_block;

        tv_likes = (TextView) commentsDialogue.findViewById(R.id.tv_likes);
        tv_report = (TextView) commentsDialogue.findViewById(R.id.tv_report);
        tv_block = (TextView) commentsDialogue.findViewById(R.id.tv_block);


        if(userID.equalsIgnoreCase(HomeFragmentActivity.login_id)){
            tv_block.setVisibility(View.GONE);
            tv_report.setText("Delete Post");

        }else {
            tv_block.setVisibility(View.VISIBLE);
            tv_report.setText("Report Post");
        }

        // Prevents a second show call while the dialog is already open.
        if (!commentsDialogue.isShowing())
            commentsDialogue.show();

        tv_likes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                Bundle passport_data = new Bundle();
                // Sends the tapped post's author as "login_id", with an empty comment id and
                // whichFunction 0.
                passport_data.putString("login_id", user_id);
                passport_data.putString("common_room_id", common_room_id);
                passport_data.putString("comment_id", "");
                passport_data.putInt("whichFunction", 0);
                Intent friends = new Intent(ShowHashTagCommonRoomActivity.this, LikersListActivity.class);
                friends.putExtra("profile", passport_data);
                startActivity(friends);

            }
        });

        tv_report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                progress_dialogue = new ProgressDialog(ShowHashTagCommonRoomActivity.this);
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();

                // Delete removes the row at selectedPosition before the request is sent, and the
                // delete result does not restore it.
                if(userID.equalsIgnoreCase(HomeFragmentActivity.login_id)){
                    hashTagCommonRoomList.remove(selectedPosition);
                    adapterWorldwide.notifyDataSetChanged();
                    new ReportFeedsTask().execute(AppConfig.DELETE_FEED);


                }else
                    new ReportFeedsTask().execute(AppConfig.REPORT_FEED);
            }
        });

        tv_block.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                progress_dialogue = new ProgressDialog(ShowHashTagCommonRoomActivity.this);
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();
                // The progress dialog stays up until ReportFeedsTask finishes; the block result
                // then reloads the feed from page 0.
                new ReportFeedsTask().execute(AppConfig.BLOCK_FEED_USER);
            }
        });
    }


    /**
     * Shows a modal message that only the OK button can close.
     */
    public void showDialog(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time this screen returns to the foreground, the static flag on NearByFragment is
        // cleared.
        NearByFragment.isShowingCommonRoomShown = false;
    }


}
