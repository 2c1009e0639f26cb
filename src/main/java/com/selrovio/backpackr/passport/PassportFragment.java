/*
 * Shows a user's passport as pages in a ViewPager and offers to claim a pending stamp. The
 * arguments give the login id and whether to load at once, and onCreateView builds the view and
 * the shared adapter once per instance, possibly starting GetAllStampsTask. onResume starts that
 * task again only while the static isFirstTime is false. The task posts get_all_stamps, rebuilds
 * the static gridArray with a cover page first, refreshes the pager and keeps the first pending
 * notification. Touching the tutorial overlay may then open showDialog, whose confirm button runs
 * AddStampTask, and that task reloads the stamps when it ends.
 */
package com.selrovio.backpackr.passport;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.adapter.PassportViewerAdapter;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.model.PassportItem;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassportFragment extends Fragment {

    /**
     * Passport pages, shared as static state with PassportViewActivity; each reload clears it and
     * puts the cover at index 0, followed by stamps in the order the server sends them.
     */
    public static ArrayList<PassportItem> gridArray = new ArrayList<PassportItem>();
    /**
     * Static pager adapter, replaced on each onCreateView here and in
     * PassportViewActivity.onCreate; setViewpagerAdapter attaches it or tells it that gridArray
     * changed.
     */
    public static PassportViewerAdapter adapter;
    /**
     * Login id whose passport is shown and that get_all_stamps is sent for; set from the arguments
     * here or by PassportViewActivity.getData.
     */
    public static String sUserName = null;
    /**
     * Static, so once onResume has started a load it stays true for the life of the process, and
     * later resumes of any instance skip the reload.
     */
    public static boolean isFirstTime = false;
    public static boolean fromhome = false;
    public static boolean isanotherOnesProfile = false;

    private View rootView;
    private ViewPager viewPager;

    private ProgressDialog progress_dialogue;
    private CommonActions network;
    private JSONObject jsonResult = null;
    private JSONObject jsonObjRecv = null;
    private RelativeLayout rlPassport;


    boolean afterSignup;

    /**
     * Preferences file AppConfig.g_USERDETAILS, holding IsPPDemoShown, PASSPORTNO and user_id;
     * editor writes back to the same file.
     */
    private SharedPreferences sharedpreferences = null;
    private SharedPreferences.Editor editor = null;

    /**
     * Country and id of the first pending stamp notification, filled by GetAllStampsTask; an empty
     * country means there is nothing to offer, and stamp_id is what AddStampTask claims.
     */
    private String stamp_id = "",firstCountry="";
    private int CONSTANT_PASSPORT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the add-stamp action reaches the toolbar.
        setHasOptionsMenu(true);
        if (HomeFragmentActivity.toolbar != null)
            HomeFragmentActivity.toolbar.setBackgroundResource(R.color.colorPrimary);
        // The fragment must be created with arguments; if getArguments returns null, the next line
        // throws NullPointerException.
        Bundle data = getArguments();
        sUserName = data.getString("login_id", "");
        afterSignup = data.getBoolean("afterSignup", false);
        fromhome = data.getBoolean("fromhome", false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater) {

        inflater.inflate(R.menu.menu_passport, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Opens the add-stamp screen; any other item falls through to the default handling.
            case R.id.action_add_stamp:
                Intent i = new Intent(getActivity(), PassportAddStampActivity.class);
                startActivity(i);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built once and returned again on later calls, so the overlay check, the
        // adapter and the first load happen once per fragment instance.
        if (rootView == null) {


            rootView = inflater.inflate(R.layout.fragment_view_passport, null);

            network = new CommonActions(getActivity().getBaseContext());
            sharedpreferences = this.getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
            editor = sharedpreferences.edit();
            CONSTANT_PASSPORT = sharedpreferences.getInt("PASSPORTNO", 0);
            rlPassport = (RelativeLayout) rootView.findViewById(R.id.rlPassport);
            // Show the passport tutorial overlay until it has been dismissed once
            if (!sharedpreferences.getBoolean("IsPPDemoShown", false)) {
                rlPassport.setVisibility(View.VISIBLE);
            }
            // Opening the passport resets the home screen's pending stamp counter to "0".
            if (!HomeFragmentActivity.stamps_count.equalsIgnoreCase("0")) {
                HomeFragmentActivity.stamps_count = "0";
            }


            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // A new shared adapter; it is not attached to the pager until setViewpagerAdapter runs
            // after the first load.
            adapter = new PassportViewerAdapter(fm);



            // Single | gives the same result as || here: load at once when opened from home or
            // right after signup. The dialog is created but not shown, so the task's isShowing
            // check skips cancel; onResume may start a second load as well.
            if (fromhome | afterSignup) {

                progress_dialogue = new ProgressDialog(getActivity());
                new GetAllStampsTask().execute();

            }
        }

        return rootView;
    }


    /**
     * Attaches the adapter on the first load, and later loads only notify it so the pager redraws
     * from the refilled gridArray. It reads viewPager, so onCreateView must have run first.
     */
    public void setViewpagerAdapter() {

        if (viewPager.getAdapter() == null) {

            viewPager.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // With no connection only a snackbar is shown and isFirstTime stays false, so the next
        // resume tries the load again.
        if (network.isNetworkConnected()) {

            if (!isFirstTime) {

                progress_dialogue = new ProgressDialog(getActivity());
                progress_dialogue.setMessage(getResources().getString(R.string.please_wait));
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();
                new GetAllStampsTask().execute();
                isFirstTime = true;
            }

        } else {
            network.showSnackToast(viewPager, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Fetches every stamp for sUserName off the main thread, then rebuilds the pages and sets the
     * overlay's touch listener on the main thread.
     */
    private class GetAllStampsTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            // Reset so a failed request returns null rather than a reply from an earlier run.
            jsonObjRecv = null;
            try {

                JSONObject jsonParams = new JSONObject();
                JSONObject jsonMain = new JSONObject();

                jsonParams.put("login_id", sUserName);
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "get_all_stamps");
                jsonMain.put("token","");


                // Posts the JSON body to the client base URL; any exception, from the network or
                // from parsing the reply, is printed and leaves jsonObjRecv null.
                OkHTTPPost example = new OkHTTPPost(getActivity(), sharedpreferences.getString("user_id", null));
                jsonObjRecv = new JSONObject(example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonObjRecv == null ? null : jsonObjRecv.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Closes the wait dialog shown by onResume or by the confirm button; a dialog that was
            // never shown is left alone.
            if(progress_dialogue.isShowing())
            {
                progress_dialogue.cancel();
            }

            Log.e("pasport", "" + result);

            try {

                if (result != null) {

                    jsonResult = new JSONObject(result);

                    // A missing key throws JSONException, which is caught at the end. The list is
                    // then left as it was, and the overlay gets no touch listener.
                    JSONArray jArray = jsonResult.getJSONArray("stamps");

                    // Cleared only after stamps parsed, so a reply without it keeps the old pages.
                    gridArray.clear();

                    // First page is the passport cover with the user's name
                    gridArray.add(new PassportItem("#" + sUserName, "default", "nothing", "nothing", "nothing", "nothing", "nothing", "nothing", "nothing"));

                    // Each stamp needs all ten string fields; one missing key throws, leaving the
                    // pages added so far in the list without setViewpagerAdapter being called.
                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject json_data = jArray.getJSONObject(i);

                        String r_color = json_data.getString("r_color");
                        String g_color = json_data.getString("g_color");
                        String b_color = json_data.getString("b_color");
                        String code = json_data.getString("code");
                        String visited_date = json_data.getString("visited_date");
                        String font_size = json_data.getString("font_size");
                        String id = json_data.getString("id");
                        String z_pos = json_data.getString("z_pos");
                        String y_pos = json_data.getString("y_pos");
                        String x_pos = json_data.getString("x_pos");


                        // Colour is the three parts joined by commas, e.g. r 255, g 0, b 0 gives
                        // "255,0,0". visited_date fills both the first and fourth arguments, and
                        // the positions go in as x, y, z.
                        gridArray.add(new PassportItem(visited_date, r_color + "," + g_color + "," + b_color, code, visited_date, font_size, id, x_pos, y_pos, z_pos));

                    }

                    // Refreshed before notifications are read, so a reply without
                    // stamp_notifications still shows the stamps but sets no touch listener.
                    setViewpagerAdapter();

                    JSONArray bstamp_notificationsArray = jsonResult.getJSONArray("stamp_notifications");

                    // Only the first notification is kept; with none, firstCountry and stamp_id
                    // keep their earlier values, empty on a fresh instance.
                    if(bstamp_notificationsArray.length()>0)
                    {
                        firstCountry=bstamp_notificationsArray.getJSONObject(0).getString("country");
                        stamp_id=bstamp_notificationsArray.getJSONObject(0).getString("id");
                    }

                }
                // Set even when result is null, so the overlay can still be dismissed after a
                // failed load.
                rlPassport.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Any touch hides the overlay and marks the tutorial as seen, before the
                        // stamp offer is checked.
                        rlPassport.setVisibility(View.GONE);
                        editor.putBoolean("IsPPDemoShown", true);
                        editor.commit();


                        // Offer the pending stamp once, only on the user's own passport
                        if (!firstCountry.equalsIgnoreCase("") && sUserName.equalsIgnoreCase(HomeFragmentActivity.login_id) && sharedpreferences.getInt("PASSPORTNO",0) == 0) {
                            // Title is the welcome text with the country on a new line; the
                            // message asks the user to claim it.
                            showDialog(getResources().getString(R.string.stamp_backpackr_welcome) + System.getProperty("line.separator") + firstCountry, getResources().getString(R.string.stamp_backpackr_claim));

                            // Set right after the dialog opens, so the offer is made at most once
                            // per stored preferences, whichever button is pressed. A claim that
                            // can't be made clears it again.
                            editor.putInt("PASSPORTNO",1);
                            editor.commit();

                        }
                       // Returning false leaves the touch unconsumed.
                       return false;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a dialog that can't be dismissed by back or outside touch; confirming claims stamp_id
     * through AddStampTask, while declining only closes it and leaves PASSPORTNO at 1.
     */
    public void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.stamp_backpackr_stamp_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The wait dialog shown here is closed by the GetAllStampsTask that
                        // AddStampTask starts when it ends.
                        if (network.isNetworkConnected()) {
                            progress_dialogue = new ProgressDialog(getActivity());
                            progress_dialogue.setMessage(getResources().getString(R.string.please_wait));
                            progress_dialogue.setCancelable(false);
                            progress_dialogue.show();
                            new AddStampTask().execute();
                            // Resets the home screen's pending stamp counter once a claim is sent.
                            if (!HomeFragmentActivity.stamps_count.equalsIgnoreCase("0")) {
                                HomeFragmentActivity.stamps_count = "0";
                            }
                        } else {
                            network.showSnackToast(viewPager, getResources().getString(R.string.no_internet));
                            // Not claimed, so the overlay comes back to offer the stamp again
                            rlPassport.setVisibility(View.VISIBLE);
                            editor.putInt("PASSPORTNO", 0).putBoolean("IsPPDemoShown", false).commit();
                        }

                    }
                })
                .setNegativeButton(getResources().getString(R.string.stamp_backpackr_not_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**
     * Sends accept_stamp with accept "Y" for stamp_id, on behalf of HomeFragmentActivity.login_id
     * rather than sUserName.
     */
    @SuppressLint("NewApi")
    private class AddStampTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            // Local variable hides the field of the same name, so this task doesn't change the
            // reply GetAllStampsTask works with.
            JSONObject jsonObjRecv = null;
            try {
                JSONObject jsonParams = new JSONObject();
                JSONObject jsonMain = new JSONObject();
                jsonParams.put("login_id", HomeFragmentActivity.login_id);
                jsonParams.put("stamp_id", stamp_id);
                jsonParams.put("accept", "Y");

                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "accept_stamp");
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(getActivity(), sharedpreferences.getString("user_id", null));
                jsonObjRecv = new JSONObject(example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null when the request or the parse of its reply failed.
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {

                    // The server's message is shown as it comes; a reply without message throws
                    // here, and the catch keeps home from being opened.
                    network.showSnackToast(viewPager, result.getString("message"));
                    Intent in = new Intent(getActivity(), HomeFragmentActivity.class);
                    // Turns off pref_tutorial_suggestion before home is opened again.
                    sharedpreferences.edit().putBoolean("pref_tutorial_suggestion", false).apply();


                    startActivity(in);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A failed claim shows an error and resets both flags, so the overlay and the
                // offer return on the next touch.
                network.showSnackToast(viewPager, getResources().getString(R.string.stamp_backpackr_claim_failed));
                rlPassport.setVisibility(View.VISIBLE);
                editor.putInt("PASSPORTNO", 0).putBoolean("IsPPDemoShown", false).commit();
            }
            // Runs whether or not the claim worked, reloading pages and notifications; its
            // onPostExecute closes the wait dialog, which this task leaves showing.
            new GetAllStampsTask().execute();

        }
    }

}
