/*
 * Shows a paged, pull-to-refresh list of nearby common-room posts from the server and lets the
 * user like a post, open its comments, view its author's profile, or report, delete or block from
 * each row. Every list load goes through GetCommonRoomFeedsTask, which sends the current location,
 * search key, page number and user id and fills nearByCommonRoomFeedList, the one ArrayList that
 * the adapter also shows. Loads start from onResume, pull-to-refresh, scrolling to the end, a
 * SearchInterface call or a new-post callback. Page 0 replaces the list and later pages append to
 * it. Row actions set shared fields such as common_room_id, user_id and selectedPosition before
 * ReportFeedsTask sends them, so those fields must be set before each task starts.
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
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.model.FeedList;
import com.selrovio.backpackr.profile.OwnPostActivity;
import com.selrovio.backpackr.profile.ProfileViewActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;
import com.selrovio.backpackr.utils.GPSTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearByFragment extends Fragment implements SearchInterface,PostAddedInterface{

    SwipeRefreshLayout swipe_container_nearBy;

    RecyclerView lv_nearby;
    private RecyclerView.Adapter adapterNearBY;
    private ArrayList<FeedList> nearByCommonRoomFeedList;
    /**
     * Gate for scroll paging: it is cleared when a next-page request starts and set again when a
     * reply arrives with items or fails, so one scroll burst asks for one page. Being static, it
     * is shared by every instance of this fragment.
     */
    static boolean flag_NearByloading = true;
    SearchInterface searchInterface;
    PostAddedInterface postAddedinterface;

    /**
     * Stay null until the GPS tracker reports a usable location. Android's JSONObject.put drops a
     * key whose value is null, so until then the request carries no lat or lng.
     */
    String lati, longi;
    /**
     * Set when a profile screen is opened from a row and cleared again in onResume.
     */
    public static boolean isShowingCommonRoomShown = false;
    /**
     * Static switch read by onResume: a load happens only while it is true, and onResume clears it
     * afterwards. onCreateView sets it, so the first resume of each new view loads.
     */
    public static boolean isPosted = true;
    int isReport;
    GPSTracker gps;


    CommonActions network;
    /**
     * Zero-based page of the next feed request. It is reset to 0 by refresh, search and new-post
     * paths, raised by scroll paging and lowered again when a request fails.
     */
    int nearbypageNo = 0;
    /**
     * Sent as search_key on every feed request. Pull-to-refresh clears it. Scroll paging keeps it,
     * so later pages stay within the same search.
     */
    String searchKey = "";

    /**
     * sUserName is the id sent as the feed's user_id, possibly another user's id on an own-profile
     * screen. common_room_id and user_id hold the post and author of the last row the user acted
     * on.
     */
    String sUserName = null, common_room_id = "", user_id = "";
    SharedPreferences sharedpreferences = null;
    TextView tv_loading, tv_noPost;
    Dialog commentsDialogue;
    ProgressDialog progress_dialogue;
    /**
     * Row index of the post whose overflow menu was opened, used when that post is deleted
     * locally.
     */
    int selectedPosition;
    View _rootView;
    private LinearLayoutManager mLayoutManager;
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * "1" asks the server for one user's own posts and "0" for the general nearby feed. It is set
     * in init.
     */
    String own_feed = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The list must exist before init, because init hands this same object to the adapter.
        _rootView = inflater.inflate(R.layout.fragment_nearby, container, false);

        nearByCommonRoomFeedList = new ArrayList<FeedList>();
        init(_rootView);

        searchInterface = NearByFragment.this;
        postAddedinterface = NearByFragment.this;

        // Stored in a static field of AddCommonRoomActivity, through which that activity can reach
        // newPostAdded on this instance.
        AddCommonRoomActivity.nearByNewPostInterface = postAddedinterface;
        // Makes the next onResume fetch page 0 when the list is still empty.
        isPosted = true;

        gps = new GPSTracker(getActivity());
        // A default dialog so that onPostExecute can test isShowing before any action has created
        // a visible one. Later actions replace it with a new instance.
        progress_dialogue = new ProgressDialog(getActivity());

        return _rootView;
    }

    /**
     * When this page is already the visible tab at attach time, it registers itself with the
     * parent so that searches typed there reach startSearchFor here. The parent must be a
     * CommonRoomHomeFragment or the cast throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getUserVisibleHint()) {
            ((CommonRoomHomeFragment) getParentFragment()).mSearchInterface = NearByFragment.this;
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs on every tab switch. The null and detached checks let it be called before attach
        // without failing, and the visible page takes over the parent's search callback.
        if (isVisibleToUser && this.getParentFragment() != null && !this.isDetached()) {
            ((CommonRoomHomeFragment) getParentFragment()).mSearchInterface = NearByFragment.this;
        }

        Log.d("eeeeee", "near by fragment visibility is " + isVisibleToUser);
    }


    /**
     * Binds the views, reads the signed-in user, and wires the adapter, scroll paging,
     * pull-to-refresh and the reusable overflow dialog. It needs an attached activity for the
     * context, preferences and dialog.
     */
    private void init(View rootView) {

        swipe_container_nearBy = (SwipeRefreshLayout) _rootView.findViewById(R.id.swipe_container_nearBy);
        lv_nearby = (RecyclerView) rootView.findViewById(R.id.lv_nearby);
        tv_loading = (TextView) rootView.findViewById(R.id.tv_loading);
        tv_noPost = (TextView) rootView.findViewById(R.id.tv_noPost);
        network = new CommonActions(getActivity().getBaseContext());
        sharedpreferences = getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);

        // Default is the nearby feed for the signed-in user. When OwnPostActivity flags an
        // own-profile view, the feed switches to that screen's user and to own posts only.
        own_feed = "0";
        sUserName = sharedpreferences.getString("user_id", null);
        if (OwnPostActivity.IsOwnProfile) {
            own_feed = "1";
            sUserName = OwnPostActivity.userId;
        }

        // The adapter is given nearByCommonRoomFeedList itself, not a copy, so any change to that
        // list followed by a notify call is what the rows show.
        lv_nearby.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        lv_nearby.setLayoutManager(mLayoutManager);
        adapterNearBY = new CommonRoomFragmentAdapter(nearByCommonRoomFeedList, getActivity());
        lv_nearby.setAdapter(adapterNearBY);
        lv_nearby.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can reach the end, so upward and sideways movement never
                // starts a load.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (flag_NearByloading) {
                        // True once the last item is on screen. For example, with 5 rows visible,
                        // the first visible at index 15 and 20 items loaded, 5 + 15 >= 20 requests
                        // the next page.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            flag_NearByloading = false;
                            Log.e("...", "Last Item Wow !");
                            tv_loading.setVisibility(View.VISIBLE);
                            // The page is raised before the task is created, because the task
                            // copies nearbypageNo when it is constructed. The location is
                            // refreshed only when the tracker can supply one, otherwise the last
                            // known values are sent again.
                            nearbypageNo++;

                            if (gps.canGetLocation) {
                                lati = String.valueOf(gps.getLatitude());
                                longi = String.valueOf(gps.getLongitude());
                            }
                            new GetCommonRoomFeedsTask().execute(0);
                        }
                    }

                }


            }
        });


        //SwipeRefreshLayout
        swipe_container_nearBy.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        // Pull-to-refresh starts over: page 0 and an empty search key, so the reply replaces the
        // whole list with the unfiltered nearby feed.
        swipe_container_nearBy.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe_container_nearBy.setRefreshing(true);
                nearbypageNo = 0;
                searchKey = "";
                tv_loading.setVisibility(View.VISIBLE);

                if (gps.canGetLocation) {
                    lati = String.valueOf(gps.getLatitude());
                    longi = String.valueOf(gps.getLongitude());
                }
                new GetCommonRoomFeedsTask().execute(0);
            }
        });


        // One dialog is built here and reused by every overflow tap. showAddPopUp fills in its
        // text and listeners each time.
        commentsDialogue = new Dialog(getActivity());
        commentsDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commentsDialogue.setContentView(R.layout.alert_comments_list);


    }

    /**
     * Called through SearchInterface with the text to filter by. It restarts at page 0 so that the
     * reply replaces the list, and it sends the last known location without asking the GPS again.
     */
    @Override
    public void startSearchFor(String query) {
        searchKey = query;
        if (network.isNetworkConnected()) {
            tv_loading.setVisibility(View.VISIBLE);
            nearbypageNo = 0;
            new GetCommonRoomFeedsTask().execute(1);
        } else {
            network.showToast("Please connect to internet");
        }
    }

    @Override
    public void newPostAdded() {
        if (network.isNetworkConnected()) {
            tv_loading.setVisibility(View.VISIBLE);
            nearbypageNo = 0;
            new GetCommonRoomFeedsTask().execute(1);

        } else {
            network.showToast("Please connect to internet");
        }
    }

    @Override
    public void startSearchNearBy(String place, String lat, String lng) {
        searchKey = place;
        if (network.isNetworkConnected()) {
            tv_loading.setVisibility(View.VISIBLE);
            nearbypageNo = 0;
            if (gps.canGetLocation) {
                lati = String.valueOf(gps.getLatitude());
                longi = String.valueOf(gps.getLongitude());
            }
            new GetCommonRoomFeedsTask().execute(1);
        } else {
            network.showToast("Please connect to internet");
        }


    }

    /**
     * Fetches one page of nearby posts. On the main thread it either replaces the list (page 0) or
     * appends to it, and it resets the loading indicators and the paging gate.
     */
    private class GetCommonRoomFeedsTask extends AsyncTask<Integer, Integer, JSONArray> {

        /**
         * onPostExecute tests this copy, not the field, so a reply clears the list only when its
         * own request asked for page 0, even if the field has changed meanwhile.
         */
        private final int page = nearbypageNo;

        /**
         * Reads the fragment's fields when it runs, not when it was started, except the page, which
         * is taken when the task is created. Any failure, including a reply that is not a JSON
         * array, returns null.
         */
        @Override
        protected JSONArray doInBackground(Integer... arg0) {
            JSONArray jsonObjRecv = null;
            JSONObject jsonParams = new JSONObject();
            JSONObject jsonMain = new JSONObject();

            try {
                jsonParams.put("user_id", sUserName);
                jsonParams.put("lat", lati);
                jsonParams.put("lng", longi);
                jsonParams.put("search_key", searchKey);
                jsonParams.put("page", page);
                jsonParams.put("own_post", own_feed);


                // Every request has the same envelope: a function name, a parameters object and a
                // token field. This one asks the nearby_common_room function for the page.
                jsonMain.put("function", "nearby_common_room");
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("token", "");


                OkHTTPPost example = new OkHTTPPost(getActivity(), sharedpreferences.getString("user_id", null));
                String res = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
                jsonObjRecv = new JSONArray(res);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);

            Log.e("response", "" + result);

            // On a null result the loading indicators are cleared, scroll paging is enabled again
            // and a message is shown.
            if (result == null) {
                tv_loading.setVisibility(View.GONE);
                if (progress_dialogue.isShowing()) {
                    progress_dialogue.dismiss();
                }
                swipe_container_nearBy.setRefreshing(false);
                // Undoes the increment made by scroll paging so that the next scroll asks for the
                // same page again. For example, a failed page 3 sets the counter back to 2, and
                // the next scroll requests 3. The guard keeps it from going below 0.
                if (nearbypageNo > 0) {
                    nearbypageNo--;
                }
                flag_NearByloading = true;
                network.showToast("Unable to load posts");
            } else {
                try {
                    tv_loading.setVisibility(View.GONE);

                    if (progress_dialogue.isShowing()) {
                        progress_dialogue.dismiss();
                    }

                    swipe_container_nearBy.setRefreshing(false);


                    // A non-empty reply turns scroll paging back on. A reply for page 0 replaces
                    // earlier rows instead of adding to them.
                    if (result.length() > 0) {
                        tv_noPost.setVisibility(View.GONE);
                        lv_nearby.setVisibility(View.VISIBLE);

                        flag_NearByloading = true;

                        if (page == 0) {
                            nearByCommonRoomFeedList.clear();
                        }

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject feedObject = result.getJSONObject(i);
                            FeedList feeds = new FeedList();

                            // Posts the server marks as blocked are skipped, so a page can add
                            // fewer rows than the reply holds.
                            if (feedObject.getString("blocked").equalsIgnoreCase("N")) {

                                feeds.setId(feedObject.getString("id"));
                                feeds.setUsername(feedObject.getString("username"));
                                feeds.setFeedUser_id(feedObject.getString("user_id"));
                                feeds.setFeederName(feedObject.getString("full_name"));
                                feeds.setProfileurl(feedObject.getString("userimage"));
                                // Joins three fields into one line. For example, age "24", gender
                                // "F" and nationality "NZ" become "24 F, NZ".
                                String userInfo = feedObject.getString("age") + " " + feedObject.getString("gender") + ", " + feedObject.getString("nationality");
                                feeds.setFeederInfo(userInfo);
                                feeds.setFeedStatus(feedObject.getString("room_message"));
                                feeds.setFeedLikes(feedObject.getString("likes_count"));
                                feeds.setFeedCommnets(CommonActions.getInt(feedObject, "comments_count"));

                                feeds.setFeedDate(feedObject.getString("ago"));
                                feeds.setIs_liked(feedObject.getString("is_liked"));
                                feeds.setType(feedObject.getString("post_type"));

                                nearByCommonRoomFeedList.add(feeds);

                            }


                        }

                        // The adapter shares this list, so one full refresh shows both the cleared
                        // rows and the appended rows.
                        loadNearBy();

                    } else {
                        // An empty page stops scroll paging until a later reply arrives with items
                        // or fails. Only an empty page 0 swaps the list for the no-posts text, so
                        // an empty later page keeps the rows already shown.
                        flag_NearByloading = false;
                        if (page == 0) {
                            tv_noPost.setVisibility(View.VISIBLE);
                            lv_nearby.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Redraws every row from nearByCommonRoomFeedList.
     */
    private void loadNearBy() {
        adapterNearBY.notifyDataSetChanged();
    }


    /**
     * Row adapter over the fragment's feed list. Its click handlers change fragment fields and
     * start the fragment's tasks, so it works only as an inner class of this fragment.
     */
    public class CommonRoomFragmentAdapter extends RecyclerView.Adapter<CommonRoomFragmentAdapter.ViewHolder> {
        ArrayList<FeedList> feedListAdapter = new ArrayList<FeedList>();
        Context context;

        /**
         * Keeps the caller's list, so additions made by the fragment are visible here once it
         * calls a notify method.
         */
        public CommonRoomFragmentAdapter(ArrayList<FeedList> myDataset, Context context) {
            this.context = context;
            feedListAdapter = myDataset;
        }


        /**
         * Inserts at the given index and tells the RecyclerView about just that one insertion.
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

        // Create new views (invoked by the layout manager)
        @Override
        public CommonRoomFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                       int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_common_room, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final CommonRoomFragmentAdapter.ViewHolder view_holder, final int position) {

            // Each bind fully rewrites the reused holder: text, the like style and the post-type
            // style. The click listeners capture this bind's position.
            view_holder.tv_feedername.setText(feedListAdapter.get(position).getUsername());
            view_holder.tv_feederinfo.setText(feedListAdapter.get(position).getFeederInfo());
            // setTags replaces the text and sets LinkMovementMethod for the hashtag spans; web links
            // are added to that text afterwards.
            setTags(view_holder.tv_feedText, feedListAdapter.get(position).getFeedStatus());
            Linkify.addLinks(view_holder.tv_feedText, Linkify.WEB_URLS);
            view_holder.tv_feedLikes.setText(feedListAdapter.get(position).getFeedLikes());
            view_holder.tv_feedComments.setText(String.valueOf(feedListAdapter.get(position).getFeedCommnets()));

            view_holder.tv_feeddate.setText(feedListAdapter.get(position).getFeedDate());
            // Each branch sets the icon, background and text colour, so a recycled row never keeps
            // the like style of the post it showed before.
            if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb, 0, 0, 0);
                view_holder.tv_feedLikes.setBackgroundResource(R.drawable.liked_bg);
                view_holder.tv_feedLikes.setTextColor(Color.WHITE);
            } else {
                view_holder.tv_feedLikes.setBackgroundResource(R.drawable.comment_bg);
                view_holder.tv_feedLikes.setTextColor(Color.BLACK);
                view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb_outline, 0, 0, 0);
            }

            // The type arrives as a string and is parsed here. A value that is not a number throws
            // during binding. Types 1 and 2 show a comment count on a background, and 2 adds a
            // meetup icon. Type 3 shows an answer count with a question icon and marks comments as
            // answers.
            final int postType = Integer.parseInt(feedListAdapter.get(position).getType());
            final boolean finalCommentedAsAnswer;
            switch (postType) {
                case 1:
                    view_holder.tv_feedComments.setBackgroundResource(R.drawable.comment_bg);
                    view_holder.tv_feedComments.setText(String.valueOf(feedListAdapter.get(position).getFeedCommnets()));
                    // Cleared explicitly because a recycled holder may still carry the icon from a
                    // type 2 or 3 post.
                    view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    finalCommentedAsAnswer = false;
                    break;
                case 2:
                    view_holder.tv_feedComments.setBackgroundResource(R.drawable.comment_bg);
                    view_holder.tv_feedComments.setText(String.valueOf(feedListAdapter.get(position).getFeedCommnets()));
                    view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_meetup_gray, 0);
                    finalCommentedAsAnswer = false;
                    break;
                case 3:
                    view_holder.tv_feedComments.setBackgroundColor(Color.TRANSPARENT);
                    // Singular only for exactly one. A count of 1 gives "1 Answer", 0 gives "0
                    // Answers" and 4 gives "4 Answers".
                    String ansWord = (feedListAdapter.get(position).getFeedCommnets() < 2 && feedListAdapter.get(position).getFeedCommnets() != 0) ? " Answer" : " Answers";
                    view_holder.tv_feedComments.setText(feedListAdapter.get(position).getFeedCommnets() + ansWord);
                    view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_question_gray, 0);
                    finalCommentedAsAnswer = true;
                    break;
                default:
                    finalCommentedAsAnswer = false;
                    break;

            }

            view_holder.tv_feedLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // common_room_id is a fragment field that ReportFeedsTask copies when it is
                    // created, so each tap sends its own post.
                    common_room_id = feedListAdapter.get(position).getId();
                    // Updates the row locally before the server call, so the count changes at
                    // once. For example, a liked post showing "3" becomes unliked with "2". The
                    // count never drops below 0 on unlike, and the like count string must be
                    // numeric or parseInt throws.
                    if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                        nearByCommonRoomFeedList.get(position).setIs_liked("N");
                        String likecount = nearByCommonRoomFeedList.get(position).getFeedLikes();
                        int likeCnt = Integer.parseInt(likecount);
                        if (likeCnt > 0)
                            nearByCommonRoomFeedList.get(position).setFeedLikes("" + (likeCnt - 1));

                        // Both actions send the same common_room_likes request with the post and
                        // user ids. Only the local state differs between them, and ReportFeedsTask
                        // ignores the reply for likes.
                        new ReportFeedsTask().execute(AppConfig.UNLIKE_FEEDS);
                    } else {
                        nearByCommonRoomFeedList.get(position).setIs_liked("Y");
                        String likecount = nearByCommonRoomFeedList.get(position).getFeedLikes();
                        int likeCnt = Integer.parseInt(likecount);
                        nearByCommonRoomFeedList.get(position).setFeedLikes("" + (likeCnt + 1));

                        new ReportFeedsTask().execute(AppConfig.LIKE_FEED);
                    }
                    // Redraws all rows so that this row picks up its new icon, colours and count.
                    notifyDataSetChanged();
                }
            });

            // The drawee view loads the avatar from this URI. The author's profile opens from the
            // avatar or from the name.
            view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getProfileurl()));
            view_holder.iv_userLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Marks that a profile screen was opened from this list. onResume clears the
                    // flag on return.
                    isShowingCommonRoomShown = true;
                    Bundle data = new Bundle();
                    data.putString("user_id", feedListAdapter.get(position).getFeedUser_id());

                    Intent i = new Intent(context, ProfileViewActivity.class);
                    i.putExtra("profile", data);
                    context.startActivity(i);
                }
            });

            view_holder.tv_feedComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Remembers this post and its author in the fragment fields, then passes them
                    // to the comments screen with the post type and whether replies count as
                    // answers.
                    common_room_id = feedListAdapter.get(position).getId();
                    user_id = feedListAdapter.get(position).getFeedUser_id();

                    Bundle passport_data = new Bundle();
                    passport_data.putString("login_id", user_id);
                    passport_data.putString("common_room_id", common_room_id);
                    passport_data.putBoolean("fromhome", true);
                    passport_data.putInt("post_type", postType);
                    passport_data.putBoolean("commentAsAnswer", finalCommentedAsAnswer);

                    Intent friends = new Intent(getActivity(), CommentListActivity.class);
                    friends.putExtra("profile", passport_data);
                    startActivity(friends);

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

            view_holder.iv_overFlow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Records which post the overflow menu acts on. Report, delete and block read
                    // these fields later, and delete uses selectedPosition to drop the row.
                    common_room_id = feedListAdapter.get(position).getId();
                    selectedPosition = position;
                    user_id = feedListAdapter.get(position).getFeedUser_id();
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
         * Holds the row views, each looked up once when the holder is created.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {


            SimpleDraweeView iv_userLogo;
            ImageView iv_overFlow;
            TextView tv_feedername;
            TextView tv_feederinfo;
            TextView tv_feedText;
            TextView tv_feedLikes;
            TextView tv_feedComments, tv_feeddate;
            RelativeLayout rl_footer1, rl_footer2;
            TextView tv_repote_delete, tv_block;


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
    }

    /**
     * Makes every word that starts with '#' clickable; a click opens the hashtag screen with that
     * word as the search key. A tag runs from the last '#' seen up to the next space or the end of
     * the text. For "hi #trip now" the span covers "#trip", indices 3 to 8. For "go #fun" the tag
     * ends at the last character, so the end index is pushed past it to cover "#fun".
     */
    public void setTags(TextView pTextView, String pTagString) {
        SpannableString string = new SpannableString(pTagString);

        int start = -1;
        for (int i = 0; i < pTagString.length(); i++) {
            // A later '#' restarts the tag, so in "#a#b x" only "#b" becomes a span.
            if (pTagString.charAt(i) == '#') {
                start = i;
            } else if (pTagString.charAt(i) == ' ' || (i == pTagString.length() - 1 && start != -1)) {
                if (start != -1) {
                    // At the last character the end index is moved past it so that substring
                    // includes it. The loop's own increment then ends the loop.
                    if (i == pTagString.length() - 1 && pTagString.charAt(i) != ' ') {
                        i++; // case for if hash is last word and there is no
                        // space after word
                    }

                    // The tag text includes the leading '#' and is captured per span, so each span
                    // opens its own tag.
                    final String tag = pTagString.substring(start, i);
                    string.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent hashTag = new Intent(getActivity(), ShowHashTagCommonRoomActivity.class);
                            hashTag.putExtra("searchKey", tag);
                            hashTag.putExtra("function_name", "nearby_common_room");
                            getActivity().startActivity(hashTag);

                            Log.d("Hash", String.format("Clicked %s!", tag));
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // link color
                            ds.setColor(Color.parseColor("#5abe51"));
                            ds.setUnderlineText(false);
                        }
                    }, start, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Resets so that following words are plain until the next '#'.
                    start = -1;
                }
            }
        }

        // Without LinkMovementMethod the ClickableSpans would draw but not respond to taps.
        pTextView.setMovementMethod(LinkMovementMethod.getInstance());
        pTextView.setText(string);
    }

    /**
     * Fills the shared overflow dialog for one post and shows it. The author of the post sees
     * Delete and no Block; anyone else sees Report and Block. The listeners are set again on every
     * call, which replaces the previous handlers, so each one sees this call's userID.
     */
    private void showAddPopUp(String userID) {
        TextView tv_likes = (TextView) commentsDialogue.findViewById(R.id.tv_likes);
        TextView tv_report = (TextView) commentsDialogue.findViewById(R.id.tv_report);
        TextView tv_block = (TextView) commentsDialogue.findViewById(R.id.tv_block);

        // Compared without regard to case against HomeFragmentActivity.login_id.
        if (userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
            tv_block.setVisibility(View.GONE);
            tv_report.setText("Delete Post");
        } else {
            tv_block.setVisibility(View.VISIBLE);
            tv_report.setText("Report Post");
        }
        // The check avoids calling show on a dialog that is already showing.
        if (!commentsDialogue.isShowing()) {
            commentsDialogue.show();
        }

        // Opens the likers list for the post and author stored by the last overflow tap.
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

        // Shows a blocking progress dialog. ReportFeedsTask.onPostExecute closes it when the
        // request ends.
        tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                progress_dialogue = new ProgressDialog(getActivity());
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();

                if (userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                    // Removes the row at once, before the server call, using the index saved when
                    // the menu opened.
                    nearByCommonRoomFeedList.remove(selectedPosition);
                    adapterNearBY.notifyDataSetChanged();
                    new ReportFeedsTask().execute(AppConfig.DELETE_FEED);
                } else {
                    new ReportFeedsTask().execute(AppConfig.REPORT_FEED);
                }
            }
        });

        // Blocks the post's author. After the reply the whole feed is reloaded from page 0.
        tv_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                progress_dialogue = new ProgressDialog(getActivity());
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();

                new ReportFeedsTask().execute(AppConfig.BLOCK_FEED_USER);
            }
        });

    }

    /**
     * Sends one post or user action chosen by the integer passed to execute: report, delete,
     * block, like or unlike. Report, delete and block read common_room_id and user_id from the
     * fragment when the background step runs. A reply that cannot be parsed into a JSON object
     * gives null.
     */
    private class ReportFeedsTask extends AsyncTask<Integer, Integer, JSONObject> {

        private int isReport;
        private final String likeRoomId = common_room_id;

        @Override
        protected JSONObject doInBackground(Integer... arg0) {
            JSONObject jsonObjRecv = null;
            // Stored in this task, so onPostExecute branches on this task's own action.
            isReport = arg0[0];
            try {

                JSONObject jsonParams = new JSONObject();
                JSONObject jsonMain = new JSONObject();

                // Report sends the signed-in user and the post, delete sends only the post id, and
                // block sends the signed-in user with the post's author.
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

                    jsonParams.put("common_room_id", likeRoomId);
                    jsonParams.put("user_id", sUserName);
                    jsonMain.put("function", "common_room_likes");

                }else if (isReport == AppConfig.UNLIKE_FEEDS) {
                    jsonParams.put("common_room_id", likeRoomId);
                    jsonParams.put("user_id", sUserName);
                    jsonMain.put("function", "common_room_likes");

                }


                // Any other action value reaches here with no function name and empty parameters,
                // and is still posted.
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(getActivity(), sharedpreferences.getString("user_id", null));
                String res = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
                jsonObjRecv = new JSONObject(res);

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
                // Closes whichever progress dialog the fragment holds now, for every action,
                // including likes, which never opened one.
                if (progress_dialogue.isShowing()) {
                    progress_dialogue.cancel();
                }
                // Only block and report tell the user the outcome. Delete, like and unlike replies
                // are not read beyond this point.
                if (isReport == AppConfig.BLOCK_FEED_USER) {

                    // A null result counts as a failure with a generic message.
                    String status = result != null ? result.getString("status") : "false";
                    String message = result != null ? result.getString("message") : "Something went wrong, please try again";

                    // After any block reply, success or not, the list is emptied and page 0 is
                    // fetched again, so the blocked user's posts disappear once the server filters
                    // them out.
                    nearbypageNo = 0;
                    nearByCommonRoomFeedList.clear();
                    adapterNearBY.notifyDataSetChanged();

                    new GetCommonRoomFeedsTask().execute(0);

                    if (status.equalsIgnoreCase("true")) {
                        Snackbar.make(lv_nearby, "Successfully Blocked", Snackbar.LENGTH_LONG).show();
                        showDialog("Successfully Blocked", "You can unblock this user's posts from settings > Blocked Users > Unblock");
                    } else {
                        Snackbar.make(lv_nearby, message, Snackbar.LENGTH_LONG).show();
                    }
                } else if (isReport == AppConfig.REPORT_FEED) {

                    String status = result != null ? result.getString("status") : "false";
                    String message = result != null ? result.getString("message") : "Something went wrong, please try again";

                    if (status.equalsIgnoreCase("true")) {
                        Snackbar.make(lv_nearby, "Successfully Reported", Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(lv_nearby, message, Snackbar.LENGTH_LONG).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a modal message with a single OK button. It cannot be closed by back or by touching
     * outside.
     */
    public void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Runs on every return to this page. It clears the profile-open flag, hides the keyboard, and
     * when isPosted is set either fetches page 0 (empty list) or redraws the current rows.
     */
    @Override
    public void onResume() {
        super.onResume();

        isShowingCommonRoomShown = false;

        // Keeps the keyboard closed when the page returns, for example after a screen with text
        // entry.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (isPosted) {

            if (network.isNetworkConnected()) {

                // The first load starts at page 0 with a fresh location when one is available. If
                // rows already exist, they are only redrawn and not fetched again.
                if (nearByCommonRoomFeedList.size() == 0) {
                    progress_dialogue = new ProgressDialog(getActivity());
                    progress_dialogue.setMessage("Please wait");
                    progress_dialogue.setCancelable(false);

                    nearbypageNo = 0;
                    if (gps.canGetLocation) {
                        lati = String.valueOf(gps.getLatitude());
                        longi = String.valueOf(gps.getLongitude());
                    }

                    new GetCommonRoomFeedsTask().execute(0);
                } else {

                    loadNearBy();
                }


            } else {
                network.showToast("Please connect to internet");
            }

            // Cleared even when there is no network, so a later resume will not retry until
            // something sets isPosted again.
            isPosted = false;
        }

    }


}
