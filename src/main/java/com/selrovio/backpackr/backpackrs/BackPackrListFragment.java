/*
 * Shows a paged grid of backpackrs fetched from the server with a get_backpackrs JSON request
 * built from the static filter fields, and opens a profile when one is tapped. onCreateView builds
 * the view only once. A load of page 0 starts in onResume whenever searchViewShown is set, and
 * also on pull-to-refresh. Scrolling to the end of the grid requests the next page. Each load runs
 * a GetBackPackrsListTask, which resolves coordinates and posts the request in the background,
 * then fills backpackrsList on the UI thread and refreshes the adapter. pageno and flag_loading
 * are static and shared by every task.
 */
package com.selrovio.backpackr.backpackrs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.adapter.BackpackrListFragmentAdapter;
import com.selrovio.backpackr.enroute.GetLocationFromAddress;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.model.Backpackr;
import com.selrovio.backpackr.profile.ProfileViewActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;
import com.selrovio.backpackr.utils.GPSTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackPackrListFragment extends Fragment {

    private static boolean isBackpackrListShown = false;
    /**
     * Blocks scroll-triggered loads while true. It is set when a next page is requested and after
     * an empty or failed response, and cleared only when a non-empty page arrives.
     */
    private static boolean flag_loading = false;
    /**
     * When true, onResume reloads page 0. Opening a profile clears it so that coming back keeps
     * the current list, and the search menu item sets it again.
     */
    private static boolean searchViewShown = true;
    /**
     * Page number for the next request. Each GetBackPackrsListTask copies it when constructed, so
     * it must be updated before the task is created.
     */
    static int pageno = 0;
    public static String worldwide;
    public static String gender = "";
    public static String name_filter;
    /**
     * Kept as strings because they are sent as-is. They stay "0" until GPS or geocoding supplies a
     * value, and are emptied when filtering by country alone.
     */
    public static String lat = "0";
    public static String lng = "0";
    public static String country_code = "";
    public static String locationName = "";
    public static String country = "";
    /**
     * Filter values sent unchanged with every request as last_online, min_age and max_age.
     */
    public static int last_online = 45;
    public static int min_age = 20;
    public static int max_age = 50;
    private static boolean isShowingBackpackr = false;
    private View _rootView;
    private GridView gv_backpackr;
    private BackpackrListFragmentAdapter adapter;
    private JSONObject jsonMain, jsonParams;
    private CommonActions network;
    private SharedPreferences sharedpreferences = null;
    private String sUserName = null;
    private SwipeRefreshLayout swipe_container_worldWide;
    private GPSTracker gps;
    private TextView tv_top, tv_loading;
    private ProgressDialog progress_dialogue;
    /**
     * Backs the adapter. Only GetBackPackrsListTask.onPostExecute adds to or clears it, and it
     * does so on the UI thread.
     */
    private ArrayList<Backpackr> backpackrsList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // allows this fragment to have an options menu
        setHasOptionsMenu(true);
        // These preferences supply the user_id sent in the request body and passed to OkHTTPPost.
        sharedpreferences = getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        // The toolbar is a static field of the home activity and may not exist yet, hence the null
        // check.
        if (HomeFragmentActivity.toolbar != null) {
            HomeFragmentActivity.toolbar.setBackgroundResource(R.color.colorPrimary);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_backpackr_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_search:
                // Setting the flag makes onResume reload page 0 when the user comes back from the
                // search screen.
                searchViewShown = true;
                Intent i2 = new Intent(getActivity(), BackpackrSearchActivity.class);
                startActivity(i2);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate the resource layout
        if (_rootView == null) {
            _rootView = inflater.inflate(R.layout.fragment_backpackr_list, container, false);
            jsonParams = new JSONObject();
            jsonMain = new JSONObject();
            network = new CommonActions(getActivity().getBaseContext());
            gps = new GPSTracker(getActivity());
            // initialize the items in the listview
            init(_rootView);
            // Gives the first request device coordinates. Without a location fix, lat and lng keep
            // their previous values, initially "0".
            if (gps.canGetLocation) {
                lat = String.valueOf(gps.getLatitude());
                lng = String.valueOf(gps.getLongitude());
            }
            adapter = new BackpackrListFragmentAdapter(getActivity(), backpackrsList);
            sUserName = sharedpreferences.getString("user_id", null);
            // No fetch starts here. The dialog is shown and searchViewShown set so that the
            // following onResume starts the page-0 load, whose onPostExecute cancels the dialog.
            // When offline, only a toast is shown.
            if (network.isNetworkConnected()) {
                pageno = 0;
                progress_dialogue = new ProgressDialog(getActivity());
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();
                isBackpackrListShown = true;
                searchViewShown = true;
            } else {
                network.showToast("Please connect to internet");
            }
        }
        return _rootView;
    }

    /**
     * Initializes the views of the activity by typecasting their id to their
     * respective view types and setting the necessary properties on them. Also
     * assigns the onItemClickListener and onScrollListener to our list view.
     *
     * @param rootView The view of the activity
     */
    private void init(View rootView) {
        gv_backpackr = (GridView) rootView.findViewById(R.id.gv_backpackr);
        tv_top = (TextView) rootView.findViewById(R.id.tv_top);
        tv_loading = (TextView) rootView.findViewById(R.id.tv_loading);
        gv_backpackr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Blocked entries only show a dialog and never open a profile.
                if (backpackrsList.get(position).isBlocked()) {
                    showDialog("This user is no longer available");
                } else {
                    // Clearing searchViewShown stops onResume from reloading the list when the
                    // profile screen closes.
                    searchViewShown = false;
                    isShowingBackpackr = true;
                    Bundle b = new Bundle();
                    b.putString("user_id", backpackrsList.get(position).getId());
                    Intent i = new Intent(getActivity(),
                            ProfileViewActivity.class);
                    i.putExtra("profile", b);
                    // On Lollipop and later, the tapped cell and the profile view share a
                    // transition name, which gives a shared-element animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String sTransitionName2 = getString(R.string.transition_name_profile_view);
                        ActivityOptionsCompat options = ActivityOptionsCompat
                                .makeSceneTransitionAnimation(getActivity(), view, sTransitionName2);
                        ActivityCompat.startActivity(getActivity(), i, options.toBundle());
                    } else {
                        startActivity(i);
                    }
                }
            }
        });
        gv_backpackr
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        // True when the last item is on screen, for example 6 + 6 == 12. An empty
                        // grid also matches, since 0 + 0 == 0.
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (flag_loading == false) {
                                flag_loading = true;
                                // pageno is incremented before the task is created, so the task
                                // captures the new page number.
                                pageno++;
                                new GetBackPackrsListTask().execute();
                            }
                        }
                    }
                });
        swipe_container_worldWide = (SwipeRefreshLayout) _rootView
                .findViewById(R.id.swipe_container);

        swipe_container_worldWide.setColorSchemeResources(
                R.color.colorPrimary, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swipe_container_worldWide
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Refresh restarts from page 0 but leaves flag_loading alone. Paging
                        // resumes only if the reload returns a non-empty page.
                        swipe_container_worldWide.setRefreshing(true);
                        pageno = 0;
                        new GetBackPackrsListTask().execute();
                    }
                });
    }

    /**
     * Method used to set the FeedListAdapter to the list. In case the adapter
     * was already set, calls the notifyDataChanged method of the data adapter
     * object.
     */
    private void loadFeedList() {
        // The first call attaches the adapter to the grid. Later calls only notify it that
        // backpackrsList changed.
        if (gv_backpackr.getAdapter() == null) {
            gv_backpackr.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title is always "No Permission", whatever message is passed in.
        builder.setTitle("No Permission");
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView on first display, so this is where the initial page-0 load
        // begins.
        if (searchViewShown) {
            pageno = 0;
            new GetBackPackrsListTask().execute();
        }
    }

    private class GetBackPackrsListTask extends AsyncTask<String, Integer, JSONArray> {
        private final int page = pageno;

        @Override
        protected JSONArray doInBackground(String... strings) {

            JSONArray main_response = null;
            try {
                // Coordinates are chosen by the filters. With neither country nor location name
                // set, the task refreshes them from GPS. A location name is geocoded. A country
                // alone clears them, so the server gets empty lat and lng.
                if (country.equalsIgnoreCase("") && locationName.equalsIgnoreCase("")) {

                    if (gps.canGetLocation) {
                        lat = String.valueOf(gps.getLatitude());
                        lng = String.valueOf(gps.getLongitude());

                    }
                }
                else {
                    if(!locationName.equalsIgnoreCase("")) {
                        // Takes the first entry of the "results" array. An empty or missing array
                        // throws, which is caught below, and the task then returns null.
                        JSONObject response = GetLocationFromAddress.getLocationInfo(locationName);
                        lng = ((JSONArray) response.get("results")).
                                getJSONObject(0)
                                .getJSONObject("geometry").getJSONObject("location").
                                getDouble("lng") + "";

                        lat = ((JSONArray) response.get("results")).
                                getJSONObject(0)
                                .getJSONObject("geometry").getJSONObject("location").
                                getDouble("lat") + "";
                    }
                    else if(!country.equalsIgnoreCase("")){

                        lat = "";
                        lng = "";
                    }
                }

                // Re-read on each request so the current stored user id is sent.
                sUserName = sharedpreferences.getString("user_id", null);
                // jsonParams and jsonMain are reused across tasks. put replaces existing keys, so
                // each request carries the filter values current at that moment.
                jsonParams.put("user_id", sUserName);
                // The page is the value pageno had when the task was created, so later changes to
                // pageno do not affect this request.
                jsonParams.put("page", page);
                jsonParams.put("name_filter", name_filter);
                jsonParams.put("min_age", min_age);
                jsonParams.put("max_age", max_age);
                jsonParams.put("gender", gender);
                jsonParams.put("lat", lat);
                jsonParams.put("lng", lng);
                jsonParams.put("last_online", last_online);
                jsonParams.put("country_code", country_code);
                jsonParams.put("worldwide", "");

                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "get_backpackrs");
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(getActivity(), sharedpreferences.
                        getString("user_id", null));
                String response = example.post(getResources().
                        getString(R.string.app_baseurl_client), jsonMain.toString());

                // The response must be a JSON array. A parse error or any earlier exception leaves
                // main_response null, and onPostExecute then treats the result as a failed page.
                JSONArray firstSectionResponse = new JSONArray(response);
                main_response = firstSectionResponse;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return main_response;
        }

        @Override
        protected void onPostExecute(JSONArray jsonarray) {
            super.onPostExecute(jsonarray);
            try {

                // The loading text, progress dialog and refresh spinner are cleared whether the
                // request succeeded or not.
                tv_loading.setVisibility(View.GONE);
                if (progress_dialogue != null && progress_dialogue.isShowing()) {
                    progress_dialogue.cancel();
                }
                swipe_container_worldWide.setRefreshing(false);

                // The header prefers country over location name, while coordinates prefer location
                // name. With both set, the header names the country but the search uses the
                // geocoded place.
                if(!country.equalsIgnoreCase("")){

                    tv_top.setText("People in " +country);
                }
                else if(!locationName.equalsIgnoreCase("")){

                    tv_top.setText("People in " +locationName);
                }
                else{
                    tv_top.setText("People nearby");
                }

                if (jsonarray != null) {
                    if (jsonarray.length() > 0) {
                        // Page 0 replaces the list, and later pages append to it.
                        if (page == 0) {
                            backpackrsList.clear();
                        }
                        flag_loading = false;

                        for (int i = 0; i < jsonarray.length(); i++) {
                            // getString throws when a key is missing. The catch below then stops
                            // the loop, and loadFeedList is skipped, so items added so far stay in
                            // the list but are not yet shown.
                            JSONObject FriendsObject = jsonarray.getJSONObject(i);
                            Backpackr backpackr = new Backpackr();

                            backpackr.setUserimage(FriendsObject.getString("userimage"));
                            backpackr.setId(FriendsObject.getString("id"));

                            String distance = FriendsObject.getString("distance");
                            // The literal string "null" means no distance and shows nothing.
                            // Otherwise the value is rounded to whole kilometres, so "12.6"
                            // becomes "13 km".
                            if (!distance.equals(null) && !distance.equals("null")) {
                                distance = Math.round(Double.parseDouble(distance)) + " km";
                                backpackr.setDistance(distance);
                            } else {
                                backpackr.setDistance("");
                            }
                            String countryCode = FriendsObject.getString("country_code");

                            // The flag image URL is the flag_url resource plus the country code
                            // plus a fixed size suffix.
                            String flagURL = getActivity().getResources().getString(R.string.flag_url) + countryCode + "-213x142.png";
                            backpackr.setFlagURL(flagURL);

                            // Each contact preference is true only for "Y", compared without case.
                            // Any other value means false.
                            if(FriendsObject.getString("contact_men").equalsIgnoreCase("Y")){

                                backpackr.setContact_men(true);
                            }
                            else{
                                backpackr.setContact_men(false);
                            }

                            if(FriendsObject.getString("contact_women").equalsIgnoreCase("Y")){

                                backpackr.setContact_women(true);
                            }
                            else{

                                backpackr.setContact_women(false);
                            }

                            if(FriendsObject.getString("contact_friends").equalsIgnoreCase("Y")){

                                backpackr.setContact_friends(true);
                            }
                            else{

                                backpackr.setContact_friends(false);
                            }

                            // Blocked and online default the other way: only "N" gives false, and
                            // any other value, including empty, counts as true.
                            if(FriendsObject.getString("blocked").equalsIgnoreCase("N")){

                                backpackr.setBlocked(false);
                            }
                            else{

                                backpackr.setBlocked(true);
                            }

                            if(FriendsObject.getString("online").equalsIgnoreCase("N")){

                                backpackr.setOnline(false);
                            }
                            else{
                                backpackr.setOnline(true);
                            }


                            backpackrsList.add(backpackr);

                        }
                    } else {
                        // An empty page stops further paging until a non-empty reload clears
                        // flag_loading.
                        flag_loading = true;
                        // An empty first page clears the list and shows the no-results message. An
                        // empty later page just marks the end of the list.
                        if (page == 0) {
                            backpackrsList.clear();
                            if (name_filter != null && !name_filter.isEmpty()) {
                                network.showSnackToast(gv_backpackr, "No results found with " + name_filter);
                            } else {
                                network.showSnackToast(gv_backpackr, "No results found");
                            }

                        }
                    }

                } else {
                    // A failed request stops paging too. Unlike an empty page 0, it keeps the
                    // existing items on screen.
                    flag_loading = true;
                    if (page == 0) {
                        network.showSnackToast(gv_backpackr, "No results found");
                    }
                }
                // Runs on every path that reaches here, so the grid always reflects backpackrsList
                // after a load, including after a clear.
                loadFeedList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
