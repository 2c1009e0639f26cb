/*
 * Shows one exclusive's title, image, offer and distance. The id comes from the intent's excl_id
 * extra, or else from preferences. The activity first searches the lists ExclusiveHomeFragment has
 * loaded, and only when the id is not there does it call get_exclusive_detail with the user's
 * position. Each create also clears the nearby-exclusive notification and resets its stored count.
 * The title first comes from the intent's category and is replaced by the exclusive's own category
 * once it is shown.
 */
package com.selrovio.backpackr.exclusives;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.model.Exclusive;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;
import com.selrovio.backpackr.utils.GPSTracker;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Shows one exclusive: taken from ExclusiveHomeFragment's loaded lists when it is there, else
 * fetched with get_exclusive_detail.
 */
public class ExclusiveDetailActivity extends AppCompatActivity {

    SharedPreferences sharedpreferences = null;
    SharedPreferences.Editor editor = null;
    SimpleDraweeView iv_exclusive_image;
    TextView tv_title, tv_offer, tv_distance;
    CommonActions commonActions;
    GPSTracker gps;
    /**
     * Kept as a string because the extra may be of any type; lookups compare it with the
     * exclusive's int id in string form.
     */
    String excl_id = "";
    int excl_category = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclusive_detail);

        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, MODE_PRIVATE);
        editor = sharedpreferences.edit();
        commonActions = new CommonActions(this);
        gps = new GPSTracker(this);

        iv_exclusive_image = (SimpleDraweeView) findViewById(R.id.iv_exclusive_image);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_offer = (TextView) findViewById(R.id.tv_offer);
        tv_distance = (TextView) findViewById(R.id.tv_distance);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.get("excl_id") != null) {
            // String.valueOf turns an int or a String extra into the same text, so either form
            // matches in findLoaded.
            excl_id = String.valueOf(extras.get("excl_id"));
        } else {
            // Without an excl_id extra, the stored id is used. Its empty default matches no loaded
            // exclusive, because an int id never turns into an empty string.
            excl_id = sharedpreferences.getString(AppConfig.PREF_NOTIFICATION_EXCLUSIVE_ID, "");
        }
        // Defaults to 0 when absent, which setCategoryTitle shows as the generic title.
        excl_category = getIntent().getIntExtra("excl_category", 0);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setCategoryTitle(excl_category);

        // The nearby-exclusive notification is cancelled and its stored count set back to 0 each
        // time this screen is created; commit writes the change at once.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(AppConfig.NOTIFICATION_ID_NEARBY_EXCLUSIVE);
        editor.putInt(AppConfig.PREF_NEARBY_EXCLUSIVE_COUNT, 0);
        editor.commit();

        // The loaded lists are tried first. The server is asked only when online; otherwise a
        // snackbar reports that there is no connection.
        Exclusive exclusive = findLoaded(excl_id);
        if (exclusive != null) {
            showExclusive(exclusive);
        } else if (commonActions.isNetworkConnected()) {
            new GetExclusiveDetailTask().execute();
        } else {
            commonActions.showSnackToast(tv_title, getResources().getString(R.string.no_internet));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Searches the lists in the order added and returns the first exclusive whose id, as a string,
     * equals the given one. A match in the all list therefore wins over the same exclusive in a
     * category list.
     */
    private Exclusive findLoaded(String id) {
        ArrayList<ArrayList<Exclusive>> lists = new ArrayList<ArrayList<Exclusive>>();
        lists.add(ExclusiveHomeFragment.exclusiveListAll);
        lists.add(ExclusiveHomeFragment.exclusiveListDrinks);
        lists.add(ExclusiveHomeFragment.exclusiveListPub);
        lists.add(ExclusiveHomeFragment.exclusiveListHostel);
        lists.add(ExclusiveHomeFragment.exclusiveListFood);
        lists.add(ExclusiveHomeFragment.exclusiveListEvents);
        lists.add(ExclusiveHomeFragment.exclusiveListTours);
        lists.add(ExclusiveHomeFragment.exclusiveListOthers);
        for (ArrayList<Exclusive> list : lists) {
            for (Exclusive exclusive : list) {
                if (String.valueOf(exclusive.getExcl_id()).equals(id))
                    return exclusive;
            }
        }
        return null;
    }

    /**
     * Categories 1-7 take their name from downto_name (entry category - 1); anything else reads
     * "Exclusive".
     */
    private void setCategoryTitle(int category) {
        String title = "Exclusive";
        String[] names = getResources().getStringArray(R.array.downto_name);
        // With seven names, category 3 shows names[2], while 0 or 8 keeps the title Exclusive.
        if (category >= 1 && category <= names.length)
            title = names[category - 1];
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    private void showExclusive(Exclusive exclusive) {
        setCategoryTitle(exclusive.getExcl_category());
        tv_title.setText(exclusive.getTitle());
        iv_exclusive_image.setImageURI(Uri.parse(exclusive.getImage()));

        // Type O shows the offer title, P shows the percentage (for example "20% off"), and any
        // other type hides the offer line.
        if (exclusive.getOffer_type().equals("O")) {
            tv_offer.setVisibility(View.VISIBLE);
            tv_offer.setText(exclusive.getOffer_title());
        } else if (exclusive.getOffer_type().equals("P")) {
            tv_offer.setVisibility(View.VISIBLE);
            tv_offer.setText(exclusive.getOffer_percentage() + "% off");
        } else {
            tv_offer.setVisibility(View.GONE);
        }

        // The distance string is shown as received with "km" appended, so 2.5 becomes 2.5km.
        tv_distance.setText(exclusive.getDistance() + "km");
    }

    private class GetExclusiveDetailTask extends AsyncTask<Integer, Integer, JSONObject> {

        @Override
        protected JSONObject doInBackground(Integer... params) {
            // Stays null if building, sending or parsing fails, and onPostExecute treats null as a
            // load failure.
            JSONObject jsonObjRecv = null;
            try {
                JSONObject jsonParams = new JSONObject();
                JSONObject jsonMain = new JSONObject();
                jsonParams.put("user_id", sharedpreferences.getString("user_id", null));
                jsonParams.put("excl_id", excl_id);
                jsonParams.put("current_lat", String.valueOf(gps.getLatitude()));
                jsonParams.put("current_lon", String.valueOf(gps.getLongitude()));

                // The request is an envelope of function name, parameters and token, posted to the
                // client base URL.
                jsonMain.put("function", "get_exclusive_detail");
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(ExclusiveDetailActivity.this,
                        sharedpreferences.getString("user_id", null));
                jsonObjRecv = new JSONObject(example.post(
                        getResources().getString(R.string.app_baseurl_client),
                        jsonMain.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            if (response == null) {
                commonActions.showSnackToast(tv_title, "Could not load this exclusive");
                return;
            }
            try {
                // A false status shows the unavailable message. A true status needs an exclusive
                // object, which is parsed field by field into the same Exclusive shape the loaded
                // lists hold.
                if (response.getBoolean("status")) {
                    JSONObject item = response.getJSONObject("exclusive");
                    Exclusive exclusive = new Exclusive(CommonActions.getString(item, "distance"),
                            CommonActions.getInt(item, "excl_category"),
                            CommonActions.getInt(item, "excl_id"),
                            CommonActions.getString(item, "image"),
                            CommonActions.getString(item, "lat"),
                            CommonActions.getString(item, "lon"),
                            CommonActions.getString(item, "offer_id"),
                            CommonActions.getString(item, "offer_percentage"),
                            CommonActions.getString(item, "offer_title"),
                            CommonActions.getString(item, "offer_type"),
                            CommonActions.getString(item, "title"));
                    // showExclusive also replaces the intent-based title with the fetched
                    // exclusive's category.
                    showExclusive(exclusive);
                } else {
                    commonActions.showSnackToast(tv_title, "This exclusive is no longer available");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
