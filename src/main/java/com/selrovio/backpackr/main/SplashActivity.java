/*
 * Shows the splash screen, requires storage and fine-location permission, and then either logs a
 * saved user back in or sends the user to MainActivity. onCreate loads the user preferences, reads
 * any stored GCM registration id and, if it is empty and the network is up, registers in the
 * background with GetGCMIDTask. Every onResume calls startSplash, which waits SPLASH_TIME_OUT only
 * on the first pass before checkAppPermission. Once both permissions are granted, gotPermission
 * runs behind the permissionGot flag. With a stored user_id, LoginTask posts the saved
 * credentials, GCM id and location to the login endpoint; a "true" status saves the returned
 * profile and opens HomeFragmentActivity, any other status opens MainActivity.
 */
package com.selrovio.backpackr.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;
import com.selrovio.backpackr.utils.GPSTracker;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity{

    CommonActions commonActions;
    ImageView iv_logo;
    ProgressBar pb_loading;
    View l_content,l_permission_warning;

    GPSTracker gps;

    /**
     * Stays true until the first startSplash call, so only the first resume gets the delay.
     */
    boolean firstTimeOnSplash=true;
    /**
     * Set by gotPermission so a second path into it, such as onResume together with
     * onRequestPermissionsResult, returns early. It is cleared when login cannot go ahead, so a
     * later resume can retry.
     */
    boolean permissionGot=false;
    SharedPreferences sharedpreferences;
    /**
     * Shared editor that parseUserDataFromJSON writes the profile through; storeRegistrationId
     * opens its own editor instead.
     */
    SharedPreferences.Editor editor;
    private Animation fab_open;
    ////////gcm//////////////////////
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Preference key for the version code saved with the registration id; getRegistrationId
     * compares it with the running version.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    GoogleCloudMessaging gcm;
    /**
     * An empty string means there is no usable registration. GetGCMIDTask assigns it on a
     * background thread.
     */
    String regid="";
    /////////gcm//////////////////////
    private static final int PERMISSION_REQUEST_CODE =1;

    /**
     * Delay in milliseconds (3000, so 3 s) used only before the first permission check.
     */
    private static int SPLASH_TIME_OUT = 3000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        /////////gcm//////////////////////
        gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);
        // Must come after sharedpreferences is assigned, because getRegistrationId reads from it.
        regid = getRegistrationId(SplashActivity.this);
        /////////gcm//////////////////////
        commonActions=new CommonActions(getBaseContext());

        l_content=findViewById(R.id.l_content);
        Button btn_permission_settings=(Button)findViewById(R.id.btn_permission_settings);
        l_permission_warning=findViewById(R.id.l_permission_warning);

        pb_loading=(ProgressBar)findViewById(R.id.pb_loading);
        iv_logo=(ImageView)findViewById(R.id.iv_logo);
        fab_open = AnimationUtils.loadAnimation(this, R.anim.fab_open);
        iv_logo.startAnimation(fab_open);

        // Registration starts only when no id is stored or the stored one belongs to another app
        // version. When offline it is not tried again until onCreate runs again.
        if(regid.isEmpty()){
            if (commonActions.isNetworkConnected()) {
                new GetGCMIDTask().execute();
            } else {
                commonActions.showSnackToast(iv_logo, "Make sure that you are connected to internet");
            }
        }
        btn_permission_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActions.gotoPermmissionSettings(SplashActivity.this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the permission settings screen checks the
        // permissions again.
        startSplash();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Android delivers empty result arrays when the request is cancelled; nothing
                // changes then and the current layout stays.
                if (grantResults.length > 0) {
                    Map<String, Integer> perms = new HashMap<>();
                    // Initial
                    perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
                    // Both permissions are first marked denied, so one missing from the results
                    // counts as refused instead of giving null, which would fail when unboxed in
                    // the comparison below.
                    perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_DENIED);
                    // Fill with results
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for ACCESS_FINE_LOCATION and Write Storage
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted
                        gotPermission();
                    } else {
                        // Any denial swaps the content for the warning layout, whose button opens
                        // the app's permission settings.
                        l_content.setVisibility(View.GONE);
                        l_permission_warning.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }
    private void startSplash(){
        if(firstTimeOnSplash){
            firstTimeOnSplash=false;
            // Only the first resume waits for the splash animation; the flag is already cleared,
            // so a resume during the wait does not post a second check.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAppPermission();
                }
            }, SPLASH_TIME_OUT);
        }else {
            checkAppPermission();
        }
    }
    private void checkAppPermission(){
        // If gotAppPermission returns false, the warning layout replaces the content. The request
        // code passed here is the one onRequestPermissionsResult matches.
        if (CommonActions.gotAppPermission(SplashActivity.this,PERMISSION_REQUEST_CODE)) {
            gotPermission();
        }
        else {
            l_content.setVisibility(View.GONE);
            l_permission_warning.setVisibility(View.VISIBLE);
        }
    }
    private void gotPermission(){
        if (permissionGot) {
            return;
        }
        permissionGot = true;
        l_content.setVisibility(View.VISIBLE);
        l_permission_warning.setVisibility(View.GONE);
        // A non-empty stored user_id marks an earlier login. For example, user_id "" skips login
        // and opens MainActivity, finishing the splash.
        if (!sharedpreferences.getString("user_id", "").equalsIgnoreCase("")) {
            if (commonActions.isNetworkConnected()) {
                pb_loading.setVisibility(View.VISIBLE);
                new LoginTask().execute(sharedpreferences.getString("username", ""), sharedpreferences.getString("password", ""));
            }else {
                // Cleared so the next resume can retry the login once the network is back.
                permissionGot = false;
                commonActions.showSnackToast(iv_logo,"Make sure that you are connected to internet");
            }
        }else {
            Intent i = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        }
        // The location check runs in every branch above. A disabled provider only shows a snackbar
        // and does not block login.
        gps = new GPSTracker(SplashActivity.this);
        if(!gps.canGetLocation) {
            showLocationSnack();
        }
    }
    private void showLocationSnack(){
        Snackbar snackbar = Snackbar.make(iv_logo, "Location is Disabled", Snackbar.LENGTH_LONG).setAction("ENABLE", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system location settings. On return onResume runs, but gotPermission
                // returns early unless permissionGot was cleared.
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }
    void getHasKey(){
        // Print out the key hash of each signing certificate
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        // The empty default means no registration has ever been stored.
        String registrationId = sharedpreferences.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.e("LOG","Registration not found."+registrationId);
            registrationId="";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = sharedpreferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(this);
            if (registeredVersion != currentVersion) {
                Log.e("Log", "App version changed.");
                registrationId="";
            }
        }
        return registrationId;
    }
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    /**
     * Saves the id together with the current version code. For example, an id registered on
     * version 5 stores 5; after an update to 6, getRegistrationId returns "" and registration runs
     * again. commit writes synchronously, before the task returns.
     */
    private void storeRegistrationId(Context context, String regId) {
        final int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("registration_id", regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    private void launchHomeActivity() {
        Intent i = new Intent(SplashActivity.this, HomeFragmentActivity.class);
        // Both extras are fixed for this launch path; finish removes the splash from the back
        // stack.
        i.putExtra("isDirect", true);
        i.putExtra("twitter", false);
        startActivity(i);
        finish();
    }
    private void launchMainActivity(){
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }
    /**
     * Registers with GCM off the main thread. The id reaches the rest of the code only through
     * regid and the preferences; onPostExecute does nothing with it.
     */
    public class GetGCMIDTask extends  AsyncTask<Void, Void, String>{

        @Override
        protected String doInBackground(Void... voids) {
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);
                }
                // On IOException nothing is stored and regid keeps its old value, so the next
                // onCreate tries again.
                regid = gcm.register(AppConfig.GOOGLE_GCM_SENDER_ID);
                // Persist the regID - no need to register again.
                storeRegistrationId(SplashActivity.this, regid);
            } catch (IOException ex) {
                // Registration failed; the current regid is returned unchanged.
            }
            return regid;
        }
        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
        }
    }
    /**
     * Re-logs in with the username and password saved in preferences, passed as data[0] and
     * data[1] by gotPermission.
     */
    public class LoginTask extends AsyncTask<String, Void, JSONObject> {

        JSONObject json;
        /**
         * The coordinates are sent as "0" when no location is available.
         */
        String lati=String.valueOf(0);
        String longi=String.valueOf(0);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Location is read in onPreExecute, on the main thread, before the request is built.
            GPSTracker gps = new GPSTracker(SplashActivity.this);
            if(gps.canGetLocation) {
                lati=String.valueOf(gps.getLatitude());
                longi=String.valueOf(gps.getLongitude());
            }
        }
        @Override
        protected JSONObject doInBackground(String... data) {
            JSONObject result = null;
            // This may still be "" if GetGCMIDTask has not finished yet; the login is then sent
            // with an empty gcm_id.
            String device_id= sharedpreferences.getString("registration_id", "");
            String facebook_id=sharedpreferences.getString("fb_id", "");
            String usrname = data[0];
            String password = data[1];

            try {

                // The username, facebook_id and password are URL-encoded before they go into the
                // multipart form; gcm_id and the coordinates are sent raw. For example, "a b" is
                // sent as "a+b".
                RequestBody requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart("username", URLEncoder.encode(usrname, "UTF-8"))
                        .addFormDataPart("facebook_id", URLEncoder.encode(facebook_id, "UTF-8"))
                        .addFormDataPart("device_token", "")
                        .addFormDataPart("password", URLEncoder.encode(password, "UTF-8")).addFormDataPart("gcm_id", device_id)
                        .addFormDataPart("lat", lati)
                        .addFormDataPart("lng", longi)
                        .build();



                OkHTTPPost ok = new OkHTTPPost(SplashActivity.this,sharedpreferences.getString("user_id", null));
                // Posts to app_baseurl_client plus "/login3". A body that is not JSON throws, so
                // result stays null.
                json = new JSONObject(ok.runWithoutAuth(getString(R.string.app_baseurl_client) + "/login3", requestBody));
                result=json;
            } catch (Exception e) {
                e.printStackTrace();
                commonActions.showSnackToast(iv_logo,"Something went wrong in the server, Please try later");
            }
            // null signals failure to onPostExecute, which then shows the error and clears
            // permissionGot.
            return result;
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The spinner is hidden in every outcome.
            pb_loading.setVisibility(View.GONE);
            try {
                if(result!=null){
                    // The status is compared as a string, ignoring case, so "true" or "TRUE" opens
                    // home. A missing status key throws JSONException, and then no screen is
                    // launched.
                    if (json.getString("status").equalsIgnoreCase("true")) {
                        parseUserDataFromJSON();
                        launchHomeActivity();
                    } else {
                        launchMainActivity();
                    }
                }else {
                    // Cleared so the next resume retries the login.
                    permissionGot = false;
                    commonActions.showSnackToast(iv_logo, "Something went wrong in the server, Please try later");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /**
         * All eleven keys are read before anything is written, so one missing key stores nothing;
         * launchHomeActivity still runs afterwards.
         */
        private void parseUserDataFromJSON(){
            try {
                String user_id = json.getString("user_id");
                String admin = json.getString("admin");
                String username = json.getString("username");
                String fullname = json.getString("fullname");
                String email = json.getString("email");
                String dob = json.getString("dob");
                String nationality = json.getString("nationality");
                String image = json.getString("image");
                String cover_image = json.getString("cover_image");
                String current_location=json.getString("current_location");
                String countryCode = json.getString("country_code");

                editor.putString("user_id", user_id);
                editor.putString("admin", admin);
                editor.putString("country_code", countryCode);
                editor.putString("username", username);
                editor.putString("fullname", fullname);
                editor.putString("email", email);
                editor.putString("dob", dob);
                editor.putString("nationality", nationality);
                editor.putString("image", image);
                editor.putString("cover_image", cover_image);
                editor.putString("current_location",current_location);
                // apply writes asynchronously through the shared editor, before the home screen
                // starts.
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
