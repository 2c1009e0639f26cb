/*
 * Shows a user's activity feed as a paged list. The first page arrives as a JSON string in the
 * fragment arguments, and each later page is fetched when the list is scrolled to its end.
 * parseFeed turns each JSON array into NewsFeed rows in feedList, which is the same list
 * TravelFeedAdapter renders, and loadFeedList attaches or refreshes the adapter. Row click
 * handlers write the selected post, comment, author and position into fragment fields, then open a
 * shared action dialog or start a ReportFeedsTask that reads those fields to build its server
 * request. Those fields must be set before the dialog or task that uses them runs, and all list
 * and adapter changes happen on the main thread, in click handlers or AsyncTask.onPostExecute.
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.selrovio.backpackr.mail.ChatActivity;
import com.selrovio.backpackr.model.NewsFeed;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are shared by the scroll listener, parseFeed, both tasks and the adapter's
 * click handlers, so they act as the fragment's single selection and paging state.
 */
public class FeedFragment extends Fragment {
    SharedPreferences sharedpreferences;
    View _rootView;
    Dialog commentsDialogue;
    ProgressDialog progress_dialogue;
    int isReport;
    private RecyclerView.Adapter travelFeedAdapter;
    RecyclerView mRecyclerView;
    private ArrayList<NewsFeed> feedList;
    /**
     * user_id is filled from the argument named "login_id" and is sent as "user_id" in page
     * requests. login_id is read from the preferences key "user_id" and is compared with row
     * authors to decide between delete and report. row_user_id holds the author of the row last
     * tapped.
     */
    private String login_id, user_id = "", row_user_id = "";
    /**
     * These hold the post and comment last picked in the list, as strings. The popups and
     * ReportFeedsTask read them later instead of taking them as arguments.
     */
    String common_room_id = "", comment_id = "";
    CommonActions commonActions;
    /**
     * GetUserProfileDetails overwrites this with its first parameter. The scroll listener always
     * passes 1.
     */
    int whichTask = 0;

    /**
     * This is a zero-based page index. Page 0 is the page passed in the arguments, and it is also
     * the page fetched again after a block. parseFeed clears the list only when this is 0.
     */
    int page = 0;
    /**
     * While this is true, the scroll listener may request the next page. It starts true so the
     * first scroll to the end can load page 1.
     */
    private boolean flag_loading = true;
    private LinearLayoutManager mLayoutManager;
    /**
     * selectedPosition is the adapter index of the row whose overflow menu was opened last. The
     * delete handlers remove that index from feedList.
     */
    int visibleItemCount, pastVisiblesItems, totalItemCount, selectedPosition;

    public FeedFragment() {
        // Required empty public constructor
    }


    /**
     * The inflated view is cached in _rootView, so init runs only on the first call. Later calls
     * return the same view and keep feedList, page and the adapter as they were.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (_rootView == null) {
            _rootView = inflater.inflate(R.layout.fragment_feed, container, false);
            // The preferences must be loaded before init, because init reads login_id from them.
            sharedpreferences = getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
            init(_rootView);
        }
        return _rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This asks the host to send options-menu callbacks to this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * The arguments must be non-null, because data.getString is called on them directly. The
     * adapter, layout manager and listener are all built before the first parseFeed, because
     * parseFeed ends in loadFeedList, which attaches travelFeedAdapter to the RecyclerView.
     */
    private void init(View rootView) {
        Bundle data = getArguments();
        user_id = data.getString("login_id", "");
        String feed = data.getString("feed", "");
        login_id = sharedpreferences.getString("user_id", "");
        progress_dialogue = new ProgressDialog(getActivity());
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        feedList = new ArrayList<>();
        // The adapter keeps a reference to feedList itself, so any add, remove or clear on
        // feedList shows up in the list after the next notifyDataSetChanged.
        travelFeedAdapter = new TravelFeedAdapter(feedList, getActivity());
        commonActions = new CommonActions(getActivity().getBaseContext());
        // One dialog instance serves both the post menu and the comment menu. Each showAddPopUp
        // call only changes its texts, visibilities and click listeners.
        commentsDialogue = new Dialog(getActivity());
        commentsDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commentsDialogue.setContentView(R.layout.alert_comments_list);
        mRecyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) can trigger paging, so scrolling back up never
                // starts a request.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // flag_loading is cleared before the request, so later scroll events cannot
                    // start a second fetch for the same page. parseFeed sets it again when a
                    // non-empty page arrives or a page request fails. An empty page leaves it
                    // false, which stops paging for good.
                    if (flag_loading) {
                        // This detects that the last row is on screen. For example, with 5 rows
                        // visible, the first visible at index 15 and 20 rows in total, 5 + 15 = 20
                        // >= 20, so page 1 is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            flag_loading = false;
                            page++;
                            // The task reads page when doInBackground runs, so the page++ just
                            // above must happen before execute.
                            new FeedFragment.GetUserProfileDetails().execute(1);
                        }
                    }
                }
            }
        });
        // At this point page is still 0, so a non-empty array replaces the list. If the argument
        // holds no valid JSON array, parseFeed catches the error and the adapter stays unattached
        // until a later parse succeeds.
        parseFeed(feed);
    }

    /**
     * On the first call this attaches the adapter, which then reads feedList. On later calls it
     * refreshes every row, since the adapter cannot tell which rows parseFeed added or removed.
     */
    private void loadFeedList() {
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(travelFeedAdapter);
        } else {
            travelFeedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets up the shared dialog as the menu for a post written by userID. It relies on the
     * overflow click having already set common_room_id, row_user_id and selectedPosition.
     * setOnClickListener replaces the listeners left by an earlier call, so each click acts on the
     * current selection.
     */
    private void showAddPopUp(final String userID) {
        TextView tv_likes = commentsDialogue.findViewById(R.id.tv_likes);
        TextView tv_report = commentsDialogue.findViewById(R.id.tv_report);
        TextView tv_block = commentsDialogue.findViewById(R.id.tv_block);
        // The comment menu may have hidden tv_likes, so it is made visible again here.
        tv_likes.setVisibility(View.VISIBLE);
        com.selrovio.backpackr.logger.Log.e("user id", userID);
        com.selrovio.backpackr.logger.Log.e("HomeFragmentActivity.ld", "" + login_id);
        // The check ignores case. The signed-in user's own post gets "Delete Post" and no block
        // option, while any other author gets "Report Post" plus a block option.
        if (userID.equalsIgnoreCase(login_id)) {
            tv_block.setVisibility(View.GONE);
            tv_report.setText("Delete Post");
        } else {
            tv_block.setVisibility(View.VISIBLE);
            tv_report.setText("Report Post");
        }

        // This skips show() when the dialog is already on screen.
        if (!commentsDialogue.isShowing()) {
            commentsDialogue.show();
        }

        tv_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                Bundle passport_data = new Bundle();
                passport_data.putString("login_id", login_id);
                passport_data.putString("common_room_id", common_room_id);
                passport_data.putString("comment_id", "");
                // whichFunction 0 with an empty comment_id asks LikersListActivity for the likers
                // of the post in common_room_id.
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
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();
                // For the user's own post, the row at selectedPosition is removed and the list
                // refreshed before the delete request is sent. onPostExecute does not restore the
                // row for DELETE_FEED; it only closes the progress dialog and shows a message when
                // no reply arrives.
                if (userID.equalsIgnoreCase(login_id)) {
                    feedList.remove(selectedPosition);
                    travelFeedAdapter.notifyDataSetChanged();
                    new FeedFragment.ReportFeedsTask().execute(AppConfig.DELETE_FEED);
                } else {
                    // Reporting leaves the list unchanged. onPostExecute shows the server's status
                    // as a snack message.
                    new FeedFragment.ReportFeedsTask().execute(AppConfig.REPORT_FEED);
                }
            }
        });

        tv_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();
                // Blocking targets row_user_id. On a reply, onPostExecute clears the list and
                // reloads from page 0.
                new FeedFragment.ReportFeedsTask().execute(AppConfig.BLOCK_FEED_USER);
            }
        });
    }

    /**
     * This shows a non-cancelable alert with the fixed title "No Permission". The feed row
     * handlers use it for profiles that cannot be opened.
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
     * This variant takes its own title. It is used after a successful block to tell the user where
     * unblocking is done.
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
     * Sets up the shared dialog as the menu for a comment written by userID. The comment overflow
     * click must first set comment_id, row_user_id and selectedPosition. The block option is
     * always hidden here.
     */
    private void showAddPopUp(final String userID, String likeCount) {

        TextView tv_likes = commentsDialogue.findViewById(R.id.tv_likes);
        TextView tv_report = commentsDialogue.findViewById(R.id.tv_report);
        TextView tv_block = commentsDialogue.findViewById(R.id.tv_block);
        // tv_likes is made visible first because the dialog is shared and an earlier call may have
        // hidden it. It is then hidden again only when likeCount is exactly "0". For example, "3"
        // keeps it visible.
        tv_likes.setVisibility(View.VISIBLE);
        tv_block.setVisibility(View.GONE);
        if (likeCount.equals("0")) {
            tv_likes.setVisibility(View.GONE);
        }
        // The check ignores case, as in the post menu. It decides only the label here, while the
        // click handler below repeats the test to pick the action.
        if (userID.equalsIgnoreCase(login_id))
            tv_report.setText("Delete Comment");
        else
            tv_report.setText("Report Comment");

        if (!commentsDialogue.isShowing())
            commentsDialogue.show();

        tv_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                Bundle passport_data = new Bundle();
                passport_data.putString("login_id", login_id);
                passport_data.putString("common_room_id", common_room_id);
                passport_data.putString("comment_id", comment_id);
                // whichFunction 1 together with comment_id asks LikersListActivity for the likers
                // of that comment, not of the post.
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
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                // The commenter's own comment is deleted, anyone else's is reported.
                if (userID.equalsIgnoreCase(login_id)) {
                    // This removes the row at selectedPosition, which the comment overflow click
                    // set to the row showing the comment, and then sends the delete request for
                    // comment_id.
                    feedList.remove(selectedPosition);
                    travelFeedAdapter.notifyDataSetChanged();
                    new FeedFragment.ReportFeedsTask().execute(AppConfig.DELETE_COMMENT);
                } else {
                    new FeedFragment.ReportFeedsTask().execute(AppConfig.REPORT_COMMENT);
                }
            }
        });
    }

    /**
     * Turns a JSON array of feed items into NewsFeed rows. A null or unparseable result, such as
     * after a failed request, leaves the list as is; for a later page the page count is stepped
     * back and paging reopens. A missing key or a bad value in an item skips only that item.
     */
    private void parseFeed(String result) {
        if (result != null) {
            try {
                JSONArray resultFeedArray = new JSONArray(result);
                // A non-empty page reopens paging, so the next scroll to the end can fetch the
                // following page.
                if (resultFeedArray.length() > 0) {
                    flag_loading = true;
                    // Page 0 replaces the current rows, which covers both the initial feed and the
                    // reload after a block. Later pages are appended below the rows already shown.
                    if (page == 0) {
                        feedList.clear();
                    }
                    for (int i = 0; i < resultFeedArray.length(); i++) {
                        // This per-item try means a missing key or a bad value drops only this
                        // item, and the rest of the page still loads.
                        try {
                        JSONObject newsFeedObject = resultFeedArray.getJSONObject(i);
                        String about_id = newsFeedObject.getString("about_id");
                        String notify_from = newsFeedObject.getString("notify_from");
                        String username = newsFeedObject.getString("username");
                        String full_name = newsFeedObject.getString("full_name");
                        String ago = newsFeedObject.getString("ago");
                        String cur_date = newsFeedObject.getString("date");
                        String country = newsFeedObject.getString("nationality");
                        String userimage = newsFeedObject.getString("userimage");
                        String view = newsFeedObject.getString("view");
                        String content = newsFeedObject.getString("content");
                        // The type read here decides which extra keys are required below. A type
                        // matching none of the branches keeps only the common fields.
                        int FeedType = newsFeedObject.getInt("type");
                        String point = CommonActions.getString(newsFeedObject, "points");

                        NewsFeed newsFeed = new NewsFeed(ago, content, country, cur_date, FeedType, full_name,
                                about_id, userimage, username, point);
                        // A value of "Y", in any case, makes the author's profile viewable. Any
                        // other value, including an empty one, makes it not viewable.
                        if (view.equalsIgnoreCase("Y"))
                            newsFeed.setView(true);
                        else
                            newsFeed.setView(false);

                        // Only "N", in any case, marks the author as not blocked. Every other
                        // value marks the row as blocked.
                        if (newsFeedObject.getString("blocked").equalsIgnoreCase("N"))
                            newsFeed.setBlocked(false);
                        else
                            newsFeed.setBlocked(true);

                        String age = newsFeedObject.getString("age");
                        String gender = newsFeedObject.getString("gender");
                        newsFeed.setGender(gender);
                        newsFeed.setAge(age);

                        newsFeed.setNotify_from(notify_from);

                        // Room posts and likes or comments on them need room_message, is_liked,
                        // likes_count, comments_count, content and common_room_id. If any of these
                        // is missing, the whole item is skipped.
                        if (FeedType == AppConfig.COMMON_ROOM_POST || FeedType == AppConfig.LIKE_COMMON_ROOM_POST ||
                                FeedType == AppConfig.COMMENT_COMMON_ROOM_POST) {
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
                            // The room id becomes the post id. The like, comments and overflow
                            // handlers copy it into common_room_id.
                            newsFeed.setPost_id(common_room_id);
                            newsFeed.setPostType(CommonActions.getInt(newsFeedObject, "post_type"));

                        } else if (FeedType == AppConfig.LIKE_COMMENT_ON_COMMON_ROOM_POST) {
                            String room_message = newsFeedObject.getString("room_message");
                            String is_liked = newsFeedObject.getString("is_liked");
                            int likes_count = newsFeedObject.getInt("likes_count");
                            String content1 = newsFeedObject.getString("content");
                            int comment_id = newsFeedObject.getInt("comment_id");
                            newsFeed.setRoom_message(room_message);
                            newsFeed.setIs_liked(is_liked);
                            newsFeed.setLikes_count(likes_count);
                            newsFeed.setContent(content1);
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
                            userimage = getActivity().getResources().getString(R.string.passport_image_url) + country_code + ".png";
                            newsFeed.setUserimage(userimage);
                            newsFeed.setCountry_code(country_code);
                        } else if (FeedType == AppConfig.USER_ADDED_ENROUTR) {
                            String country_code = newsFeedObject.getString("country_code");
                            userimage = getActivity().getResources().getString(R.string.flag_url) + country_code + "-213x142.png";
                            String from_date = newsFeedObject.getString("from_date");
                            String to_date = newsFeedObject.getString("to_date");
                            newsFeed.setUserimage(userimage);
                            newsFeed.setCountry_code(country_code);
                            newsFeed.setFrom_date(from_date);
                            newsFeed.setTo_date(to_date);
                        }

                        // An item is added only after every read for its type has succeeded.
                        feedList.add(newsFeed);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // An empty page closes paging for good, as the scroll listener's comment
                    // describes. The "no feeds" snack appears only for page 0, so running out of
                    // later pages stays silent.
                    flag_loading = false;
                    if (page == 0)
                        commonActions.showSnackToast(mRecyclerView, getResources().getString(R.string.profile_no_feeds_found));
                }
                // This runs for both non-empty and empty arrays. An empty page 0 therefore still
                // attaches the adapter, now over a list that was not cleared.
                loadFeedList();
            } catch (Exception e) {
                e.printStackTrace();
                if (page > 0) {
                    flag_loading = true;
                    // This undoes the scroll listener's page++, so the next scroll to the end asks
                    // for the same page again instead of skipping it.
                    page--;
                }
            }
        } else if (page > 0) {
            flag_loading = true;
            page--;
        }
    }

    /*----------------------------------------------------------GetUserProfileDetails-----------------------------------------------------------*/
    /**
     * Async task class to get json object by making HTTP call
     */
    private class GetUserProfileDetails extends AsyncTask<Integer, Integer, String> {
        /**
         * Builds the request as
         * {"function":"get_more_home_feed","parameters":{"page","login_id","user_id"},"token":""}
         * and posts it to the app_baseurl_client URL. It returns the raw body, or null when any
         * step throws. page is read here on the background thread, after the main thread has
         * already stepped it.
         */
        @Override
        protected String doInBackground(Integer... params) {
            whichTask = params[0];
            String response = null;
            try {
                JSONObject jsonObjSend = new JSONObject();
                JSONObject jsonObjMain = new JSONObject();
                jsonObjSend.put("page", page);
                jsonObjSend.put("login_id", login_id);
                jsonObjSend.put("user_id", user_id);
                jsonObjMain.put("parameters", jsonObjSend);
                jsonObjMain.put("function", "get_more_home_feed");
                jsonObjMain.put("token", "");
                // The poster is given the activity and the stored user id. It is created per
                // request, so each task uses a new instance.
                OkHTTPPost okHttpPost = new OkHTTPPost(getActivity(), sharedpreferences.getString("user_id", null));
                response = okHttpPost.post(getResources().getString(R.string.app_baseurl_client), jsonObjMain.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * This runs on the main thread, which is why parseFeed can change feedList and the adapter
         * here directly.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            com.selrovio.backpackr.logger.Log.e("get_more_home_feed", result);
            parseFeed(result);
        }

    }

    /*------------------------------------------------------Report Feeds--------------------------------------------------------------------*/
    private class ReportFeedsTask extends AsyncTask<Integer, Integer, JSONObject> {
        int isReport;
        /**
         * A field initializer runs when the task is constructed on the main thread. Only the like
         * and unlike branches use this copy; the other branches read common_room_id, comment_id
         * and row_user_id when doInBackground runs.
         */
        private final String likeRoomId = common_room_id;

        @Override
        protected JSONObject doInBackground(Integer... params) {
            JSONObject jsonObjRecv = null;
            // isReport is a field of this task. onPostExecute reads it back, so it sees this
            // task's own action.
            isReport = params[0];
            try {
                JSONObject jsonObjSend = new JSONObject();
                JSONObject jsonObjMain = new JSONObject();
                // A report on a post sends the reporter's login_id and the post's common_room_id.
                if (isReport == AppConfig.REPORT_FEED) {
                    jsonObjSend.put("login_id", login_id);
                    jsonObjSend.put("common_room_id", common_room_id);
                    jsonObjMain.put("function", "report_common_room");
                } else if (isReport == AppConfig.DELETE_FEED) {
                    jsonObjSend.put("post_id", common_room_id);
                    jsonObjMain.put("function", "delete_common_room");
                } else if (isReport == AppConfig.BLOCK_FEED_USER) {
                    jsonObjSend.put("login_id", login_id);
                    jsonObjSend.put("user_id", row_user_id);
                    jsonObjMain.put("function", "block_user");
                } else if (isReport == AppConfig.LIKE_FEED) {
                    jsonObjSend.put("common_room_id", likeRoomId);
                    jsonObjSend.put("user_id", login_id);
                    jsonObjMain.put("function", "common_room_likes");
                } else if (isReport == AppConfig.UNLIKE_FEEDS) {
                    jsonObjSend.put("common_room_id", likeRoomId);
                    jsonObjSend.put("user_id", login_id);
                    jsonObjMain.put("function", "common_room_likes");
                } else if(isReport == AppConfig.LIKE_COMMENT) {
                    jsonObjSend.put("comment_id", comment_id);
                    jsonObjSend.put("user_id", login_id);
                    jsonObjSend.put("common_room_id", common_room_id);
                    jsonObjMain.put("function", "common_room_comment_likes");
                    jsonObjMain.put("parameters", jsonObjSend);
                    jsonObjMain.put("token", "");
                } else if(isReport == AppConfig.DELETE_COMMENT) {
                    // A comment delete sends comment_id with the comment's row author taken from
                    // row_user_id.
                    jsonObjSend.put("comment_id", comment_id);
                    jsonObjSend.put("user_id", row_user_id);
                    jsonObjMain.put("function", "common_room_comment_delete");
                    jsonObjMain.put("parameters", jsonObjSend);
                    jsonObjMain.put("token", "");
                } else if(isReport == AppConfig.REPORT_COMMENT) {
                    jsonObjSend.put("comment_id", comment_id);
                    jsonObjSend.put("user_id", login_id);
                    jsonObjMain.put("function", "common_room_comment_report");
                }
                // Every branch ends in this shared envelope. An action code with no matching
                // branch still posts, with empty parameters and no function key.
                jsonObjMain.put("parameters", jsonObjSend);
                jsonObjMain.put("token", "");
                OkHTTPPost okHttpPost = new OkHTTPPost(getActivity(), sharedpreferences.getString("user_id", null));
                // Any failure, including an unparseable reply, leaves jsonObjRecv null.
                // onPostExecute then closes the progress dialog and shows an error.
                jsonObjRecv = new JSONObject(okHttpPost.post(getResources().getString(R.string.app_baseurl_client), jsonObjMain.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        /**
         * Closing the progress dialog comes first, so it closes on every path, including a null
         * result and a reply whose keys are missing.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            com.selrovio.backpackr.logger.Log.e("response", "" + result);
            try {
                if (progress_dialogue.isShowing())
                    progress_dialogue.cancel();
                if (result == null) {
                    commonActions.showSnackToast(mRecyclerView, "Could not complete the request. Please try again.");
                    return;
                }

                // A block resets page to 0, empties the list and fetches page 0 again, whatever
                // the status. The refetch's parseFeed then refreshes the adapter, so the cleared
                // rows show only once it answers. If status or message is missing, getString
                // throws, and the catch below skips both the refetch and the messages.
                if (isReport == AppConfig.BLOCK_FEED_USER) {
                    page = 0;
                    String status = result.getString("status");
                    String message = result.getString("message");
                    feedList.clear();
                    new FeedFragment.GetUserProfileDetails().execute(1);
                    // status is compared as text, ignoring case. Only "true" counts as success;
                    // any other value shows the server's message instead.
                    if(status.equalsIgnoreCase("true")) {
                        commonActions.showSnackToast(mRecyclerView, "Successfully Blocked");
                        showDialog("Successfully Blocked", "You can unblock this user's posts from settings > Blocked Users > Unblock");
                    } else {
                        commonActions.showSnackToast(mRecyclerView, message);
                    }
                } else if (isReport == AppConfig.REPORT_FEED || isReport == AppConfig.REPORT_COMMENT) {
                    String status = result.getString("status");
                    String message = result.getString("message");
                    if(status.equalsIgnoreCase("true"))
                        commonActions.showSnackToast(mRecyclerView, "Successfully Reported");
                    else
                        commonActions.showSnackToast(mRecyclerView, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*-----------------------------------------------------------Adapter-------------------------------------------------------------------*/
    public class TravelFeedAdapter extends RecyclerView.Adapter<TravelFeedAdapter.ViewHolder> {

        Context context;
        /**
         * This is the fragment's feedList object, not a copy, so the fragment and adapter see the
         * same rows.
         */
        ArrayList<NewsFeed> feedListAdapter;
        /**
         * This is overwritten at the start of every bind and has meaning only during the bind that
         * set it.
         */
        int FEED_TYPE = 0;

        // Provide a suitable constructor (depends on the kind of dataset)
        @SuppressWarnings("ConstantConditions")
        private TravelFeedAdapter(ArrayList<NewsFeed> myDataset, Context context) {
            this.context = context;
            feedListAdapter = myDataset;
        }


        /**
         * getItemViewType is not overridden, so viewType is ignored and every row inflates the
         * same template.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_profile, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }


        @Override
        public int getItemCount() {
            return feedListAdapter.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder view_holder, final int position) {
            FEED_TYPE = feedListAdapter.get(position).getFeedType();
            if (FEED_TYPE == AppConfig.COMMON_ROOM_POST || FEED_TYPE == AppConfig.LIKE_COMMON_ROOM_POST ||
                    FEED_TYPE == AppConfig.COMMENT_COMMON_ROOM_POST) {

                view_holder.rl_travel_feed.setVisibility(View.GONE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.VISIBLE);

               // The subtitle joins age, gender and country, so age "24", gender "F" and country
               // "Peru" give "24 F, Peru".
               String userInfo = feedListAdapter.get(position).getAge() + " " + feedListAdapter.get(position).getGender() + ", " +
                                    feedListAdapter.get(position).getCountry();

                // A plain post shows the author's name and info in the top bar. Likes and comments
                // on a post show the post content, the subtitle and the time in the second top bar
                // instead.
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

                commonActions.setTags(view_holder.tv_feedText, feedListAdapter.get(position).getRoom_message());

                view_holder.tv_feedLikes.setText("" + feedListAdapter.get(position).getLikes_count());
                view_holder.iv_userImage.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));

                // The like state compares exactly with "Y", case included. A filled thumb on the
                // liked background marks a post the user has liked.
                if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                    view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb, 0, 0, 0);
                    view_holder.tv_feedLikes.setBackgroundResource(R.drawable.liked_bg);
                    view_holder.tv_feedLikes.setTextColor(Color.WHITE);
                } else {
                    view_holder.tv_feedLikes.setBackgroundResource(R.drawable.comment_bg);
                    view_holder.tv_feedLikes.setTextColor(Color.BLACK);
                    view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb_outline, 0, 0, 0);
                }
                // The post type sets the comment counter and the icon after the author's name.
                // Type 1 has no icon, type 2 has a meetup icon, and type 3 is a question whose
                // counter reads as answers.
                final int postType = feedListAdapter.get(position).getPostType();
                boolean commentedAsAnswer = false;
                switch (postType) {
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
                        String s = " Answers";
                        // Only a count of exactly 1 is singular. So 1 gives "1 Answer", while 0
                        // gives "0 Answers" and 5 gives "5 Answers".
                        if (feedListAdapter.get(position).getComments_count() < 2 && feedListAdapter.get(position).getComments_count() != 0)
                            s = " Answer";
                        view_holder.tv_feedComments.setText(feedListAdapter.get(position).getComments_count() + s);
                        view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_question_gray, 0);
                        commentedAsAnswer = true;
                        break;
                }
                // The anonymous click listener below needs a final copy of this value.
                final boolean finalCommentedAsAnswer = commentedAsAnswer;

                view_holder.tv_feedLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // common_room_id and row_user_id are fragment fields. Each click overwrites
                        // them, and the task started here copies the post id when it is created.
                        common_room_id = "" + feedListAdapter.get(position).getPost_id();
                        row_user_id = feedListAdapter.get(position).getNotify_from();
                        // The like toggles at once in the list, and the count is lowered but never
                        // below 0. The rows are refreshed before the request is sent, and
                        // onPostExecute has no branch for likes, so the server's reply does not
                        // change what is shown.
                        if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                            feedListAdapter.get(position).setIs_liked("N");
                            int likeCnt = feedListAdapter.get(position).getLikes_count();
                            if (likeCnt > 0)
                                feedListAdapter.get(position).setLikes_count(likeCnt - 1);
                            notifyDataSetChanged();
                            new FeedFragment.ReportFeedsTask().execute(AppConfig.UNLIKE_FEEDS);
                        } else {
                            feedListAdapter.get(position).setIs_liked("Y");
                            int likeCnt = feedListAdapter.get(position).getLikes_count();
                            feedListAdapter.get(position).setLikes_count(likeCnt + 1);
                            notifyDataSetChanged();
                            new FeedFragment.ReportFeedsTask().execute(AppConfig.LIKE_FEED);
                        }


                    }
                });

                // Both date views get the same relative time because the two top bars each have
                // their own date view.
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());
                view_holder.tv_feeddates.setText(feedListAdapter.get(position).getAgo());
                view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));

                view_holder.tv_feedername.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Three cases are handled. A row that is neither blocked nor viewable
                        // shows "no longer available", and a blocked row that is not viewable
                        // shows "cannot view". Any viewable row opens the profile, including the
                        // user's own.
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView())
                            showDialog(getResources().getString(R.string.profile_this_user_no_longer_available));
                        else if (!feedListAdapter.get(position).isView()) {
                            showDialog(getResources().getString(R.string.profile_cannot_view_profile));
                        } else {
                            Bundle data = new Bundle();
                            data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                            Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                            i.putExtra("profile", data);
                            startActivity(i);
                        }
                    }
                });

                view_holder.tv_feedComments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The post id and author are saved to the fragment fields before the
                        // comment list opens. The answer flag tells CommentListActivity whether
                        // this is a question.
                        common_room_id = "" + feedListAdapter.get(position).getPost_id();
                        row_user_id = feedListAdapter.get(position).getNotify_from();
                        Bundle passport_data = new Bundle();
                        passport_data.putString("login_id", login_id);
                        passport_data.putString("common_room_id", common_room_id);
                        passport_data.putBoolean("fromhome", true);
                        passport_data.putInt("post_type", postType);
                        passport_data.putBoolean("commentAsAnswer", finalCommentedAsAnswer);
                        Intent friends = new Intent(getActivity(), CommentListActivity.class);
                        friends.putExtra("profile", passport_data);
                        startActivity(friends);
                    }
                });
                view_holder.iv_overFlow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // All three fields must be set before showAddPopUp, because its Delete,
                        // Report and Block handlers and the task they start read them.
                        common_room_id = "" + feedListAdapter.get(position).getPost_id();
                        selectedPosition = position;
                        row_user_id = feedListAdapter.get(position).getNotify_from();
                        showAddPopUp(row_user_id);
                    }
                });

            } else if (FEED_TYPE == AppConfig.NEAR_BY_FRIEND) {
                // Nearby-friend rows show the round avatar in the travel section. Tapping one
                // opens a chat with that user, passing the name and image the row already holds.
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
            } else if (FEED_TYPE == AppConfig.LIKE_COMMENT_ON_COMMON_ROOM_POST) {
                view_holder.rl_travel_feed.setVisibility(View.GONE);
                view_holder.rl_exclusive.setVisibility(View.VISIBLE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.rl_exlcusiveBottom.setVisibility(View.VISIBLE);
                // This section is shared with exclusive rows, which set a click listener on
                // rl_exclusive. It is cleared here so a recycled holder does not open an
                // exclusive.
                view_holder.rl_exclusive.setOnClickListener(null);
                String userInfo = feedListAdapter.get(position).getAge() + " " + feedListAdapter.get(position).getGender() + ", " +
                        feedListAdapter.get(position).getCountry();
                view_holder.tv_exclusiveTitle.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_exclusiveName.setText(userInfo);
                view_holder.tv_exclusiveAgo.setText(feedListAdapter.get(position).getAgo());
                view_holder.tv_exclusiveText.setText(feedListAdapter.get(position).getRoom_message());


                view_holder.tv_commentFeedLikes.setText("" + feedListAdapter.get(position).getLikes_count());

                // A liked comment shows the fav_fill icon and any other state shows fav_liked,
                // compared exactly with "Y".
                if (feedListAdapter.get(position).getIs_liked().equals("Y"))
                    view_holder.tv_commentFeedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_fill, 0, 0, 0);
                else
                    view_holder.tv_commentFeedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_liked, 0, 0, 0);

                view_holder.tv_commentFeedLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // comment_id must be set before the task starts, since LIKE_COMMENT reads
                        // it from the fragment field in doInBackground.
                        comment_id = "" + feedListAdapter.get(position).getComment_id();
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
                        new FeedFragment.ReportFeedsTask().execute(AppConfig.LIKE_COMMENT);
                        notifyDataSetChanged();
                    }
                });
                view_holder.iv_commentOverFlow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        comment_id = "" + feedListAdapter.get(position).getComment_id();
                        selectedPosition = position;
                        row_user_id = feedListAdapter.get(position).getNotify_from();
                        // The comment's own author, not the row author, decides between delete and
                        // report. The like count goes in as text, so a count of 0 becomes "0" and
                        // hides the likers option.
                        showAddPopUp(feedListAdapter.get(position).getComment_user_id(), feedListAdapter.get(position).getLikes_count() + "");
                    }
                });

                view_holder.iv_eclusiveIcon.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
            } else if (FEED_TYPE == AppConfig.NEAR_BY_EXCLUSIVE) {
                view_holder.rl_travel_feed.setVisibility(View.GONE);
                view_holder.rl_exclusive.setVisibility(View.VISIBLE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                // Exclusive rows hide the comment like bar that the comment-like branch shows in
                // the same section.
                view_holder.rl_exlcusiveBottom.setVisibility(View.GONE);

                view_holder.tv_exclusiveTitle.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_exclusiveName.setText(feedListAdapter.get(position).getTitle());
                view_holder.tv_exclusiveAgo.setText(feedListAdapter.get(position).getAgo());
                view_holder.tv_exclusiveText.setText(feedListAdapter.get(position).getOffer_title());

                // Each of the seven AppConfig categories maps to its own icon, checked in order. A
                // category matching none sets no image.
                if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_DRINKS)
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_1);
                else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_PUB)
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_2);
                else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_HOSTEL)
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_3);
                else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_FOOD)
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_4);
                else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_EVENTS)
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_5);
                else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_TOURS)
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_6);
                else if (feedListAdapter.get(position).getExcl_category() == AppConfig.ECLUSIVE_OTHERS)
                    view_holder.iv_eclusiveIcon.setImageResource(R.drawable.downto_7);

                com.selrovio.backpackr.logger.Log.e("excl_id", "" + feedListAdapter.get(position).getId());
                view_holder.rl_exclusive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The detail screen receives the row's id and category as extras.
                        Intent appointmentIntent = new Intent(getActivity(), ExclusiveDetailActivity.class)
                                .putExtra("excl_id", feedListAdapter.get(position).getId())
                                .putExtra("excl_category", feedListAdapter.get(position).getExcl_category());
                        startActivity(appointmentIntent);
                    }
                });
            } else if (FEED_TYPE == AppConfig.USER_GOT_STAMP) {
                // Stamp rows show the square image built in parseFeed from the country code.
                // Hidden, non-blocked authors get "no longer available", and any other author but
                // the signed-in user opens their profile. This branch has no "cannot view" case.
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
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView())
                            showDialog(getResources().getString(R.string.profile_this_user_no_longer_available));
                        else if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(login_id)) {
                            Bundle data = new Bundle();
                            data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                            Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                            i.putExtra("profile", data);
                            startActivity(i);
                        }
                    }
                });
            } else if (FEED_TYPE == AppConfig.USER_ADDED_ENROUTR) {
                // Route rows show the date range as "from - to" in place of the relative time,
                // using the flag image built in parseFeed.
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);

                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);
                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getFrom_date() + " - " + feedListAdapter.get(position).getTo_date());
                view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                view_holder.iv_userLogo_rounded.setVisibility(View.GONE);
                view_holder.txt_point.setVisibility(View.GONE);


                view_holder.iv_userLogo.setVisibility(View.VISIBLE);
                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView())
                            showDialog(getResources().getString(R.string.profile_this_user_no_longer_available));
                        else if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(login_id)) {
                            Bundle data = new Bundle();
                            data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                            Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                            i.putExtra("profile", data);
                            startActivity(i);
                        }
                    }
                });
            } else if (FEED_TYPE == AppConfig.FRIEND_REQUEST_ACCEPTED) {
                // Friend-request rows use the round avatar and follow the same tap rules as stamp
                // rows.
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
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView())
                            showDialog(getResources().getString(R.string.profile_this_user_no_longer_available));
                        else if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(login_id)) {
                            Bundle data = new Bundle();
                            data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                            Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                            i.putExtra("profile", data);
                            startActivity(i);
                        }
                    }
                });
            } else if (FEED_TYPE == AppConfig.NEW_JOIN) {
                // New-join rows add the "cannot view" check before opening a profile. A tap on the
                // user's own row does nothing.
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
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView())
                            showDialog(getResources().getString(R.string.profile_this_user_no_longer_available));
                        else if (!feedListAdapter.get(position).isView()) {
                            showDialog(getResources().getString(R.string.profile_cannot_view_profile));
                        } else if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(login_id)) {
                            Bundle data = new Bundle();
                            data.putString("user_id", feedListAdapter.get(position).getNotify_from());
                            Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                            i.putExtra("profile", data);
                            startActivity(i);
                        }
                    }
                });
            } else if (FEED_TYPE == AppConfig.POINT_POST) {
                // Point rows replace the avatar with the points text, so a point value of "10"
                // shows "+10". Both image views are hidden.
                view_holder.rl_travel_feed.setVisibility(View.VISIBLE);
                view_holder.rl_exclusive.setVisibility(View.GONE);
                view_holder.rl_commonRoom.setVisibility(View.GONE);

                view_holder.tv_feedValue.setText(feedListAdapter.get(position).getContent());
                view_holder.tv_feeddate.setText(feedListAdapter.get(position).getAgo());
                view_holder.iv_userLogo_rounded.setImageURI(Uri.parse(feedListAdapter.get(position).getUserimage()));
                view_holder.iv_userLogo.setVisibility(View.GONE);
                view_holder.txt_point.setVisibility(View.VISIBLE);
                view_holder.iv_userLogo_rounded.setVisibility(View.GONE);
                view_holder.txt_point.setText("+" + feedListAdapter.get(position).getPoint());

                view_holder.rl_travel_feed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!feedListAdapter.get(position).isBlocked() && !feedListAdapter.get(position).isView())
                            showDialog(getResources().getString(R.string.profile_this_user_no_longer_available));
                        else if (!feedListAdapter.get(position).isView()) {
                            showDialog(getResources().getString(R.string.profile_cannot_view_profile));
                        } else if (!feedListAdapter.get(position).getNotify_from().equalsIgnoreCase(login_id)) {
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


        /**
         * This holder looks every view up once when a row is inflated. Since every row uses the
         * same layout, each field exists whatever type the row later shows.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView txt_point, tv_commentFeedLikes, tv_exclusiveAgo, tv_exclusiveText, tv_exclusiveName, tv_feedValue, tv_exclusiveTitle, tv_feeddate,
                    tv_feedername, tv_feederinfo, tv_feedText, tv_feedLikes, tv_feedComments, tv_feeddates,
                    tv_commonRoomTitle2, tv_commonRoomSubtext1, tv_commonRoomAgo;
            SimpleDraweeView iv_eclusiveIcon, iv_userLogo, iv_userLogo_rounded, iv_userImage;
            ImageView iv_overFlow, iv_commentOverFlow;
            RelativeLayout rl_travel_feed, rl_commonRoom, rl_exclusive, rl_exlcusiveBottom,
                    rl_commonRoomTop, rl_commonRoomTopTwo;

            public ViewHolder(View view) {
                super(view);
                txt_point = view.findViewById(R.id.txt_point);
                tv_commentFeedLikes = view.findViewById(R.id.tv_commentFeedLikes);
                tv_exclusiveAgo = view.findViewById(R.id.tv_exclusiveAgo);
                tv_exclusiveText = view.findViewById(R.id.tv_exclusiveText);
                tv_exclusiveName = view.findViewById(R.id.tv_exclusiveName);
                tv_feedValue = view.findViewById(R.id.tv_feedValue);
                tv_exclusiveTitle = view.findViewById(R.id.tv_exclusiveTitle);
                tv_feeddate = view.findViewById(R.id.tv_feeddate);
                iv_eclusiveIcon = view.findViewById(R.id.iv_eclusiveIcon);
                iv_userLogo = view.findViewById(R.id.iv_userLogo);
                iv_userLogo_rounded = view.findViewById(R.id.iv_userLogo_rounded);
                iv_userImage = view.findViewById(R.id.iv_userImage);
                iv_overFlow = view.findViewById(R.id.iv_overFlow);
                iv_commentOverFlow = view.findViewById(R.id.iv_commentOverFlow);
                tv_feedername = view.findViewById(R.id.tv_feedername);
                tv_feederinfo = view.findViewById(R.id.tv_feederinfo);
                tv_feedText = view.findViewById(R.id.tv_feedText);
                tv_feedLikes = view.findViewById(R.id.tv_feedLikes);
                tv_feedComments = view.findViewById(R.id.tv_feedComments);
                tv_feeddates = view.findViewById(R.id.tv_feedDates);
                rl_commonRoomTop = view.findViewById(R.id.rl_commonRoomTop);
                rl_commonRoomTopTwo = view.findViewById(R.id.rl_commonRoomTopTwo);
                tv_commonRoomTitle2 = view.findViewById(R.id.tv_commonRoomTitle2);
                tv_commonRoomSubtext1 = view.findViewById(R.id.tv_commonRoomSubtext1);
                tv_commonRoomAgo = view.findViewById(R.id.tv_commonRoomAgo);
                rl_travel_feed = view.findViewById(R.id.rl_travel_feed);
                rl_commonRoom = view.findViewById(R.id.rl_commonRoom);
                rl_exclusive = view.findViewById(R.id.rl_exclusive);
                rl_exlcusiveBottom = view.findViewById(R.id.rl_exlcusiveBottom);
            }
        }
    }
}
