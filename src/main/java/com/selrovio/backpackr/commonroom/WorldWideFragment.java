/*
 * Shows a paged, pull-to-refresh list of common room posts from the server, with search, likes,
 * reporting, deleting and blocking. GetCommonRoomFeedsTask sends a "list_common_room" request with
 * the current page, search key and location. Its result replaces worldwideCommonRoomList when the
 * page is 0 and is appended otherwise; the adapter reads that same list directly. Scrolling to the
 * end increments worldWidepageNo and fetches the next page, while the static
 * flag_worldwideByloading blocks overlapping loads; refresh, search, resume and a new post each
 * reset the page to 0. Row taps store the chosen post id and owner in common_room_id and user_id,
 * which the overflow dialog and ReportFeedsTask then read.
 */
package com.selrovio.backpackr.commonroom;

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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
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

/**
 * Search calls reach this fragment through the parent's mSearchInterface once it registers itself
 * there. New-post calls come through AddCommonRoomActivity.worldNewPostInterface.
 */
public class WorldWideFragment extends Fragment implements SearchInterface, PostAddedInterface {
    View _rootView;
    SwipeRefreshLayout swipe_container_worldWide;
    RecyclerView lv_worldWide;
    TextView tv_loading, tv_noPost;
    /**
     * Scroll metrics, refreshed only on downward scrolls, used to detect that the last loaded row
     * is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    CommonActions network;
    /**
     * Zero-based page number sent to the server. Each feed task copies it when it is constructed,
     * so callers must change it before creating the task.
     */
    int worldWidepageNo = 0;
    private RecyclerView.Adapter adapterWorldwide;
    private LinearLayoutManager mLayoutManager;
    /**
     * Search text sent as search_key. Pull-to-refresh resets it to empty, but it is kept across
     * page loads, new posts and resumes.
     */
    String searchKey = "";
    GPSTracker gps;
    /**
     * Static, so every instance of this fragment shares it. True allows the scroll listener to
     * request another page. It is set false when a page request starts or an empty page arrives,
     * and true again after a non-empty page, a failed load or a block.
     */
    static boolean flag_worldwideByloading = true;
    PostAddedInterface postAddedinterface;
    /**
     * Id sent as user_id in feed and like requests: the logged-in user's id from preferences, or
     * OwnPostActivity.userId when an own profile is being shown.
     */
    String sUserName = null;

    /**
     * This exact list object is handed to the adapter, so tasks and click handlers mutate it in
     * place and then notify the adapter.
     */
    private ArrayList<FeedList> worldwideCommonRoomList;
    public static boolean isPosted = true;
    /**
     * Set true just before a profile screen is opened from a row, and reset to false in onResume.
     */
    public static boolean isShowingCommonRoomShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = inflater.inflate(R.layout.fragment_world_wide, container, false);
        // The list must exist before init, because init builds the adapter over this same
        // reference.
        worldwideCommonRoomList = new ArrayList<>();
        init(_rootView);
        postAddedinterface = this;
        // Lets AddCommonRoomActivity call newPostAdded, which reloads page 0.
        AddCommonRoomActivity.worldNewPostInterface = postAddedinterface;
        isPosted = true;
        gps = new GPSTracker(getActivity());
        // Gives the feed task a non-null dialog to check even when onResume skips creating one
        // because the network is down.
        progress_dialogue = new ProgressDialog(getActivity());
        return _rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers as the parent's search handler only if already visible; later visibility
        // changes are handled in setUserVisibleHint. The cast assumes the parent is a
        // CommonRoomHomeFragment.
        if (getUserVisibleHint() && getParentFragment() != null)
            ((CommonRoomHomeFragment) getParentFragment()).mSearchInterface = this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-registers with the parent each time this page becomes visible, so search goes to
        // whichever page the user is looking at. The detached check avoids touching a parent the
        // fragment has left.
        if (isVisibleToUser && getParentFragment() != null && !isDetached())
            ((CommonRoomHomeFragment) getParentFragment()).mSearchInterface = this;
        Log.d("eeeeee", "World wide fragment visibility is " + isVisibleToUser);
    }

    private void init(View rootView) {
        // Looks up through the field _rootView, which onCreateView sets to the same view it passes
        // in as rootView.
        swipe_container_worldWide = (SwipeRefreshLayout) _rootView.findViewById(R.id.swipe_container_worldWide);
        lv_worldWide = (RecyclerView) rootView.findViewById(R.id.lv_worldWide);
        tv_loading = (TextView) rootView.findViewById(R.id.tv_loading);
        tv_noPost = (TextView) rootView.findViewById(R.id.tv_noPost);
        network = new CommonActions(getActivity().getBaseContext());
        // Both tasks read "user_id" from these preferences, so they must be loaded before any
        // request is made.
        sharedpreferences = getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);

        // own_feed is sent as own_post: "0" with the user's own id normally, and "1" with
        // OwnPostActivity.userId when the static IsOwnProfile flag is set.
        own_feed = "0";
        sUserName = sharedpreferences.getString("user_id", null);

        if (OwnPostActivity.IsOwnProfile) {
            own_feed = "1";
            sUserName = OwnPostActivity.userId;
        }

        lv_worldWide.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        lv_worldWide.setLayoutManager(mLayoutManager);

        adapterWorldwide = new CommonRoomFragmentAdapter(worldwideCommonRoomList, getActivity());
        lv_worldWide.setAdapter(adapterWorldwide);
        // Example: with 10 items loaded, 5 children visible and the first visible at position 5, 5
        // + 5 >= 10 triggers a load. Clearing the flag first stops further scroll events from
        // starting duplicate requests until onPostExecute sets it again.
        lv_worldWide.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (flag_worldwideByloading
                            && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                        flag_worldwideByloading = false;
                        Log.e("...", "Last Item Wow !");
                        tv_loading.setVisibility(View.VISIBLE);
                        // Do pagination.. i.e. fetch new data
                        worldWidepageNo++;
                        new GetCommonRoomFeedsTask().execute(AppConfig.GET_FEEDS);
                    }
                }
            }
        });

        swipe_container_worldWide.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        swipe_container_worldWide.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the page to 0 makes the response replace the list instead of
                // appending. Clearing searchKey means a refresh always shows the unfiltered feed.
                swipe_container_worldWide.setRefreshing(true);
                worldWidepageNo = 0;
                searchKey = "";
                tv_loading.setVisibility(View.VISIBLE);
                new GetCommonRoomFeedsTask().execute(AppConfig.GET_FEEDS);
            }
        });


        // Popup dialog with the post options
        commentsDialogue = new Dialog(getActivity());
        // requestWindowFeature must be called before setContentView. The dialog is built once here
        // and reused by every showAddPopUp call.
        commentsDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commentsDialogue.setContentView(R.layout.alert_comments_list);

    }

    @Override
    public void startSearchNearBy(String place, String lat, String lng) {
        // Should not search by lat & lng
    }

    @Override
    public void startSearchFor(String query) {
        // The query is stored even when offline, so the next load triggered by resume, refresh or
        // scroll still uses it. Page 0 makes the results replace the current list.
        searchKey = query;
        if (network.isNetworkConnected()) {
            tv_loading.setVisibility(View.VISIBLE);
            worldWidepageNo = 0;
            new GetCommonRoomFeedsTask().execute(AppConfig.GET_FEEDS);
        } else {
            network.showToast("Please connect to internet");
        }
    }

    @Override
    public void newPostAdded() {
        // Reloads from page 0 with the current search key, so a newly added post appears in a
        // fresh first page.
        if (network.isNetworkConnected()) {
            tv_loading.setVisibility(View.VISIBLE);
            worldWidepageNo = 0;
            new GetCommonRoomFeedsTask().execute(AppConfig.GET_FEEDS);
        } else {
            network.showToast("Please connect to internet");
        }
    }

    /**
     * Non-cancelable alert that only the OK button closes; used to confirm a successful block.
     */
    public void showDialog(String title, String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // close the dialog
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 0 on every resume, so the list refreshes after returning from profile,
        // comment, likers or hashtag screens. The progress dialog is configured here but not
        // shown; the task only dismisses it if it is showing.
        isShowingCommonRoomShown = false;
        // Keeps the soft keyboard hidden when this page comes back.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (network.isNetworkConnected()) {
            progress_dialogue = new ProgressDialog(getActivity());
            progress_dialogue.setMessage("Please wait");
            progress_dialogue.setCancelable(false);

            worldWidepageNo = 0;
            lv_worldWide.setVisibility(View.VISIBLE);
            tv_loading.setVisibility(View.VISIBLE);
            Snackbar.make(lv_worldWide, "Please wait, Loading Common Room Posts", Snackbar.LENGTH_LONG).show();
            new GetCommonRoomFeedsTask().execute(AppConfig.GET_FEEDS);
        } else {
            network.showToast("Please connect to internet");
        }
    }

    /**
     * Full rebind after the task has rebuilt or extended the shared list.
     */
    private void loadWorldWide() {
        adapterWorldwide.notifyDataSetChanged();
    }

    // Loads a page of common room posts
    private class GetCommonRoomFeedsTask extends AsyncTask<Integer, Integer, JSONArray> {

        /**
         * Captured on the UI thread at construction, so later changes to worldWidepageNo do not
         * alter this request. onPostExecute also uses it to decide between replacing and
         * appending.
         */
        private final int page = worldWidepageNo;
        /**
         * Coordinates default to "0" when the tracker cannot provide a location.
         */
        String lati = String.valueOf(0), longi = String.valueOf(0);

        @Override
        protected JSONArray doInBackground(Integer... arg0) {
            JSONArray jsonObjRecv = null;
            // Location is read on the background thread when the request is built, not when the
            // task is created.
            if (gps.canGetLocation) {
                lati = String.valueOf(gps.getLatitude());
                longi = String.valueOf(gps.getLongitude());
            }
            JSONObject jsonParams = new JSONObject();
            JSONObject jsonMain = new JSONObject();
            try {

                // The request body has the shape
                // {"function":"list_common_room","parameters":{...},"token":""}, with the page
                // number sent as an int.
                jsonParams.put("user_id", sUserName);
                jsonParams.put("lat", lati);
                jsonParams.put("lng", longi);
                jsonParams.put("search_key", searchKey);
                jsonParams.put("page", page);
                jsonParams.put("own_post", own_feed);


                jsonMain.put("function", "list_common_room");
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(getActivity(), sharedpreferences.getString("user_id", null));
                // The response must parse as a JSON array. Any exception, whether from the network
                // or from parsing, leaves null, which onPostExecute treats as a failed load.
                jsonObjRecv = new JSONArray(example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    tv_loading.setVisibility(View.GONE);
                    if (progress_dialogue.isShowing()) {
                        progress_dialogue.dismiss();
                    }
                    swipe_container_worldWide.setRefreshing(false);
                    // A non-empty page re-enables paging. Page 0 clears the old rows first so they
                    // are replaced, while later pages append.
                    if (result.length() > 0) {
                        tv_noPost.setVisibility(View.GONE);
                        lv_worldWide.setVisibility(View.VISIBLE);
                        flag_worldwideByloading = true;
                        if(page == 0) {
                            worldwideCommonRoomList.clear();
                        }

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject feedObject = result.getJSONObject(i);

                            FeedList feeds = new FeedList();
                            // Only posts whose "blocked" and "block" fields both equal "N",
                            // ignoring case, are added. Skipped posts still count toward the page
                            // being non-empty. A missing key throws, which ends the loop in the
                            // catch below without calling loadWorldWide.
                            if (feedObject.getString("blocked").equalsIgnoreCase("N") && feedObject.getString("block").equalsIgnoreCase("N")) {

                                feeds.setId(feedObject.getString("id"));
                                feeds.setUsername(feedObject.getString("username"));
                                feeds.setFeedUser_id(feedObject.getString("user_id"));
                                feeds.setFeederName(feedObject.getString("full_name"));
                                feeds.setProfileurl(feedObject.getString("userimage"));
                                // For example, age "24", gender "Male" and nationality "French"
                                // give "24 Male, French".
                                String userInfo = feedObject.getString("age") + " " + feedObject.getString("gender") + ", " + feedObject.getString("nationality");
                                feeds.setFeederInfo(userInfo);
                                feeds.setFeedStatus(feedObject.getString("room_message"));
                                feeds.setFeedLikes(feedObject.getString("likes_count"));
                                Log.d("commnetscount", "" + CommonActions.getInt(feedObject, "comments_count"));
                                feeds.setFeedCommnets(CommonActions.getInt(feedObject, "comments_count"));
                                feeds.setFeedDate(feedObject.getString("ago"));
                                feeds.setIs_liked(feedObject.getString("is_liked"));
                                feeds.setType(feedObject.getString("post_type"));
                                worldwideCommonRoomList.add(feeds);
                            }
                        }
                        loadWorldWide();
                    } else {
                        // An empty page stops further paging. On page 0 it swaps the list for the
                        // no-posts message; on later pages the rows already shown stay.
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
                if (progress_dialogue.isShowing()) {
                    progress_dialogue.dismiss();
                }
                swipe_container_worldWide.setRefreshing(false);
                // Rolls back the page that failed, so the next scroll retries it. For example, if
                // page 3 fails the number becomes 2, and the next trigger increments it back to 3.
                // Paging is re-enabled so that retry can happen.
                if (worldWidepageNo > 0) {
                    worldWidepageNo--;
                }
                flag_worldwideByloading = true;
                network.showToast("Unable to load posts");
            }
        }
    }

    /**
     * Binds rows over the fragment's own list, so changes made through either reference are seen
     * by both. The context is the hosting activity and is used to start profile and hashtag
     * screens.
     */
    public class CommonRoomFragmentAdapter extends RecyclerView.Adapter<CommonRoomFragmentAdapter.ViewHolder> {
        ArrayList<FeedList> feedListAdapter;
        Context context;

        // Provide a suitable constructor (depends on the kind of dataset)
        public CommonRoomFragmentAdapter(ArrayList<FeedList> myDataset, Context context) {
            this.context = context;
            feedListAdapter = myDataset;
        }

        /**
         * Inserts one row and notifies only that position instead of rebinding everything.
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
        public CommonRoomFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_common_room, parent, false);
            CommonRoomFragmentAdapter.ViewHolder vh = new CommonRoomFragmentAdapter.ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder view_holder, final int position) {

            view_holder.tv_feedername.setText(feedListAdapter.get(position).getUsername());
            view_holder.tv_feederinfo.setText(feedListAdapter.get(position).getFeederInfo());

            // Hashtag spans are added first, then web URLs are linked in the same text view.
            setTags(view_holder.tv_feedText, feedListAdapter.get(position).getFeedStatus());
            Linkify.addLinks(view_holder.tv_feedText, Linkify.WEB_URLS);
            view_holder.tv_feedLikes.setText(feedListAdapter.get(position).getFeedLikes());

            // Only an exact "Y" shows the filled thumb and liked style; any other value shows the
            // outline style.
            if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb, 0, 0, 0);
                view_holder.tv_feedLikes.setBackgroundResource(R.drawable.liked_bg);
                view_holder.tv_feedLikes.setTextColor(Color.WHITE);
            } else {
                view_holder.tv_feedLikes.setBackgroundResource(R.drawable.comment_bg);
                view_holder.tv_feedLikes.setTextColor(Color.BLACK);
                view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb_outline, 0, 0, 0);
            }

            // Updates the row locally before the server replies. Example: count "4" with is_liked
            // "N" becomes "Y" and "5"; unliking "0" leaves the count at 0. common_room_id must be
            // set before the task is created, because ReportFeedsTask copies it into likeRoomId in
            // its constructor.
            view_holder.tv_feedLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    common_room_id = feedListAdapter.get(position).getId();
                    user_id = feedListAdapter.get(position).getFeedUser_id();

                    if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                        // Writes through worldwideCommonRoomList, which is the same list object as
                        // feedListAdapter.
                        worldwideCommonRoomList.get(position).setIs_liked("N");

                        String likecount = worldwideCommonRoomList.get(position).getFeedLikes();
                        int likeCnt = Integer.parseInt(likecount);
                        if (likeCnt > 0) {
                            worldwideCommonRoomList.get(position).setFeedLikes("" + (likeCnt - 1));
                        }
                        // Like and unlike build identical "common_room_likes" requests; only the
                        // local state differs.
                        new ReportFeedsTask().execute(AppConfig.UNLIKE_FEEDS);
                    } else {
                        worldwideCommonRoomList.get(position).setIs_liked("Y");

                        String likecount = worldwideCommonRoomList.get(position).getFeedLikes();
                        int likeCnt = Integer.parseInt(likecount);

                        worldwideCommonRoomList.get(position).setFeedLikes("" + (likeCnt + 1));
                        new ReportFeedsTask().execute(AppConfig.LIKE_FEED);
                    }
                    // Full rebind so the toggled row picks up its new style and count.
                    notifyDataSetChanged();
                }
            });
            view_holder.tv_feedComments.setText(String.valueOf(feedListAdapter.get(position).getFeedCommnets()));
            view_holder.tv_feeddate.setText(feedListAdapter.get(position).getFeedDate());
            // SimpleDraweeView loads the profile image from this URI.
            view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getProfileurl()));
            boolean commentedAsAnswer = false;
            final int postType = Integer.parseInt(feedListAdapter.get(position).getType());
            // Type 1 is a plain post, 2 adds a meetup icon, and 3 labels the count as answers with
            // a question icon. Any other type keeps the count text set above and leaves the
            // background and name icon as they are.
            switch (postType) {
                case 1:
                    view_holder.tv_feedComments.setBackgroundResource(R.drawable.comment_bg);
                    view_holder.tv_feedComments.setText(String.valueOf(feedListAdapter.get(position).getFeedCommnets()));
                    view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    commentedAsAnswer = false;
                    break;
                case 2: // meetup
                    view_holder.tv_feedComments.setBackgroundResource(R.drawable.comment_bg);
                    view_holder.tv_feedComments.setText(String.valueOf(feedListAdapter.get(position).getFeedCommnets()));
                    view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_meetup_gray, 0);
                    commentedAsAnswer = false;
                    break;
                case 3: // question
                    view_holder.tv_feedComments.setBackgroundColor(Color.TRANSPARENT);
                    String s;
                    // Singular only when the count is exactly 1: 0 gives "0 Answers", 1 gives "1
                    // Answer" and 3 gives "3 Answers".
                    if (feedListAdapter.get(position).getFeedCommnets() < 2 && feedListAdapter.get(position).getFeedCommnets() != 0) {
                        s = " Answer";
                    } else {
                        s = " Answers";
                    }
                    Log.d("comnbt", s);
                    view_holder.tv_feedComments.setText(feedListAdapter.get(position).getFeedCommnets() + s);
                    view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_question_gray, 0);
                    commentedAsAnswer = true;
                    break;


                default:
                    break;
            }

            // Tapping the avatar opens the poster's profile, passing their id in a "profile"
            // bundle; the name tap below does the same.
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
            // Opens the comment list with the post id, the owner id, the post type, and whether
            // comments are shown as answers, which is true only for type 3.
            view_holder.tv_feedComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    common_room_id = feedListAdapter.get(position).getId();
                    user_id = feedListAdapter.get(position).getFeedUser_id();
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

            // Stores the selected post, its position and its owner in fragment fields before
            // opening the popup, because the popup actions and ReportFeedsTask read those fields.
            view_holder.iv_overFlow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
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

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Caches the row's child views so binding does not repeat findViewById.
             */
            SimpleDraweeView iv_userLogo;
            ImageView iv_overFlow;
            TextView tv_feedername, tv_feederinfo, tv_feedText, tv_feedLikes, tv_feedComments, tv_feeddate, tv_repote_delete, tv_block;
            RelativeLayout rl_footer1, rl_footer2;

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
         * Scans the text: a '#' opens a tag, and a space, or the last character while a tag is
         * open, closes it. "hi #trip now" gives a span over [3,8) "#trip". In "go #fun" the tag
         * ends at the last index 6, which is not a space, so i becomes 7 and the span is [3,7). A
         * second '#' before a space restarts the tag: "#a#b " spans only "#b".
         */
        public void setTags(TextView pTextView, String pTagString) {

            SpannableString string = new SpannableString(pTagString);

            int start = -1;
            int i;
            for (i = 0; i < pTagString.length(); i++) {
                if (pTagString.charAt(i) == '#') {
                    start = i;
                } else if (pTagString.charAt(i) == ' ' || (i == pTagString.length() - 1 && start != -1)) {

                    if (start != -1) {

                        if (i == pTagString.length() - 1 && pTagString.charAt(i) != ' ') {
                            i++; // case for if hash is last word and there is
                            // no
                            // space after word
                        }

                        final String tag = pTagString.substring(start, i);
                        string.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {

                                // The tag is passed with its leading '#', together with the list
                                // function name, to the hashtag results screen.
                                Intent hashTag = new Intent(context, ShowHashTagCommonRoomActivity.class);
                                hashTag.putExtra("searchKey", tag);
                                hashTag.putExtra("function_name", "list_common_room");

                                context.startActivity(hashTag);
                                Log.d("Hash", String.format("Clicked %s!", tag));


                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // link color
                                ds.setColor(Color.parseColor("#5abe51"));
                                // Draws the hashtag in its own link color and without the default
                                // underline.
                                ds.setUnderlineText(false);
                            }
                        }, start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        start = -1;
                    }
                }
            }
            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            pTextView.setMovementMethod(LinkMovementMethod.getInstance());
            pTextView.setText(string);

        }
    }

    int isReport;

    // Reports, deletes, blocks and likes posts
    private class ReportFeedsTask extends AsyncTask<Integer, Integer, JSONObject> {

        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes background writes
         * visible to onPostExecute.
         */
        private int isReport;
        /**
         * Copied at construction, so like requests use the post that was tapped even if
         * common_room_id changes before the background work runs. Report and delete read
         * common_room_id only when the request is built.
         */
        private final String likeRoomId = common_room_id;

        @Override
        protected JSONObject doInBackground(Integer... arg0) {
            JSONObject jsonObjRecv = null;
            isReport = arg0[0];
            JSONObject jsonParams;

            try {
                jsonParams = new JSONObject();

                JSONObject jsonMain = new JSONObject();

                // Report sends login_id and the post id, delete sends only post_id, block sends
                // login_id and the poster's user_id, and like or unlike send likeRoomId and
                // sUserName. Any other action sends empty parameters and no function.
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
                } else if (isReport == AppConfig.UNLIKE_FEEDS) {
                    jsonParams.put("common_room_id", likeRoomId);
                    jsonParams.put("user_id", sUserName);

                    jsonMain.put("function", "common_room_likes");
                }

                jsonMain.put("parameters", jsonParams);
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(getActivity(), sharedpreferences.getString("user_id", null));
                // The response must parse as a JSON object; any exception leaves null, which
                // onPostExecute handles with fallback values.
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
                // Cancels the progress dialog that the report, delete and block handlers show.
                // Like taps do not show one.
                if (progress_dialogue.isShowing()) {
                    progress_dialogue.cancel();
                }
                // After a block attempt, whether or not it succeeded, the list is cleared and
                // reloaded from page 0 with paging re-enabled. A null result gives status "false"
                // and a generic message.
                if (isReport == AppConfig.BLOCK_FEED_USER) {
                    worldWidepageNo = 0;
                    String status = result != null ? result.getString("status") : "false";
                    String message = result != null ? result.getString("message") : "Something went wrong, please try again";

                    worldwideCommonRoomList.clear();
                    adapterWorldwide.notifyDataSetChanged();

                    flag_worldwideByloading = true;
                    new GetCommonRoomFeedsTask().execute(AppConfig.GET_FEEDS);


                    if (status.equalsIgnoreCase("true")) {
                        Snackbar.make(lv_worldWide, "Successfully Blocked", Snackbar.LENGTH_LONG).show();
                        showDialog("Successfully Blocked", "You can unblock this user's posts from settings > Blocked Users > Unblock");
                    } else {
                        Snackbar.make(lv_worldWide, "" + message, Snackbar.LENGTH_LONG).show();
                    }

                } else if (isReport == AppConfig.REPORT_FEED) {
                    // Report only shows feedback. Delete and like results are not shown, since
                    // those rows were already changed locally.
                    String status = result != null ? result.getString("status") : "false";
                    String message = result != null ? result.getString("message") : "Something went wrong, please try again";

                    if (status.equalsIgnoreCase("true")) {

                        Snackbar.make(lv_worldWide, "Successfully Reported", Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(lv_worldWide, "" + message, Snackbar.LENGTH_LONG).show();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared state for the popup and ReportFeedsTask: preferences loaded in init, plus the
     * position, post id and owner id of the most recently tapped row.
     */
    SharedPreferences sharedpreferences = null;
    int selectedPosition;
    String common_room_id = "", user_id = "";
    Dialog commentsDialogue;
    String own_feed = "0";

    /**
     * Reuses the one dialog built in init. For the user's own post, which is matched
     * case-insensitively against HomeFragmentActivity.login_id, block is hidden and report becomes
     * delete. Listeners are set again on each call, replacing the previous ones, so they capture
     * the current userID.
     */
    private void showAddPopUp(final String userID) {

        TextView tv_likes;
        TextView tv_report;
        final TextView tv_block;

        tv_likes = (TextView) commentsDialogue.findViewById(R.id.tv_likes);

        tv_report = (TextView) commentsDialogue.findViewById(R.id.tv_report);
        tv_block = (TextView) commentsDialogue.findViewById(R.id.tv_block);

        if (userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
            tv_block.setVisibility(View.GONE);
            tv_report.setText("Delete Post");
        } else {
            tv_block.setVisibility(View.VISIBLE);
            tv_report.setText("Report Post");
        }


        // Avoids calling show on a dialog that is already visible.
        if (!commentsDialogue.isShowing())
            commentsDialogue.show();

        // Opens the likers list for the selected post, with whichFunction 0 and an empty
        // comment_id.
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
                // A new dialog is assigned to the field, so the task's onPostExecute cancels this
                // one.
                progress_dialogue = new ProgressDialog(getActivity());
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();


                // Deleting removes the row locally by selectedPosition before the request is sent.
                if (userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                    worldwideCommonRoomList.remove(selectedPosition);
                    adapterWorldwide.notifyDataSetChanged();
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
                // Block is offered only for other users' posts, because the block option is hidden
                // for the user's own posts.
                new ReportFeedsTask().execute(AppConfig.BLOCK_FEED_USER);
            }
        });
    }

    /**
     * Replaced in onResume and before each report, delete and block. Both tasks dismiss or cancel
     * whichever dialog is current when they finish.
     */
    ProgressDialog progress_dialogue;
}
