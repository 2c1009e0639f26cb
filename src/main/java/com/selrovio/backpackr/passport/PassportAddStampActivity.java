/*
 * Lets the user record a stamp for a country visited earlier. The country is picked from
 * auto-complete suggestions built from the platform's ISO country list and the date from a picker,
 * and addStamp checks both before AddStampTask posts an add_previous_stamp request on a background
 * thread. Steps pass state through fields: the static tempdate written by DatePickerFragment, the
 * static country and date set by addStamp, and countrycode, which the task fills in and the share
 * link later reads. After a successful reply the user is asked whether to share on Facebook,
 * unless a stored preference says not to ask.
 */
package com.selrovio.backpackr.passport;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class PassportAddStampActivity extends AppCompatActivity {

    EditText et_date;
    AutoCompleteTextView et_country;
    ProgressDialog progress_dialogue;
    CommonActions network;
    ArrayList<String> mContrylist;
    /**
     * Maps each country's display name, in the device's language, to its two-letter ISO code;
     * getCountriesList fills it and AddStampTask reads it.
     */
    HashMap<String, String> mCountrycode;
    /**
     * jsonParams is nested under "parameters" in jsonMain. Both are created once in onCreate and
     * refilled on each request, so a retry overwrites the earlier keys instead of building new
     * objects.
     */
    JSONObject jsonParams;
    JSONObject jsonMain;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    String countrycode;
    private static SharedPreferences mSharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * date, country and tempdate are static so the static DatePickerFragment and AddStampTask can
     * reach them. tempdate holds the year/month/day form sent to the server, while et_date shows
     * month/day/year.
     */
    static String date;
    static String country;
    static String tempdate;
    String image_url_orginal;
    Context context = this;
    Button bt_addStamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_stamp);
        setTitle("Passport");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // init must run before getCountriesList, which attaches its adapter to et_country, a view
        // that init looks up.
        init();
        getCountriesList();
        jsonParams = new JSONObject();
        jsonMain = new JSONObject();
        network = new CommonActions(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean case_action = false;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                case_action = true;
                break;
            default:
                case_action = super.onOptionsItemSelected(item);
                break;
        }
        return case_action;
    }

    /**
     * For each ISO code, builds a Locale with no language, takes its display name, and records
     * name to code in the map and the name in the list. The names are then sorted for the
     * suggestions. If two codes shared a display name, both names would stay in the list but the
     * map would keep only the later code.
     */
    void getCountriesList() {
        String[] isoCountryCodes = Locale.getISOCountries();
        mContrylist = new ArrayList<String>();
        mCountrycode = new HashMap<String, String>();
        for (String countryCode : isoCountryCodes) {
            Locale locale = new Locale("", countryCode);
            mCountrycode.put(locale.getDisplayCountry(), locale.getCountry());
            mContrylist.add(locale.getDisplayCountry());

        }
        Collections.sort(mContrylist);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, mContrylist);
        // A threshold of 1 shows suggestions as soon as one character has been typed.
        et_country.setThreshold(1);
        et_country.setAdapter(adapter);
    }

    private void init() {
        mSharedPreferences = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        et_country = (AutoCompleteTextView) findViewById(R.id.et_country);
        et_date = (EditText) findViewById(R.id.et_date);
        bt_addStamp = (Button) findViewById(R.id.bt_addStamp);
        // TYPE_NULL keeps the soft keyboard from editing the field, so its text comes from the
        // date picker through the click listener below.
        et_date.setInputType(InputType.TYPE_NULL);
        bt_addStamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                addStamp();
            }
        });

        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDatePicker();
            }
        });
    }

    /**
     * Hides the keyboard that may still be open from the country field, then shows the picker as a
     * dialog fragment tagged "datePicker".
     */
    void showDatePicker() {
        // Hide keypad
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow((this.getCurrentFocus().getWindowToken()),
                InputMethodManager.HIDE_NOT_ALWAYS);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(ft, "datePicker");
    }

    /**
     * Static nested fragment: it holds no reference to the activity of its own and reaches the
     * hosting PassportAddStampActivity through getActivity.
     */
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // Latest selectable date is yesterday, so future days cannot be picked
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            ((PassportAddStampActivity) getActivity()).et_date.setText((month + 1) + "/" + day + "/" + year);
            tempdate = year + "/" + (month + 1) + "/" + day;
        }

    }

    /**
     * Reads both fields and checks country before date, so when both are empty only the country
     * message appears; both messages attach to et_country. Only when both fields have text and a
     * connection is present does it show a non-cancelable progress dialog and start AddStampTask,
     * whose onPostExecute closes that dialog.
     */
    public void addStamp() {
        date = network.getTextFrom(et_date);
        country = network.getTextFrom(et_country);
        if (country.equalsIgnoreCase("")) {
            network.showSnackToast(et_country, getResources().getString(R.string.stamp_backpackr_pls_enter_country));
        } else if (date.equalsIgnoreCase("")) {
            network.showSnackToast(et_country, getResources().getString(R.string.stamp_backpackr_pls_enter_date));
        } else {
            if (network.isNetworkConnected()) {
                progress_dialogue = new ProgressDialog(this);
                progress_dialogue.setMessage(getResources().getString(R.string.please_wait));
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();
                new AddStampTask().execute();
            } else {
                network.showSnackToast(et_country, getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Shows a non-cancelable "Stamp Added" alert whose single button finishes the activity.
     */
    public void points_pop(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Stamp Added").setIcon(R.drawable.ic_launcher);
        builder.setMessage(msg);
        builder.setCancelable(false).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).show();
    }

    /**
     * Asks about sharing the new stamp and offers a checkbox for not being asked again. Yes stores
     * the flag if checked and opens the share dialog when online, keeping the activity open. Not
     * now only closes the prompt and also leaves the activity open. No stores the flag if checked
     * and then finishes. onPostExecute reads this flag before showing the prompt.
     */
    public void askFbshare(String msg) {
        View checkBoxView = View.inflate(this, R.layout.checkbox, null);
        final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.stamp_backpackr_share_with_fb));
        builder.setMessage(msg);
        builder.setView(checkBoxView);
        builder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.stamp_backpackr_share_with_fb_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (checkBox.isChecked()) {
                                    // commit writes synchronously, so the flag is saved before the
                                    // share dialog opens.
                                    editor.putBoolean("fb_sahre_dont_ask", true);
                                    editor.commit();
                                }
                                if (network.isNetworkConnected()) {
                                    showFacebookShareDialog();
                                } else {
                                    network.showSnackToast(et_country,
                                            getResources().getString(R.string.no_internet));
                                }
                            }
                        }).setNeutralButton(getResources().getString(R.string.stamp_backpackr_share_with_fb_not_now),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setNegativeButton(getResources().getString(R.string.stamp_backpackr_share_with_fb_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (checkBox.isChecked()) {
                            editor.putBoolean("fb_sahre_dont_ask", true);
                            editor.commit();
                        }
                        finish();
                    }
                }).show();
    }

    /**
     * Builds a link share. Its image URL is the passport_image_url resource followed by the ISO
     * code that AddStampTask set and ".png". Its content URL is the play_store_url resource
     * followed by this app's package name. Nothing is shown when ShareDialog.canShow reports that
     * link content cannot be shared, and any exception is only printed.
     */
    public void showFacebookShareDialog() {
        image_url_orginal = getResources().getString(R.string.passport_image_url);
        image_url_orginal = image_url_orginal + countrycode + ".png";// for latest stamp
        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(
                                getResources().getString(R.string.stamp_backpackr_i_have_earned_new_stamp) + " "
                                        + country).setImageUrl(Uri.parse(image_url_orginal))
                        .setContentUrl(Uri.parse(getResources().getString(R.string.play_store_url) + appPackageName))
                        .build();
                shareDialog.show(linkContent);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private class AddStampTask extends AsyncTask<String, Integer, JSONObject> {
        protected JSONObject doInBackground(String... url) {
            JSONObject jsonObjRecv = null;
            try {
                // The lookup uses the exact display name, so typed text that matches no name gives
                // null.
                countrycode = mCountrycode.get(country);
                jsonParams.put("user_id", HomeFragmentActivity.login_id);
                // The country name is URL-encoded as UTF-8 before it goes into the JSON, so a name
                // with spaces arrives with "+" in place of each space.
                jsonParams.put("country", URLEncoder.encode(country, "UTF-8"));
                jsonParams.put("code", countrycode);
                jsonParams.put("visited_date", tempdate);
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "add_previous_stamp");
                jsonMain.put("token", "");
                // OkHTTPPost receives the stored "user_id" preference, which is null when absent,
                // while the request body carries HomeFragmentActivity.login_id.
                OkHTTPPost mypost = new OkHTTPPost(PassportAddStampActivity.this, mSharedPreferences.getString(
                        "user_id", null));
                jsonObjRecv = new JSONObject(mypost.post(
                        getResources().getString(R.string.app_baseurl_client), jsonMain.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        /**
         * Shows the server message whatever the status, and clears PassportFragment.isFirstTime
         * once that message has been read. Only a status of "true", in any letter case, goes
         * further: to the share prompt unless the don't-ask flag is stored, otherwise straight to
         * finish. Any other status keeps the screen open for another try.
         */
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    network.showSnackToast(et_country, response.getString("message"));
                    PassportFragment.isFirstTime = false;
                    if (response.getString("status").equalsIgnoreCase("true")) {
                        if (!mSharedPreferences.getBoolean("fb_sahre_dont_ask", false)) {
                            askFbshare(getResources().getString(R.string.stamp_backpackr_share_stamp_to_facebook));
                        } else {
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                network.showSnackToast(et_country, "Stamp could not be added. Please try again.");
            }
            // This line runs on both branches, because exceptions inside the try are caught, so
            // the dialog opened in addStamp is dismissed whether or not the reply was usable.
            progress_dialogue.cancel();
        }

    }
}
