/*
 * Shows common-room posts for one country in a paged, swipe-to-refresh list, with a spinner of
 * every ISO country that is preselected from a Geocoder lookup of the device location. Feeds load
 * through GetCommonRoomFeedsTask, which posts a list_common_room JSON request carrying the user,
 * location, search key, page number and country code, then parses the returned array into
 * countryFeedList. The adapter holds that same list, so the fragment and the adapter always show
 * one set of rows. Taps on a row store common_room_id, user_id and selectedPosition in fields, and
 * showAddPopUp and ReportFeedsTask then read them to like, unlike, report, delete or block. A
 * country change, a search, a swipe refresh or a new-post notification resets the page to 0, and
 * reaching the list end requests the next page.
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
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the search receiver and the new-post receiver for other classes; startSearchFor
 * and newPostAdded each reload from page 0.
 */
public class CountryFragment extends Fragment implements SearchInterface,PostAddedInterface{
    /**
     * The same list object is handed to CommonRoomFragmentAdapter, so clearing or adding rows here
     * changes what the adapter shows once it is notified.
     */
    private ArrayList<FeedList> countryFeedList;
    RecyclerView lv_worldWide;
    /**
     * Null until the first non-empty page-0 response reaches loadWorldWide; later pages reuse it
     * and only notify it.
     */
    private RecyclerView.Adapter adapterWorldwide;
    /**
     * Static, so it is shared by every instance. While true, reaching the list end may request the
     * next page. It is set false when a page request starts and set true again once the response
     * has been handled, so one scroll gesture cannot fire several page requests.
     */
    static boolean flag_worldwideByloading = true;

    /**
     * Public static and set true on each onCreateView.
     */
    public static boolean isPosted = true;
    /**
     * Public static; set true just before a row's avatar or name opens ProfileViewActivity.
     */
    public static boolean isShowingCommonRoomShown = false;
    private LinearLayoutManager mLayoutManager;
    // Swiperefresh layout
    SwipeRefreshLayout swipe_container_worldWide;
    //current page number(limit)for pagination
    int worldWidepageNo = 0;

    /**
     * These three are written by the scroll listener on every scroll event and are only used for
     * its end-of-list check.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    View _rootView;
    TextView tv_loading, tv_noPost, tv_country;
    /**
     * One Dialog is built in init and reused for every row's overflow menu; showAddPopUp rebinds
     * its click listeners on each call.
     */
    Dialog commentsDialogue;
    SearchInterface searchInterface;
    /**
     * Sent as search_key with every feed request; startSearchFor sets it, swipe refresh clears it,
     * and a country change keeps it.
     */
    String  searchKey = "";
    GPSTracker gps;
    /**
     * The user id sent with feed, like and unlike requests: the stored "user_id" preference, or
     * OwnPostActivity.userId when OwnPostActivity.IsOwnProfile is true.
     */
    String sUserName=null;
    /**
     * common_room_id and user_id hold the post id and author of the last row tapped; own_feed is
     * sent as own_post and is "1" only in own-profile mode.
     */
    String common_room_id="" , user_id = "",own_feed = "0";
    /**
     * Last action code given to any ReportFeedsTask; since tasks overwrite it, each task also
     * keeps its own copy in action for onPostExecute.
     */
    int isReport;
    /**
     * Row index from the last overflow tap; the delete branch removes this index from
     * countryFeedList.
     */
    int selectedPosition;
    SharedPreferences sharedpreferences = null;
    PostAddedInterface postAddedinterface;
    /**
     * Gates the spinner listener: a selection starts a load only while this is true, and the
     * listener resets it. It is set by a tap on the country label and by a successful location
     * lookup, so other selection events only update the label and country code.
     */
    boolean userSelectedCountry = false;
    /**
     * Static and public; sent as country_code. It comes from the Geocoder result or from
     * mCountrycode when the user picks a name.
     */
    public static String countrycode = "";
    ProgressDialog progress_dialogue;
    CommonActions network;
    /**
     * mContrylist holds the sorted display names that back the spinner; mCountrycode maps each
     * display name back to its two-letter code. If two codes shared a display name, the map would
     * keep the later code.
     */
    ArrayList<String> mContrylist;
    HashMap<String,String> mCountrycode;
    Spinner sp_countries;
    /**
     * 1 while the fragment is visible to the user and 0 otherwise; the "No posts found" snackbar
     * only shows while it is 1.
     */
    private int Flag = 0;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public CountryFragment(){
    }

    /**
     * The lists and the GPSTracker are created before getCountriesList and init, because init
     * calls setAutocomplete, which reads mContrylist and gps. The progress dialog is created
     * before any task can finish, because every onPostExecute reads it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = inflater.inflate(R.layout.fragment_country, container, false);
        searchInterface = this;
        postAddedinterface = this;
        // Makes this fragment the receiver of country new-post notifications from
        // AddCommonRoomActivity. The field is assigned through the class, so the most recently
        // created fragment is the one notified.
        AddCommonRoomActivity.countryNewPostInterface = postAddedinterface;
        countryFeedList = new ArrayList<>();
        mContrylist =new ArrayList<>();
        mCountrycode = new HashMap<>();
        gps = new GPSTracker(getActivity());
        // Must run before init so the spinner adapter is built from a filled country list.
        getCountriesList();
        init(_rootView);
        isPosted = true;
        progress_dialogue = new ProgressDialog(getActivity());
        return _rootView;
    }

    /**
     * Registers this fragment as the parent's search receiver only when it is already the visible
     * page and has a parent; the cast requires that parent to be a CommonRoomHomeFragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getUserVisibleHint() && getParentFragment() != null)
            ((CommonRoomHomeFragment)getParentFragment()).mSearchInterface = this;
    }

    /**
     * Called when the pager shows or hides this page. On show it sets Flag to 1 and shows a
     * "Loading posts from" snackbar with the current nation. Before onCreateView, lv_worldWide is
     * null and the snackbar is skipped. It re-registers as the parent's search receiver only while
     * the fragment is attached.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Flag = 1;
            if (lv_worldWide != null)
                loading_snack_nation(nation,lv_worldWide);
        }else
            Flag = 0;
        if (isVisibleToUser && getParentFragment() != null
                && !this.isDetached()
                )
            ((CommonRoomHomeFragment)getParentFragment()).mSearchInterface = this;
        Log.d("eeeeee","Country fragment visibility is "+isVisibleToUser);
    }

    /**
     * This tab ignores nearby-place searches.
     */
    @Override
    public void startSearchNearBy(String place,String lat,String lng) {

    }

    /**
     * Stores the query and reloads page 0 without clearing the list first. A non-empty reply
     * replaces the rows; an empty reply hides the list and shows the no-post view, leaving the old
     * rows in countryFeedList.
     */
    @Override
    public void startSearchFor(String query) {
        searchKey = query;
        if (network.isNetworkConnected()) {
            tv_loading.setVisibility(View.VISIBLE);
            // Reset before the task is created, because the task copies worldWidepageNo into its
            // page field when it is constructed.
            worldWidepageNo = 0;
            new GetCommonRoomFeedsTask().execute(1);
        } else {
            network.showToast("Please connect to internet");
        }
    }

    /**
     * Same reload as a search, but it keeps the current searchKey and country.
     */
    @Override
    public void newPostAdded() {
        if (network.isNetworkConnected()) {
            tv_loading.setVisibility(View.VISIBLE);
            worldWidepageNo = 0;
            new GetCommonRoomFeedsTask().execute(1);
        } else {
            network.showToast("Please connect to internet");
        }
    }

    //Get all the countries list
    void getCountriesList(){
        // Names come from the default locale. For example, the code "DE" gives the display name
        // "Germany" on an English device, so the map gets "Germany" → "DE". The list is sorted
        // afterwards, but the map needs no order.
        String[] countries = Locale.getISOCountries();
        for (String country : countries) {
            Locale locale = new Locale("", country);
            mCountrycode.put(locale.getDisplayCountry(),locale.getCountry());
            mContrylist.add(locale.getDisplayCountry());
        }
        Collections.sort(mContrylist);
    }
    //fill the country spinner and preselect the country of the current location
    void setAutocomplete(Spinner actv){
        // Reverse-geocodes the current GPS coordinates with at most one result. Any exception,
        // such as no geocoder service or no network, is printed and leaves the spinner at its
        // default item.
        ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), android.R.layout.select_dialog_item, mContrylist);
        actv.setAdapter(adapter);
        try {
            Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses = gcd.getFromLocation(gps.getLatitude(),
                    gps.getLongitude(), 1);
            if (addresses.size() > 0) {
                tv_country.setText(addresses.get(0).getCountryName());
                countrycode = addresses.get(0).getCountryCode();
                // Setting this before setSelection lets the selection event that follows start the
                // first feed load for the detected country.
                userSelectedCountry = true;
                sp_countries.setSelection(mContrylist.indexOf(addresses.get(0).getCountryName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //for inflating Un-id's to fragment
    private void init(View rootView) {
        // Binds the views, reads the stored user, fills the spinner and attaches the scroll,
        // refresh and selection listeners. It also builds the overflow dialog, and runs once per
        // onCreateView.
        swipe_container_worldWide = (SwipeRefreshLayout) _rootView.findViewById(R.id.swipe_container_worldWide);
        lv_worldWide = (RecyclerView) rootView.findViewById(R.id.lv_worldWide);
        tv_loading = (TextView) rootView.findViewById(R.id.tv_loading);
        tv_noPost = (TextView) rootView.findViewById(R.id.tv_noPost);
        tv_country= (TextView) rootView.findViewById(R.id.tv_country);
        sp_countries=(Spinner) rootView.findViewById(R.id.sp_countries);

        // network is used for connectivity checks and toasts throughout, so it must exist before
        // any listener fires.
        network = new CommonActions(getActivity().getBaseContext());
        sharedpreferences = getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);

        own_feed = "0";
        sUserName = sharedpreferences.getString("user_id",null);
        // Own-profile mode asks the server for the profiled user's own posts instead of the
        // logged-in user's feed.
        if(OwnPostActivity.IsOwnProfile){
            own_feed = "1";
            sUserName=OwnPostActivity.userId;
        }

        setAutocomplete(sp_countries);
        tv_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arms the gate before opening the dropdown, so the country the user then picks
                // starts a load.
                userSelectedCountry = true;
                sp_countries.performClick();
            }
        });
        sp_countries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label, nation and countrycode update on every selection; the request below
                // only runs when the gate was armed.
                tv_country.setText(sp_countries.getSelectedItem().toString());
                nation =  tv_country.getText().toString();
                if (!nation.equalsIgnoreCase("d"))
                    countrycode = mCountrycode.get(nation);
                tv_loading.setVisibility(View.VISIBLE);
                worldWidepageNo = 0;
                if (userSelectedCountry) {
                    userSelectedCountry = false;
                    // Clearing and notifying before the request makes the previous country's rows
                    // disappear right away instead of when the reply arrives.
                    countryFeedList.clear();
                    if (adapterWorldwide != null)
                        adapterWorldwide.notifyDataSetChanged();
                    new GetCommonRoomFeedsTask().execute(1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Declares that the RecyclerView's own size does not change when items change, which lets
        // it skip full relayouts.
        lv_worldWide.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        lv_worldWide.setLayoutManager(mLayoutManager);
        // On scrolling
        lv_worldWide.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Detects the list end when the visible children plus the first visible position reach
            // the item count. For example, with 10 items, a first visible position of 6 and 4
            // children, 4 + 6 = 10 ≥ 10, so the next page is requested. The flag is cleared at
            // once so later scroll events skip until the response is handled.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (flag_worldwideByloading) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        flag_worldwideByloading = false;
                        Log.e("...", "Last Item Wow !");
                        tv_loading.setVisibility(View.VISIBLE);
                        // Calling Async Task
                        worldWidepageNo++;
                        new GetCommonRoomFeedsTask().execute(AppConfig.GET_FEEDS);
                    }
                }
            }
        });
        // Setting the color scheme of the SwipeRefreshLayout
        swipe_container_worldWide.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swipe_container_worldWide.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // A pull refresh drops any search and reloads page 0 for the current country; the
            // spinner resets the refresh indicator when the response is handled.
            @Override
            public void onRefresh() {
                swipe_container_worldWide.setRefreshing(true);
                worldWidepageNo = 0;
                searchKey = "";
                tv_loading.setVisibility(View.VISIBLE);
                new GetCommonRoomFeedsTask().execute(1);
            }
        });
        // FEATURE_NO_TITLE must be requested before setContentView.
        commentsDialogue = new Dialog(getActivity());
        commentsDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commentsDialogue.setContentView(R.layout.alert_comments_list);

    }
    private String nation = "";
    /**
     * The parameters shadow the fields of the same names; the snackbar is anchored to the list
     * view.
     */
    private void loading_snack_nation(String nation,RecyclerView lv_worldWide){
        Snackbar.make(lv_worldWide,"Loading posts from "+nation,Snackbar.LENGTH_SHORT).show();
    }
    /**
     * Loading world wide
     **/
    private void loadWorldWide() {
        // Page 0 gets a fresh adapter over countryFeedList, which redraws the list from the top;
        // later pages only notify the existing adapter so the scroll position stays. Re-enabling
        // the flag lets the next end-of-list scroll request another page.
        if (worldWidepageNo == 0) {
            adapterWorldwide = new CommonRoomFragmentAdapter(countryFeedList,getActivity());
            lv_worldWide.setAdapter(adapterWorldwide);
        } else {
            adapterWorldwide.notifyDataSetChanged();
        }
        flag_worldwideByloading = true;
    }
    /**
     * Shows the overflow menu for the row whose author is userID. If that author matches
     * HomeFragmentActivity.login_id, ignoring case, the menu offers Delete and hides Block;
     * otherwise it offers Report and Block. setOnClickListener replaces earlier listeners, so each
     * call rebinds the buttons to the current row.
     */
    private void showAddPopUp(String userID) {
        TextView tv_likes,tv_report,tv_block;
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
        if(!commentsDialogue.isShowing())
            commentsDialogue.show();
        tv_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                Bundle passport_data = new Bundle();
                // Passes user_id and common_room_id, which the overflow tap set just before this
                // menu opened.
                passport_data.putString("login_id",user_id);
                passport_data.putString("common_room_id",common_room_id);
                passport_data.putBoolean("fromhome",true);

                Intent friends = new Intent(getActivity(),LikersListActivity.class);
                friends.putExtra("profile",passport_data);
                startActivity(friends);

            }
        });
        tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsDialogue.dismiss();
                // A new progress dialog replaces the field each time, so
                // ReportFeedsTask.onPostExecute closes the one shown here.
                progress_dialogue = new ProgressDialog(getActivity());
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();
                if (userID.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
                    // The row is removed and redrawn before the delete request is sent;
                    // onPostExecute has no delete branch, so it only closes the progress dialog.
                    countryFeedList.remove(selectedPosition);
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
                // On reply, the block branch clears the list and reloads page 0 whatever the
                // status.
                new ReportFeedsTask().execute(AppConfig.BLOCK_FEED_USER);
            }
        });
    }
    /**
     * Not cancelable by back or an outside tap; only OK dismisses it.
     */
    public void showDialog(String title,String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }}).show();
    }
    /**
     * One task posts report, delete, block, like and unlike requests. The action code is the first
     * argument and is kept in isReport and, per task, in action so onPostExecute can branch on it. It uses common_room_id
     * and user_id as set by the last row tapped; a like or unlike keeps the id it was started with.
     */
    private class ReportFeedsTask extends AsyncTask<Integer,Integer,JSONObject> {
        int action;
        /**
         * Copied from common_room_id when the task is constructed, right after a like tap sets
         * that field, so a like keeps its row id even if another row is tapped before the
         * background work runs.
         */
        private final String likeRoomId = common_room_id;
        /**
         * Builds one request by action code; an unknown code still posts a request with empty
         * parameters. The response text is parsed as one JSON object, and any failure (network,
         * non-object reply) is printed and returns null.
         */
        @Override
        protected JSONObject doInBackground(Integer... p) {
            JSONObject jsonObjRecv = null;
            isReport = p[0];
            action = p[0];
            try {
                JSONObject jsonParams = new JSONObject();
                JSONObject jsonMain = new JSONObject();
                if (isReport == AppConfig.REPORT_FEED) {
                    jsonParams.put("login_id" , sharedpreferences.getString("user_id",null));
                    jsonParams.put("common_room_id" , common_room_id);
                    jsonMain.put("function", "report_common_room");
                } else if (isReport == AppConfig.DELETE_FEED) {
                    jsonParams.put("post_id" , common_room_id);
                    jsonMain.put("function", "delete_common_room");
                } else if(isReport  == AppConfig.BLOCK_FEED_USER){
                    jsonParams.put("login_id" , sharedpreferences.getString("user_id",null));
                    jsonParams.put("user_id" , user_id);
                    jsonMain.put("function", "block_user");
                }else if (isReport == AppConfig.LIKE_FEED) {
                    jsonParams.put("common_room_id" , likeRoomId);
                    jsonParams.put("user_id" , sUserName);
                    jsonMain.put("function", "common_room_likes");
                } else if(isReport  == AppConfig.UNLIKE_FEEDS){
                    jsonParams.put("common_room_id" , likeRoomId);
                    jsonParams.put("user_id" , sUserName);
                    jsonMain.put("function", "common_room_likes");
                }
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("token", "");
                OkHTTPPost example = new OkHTTPPost(getActivity(),sharedpreferences.getString("user_id",null));
                String jsonRecv = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
                jsonObjRecv = new JSONObject(jsonRecv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }
        /**
         * Closes the progress dialog, then reports only for block and report. A null reply is
         * treated as status "false" with a generic message. If the reply lacks "status" or
         * "message", getString throws and the catch skips the rest of the branch, including the
         * block reload.
         */
        @Override
        protected void onPostExecute(JSONObject p) {
            super.onPostExecute(p);
            Log.e("response", "" + p);
            try {
                if (progress_dialogue.isShowing()) {
                    progress_dialogue.cancel();
                }
                String status, message;
                if (action == AppConfig.BLOCK_FEED_USER) {
                    status = p != null ? p.getString("status") : "false";
                    message = p != null ? p.getString("message") : "Something went wrong, please try again";
                    // The block branch resets to page 0 and clears the list before reloading, so
                    // the blocked user's posts go away once the server filters them out.
                    worldWidepageNo = 0;
                    countryFeedList.clear();
                    adapterWorldwide.notifyDataSetChanged();
                    flag_worldwideByloading = true;
                    new GetCommonRoomFeedsTask().execute(1);

                    if (status.equalsIgnoreCase("true")) {
                        Snackbar.make(lv_worldWide, "Successfully Blocked", Snackbar.LENGTH_SHORT).show();
                        showDialog("Successfully Blocked","You can unblock this user's posts from settings > Blocked Users > Unblock");
                    } else {
                        Snackbar.make(lv_worldWide, message, Snackbar.LENGTH_SHORT).show();
                    }
                } else if (action == AppConfig.REPORT_FEED) {
                    status = p != null ? p.getString("status") : "false";
                    message = p != null ? p.getString("message") : "Something went wrong, please try again";
                    if (status.equalsIgnoreCase("true")) {
                        Snackbar.make(lv_worldWide, "Successfully Reported", Snackbar.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make(lv_worldWide, message, Snackbar.LENGTH_SHORT).show();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * An inner, non-static class, so its click handlers can write the fragment's common_room_id,
     * user_id and selectedPosition and start fragment tasks.
     */
    public class CommonRoomFragmentAdapter extends RecyclerView.Adapter<CommonRoomFragmentAdapter.ViewHolder> {
        ArrayList<FeedList> feedListAdapter = new ArrayList<FeedList>();
        Context context;
        public CommonRoomFragmentAdapter(ArrayList<FeedList> myDataset,Context context) {
            this.context = context;
            // Stores the caller's list object itself; countryFeedList and feedListAdapter are the
            // same list here.
            feedListAdapter = myDataset;
        }
        // Insert a new item to the RecyclerView
        public void add(int position, FeedList item) {
            // Inserts and notifies only the new position, so the other rows keep their views.
            feedListAdapter.add(position, item);
            notifyItemInserted(position);
        }

        // Remove a RecyclerView item containing a specified String
        public void remove(String item) {
            int position = feedListAdapter.indexOf(item);
            feedListAdapter.remove(position);
            notifyItemRemoved(position);
        }
        /**
         * Inflates one template_common_room row; view types are not used, so every row shares the
         * same layout.
         */
        @Override
        public CommonRoomFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_common_room,parent,false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }
        /**
         * Fills one row and binds its click handlers. The like style depends on is_liked being
         * exactly "Y", and the comment label and name icon depend on post_type 1, 2 or 3. The
         * handlers use the position passed to this bind.
         */
        @Override
        public void onBindViewHolder(ViewHolder view_holder,int position) {
            view_holder.tv_feedername.setText(feedListAdapter.get(position).getUsername());
            view_holder.tv_feederinfo.setText(feedListAdapter.get(position).getFeederInfo());
            // setTags sets the text with clickable hashtag spans first; Linkify then adds web-link
            // spans to that same text.
            setTags(view_holder.tv_feedText,feedListAdapter.get(position).getFeedStatus());
            Linkify.addLinks(view_holder.tv_feedText , Linkify.WEB_URLS);
            view_holder.tv_feedLikes.setText(feedListAdapter.get(position).getFeedLikes());
            if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb,0,0,0);
                view_holder.tv_feedLikes.setBackgroundResource(R.drawable.liked_bg);
                view_holder.tv_feedLikes.setTextColor(Color.WHITE);

            } else {
                view_holder.tv_feedLikes.setBackgroundResource(R.drawable.comment_bg);
                view_holder.tv_feedLikes.setTextColor(Color.BLACK);
                view_holder.tv_feedLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumb_outline,0,0,0);
            }
            boolean commentedAsAnswer = false;
            // Parsed once per bind and reused below, including in the comments click handler.
            int postType = Integer.parseInt(feedListAdapter.get(position).getType());
            switch (postType){
                // text post
                case 1:
                    view_holder.tv_feedComments.setBackgroundResource(R.drawable.comment_bg);
                    view_holder.tv_feedComments.setText(String.valueOf(feedListAdapter.get(position).getFeedCommnets()));
                    view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                    break;
                // meetup post
                case 2:
                    view_holder.tv_feedComments.setBackgroundResource(R.drawable.comment_bg);
                    view_holder.tv_feedComments.setText(String.valueOf(feedListAdapter.get(position).getFeedCommnets()));
                    view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_meetup_gray, 0);
                    break;
                // question post
                case 3:
                    commentedAsAnswer = true;
                    view_holder.tv_feedComments.setBackgroundColor(Color.TRANSPARENT);
                    String answerWord = "";
                    // Only a count of exactly 1 (or below 0) uses the singular. For example, 1
                    // gives "1 Answer", 0 gives "0 Answers" and 5 gives "5 Answers".
                    if (feedListAdapter.get(position).getFeedCommnets() < 2 && feedListAdapter.get(position).getFeedCommnets() != 0) {
                        answerWord = " Answer";
                    } else {
                        answerWord = " Answers";
                    }
                    view_holder.tv_feedComments.setText(feedListAdapter.get(position).getFeedCommnets() + answerWord);
                    view_holder.tv_feedername.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_question_gray, 0);
                    break;
            }
            // Toggles the like on the row at once and redraws, then sends the request. An unlike
            // lowers the count only when it is above 0, so "0" stays "0", and a like turns "4"
            // into "5". The reply is not used to adjust the row.
            view_holder.tv_feedLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    common_room_id = feedListAdapter.get(position).getId();
                    user_id = feedListAdapter.get(position).getFeedUser_id();
                    if (feedListAdapter.get(position).getIs_liked().equals("Y")) {
                        countryFeedList.get(position).setIs_liked("N");
                        String likecount = countryFeedList.get(position).getFeedLikes();
                        int likeCnt = Integer.parseInt(likecount);
                        if (likeCnt > 0)
                            countryFeedList.get(position).setFeedLikes((likeCnt - 1) + "");
                        //Send the unlike request
                        new ReportFeedsTask().execute(AppConfig.UNLIKE_FEEDS);
                    } else {
                        countryFeedList.get(position).setIs_liked("Y");
                        String likecount = countryFeedList.get(position).getFeedLikes();
                        int likeCnt = Integer.parseInt(likecount);
                        countryFeedList.get(position).setFeedLikes((likeCnt + 1) + "");
                        //Send the like request
                        new ReportFeedsTask().execute(AppConfig.LIKE_FEED);
                    }
                    notifyDataSetChanged();
                }
            });
            view_holder.tv_feeddate.setText(feedListAdapter.get(position).getFeedDate());
            // The profile URL string is parsed into a Uri for the drawee view, which loads the
            // image.
            view_holder.iv_userLogo.setImageURI(Uri.parse(feedListAdapter.get(position).getProfileurl()));
            view_holder.iv_userLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Avatar and name taps do the same thing: they open the author's profile with
                    // the author's user_id in a "profile" bundle.
                    isShowingCommonRoomShown = true;
                    Bundle data = new Bundle();
                    data.putString("user_id", feedListAdapter.get(position).getFeedUser_id());
                    final Intent i = new Intent(context, ProfileViewActivity.class);
                    i.putExtra("profile", data);
                    context.startActivity(i);
                }
            });
            view_holder.tv_feedername.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShowingCommonRoomShown = true;
                    Bundle data = new Bundle();
                    data.putString("user_id", feedListAdapter.get(position).getFeedUser_id());
                    final Intent i = new Intent(context, ProfileViewActivity.class);
                    i.putExtra("profile", data);
                    context.startActivity(i);
                }
            });
            // A final copy is needed for the anonymous listener, because commentedAsAnswer is
            // reassigned in the switch.
            final boolean finalCommentedAsAnswer = commentedAsAnswer;
            view_holder.tv_feedComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    common_room_id = feedListAdapter.get(position).getId();
                    user_id = feedListAdapter.get(position).getFeedUser_id();
                    Bundle passport_data = new Bundle();
                    passport_data.putString("login_id", user_id);
                    passport_data.putString("common_room_id", common_room_id);
                    passport_data.putBoolean("fromhome", true);
                    // The comment list gets the post type and whether comments count as answers
                    // (true only for type 3).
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
                    // Records the post, row index and author before showing the menu, because the
                    // menu actions read these fields.
                    common_room_id = feedListAdapter.get(position).getId();
                    selectedPosition = position;
                    user_id = feedListAdapter.get(position).getFeedUser_id();
                    showAddPopUp(user_id);
                }
            });
        }
        /**
         * Row count follows the shared list directly.
         */
        @Override
        public int getItemCount() {
            return feedListAdapter.size();
        }
        /**
         * Makes each hashtag tappable: a tag runs from a '#' to the next space or to the end of
         * the text. For "hi #a b", '#' is at 3 and the space at 5, so "#a" spans [3,5). A second
         * '#' before a space restarts the tag: "#a#b c" yields only "#b". A lone '#' as the last
         * character starts no span.
         */
        public void setTags(TextView pTextView, String pTagString) {
            SpannableString string = new SpannableString(pTagString);
            // start is -1 whenever no tag is open; it is reset after each span.
            int start = -1;
            for (int i = 0; i < pTagString.length(); i++) {
                if (pTagString.charAt(i) == '#') {
                    start = i;
                } else if (((pTagString.charAt(i) == ' ') || (i == pTagString.length() - 1 && start != -1))) {
                    if (start != -1) {
                        if (i == pTagString.length() - 1 && pTagString.charAt(i) != ' ') {
                            // At the last character, unless it is a space, the end index is pushed past it so substring
                            // keeps that character. For "go #x" (length 5) the '#' is at 3, i
                            // becomes 5, and the tag is "#x". The loop then exits because i passes
                            // the length.
                            i++; // case for if hash is last word and there is no
                            // space after word
                        }
                        // Each span gets its own final tag string, so the click opens
                        // ShowHashTagCommonRoomActivity with that tag as searchKey.
                        final String tag = pTagString.substring(start, i);

                        string.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                //OnClick Action comes here
                                Intent hashTag = new Intent(context,ShowHashTagCommonRoomActivity.class);
                                hashTag.putExtra("searchKey",tag);
                                hashTag.putExtra("function_name","list_common_room");
                                context.startActivity(hashTag);
                                Log.d("Hash", String.format("Clicked %s!", tag));
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // link colour
                                ds.setColor(Color.parseColor("#5abe51"));
                                ds.setUnderlineText(false);
                            }
                        }, start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        start = -1;
                    }
                }
            }

            // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
            pTextView.setMovementMethod(LinkMovementMethod.getInstance());
            pTextView.setText(string);
        }

        // inner class to hold a reference to each item of RecyclerView
        public class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * Holds the views looked up once when a row is inflated, so binding does not call
             * findViewById again.
             */
            SimpleDraweeView iv_userLogo;
            TextView tv_feedername,tv_feedText,
                    tv_feedComments,tv_feedLikes,tv_feederinfo;
            TextView tv_feeddate,
                    tv_repote_delete,tv_block;
            ImageView iv_overFlow;
            RelativeLayout rl_footer1,rl_footer2;

            public ViewHolder(View view) {
                super(view);
                iv_userLogo = (SimpleDraweeView) view.findViewById(R.id.iv_userLogo);
                iv_overFlow = (ImageView) view.findViewById(R.id.iv_overFlow);
                tv_feedername = (TextView)view.findViewById(R.id.tv_feedername);
                tv_feederinfo = (TextView)view.findViewById(R.id.tv_feederinfo);
                tv_feedText = (TextView)view.findViewById(R.id.tv_feedText);
                tv_feedLikes = (TextView)view.findViewById(R.id.tv_feedLikes);
                tv_feedComments = (TextView)view.findViewById(R.id.tv_feedComments);
                tv_feeddate = (TextView) view.findViewById(R.id.tv_feedDates);
                rl_footer1 = (RelativeLayout) view.findViewById(R.id.rl_footer1);
                rl_footer2 = (RelativeLayout) view.findViewById(R.id.rl_footer2);
                tv_repote_delete = (TextView) view.findViewById(R.id.tv_repote_delete);
                tv_block = (TextView) view.findViewById(R.id.tv_block);
            }
        }
    }

    /**
     * Async task to get the common room
     * */
    private class GetCommonRoomFeedsTask extends AsyncTask<Integer,Integer,JSONArray> {
        /**
         * Field initializers run when the task is constructed on the UI thread, so callers must
         * set worldWidepageNo before creating the task.
         */
        private final int page = worldWidepageNo;
        /**
         * The latitude and longitude stay "0" when the GPS tracker reports that it cannot get a
         * location.
         */
        String lati = String.valueOf(0);
        String longi = String.valueOf(0);
        /**
         * Posts a list_common_room request and parses the reply as a JSON array. Any failure
         * (network, parse, non-array reply) is printed and returns null, which onPostExecute
         * treats as a failed load.
         */
        @Override
        protected JSONArray doInBackground(Integer... p) {
            JSONArray jsonObjRecv = null;
            // check if GPS enabled
            if(gps.canGetLocation){
                lati = String.valueOf(gps.getLatitude());
                longi = String.valueOf(gps.getLongitude());
            }
            JSONObject jsonParams = new JSONObject();
            JSONObject jsonMain = new JSONObject();
            try {
                jsonParams.put("user_id" , sUserName);
                jsonParams.put("lat" , lati);
                jsonParams.put("lng" , longi);
                jsonParams.put("search_key" , searchKey);
                // Taken when the task is created, so later changes to worldWidepageNo do not affect
                // this request.
                jsonParams.put("page" , page);
                jsonParams.put("own_post" , own_feed);
                // Read from the static field at send time, so a country picked after this task was
                // started still applies.
                jsonParams.put("country_code" , countrycode);
                jsonMain.put("function", "list_common_room");
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("token", "");
                OkHTTPPost example = new OkHTTPPost(getActivity(),sharedpreferences.getString("user_id",null));
                String jsonRecv = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
                jsonObjRecv = new JSONArray(jsonRecv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }
        /**
         * Note: the comment below is an existing comment in the code and is kept as is.
         */
        @Override
        protected void onPostExecute(JSONArray p) {
            super.onPostExecute(p);
            // A null result (request or parse failure) skips the list updates below, steps the page
            // back and shows a message; the loading state is reset after them either way.
            if(p != null) {
                try {
                    Log.e("response", p.toString());
                    tv_loading.setVisibility(View.GONE);
                    if (progress_dialogue.isShowing()) {
                        progress_dialogue.dismiss();
                    }
                    swipe_container_worldWide.setRefreshing(false);

                    // For a non-empty reply, page 0 clears the list only here, so a search or
                    // refresh keeps the old rows until new ones arrive.
                    if (p.length() > 0) {

                        if (page == 0) {
                            countryFeedList.clear();
                        }
                        tv_noPost.setVisibility(View.GONE);
                        lv_worldWide.setVisibility(View.VISIBLE);

                        flag_worldwideByloading = false;
                        for (int i = 0; i < p.length(); i++) {
                            JSONObject feedObject = p.getJSONObject(i);
                            FeedList feeds = new FeedList();
                            // Rows whose "blocked" or "block" value is not "N" are skipped. A page
                            // can therefore add fewer rows than it received, even none, and
                            // loadWorldWide still runs.
                            if (feedObject.getString("blocked").equalsIgnoreCase("N") && feedObject.getString("block").equalsIgnoreCase("N")) {
                                feeds.setId(feedObject.getString("id"));
                                feeds.setUsername(feedObject.getString("username"));
                                feeds.setFeedUser_id(feedObject.getString("user_id"));
                                feeds.setFeederName(feedObject.getString("full_name"));
                                feeds.setProfileurl(feedObject.getString("userimage"));
                                // Builds a line such as "24 M, Spain" from age, gender and
                                // nationality.
                                String userInfo = feedObject.getString("age");
                                userInfo += " " + feedObject.getString("gender") + ", " + feedObject.getString("nationality");
                                feeds.setFeederInfo(userInfo);
                                feeds.setFeedStatus(feedObject.getString("room_message"));
                                feeds.setFeedLikes(feedObject.getString("likes_count"));
                                // comments_count is read as an int through CommonActions.getInt;
                                // the other fields are kept as strings.
                                feeds.setFeedCommnets(CommonActions.getInt(feedObject,"comments_count"));
                                feeds.setFeedDate(feedObject.getString("ago"));
                                feeds.setIs_liked(feedObject.getString("is_liked"));
                                feeds.setType(feedObject.getString("post_type"));
                                countryFeedList.add(feeds);
                            }
                        }
                        loadWorldWide();
                    } else {
                        // An empty reply on page 0 hides the list and shows the no-post view; an
                        // empty later page leaves the list as it is.
                        flag_worldwideByloading = true;
                        if (page == 0) {
                            tv_noPost.setVisibility(View.VISIBLE);
                            lv_worldWide.setVisibility(View.GONE);
                        }
                        if (Flag == 1)
                            Snackbar.make(lv_worldWide, "No posts found in " + tv_country.getText().toString(), Snackbar.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // On failure the page is stepped back so the next end-of-list scroll asks for the
                // same page again. For example, a failed page 3 leaves worldWidepageNo at 2, and
                // the next scroll raises it to 3 again.
                if (worldWidepageNo > 0)
                    worldWidepageNo--;
                network.showToast("Unable to load posts");
            }
            // These run for every outcome, so the loading text, refresh spinner and paging gate
            // are always reset after a reply, even after a caught exception.
            tv_loading.setVisibility(View.GONE);
            swipe_container_worldWide.setRefreshing(false);
            flag_worldwideByloading = true;
        }

    }
}
