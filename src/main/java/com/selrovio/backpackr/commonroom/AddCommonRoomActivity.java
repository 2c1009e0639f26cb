/*
 * Composes and sends a common-room post. onCreate reads two int extras: the first, kept in
 * isNearBy, picks the audience, and the second picks the post type through setPostTitle. Tapping
 * send trims and encodes the text in onOptionsItemSelected. startPosting then shows a blocking
 * dialog and runs PostCommonRoomTask, whose doInBackground reads the GPS position, looks up a
 * country code, builds a multipart form and posts it to the add_common_room endpoint.
 * onPostExecute closes the dialog and, on a true status, calls one of the static
 * PostAddedInterface callbacks so the matching list can reload before the screen finishes.
 */
package com.selrovio.backpackr.commonroom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.BackPackrImageLoader;
import com.selrovio.backpackr.utils.CommonActions;
import com.selrovio.backpackr.utils.GPSTracker;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class AddCommonRoomActivity extends AppCompatActivity
{
    JSONObject jsonParams, jsonMain;
    ProgressDialog progress_dialogue;
    SharedPreferences sharedpreferences = null;
    CommonActions commonActions;
    SimpleDraweeView iv_userLogo;
    private TextView txt_name;
    EditText et_userPost;
    GPSTracker gps;
    String user_id = "";
    /**
     * lat and lng stay empty strings unless the GPS tracker reports a location, and are sent as
     * they are either way.
     */
    String lat = "";
    String lng = "";
    BackPackrImageLoader imageLoader;
    /**
     * Holds the text after escaping and URL encoding in onOptionsItemSelected, and is what the
     * task sends as the room_message field.
     */
    String room_message = "";
    /**
     * Audience extra, -1 when absent; CommonRoomHomeFragment sends 1 from its first tab, 0 from
     * its second and 2 from its third.
     */
    int isNearBy;
    /**
     * Form value "1", "2" or "3" set by setPostTitle; it stays null when the type extra is outside
     * 0 to 2.
     */
    String mPostType;

    /**
     * Static callbacks that list screens can register; onPostExecute null-checks each one before
     * calling it, so an unregistered list is simply skipped.
     */
    public static PostAddedInterface worldNewPostInterface;
    public static PostAddedInterface nearByNewPostInterface;
    public static PostAddedInterface countryNewPostInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco has to be initialized before the layout is inflated, because the layout holds the
        // SimpleDraweeView that init looks up.
        Fresco.initialize(this);
        setContentView(R.layout.fragment_add_common_room_post);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Preferences must be loaded before init runs, since init reads user_id, fullname and
        // image from them.
        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        isNearBy = getIntent().getIntExtra("com.selrovio.backpackr.intent_data1", -1);
        setPostTitle(getIntent().getIntExtra("com.selrovio.backpackr.intent_data2", -1));

        init();

        jsonParams = new JSONObject();
        jsonMain = new JSONObject();
        commonActions = new CommonActions(AddCommonRoomActivity.this);

        // Asks for the keyboard as the screen opens so typing can start at once; a null service
        // just skips this.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Maps the popup's row index to a title and a form post type. For example, index 1 gives the
     * title New Meetup and post_type "2". The default -1, or any value past 2, matches no case,
     * which leaves the default title and mPostType null.
     */
    private void setPostTitle(int postType)
    {
        switch (postType)
        {
            case 0:
                setTitle("New Post");
                mPostType = "1";
                break;
            case 1:
                setTitle("New Meetup");
                mPostType = "2";
                break;
            case 2:
                setTitle("Ask a Question");
                mPostType = "3";
                break;
        }
    }

    private void init()
    {
        iv_userLogo = (SimpleDraweeView)findViewById(R.id.iv_userLogo);
        et_userPost = (EditText) findViewById(R.id.et_userPost);
        txt_name = (TextView)findViewById(R.id.txt_name);

        // user_id is null when the preference was never stored; the task sends this value as the
        // user_id form field.
        user_id = sharedpreferences.getString("user_id", null);
        txt_name.setText(sharedpreferences.getString("fullname", ""));
        gps = new GPSTracker(AddCommonRoomActivity.this);
        imageLoader = new BackPackrImageLoader(AddCommonRoomActivity.this);
        commonActions = new CommonActions(AddCommonRoomActivity.this);

        // An empty stored image gives an empty URI.
        iv_userLogo.setImageURI(Uri.parse(sharedpreferences.getString("image", "")));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // True for home and send, so the event counts as handled; any other item is passed to the
        // superclass.
        boolean fragmentTransaction = true;

        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_send:
                // Encoding runs before the emptiness check. Empty or whitespace-only text trims to
                // "", and escaping and encoding "" still give "", so the user is asked to write
                // something. A line break between a and b becomes backslash-n after escapeJava,
                // and URL encoding then turns it into a%5Cnb.
                room_message = et_userPost.getText().toString().trim();
                try
                {
                    room_message = StringEscapeUtils.escapeJava(room_message);
                    room_message = URLEncoder.encode(room_message, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (!room_message.isEmpty()) {
                    if (commonActions.isNetworkConnected())
                    {
                        // Reached only with non-empty text and a network connection; no request is
                        // made otherwise.
                        startPosting();
                    }
                    else
                    {
                        commonActions.showSnackToast(et_userPost, "Please connect to internet");
                    }
                } else {
                    commonActions.showSnackToast(et_userPost, "Please write something");
                }
                break;

            default:
                fragmentTransaction = super.onOptionsItemSelected(item);
                break;
        }
        return fragmentTransaction;
    }


        /**
         * The dialog cannot be dismissed by the user and stays up until onPostExecute cancels it,
         * which blocks a second send while the request runs.
         */
        public void startPosting()
    {
        progress_dialogue = new ProgressDialog(AddCommonRoomActivity.this);
        progress_dialogue.setMessage("Please wait");
        progress_dialogue.setCancelable(false);
        progress_dialogue.show();

        new PostCommonRoomTask().execute();

    }

    /**
     * The params are unused, and the task reads the activity's fields instead. doInBackground
     * returns the raw response text, or null when the request throws, and onPostExecute receives
     * that value on the UI thread.
     */
    private class PostCommonRoomTask extends AsyncTask<String, Integer, String>
    {

        @Override
        protected String doInBackground(String... params)
        {
            // Without a location, lat and lng keep their empty defaults.
            if(gps.canGetLocation)
            {
                lat = String.valueOf(gps.getLatitude());
                lng = String.valueOf(gps.getLongitude());
            }

            RequestBody body = null;
            try {
                String country_code = "";
                try
                {
                    // Double.parseDouble throws on an empty coordinate, so without a location the
                    // catch leaves country_code empty and skips the escape below. At most one
                    // address is requested.
                    Geocoder gcd = new Geocoder(AddCommonRoomActivity.this, Locale.getDefault());
                    List<Address> addresses = gcd.getFromLocation(
                            Double.parseDouble(lat),
                            Double.parseDouble(lng), 1);
                    if (addresses.size() > 0)
                    {
                        country_code = addresses.get(0).getCountryCode();
                    }
                    // This second escapeJava leaves the text unchanged. URL-encoded output holds
                    // only letters, digits, dot, hyphen, asterisk, underscore, plus and %XX codes,
                    // and escapeJava rewrites none of these.
                    room_message = StringEscapeUtils.escapeJava(room_message);
                }
                catch (Exception e)
                {
                    // country code stays empty when the location lookup fails
                }

                // Extra 0 sends post_from L, 1 sends G and 2 sends C. The three forms carry the
                // same fields otherwise, and only these three extra values build a body.
                if (isNearBy == 0)
                {

                    Log.e("post_from", "WORLD L");
                    body = new MultipartBuilder()
                            .type(MultipartBuilder.FORM)
                            .addFormDataPart("post_from", "L")
                            .addFormDataPart("post_type", mPostType)
                            .addFormDataPart("lat", lat)
                            .addFormDataPart("lng", lng)
                            .addFormDataPart("room_message", room_message)
                            .addFormDataPart("user_id", user_id)
                            .addFormDataPart("country_code", country_code)
                            .build();
                }
                else if (isNearBy == 1)
                {
                    Log.e("post_from", "NEARBY G");
                    body = new MultipartBuilder()
                            .type(MultipartBuilder.FORM)
                            .addFormDataPart("post_from", "G")
                            .addFormDataPart("post_type", mPostType)
                            .addFormDataPart("lat", lat)
                            .addFormDataPart("lng", lng)
                            .addFormDataPart("room_message", room_message)
                            .addFormDataPart("user_id", user_id)
                            .addFormDataPart("country_code", country_code)
                            .build();
                }
                else if (isNearBy == 2)
                {
                    Log.e("post_from", "Country C");
                    // The country audience sends the static CountryFragment.countrycode rather
                    // than the geocoded country_code.
                    body = new MultipartBuilder()
                            .type(MultipartBuilder.FORM)
                            .addFormDataPart("post_from", "C")
                            .addFormDataPart("post_type", mPostType)
                            .addFormDataPart("lat", lat)
                            .addFormDataPart("lng", lng)
                            .addFormDataPart("room_message", room_message)
                            .addFormDataPart("user_id", user_id)
                            .addFormDataPart("country_code", CountryFragment.countrycode)
                            .build();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The stored user id is read again straight from the preferences. The URL is the
            // app_baseurl_client string resource followed by /add_common_room.
            OkHTTPPost example = new OkHTTPPost(AddCommonRoomActivity.this,sharedpreferences.getString("user_id",null));
            String respons = null;

            try {

                respons = example.run(AddCommonRoomActivity.this.getResources().getString(R.string.app_baseurl_client) + "/add_common_room", body);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return respons;
        }

        @Override
        protected void onPostExecute(final String result)
        {
            super.onPostExecute(result);

            try {
                Log.e("result", result);
                if (progress_dialogue.isShowing())
                {
                    progress_dialogue.cancel();
                }
                // A null result from a failed request throws here; the catch shows an error and the
                // screen stays open.
                JSONObject json = new JSONObject(result.trim());

                if( json.getBoolean("status"))
                {
                    // Extra 0 is the NEARBY audience and 2 the COUNTRY one, each refreshing its own
                    // list; every other audience refreshes the world list.
                    if( isNearBy == 0)
                    {
                        if( nearByNewPostInterface != null)
                            nearByNewPostInterface.newPostAdded();
                    }
                    else if( isNearBy == 2)
                    {
                        if( countryNewPostInterface != null)
                            countryNewPostInterface.newPostAdded();
                    }
                    else{
                        if( worldNewPostInterface != null)
                            worldNewPostInterface.newPostAdded();
                    }

                    // finish runs after the callback, so the list starts reloading before this
                    // screen closes.
                    finish();
                }
                else
                {
                    // On a false status, the server's message field is shown and the screen stays
                    // open, so the text can be edited and sent again.
                    Snackbar.make(et_userPost,json.getString("message"),Snackbar.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                commonActions.showSnackToast(et_userPost, "Could not post, please try again");
            }
        }
    }
}
