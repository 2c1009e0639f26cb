/*
 * Collects a destination and two dates, suggests place names while the destination is typed, and
 * searches a server for other users' trips there. Typing starts GetPlaces, which queries the
 * Places autocomplete service and refills the drop-down. The two date fields share
 * DatePickerFragment, which uses isFrom to decide which field's text and static yyyy/M/d copy to
 * write. exploreTrip checks the fields and the date order. ExploreTripTask then geocodes the
 * destination, posts an explore_trips request and fills the static profileList before opening
 * EnRouteExploreTripListActivity, which reads that list.
 */
package com.selrovio.backpackr.enroute;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.model.MyTripsProfile;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnRouteExploreTripActivity extends AppCompatActivity {
    /**
     * Tells the shared date picker which field to fill: true for et_from, false for et_to; each
     * field's click handler sets it.
     */
    static public boolean isFrom = true;
    /**
     * Results of the last search, static so EnRouteExploreTripListActivity can read them; cleared
     * and refilled only when the server returns at least one trip.
     */
    static public ArrayList<MyTripsProfile> profileList = new ArrayList<MyTripsProfile>();

    /**
     * Picked dates as year/month/day with unpadded month and day, the form exploreTrip parses and
     * ExploreTripTask sends; only DatePickerFragment sets them.
     */
    static String tempFrom, tempTo;
    static String lat, lng;
    /**
     * True from onCreate until the results screen is launched after a non-empty search.
     */
    public static boolean isExploreTripShown = false;
    Button bt_submit;
    JSONObject jsonParams;
    JSONObject jsonMain;
    CommonActions network;
    AutoCompleteTextView et_destination;
    EditText et_from;
    EditText et_to;
    ProgressDialog progress_dialogue;
    SharedPreferences sharedpreferences;
    static String city_name, country, country_code;
    /**
     * Field text captured by exploreTrip at submit time; ExploreTripTask geocodes destination from
     * here.
     */
    static String to, from, destination;

    // Adapter for destination auto-completion
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_enroute_explore_trip);
        setTitle("Explore Trips");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        // init finds the views and attaches the listeners; the JSON holders and network helper
        // created after it are first used when the user submits.
        init();
        jsonParams = new JSONObject();
        jsonMain = new JSONObject();
        network = new CommonActions(this);
        isExploreTripShown = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Routes a click on the view with id ll_bottom to the same search as the submit button; clicks
     * from any other view are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_bottom:
                exploreTrip();
                break;
            default:
                break;
        }
    }

    private void init() {
        et_destination = (AutoCompleteTextView) findViewById(R.id.et_destination);
        et_from = (EditText) findViewById(R.id.et_from);
        et_to = (EditText) findViewById(R.id.et_to);
        bt_submit = (Button) findViewById(R.id.bt_submit);

        // With no input type the soft keyboard does not open, so these fields get text only from
        // the date picker, which keeps tempFrom and tempTo in step with what is shown.
        et_from.setInputType(InputType.TYPE_NULL);
        et_to.setInputType(InputType.TYPE_NULL);

        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                exploreTrip();
            }
        });

        // Setting the adapter
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1);
        adapter.setNotifyOnChange(true);
        // Setting adapter for the destination auto-completion
        et_destination.setAdapter(adapter);
        et_destination.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is how many characters were just inserted, so a query fires when one
                // character is typed (1 % 3 == 1) or four or seven are pasted, but not on
                // deletions (count 0) or a three-character paste. The adapter is emptied first and
                // refilled when GetPlaces finishes.
                if (count % 3 == 1) {
                    adapter.clear();
                    GetPlaces task = new GetPlaces();
                    task.execute(et_destination.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        et_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // show() only commits the dialog; onDateSet cannot run until the user taps a date,
                // so setting isFrom after it still takes effect in time.
                showDatePicker();
                isFrom = true;
            }
        });

        et_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDatePicker();
                isFrom = false;
            }
        });
    }

    void showDatePicker() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DatePickerFragment picker = new DatePickerFragment();
        picker.show(ft, "datePicker");
    }

    /**
     * Static so the fragment manager can recreate it; it reaches the date fields through its
     * activity and the rest through the statics.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int currentYear = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, currentYear, month, day);
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, hence month + 1: picking March arrives as 2 and is
            // shown as 3/day/year, while the stored copy is year/3/day. The cast assumes the
            // hosting activity is this class.
            if (isFrom) {
                ((EnRouteExploreTripActivity) getActivity()).et_from.setText((month + 1) + "/" + (day) + "/" + year);
                tempFrom = year + "/" + (month + 1) + "/" + day;
            } else {
                ((EnRouteExploreTripActivity) getActivity()).et_to.setText((month + 1) + "/" + (day) + "/" + year);
                tempTo = year + "/" + (month + 1) + "/" + day;
            }
        }
    }

    /**
     * Checks destination, then arrival (et_to), then departure (et_from), and shows a toast for
     * the first one that is empty. It then compares the picked dates. If a connection is
     * available, it shows a non-cancelable progress dialog and starts ExploreTripTask, which
     * closes the dialog.
     */
    public void exploreTrip() {
        destination = network.getTextFrom(et_destination);
        from = network.getTextFrom(et_from);
        to = network.getTextFrom(et_to);

        if (destination.length() == 0) {
            network.showToast("Our system could not resolve your destination. Please be more specific.");
        } else if (to.length() == 0) {
            network.showToast("Please enter Arrival date.");
        } else if (from.length() == 0) {
            network.showToast("Please enter your Departure date.");
        } else if (!to.equalsIgnoreCase("")) {
            try {
                // The yyyy/MM/dd pattern also parses the unpadded month and day that onDateSet
                // stores, because a slash or the end of the text follows each number.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                Date date1 = formatter.parse(tempFrom.trim());
                Date date2 = formatter.parse(tempTo.trim());
                // Rejects the search when the et_to date is later than the et_from date; equal
                // dates pass. For example, et_from on the 10th and et_to on the 12th of one month
                // gives date2 > date1 and shows the toast.
                if (date2.compareTo(date1) > 0) {
                    network.showToast("Invalid date range selection. 'Departure' date has to be a later date to 'Arrival' date");
                } else {
                    if (network.isNetworkConnected()) {
                        progress_dialogue = new ProgressDialog(EnRouteExploreTripActivity.this);
                        progress_dialogue.setMessage("Please wait");
                        progress_dialogue.setCancelable(false);
                        progress_dialogue.show();
                        new ExploreTripTask().execute();
                    } else {
                        network.showToast("Please connect to internet");
                    }
                }
            } catch (ParseException e1) {
                // A parse failure is only logged; no toast appears and no request is sent.
                e1.printStackTrace();
            }
        }

    }


    /**
     * Runs the geocoding and the search off the main thread, then builds profileList on the main
     * thread. Any exception in doInBackground is printed and the task returns null.
     */
    @SuppressLint("NewApi")
    private class ExploreTripTask extends AsyncTask<String, Integer, JSONArray> {

        @Override
        protected JSONArray doInBackground(String... arg0) {
            JSONArray jsonArryRecv = null;
            try {
                //-----getting location from place selected-----//
                JSONObject locationJson = GetLocationFromAddress.getLocationInfo(destination);
                // Only the first geocoding match is used; an empty results array makes
                // getJSONObject(0) throw, so the task returns null.
                lng = "" + ((JSONArray) locationJson.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                lat = "" + ((JSONArray) locationJson.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

                // jsonParams and jsonMain belong to the activity and are reused by each search;
                // put replaces the earlier values under the same keys.
                jsonParams.put("login_id", HomeFragmentActivity.login_id);
                jsonParams.put("lat", lat);
                jsonParams.put("lng", lng);
                // Crossed as add_my_trip sends them: from = arrival (et_to), to = departure.
                jsonParams.put("from", tempTo);
                jsonParams.put("to", tempFrom);

                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "explore_trips");
                jsonMain.put("token", "");

                // The stored user_id, or null when none is saved, goes to the POST helper with the
                // request body; the reply is parsed as a JSON array of trips.
                OkHTTPPost example = new OkHTTPPost(EnRouteExploreTripActivity.this, sharedpreferences.getString("user_id", null));
                String baseUrl = getResources().getString(R.string.app_baseurl_client);

                jsonArryRecv = new JSONArray(example.post(baseUrl, jsonMain.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonArryRecv;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            try {
                if (progress_dialogue.isShowing()) {
                    progress_dialogue.cancel();
                }

                // A null result from a failed background call throws here and falls into the
                // catch, which shows the retry toast; an empty array keeps the previous
                // profileList and shows No trips found.
                if (result.length() > 0) {
                    profileList.clear();
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject jObjec = result.getJSONObject(i);
                        MyTripsProfile profile = new MyTripsProfile();
                        profile.setDownTo(jObjec.getString("down_to"));
                        // Both trip dates are shown as one string, from_date - to_date; view is
                        // true only for Y, in either case.
                        profile.setTripDate(jObjec.getString("from_date") + " - " + jObjec.getString("to_date"));
                        profile.setUserLogo(jObjec.getString("userimage"));
                        profile.setUserName(jObjec.getString("username"));
                        if (jObjec.getString("view").equalsIgnoreCase("Y")) {
                            profile.setView(true);
                        } else {
                            profile.setView(false);
                        }
                        profile.setUser_id(jObjec.getString("user_id"));
                        profileList.add(profile);
                    }
                    // The list screen reads the static profileList, so the list is filled before
                    // this start.
                    startActivity(new Intent(EnRouteExploreTripActivity.this, EnRouteExploreTripListActivity.class));
                    isExploreTripShown = false;
                } else {
                    network.showToast("No trips found");
                }
            } catch (Exception e) {
                // Also reached when an entry lacks one of the keys read; profiles added before
                // that entry stay in profileList.
                e.printStackTrace();
                progress_dialogue.cancel();
                network.showToast("Could not find trips for this destination. Please try again.");
            }
        }
    }

    // Fetches all places from GooglePlaces AutoComplete Web Service
    class GetPlaces extends AsyncTask<String, Void, ArrayList<String>> {
        /**
         * Asks for geocode predictions in English, with the typed text URL-encoded as UTF-8. It
         * reads the whole reply into one string and collects each prediction's description.
         */
        @Override
        protected ArrayList<String> doInBackground(String... args) {
            Log.d("gottaGo", "doInBackground");

            ArrayList<String> predictionsArr = new ArrayList<String>();
            BufferedReader in = null;

            try {
                URL googlePlaces = new URL(
                        AppConfig.GOOGLE_MAPS_BASE + "/maps/api/place/autocomplete/json?input="
                                + URLEncoder.encode(args[0].toString(), "UTF-8")
                                + "&types=geocode&language=en&sensor=true&key="
                                + AppConfig.GOOGLE_API_KEY);

                URLConnection tc = googlePlaces.openConnection();

                in = new BufferedReader(new InputStreamReader(
                        tc.getInputStream()));

                StringBuffer sb = new StringBuffer();
                String line;

                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }

                JSONObject predictions = new JSONObject(sb.toString());
                JSONArray ja = new JSONArray(predictions.getString("predictions"));

                for (int i = 0; i < ja.length(); i++) {
                    predictionsArr.add(((JSONObject) ja.get(i))
                            .getString("description"));
                }
                return predictionsArr;

            } catch (IOException e) {
                // On an I/O or JSON failure the method falls through and returns whatever
                // predictions were gathered, possibly none, so the drop-down shows fewer or no
                // entries.
                Log.e("YourApp", "GetPlaces : doInBackground", e);
            } catch (JSONException e) {
                Log.e("YourApp", "GetPlaces : doInBackground", e);
            } finally {
                // in stays null when the URL or connection fails before the reader opens.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e("YourApp", "GetPlaces : doInBackground", e);
                    }
                }
            }

            return predictionsArr;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // A fresh adapter replaces the field, so the next clear() in the TextWatcher empties
            // this one.
            adapter = new ArrayAdapter<String>(
                    EnRouteExploreTripActivity.this,
                    android.R.layout.simple_list_item_1);
            adapter.setNotifyOnChange(true);

            // Setting adapter for the destination auto-completion
            et_destination.setAdapter(adapter);
            for (String string : result) {
                Log.d("YourApp",
                        "onPostExecute : result = " + string);
                adapter.add(string);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
