/*
 * Shows a passport in its own screen, reusing PassportFragment's static state. getData copies the
 * login id and fromhome flag into PassportFragment, and the pager uses the shared adapter and
 * gridArray. Each resume with a connection runs PassportTaskMain, which posts get_all_stamps for
 * that login id, rebuilds the shared list with a cover page, attaches or refreshes the pager and
 * shows the stamp count. The options menu compares the login id with the logged-in user to decide
 * whether the add-stamp action appears.
 */
package com.selrovio.backpackr.passport;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.adapter.PassportViewerAdapter;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.model.PassportItem;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassportViewActivity extends AppCompatActivity {

    int position;
    ViewPager viewPager;
    TextView tv_passportCount;
    ProgressDialog progress_dialogue;
    CommonActions network;
    JSONObject jsonResult = null;
    JSONObject jsonObjRecv = null;
    RelativeLayout rlPassport;

    SharedPreferences sharedpreferences = null;
    SharedPreferences.Editor editor = null;

    String passportID = null;
    int CONSTANT_PASSPORT;

    boolean afterSignup;

    String firstCountry="";
    /**
     * The launching Intent must carry a "passport" bundle, or b is null and getString throws. It
     * writes PassportFragment.sUserName, which also changes what a PassportFragment loads next.
     */
    public void getData() {

        Bundle b = getIntent().getBundleExtra("passport");
        PassportFragment.sUserName = b.getString("login_id", "");
        afterSignup = b.getBoolean("afterSignup", false);
        PassportFragment.fromhome = b.getBoolean("fromhome", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_passport);
        setTitle("Passport");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs before the options menu is built, which reads sUserName.
        getData();
        network = new CommonActions(PassportViewActivity.this);
        sharedpreferences = this.getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        CONSTANT_PASSPORT = sharedpreferences.getInt("PASSPORTNO", 0);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        FragmentManager fm = getSupportFragmentManager();
        // Replaces the static adapter shared with PassportFragment; setViewpagerAdapter attaches
        // this instance.
        PassportFragment.adapter = new PassportViewerAdapter(fm);

        tv_passportCount = (TextView) findViewById(R.id.tv_passportCount);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only the owner of the passport may add stamps
        if (PassportFragment.sUserName.equalsIgnoreCase(HomeFragmentActivity.login_id)) {

            getMenuInflater().inflate(R.menu.menu_passport, menu);
        } else {
            // Set to true here, and nothing in either class sets it back to false.
            PassportFragment.isanotherOnesProfile = true;
            // Someone else's passport gets the menu without the add-stamp action.
            getMenuInflater().inflate(R.menu.menu_default_back, menu);
        }

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_add_stamp:
                Intent i = new Intent(PassportViewActivity.this, PassportAddStampActivity.class);
                startActivity(i);
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setViewpagerAdapter() {

        // First load attaches the shared adapter; later loads only notify it.
        if (viewPager.getAdapter() == null) {

            viewPager.setAdapter(PassportFragment.adapter);

        } else {
            PassportFragment.adapter.notifyDataSetChanged();
        }

        // The list includes the cover page, so it is left out of the count.
        tv_passportCount.setText((PassportFragment.gridArray.size() - 1) + "");

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, unlike PassportFragment, so pages are fetched again after
        // returning from the add-stamp screen.
        if (network.isNetworkConnected()) {

            // Created but not shown, so the cancel check in onPostExecute finds it hidden.
            progress_dialogue = new ProgressDialog(PassportViewActivity.this);
            new PassportTaskMain().execute();
        } else {
            network.showSnackToast(viewPager, getResources().getString(R.string.no_internet));
        }
    }
    private class PassportTaskMain extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            try {

                JSONObject jsonParams = new JSONObject();
                JSONObject jsonMain = new JSONObject();

                jsonParams.put("login_id", PassportFragment.sUserName);
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "get_all_stamps");
                jsonMain.put("token","");


                // Prints the request body to standard output.
                System.out.println("" + jsonMain);
                OkHTTPPost example = new OkHTTPPost(PassportViewActivity.this, sharedpreferences.getString("user_id", null));
                jsonObjRecv = new JSONObject(example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString()));

            } catch (Exception e) {
                e.printStackTrace();
                // Cleared so a failure returns null rather than an earlier reply.
                jsonObjRecv = null;
            }

            return jsonObjRecv == null ? null : jsonObjRecv.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("pasport", "" + result);

            try {

                if (result != null) {

                    jsonResult = new JSONObject(result);

                    JSONArray jArray = jsonResult.getJSONArray("stamps");
                    // The value is discarded, but a missing key throws JSONException. That skips
                    // the rest before the shared list is cleared.
                    jsonResult.getString("backpackr");

                    PassportFragment.gridArray.clear();

                    // First page is the passport cover with the user's name
                    PassportFragment.gridArray.add(new PassportItem("#" + PassportFragment.sUserName, "default", "nothing", "nothing", "nothing", "nothing", "nothing", "nothing", "nothing"));

                    // Each stamp needs all ten fields; a missing one jumps to the catch, leaving a
                    // partly filled list and no refresh of the pager or count.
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


                        // Same page construction as PassportFragment: colour parts joined by
                        // commas, visited_date used twice, positions passed as x, y, z.
                        PassportFragment.gridArray.add(new PassportItem(visited_date, r_color + "," + g_color + "," + b_color, code, visited_date, font_size, id, x_pos, y_pos, z_pos));

                    }

                    setViewpagerAdapter();

                    JSONArray bstamp_notificationsArray = jsonResult.getJSONArray("stamp_notifications");

                    // Only the first notification's country is kept; no stamp id is stored here.
                    if(bstamp_notificationsArray.length()>0)
                    {
                        firstCountry=bstamp_notificationsArray.getJSONObject(0).getString("country");
                    }

                }
                // Reached for a null result too, but skipped when parsing throws.
                if(progress_dialogue.isShowing())
                {
                    progress_dialogue.cancel();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
