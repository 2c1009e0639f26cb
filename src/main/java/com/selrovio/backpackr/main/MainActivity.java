/*
 * Landing screen that offers email login, plain sign-up and Facebook sign-in, with a terms line
 * whose two highlighted phrases open the terms and privacy screens. The Facebook button runs
 * startFaceBookValidation. That method either asks the server about a stored Facebook id right
 * away, or first opens the Facebook login screen and picks up again in onActivityResult.
 * FacebookCheckTask posts the id with the device position and routes the reply: a known account is
 * saved to preferences and the home screen opens, a blocked or deleted account gets an alert, and
 * an unknown one goes to setFacebookSignUpResponse. That method either registers in one step
 * through OneStepSignUpTask or opens the sign-up screen prefilled from the Facebook values kept in
 * preferences. The activity and both tasks share its preferences, editor, progress dialog and GPS
 * tracker.
 */
package com.selrovio.backpackr.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.authentication.LoginActivity;
import com.selrovio.backpackr.authentication.SignUpActivity;
import com.selrovio.backpackr.facebookLogin.FaceBookLogin;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.model.NetworkUtil;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.terms.Privacy_PolicyActivity;
import com.selrovio.backpackr.terms.Terms_ConditionsActivity;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.ClickSpan;
import com.selrovio.backpackr.utils.CommonActions;
import com.selrovio.backpackr.utils.GPSTracker;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own three buttons; the two AsyncTask inner classes read and
 * write its fields directly.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * One user-details store used by every flow here: the Facebook profile values, the Facebook
     * id, the push registration id and the logged-in user's fields are all read from or written to
     * it.
     */
    SharedPreferences prefs;
    /**
     * A single editor reused by the login handler and both tasks; each path commits its own batch
     * of values.
     */
    SharedPreferences.Editor editor;
    /**
     * Created only in startFaceBookValidation or onActivityResult, just before FacebookCheckTask
     * runs. OneStepSignUpTask starts only from that task's result, so it reuses this dialog
     * instead of making its own.
     */
    ProgressDialog pd;
    TextView txt_terms;
    /**
     * Read only on the UI thread in the tasks' onPreExecute; when it reports no location, requests
     * carry "0" for both coordinates.
     */
    GPSTracker gps;
    CommonActions commonActions;
    /**
     * Facebook id last loaded from preferences; setFacebookLoginResponse writes it back along with
     * the server's account data.
     */
    String fb_id="";
    /**
     * Stored under fbname when a known Facebook account logs in.
     */
    String fb_name="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        prefs=this.getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        editor=prefs.edit();

        txt_terms    =(TextView)findViewById(R.id.txt_terms);
        gps          =new GPSTracker(MainActivity.this);
        commonActions=new CommonActions(MainActivity.this);

        // The yellow spans hold the same phrases that are passed to clickify below, so the two
        // sets of strings have to change together.
        String txt_terms_="<font color=#ffffff>By joining Backpackr, you agree to the"+"</font>"+" "+
                           "<font color=#ffcc00>Terms & Conditions "+"</font>"+
                           "<font color=#ffffff>and</font>"+
                           "<font color=#ffcc00> Privacy Policy"+"</font>."+"";
        txt_terms.setText(Html.fromHtml(txt_terms_));
        CommonActions.clickify(txt_terms, "Terms & Conditions",
                new ClickSpan.OnClickListener() {
                    @Override
                    public void onClick() {
                        startActivity(new Intent(MainActivity.this,
                                Terms_ConditionsActivity.class));
                    }
                });
        CommonActions.clickify(txt_terms, "Privacy Policy",
                new ClickSpan.OnClickListener() {
            @Override
            public void onClick() {
                startActivity(new Intent(MainActivity.this,
                        Privacy_PolicyActivity.class));
            }
        });
        // All three buttons are handled in onClick below.
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_facebook).setOnClickListener(this);
        findViewById(R.id.btn_signup).setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
                startActivity(new Intent(MainActivity.this,LoginActivity.class));
            break;
            case R.id.btn_facebook:
                try {
                    // Logs the Base64 SHA-1 digest of each signing certificate. A failed package
                    // lookup or a missing algorithm is only logged, and Facebook validation starts
                    // either way.
                    PackageInfo info = getPackageManager().getPackageInfo(
                            getPackageName(),
                            PackageManager.GET_SIGNATURES);
                    for (Signature signature : info.signatures) {
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());
                        Log.d("KeyHash:", Base64.encodeToString(md.digest(),
                                Base64.DEFAULT));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("name not found", e.toString());
                } catch (NoSuchAlgorithmException e) {
                    Log.e("no such an algorithm", e.toString());
                }
                startFaceBookValidation();
            break;
            case R.id.btn_signup:
                Bundle bundle=new Bundle();
                // instance "non" marks a plain sign-up; the Facebook paths send "facebook"
                // together with prefilled profile values.
                bundle.putString("instance","non");
                startActivity(new Intent(MainActivity.this,SignUpActivity.class)
                        .putExtras(bundle));
            break;
        }
    }

    /*************************************************
     * if a facebook id is already stored, check it with the server,
     * otherwise redirect to facebook login page
     *************************************************/
    private void startFaceBookValidation() {
        // The empty-string default sends the user to the Facebook login screen, whose result
        // returns through onActivityResult under FB_LOGIN_REQUEST; a stored id goes straight to
        // the server check.
        fb_id=prefs.getString("fb_id","");
        if(!fb_id.isEmpty()){
            pd=new ProgressDialog(this);
            pd.setMessage("loading");
            // Not cancelable, so the user waits until FacebookCheckTask's onPostExecute dismisses
            // it.
            pd.setCancelable(false);
            pd.show();
            new FacebookCheckTask().execute(fb_id);
        }else {
            Intent fb_login=new Intent(MainActivity.this,FaceBookLogin.class);
            startActivityForResult(fb_login,AppConfig.FB_LOGIN_REQUEST);
        }
    }

    /*************************************************
     * Get result of facebook login page activity result
     * check login or sign up response
     *************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConfig.FB_LOGIN_REQUEST) {
            // Needs both the OK result code and a SUCCESS status extra. A missing extra defaults
            // to FAIL, which leads to the snackbar branch.
            if(resultCode == Activity.RESULT_OK
                    && data.getIntExtra(AppConfig.SOCIAL_LOGIN_STATUS, AppConfig.FAIL) == AppConfig.SUCCESS){
                // The id is re-read from preferences rather than taken from the result intent.
                fb_id=prefs.getString("fb_id","");
                pd=new ProgressDialog(this);
                pd.setMessage("loading");
                pd.setCancelable(false);
                pd.show();
                new FacebookCheckTask().execute(fb_id);
            }else {
                commonActions.showSnackToast(txt_terms,"Can't login with facebook now," +
                        " Please try later");
            }
        }
    }

    /*************************************************
     *
     * server connector for check if the user varified facebook id
     *************************************************/
    class FacebookCheckTask extends AsyncTask<String,Void,String>{
        /**
         * Coordinates are kept as strings and default to "0", so the request always carries lat
         * and lng even without a fix.
         */
        String lati=String.valueOf(0);
        String longi=String.valueOf(0);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the tracker is touched only from
            // there.
            if (gps.canGetLocation) {
                lati=String.valueOf(gps.getLatitude());
                longi=String.valueOf(gps.getLongitude());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when building or posting the request throws; onPostExecute treats null as
            // a server failure.
            String s = null;
            JSONObject jsonMain=new JSONObject();
            JSONObject jsonParams=new JSONObject();

            String fb_id=params[0];
            // Empty when no push registration id has been stored.
            String registrationId = prefs.getString("registration_id", "");
            try {
                jsonParams.put("facebook_id",fb_id);
                jsonParams.put("device_token", "");
                jsonParams.put("lat", lati);
                jsonParams.put("lng", longi);
                jsonParams.put("gcm_id",registrationId);

                // The envelope holds the function name, the parameters object and an empty token.
                // The reply is parsed as a JSON object carrying status and message.
                jsonMain.put("function","check_fbid");
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("token","");
                String URL = getResources().getString(R.string.app_baseurl_client);

                OkHTTPPost example = new OkHTTPPost(MainActivity.this,
                        prefs.getString("user_id", null));
                s = example.post(URL, jsonMain.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before any branch, so the dialog never stays up, even after a parse error.
            if(pd.isShowing()){pd.dismiss();}
            if(result != null){
                try {
                    JSONObject jres=new JSONObject(result);
                    // status true logs the user in. Otherwise admin_blocked is checked before
                    // blocked, and only when both are false does the user go to sign-up.
                    // getBoolean throws on a missing or non-boolean key, which lands in the catch
                    // with the generic error message.
                    if(jres.getBoolean("status")){
                        setFacebookLoginResponse(jres);
                    }else {
                        String message=jres.getString("message");
                        if(jres.getBoolean("admin_blocked")){
                            blockedAccountAlert(message);
                        }else if(jres.getBoolean("blocked")){
                            deletedAccountAlert(message);
                        }else {
                            setFacebookSignUpResponse();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    commonActions.showSnackToast(txt_terms,"Something went wrong in " +
                            "the server, Please try later");
                }
            }else {
                commonActions.showSnackToast(txt_terms,"Something went wrong in the " +
                        "server, Please try later");
            }
        }
    }

    /*************************************************
     *
     * if account delete show an alert massage
     *************************************************/
    private void deletedAccountAlert(String message) {

        // Non-cancelable two-button dialog: Yes closes it and opens the email login screen, No
        // only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Yes",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                startActivity(new Intent(MainActivity.this,LoginActivity.class));
            }
        });
        builder.setNegativeButton("No",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                dialog.cancel();
            }
        });
        builder.show();
    }

    /*************************************************
     *
     * if account block show an alert massage
     *************************************************/
    private void blockedAccountAlert(String message) {
        // The only action is Ok, which closes the dialog and leaves the user on this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton("Ok",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                dialog.cancel();
            }
        });
        builder.show();
    }

    /*********************************************************************************************/
    /**********************************SERVER CHECK FONCTIONS*************************************/
    /*********************************************************************************************/
    /*************************************************
     *
     * store pref data if the account exist in the server
     *************************************************/
    private void setFacebookLoginResponse(JSONObject jsonObject) {
        try {
            Log.d("face",jsonObject.toString());

            // All eight fields are read before anything goes into the editor, so a missing key
            // throws before any write and leaves the stored data unchanged. The exception is only
            // printed, and no navigation happens.
            String user_id      =jsonObject.getString("user_id");
            String username     =jsonObject.getString("username");
            String fullname     =jsonObject.getString("fullname");
            String email        =jsonObject.getString("email");
            String dob          =jsonObject.getString("dob");
            String nationality  =jsonObject.getString("nationality");
            String image        =jsonObject.getString("image");
            String cover_image  =jsonObject.getString("cover_image");

            editor.putString("user_id",user_id);
            // Password is stored empty for this session; fb_login below records that the login
            // came through Facebook.
            editor.putString("password","");
            editor.putString("username",username);
            editor.putString("fullname", fullname);
            editor.putString("email",email);
            editor.putString("dob",dob);
            editor.putString("nationality",nationality);
            editor.putString("image",image);
            editor.putString("cover_image",cover_image);

            editor.putString("fb_id",fb_id);
            editor.putString("fbname",fb_name);
            editor.putBoolean("fb_login",true);//facebook login pref
            // commit writes synchronously, so the values are on disk before the home screen
            // starts.
            editor.commit();

            Intent i= new Intent(MainActivity.this, HomeFragmentActivity.class);
            i.putExtra("isDirect",true);
            i.putExtra("twitter",false);
            // NEW_TASK together with CLEAR_TASK replaces the existing task, and finish() removes
            // this screen, so pressing back from home does not return here.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*************************************************
     *
     * one step sign up if all facebook data is present,
     * otherwise redirect to sign up activity
     *************************************************/
    private void setFacebookSignUpResponse(){
        // Profile values come from preferences under AppConfig keys, not from the server reply.
        // usrname is the first name alone, while name joins first and last name with a space.
        String usrname = prefs.getString(AppConfig.FB_USER_FIRST_NAME, "");
        String cover   = prefs.getString(AppConfig.FB_USER_COVER, "");
        String email   = prefs.getString(AppConfig.FB_USER_EMAIL, "");
        String name    = prefs.getString(AppConfig.FB_USER_FIRST_NAME, "")+" "+
                prefs.getString(AppConfig.FB_USER_LAST_NAME, "");
        String dob     = prefs.getString(AppConfig.FB_USER_DOB, "");
        // This local fb_id shadows the field and is read again from preferences.
        String fb_id   = prefs.getString("fb_id", "");
        String gender  = prefs.getString(AppConfig.FB_USER_GENDER, "");
        // Large profile picture address built from the Facebook id.
        String profilePic="https://graph.facebook.com/"+fb_id+"/picture?type=large";

        // If any of these values is empty, the user goes to SignUpActivity prefilled with whatever
        // is present; only a complete set tries one-step registration.
        if(fb_id.isEmpty()||usrname.isEmpty()||cover.isEmpty()||email.isEmpty()
                ||name.isEmpty()||dob.isEmpty() ||fb_id.isEmpty() ||gender.isEmpty()
                ||profilePic.isEmpty()){

            Bundle bundle=new Bundle();
            bundle.putString("instance","facebook");
            bundle.putString("username",usrname);
            bundle.putString("full_name",name);
            bundle.putString("fb_name",usrname);
            bundle.putString("facebook_id",fb_id);
            bundle.putString("gender",gender);
            bundle.putString("dob",dob);
            bundle.putString("cover",cover);
            bundle.putString("email",email);
            bundle.putString("image",profilePic);
            startActivity(new Intent(MainActivity.this,SignUpActivity.class)
                    .putExtras(bundle));
        }else {
            try {
                // dob is expected as MM/dd/yyyy. parse throws on any other form, which lands in
                // the catch below.
                SimpleDateFormat fm=new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                SimpleDateFormat sm=new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                Date date=fm.parse(dob);

                Calendar now = Calendar.getInstance();
                int age =0;
                if(!dob.isEmpty()){
                    // Date.getYear() counts from 1900
                    age = now.get(Calendar.YEAR) - (date.getYear() + 1900);
                }
                // Age is the current year minus the birth year, ignoring month and day. A birth
                // year 17 below the current year gives age 17, which passes the check.
                if(age < 17) {
                    commonActions.showSnackToast(txt_terms, "You must be 17+ to use Backpackr");
                }else {
                    new OneStepSignUpTask().execute();
                }
            }catch (Exception e){
                // Any exception here, such as a dob that won't parse, shows the same age message,
                // and nothing is sent.
                commonActions.showSnackToast(txt_terms, "You must be 17+ to use Backpackr");
            }
        }
    }

    /*************************************************
     *
     * Facebook One setp sign up server communicator
     *************************************************/
    public class OneStepSignUpTask extends AsyncTask<Object, Void, NetworkUtil> {
        /**
         * Same "0" defaults as in FacebookCheckTask; these also feed the reverse geocode lookup
         * below.
         */
        String lati = "0", longi = "0";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Reuses the dialog that FacebookCheckTask dismissed. It always exists, because this
            // task starts only from that task's result.
            pd.setMessage("Loading");
            pd.setCancelable(false);
            pd.show();
            if (gps.canGetLocation) {
                lati=String.valueOf(gps.getLatitude());
                longi=String.valueOf(gps.getLongitude());
            }
        }

        @Override
        protected NetworkUtil doInBackground(Object... data) {
            NetworkUtil responseUtils = new NetworkUtil();
            String respons=null;
            try {

                // Values are re-read from preferences on the background thread rather than passed
                // in through execute.
                String usrname=prefs.getString(AppConfig.FB_USER_FIRST_NAME, "");
                String cover= prefs.getString(AppConfig.FB_USER_COVER, "");
                String password="";
                String email= prefs.getString(AppConfig.FB_USER_EMAIL, "");
                String name= prefs.getString(AppConfig.FB_USER_FIRST_NAME, "")+" "+ prefs.getString(AppConfig.FB_USER_LAST_NAME, "");
                String dob= prefs.getString(AppConfig.FB_USER_DOB, "");
                String fb_id= prefs.getString("fb_id", "");
                String nation="";
                String about="";
                // The same list is sent for both down_to and exclusives.
                String downto="1,2,3,4,5,6,7";
                String gender= prefs.getString(AppConfig.FB_USER_GENDER, "");
                // Any value other than "male" (matched ignoring case), including an empty one, is
                // sent as F.
                if(gender.equalsIgnoreCase("male")){
                    gender="M";
                }else{
                    gender="F";
                }
                String country_code="";
                try {
                    // Reverse-geocodes the coordinates to one address for its country code and
                    // name. Any failure, including an empty list where get(0) throws, leaves both
                    // values empty. With the "0" defaults, the lookup is for the point 0,0.
                    Geocoder gcd = new Geocoder(MainActivity.this, Locale.getDefault());
                    List<Address> addresses = gcd.getFromLocation(Double.parseDouble(lati), Double.parseDouble(longi), 1);
                    if (addresses.size() > 0) {
                        Log.e("log", "" + addresses);
                    }
                    country_code = addresses.get(0).getCountryCode();
                    nation = addresses.get(0).getCountryName();
                }catch (Exception e){}
                String profilePic="https://graph.facebook.com/"+fb_id+"/picture?type=large";
                try {
                    // Converts MM/dd/yyyy to yyyy/MM/dd for the server; if parsing fails, dob is
                    // sent in its stored form.
                    DateFormat originalFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                    DateFormat targetFormat = new SimpleDateFormat("yyyy/MM/dd",Locale.ENGLISH);
                    Date date = originalFormat.parse(dob);
                    dob = targetFormat.format(date);
                }catch (Exception e){}

                Log.e("dob",""+dob);
                Log.e("profilePic",""+profilePic);

                // Only the username is URL-encoded as UTF-8; every other part is sent as plain
                // text. password and about are always empty, and device_token is empty as in the
                // check request.
                RequestBody requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart("username", URLEncoder.encode(usrname, "UTF-8"))
                        .addFormDataPart("device_token","")
                        .addFormDataPart("password",password)
                        .addFormDataPart("email",email)
                        .addFormDataPart("full_name",name)
                        .addFormDataPart("nationality",nation)
                        .addFormDataPart("about",about)
                        .addFormDataPart("down_to",downto)
                        .addFormDataPart("exclusives",downto)
                        .addFormDataPart("dob",dob)
                        .addFormDataPart("facebook_id",fb_id)
                        .addFormDataPart("gender",gender)
                        .addFormDataPart("country_code",country_code)
                        .addFormDataPart("gcm_id",prefs.getString("registration_id",""))
                        .addFormDataPart("lat",lati)
                        .addFormDataPart("lng",longi)
                        .addFormDataPart("profilePic",profilePic)
                        .addFormDataPart("coverImage",cover)
                        .build();
                OkHTTPPost example = new OkHTTPPost(MainActivity.this,
                        prefs.getString("user_id",null));
                // Posted without auth to the registration base URL plus the one-step endpoint
                // name.
                respons = example.runWithoutAuth(getResources().getString(R.string.app_registration_url)
                        +"/"+"fb_onestepRegistration",requestBody);
                JSONObject json=new JSONObject(respons.trim());
                Log.e("json",""+json);
                responseUtils.setStatus_messege(json.getString("message"));
                // Read as a string and compared to "true" ignoring case, so a JSON boolean true,
                // which getString coerces to "true", also counts as success.
                String status=json.getString("status");
                if(status.equalsIgnoreCase("true")){
                    responseUtils.setStatus(true);
                    responseUtils.setData(json.getString("user_id"));
                    // The server's image address replaces the stored image here, before
                    // onPostExecute writes the remaining fields.
                    editor.putString("image",json.getString("userimage"));
                    editor.commit();
                }else {
                    responseUtils.setStatus(false);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // The raw reply becomes the message shown by onPostExecute; it is null if posting
                // itself failed.
                responseUtils.setStatus_messege(respons);
            }
            return responseUtils;
        }

        @Override
        protected void onPostExecute(NetworkUtil result) {
            super.onPostExecute(result);
            if(pd.isShowing()){pd.dismiss();}
            // On success, stores the new user id and the first name as username, resets the three
            // demo flags to false and PASSPORTNO to 0, marks a Facebook login and opens home.
            if (result.isStatus()) {
                String usr_id=(String)result.getData();
                editor.putString("user_id",usr_id);
                editor.putString("username",prefs.getString(AppConfig.FB_USER_FIRST_NAME, ""));
                editor.putString("password","");
                editor.putBoolean("IsPPDemoShown", false);
                editor.putInt("PASSPORTNO",0);
                editor.putBoolean("IsEnrouteDemoShown", false);
                editor.putBoolean("IsCCDemoShown", false);
                editor.putString("fb_id",prefs.getString("fb_id",""));
                editor.putBoolean("fb_login",true);//facebook login pref
                editor.commit();

                startHomeActivity();
            } else {
                // On failure, shows the server message, then opens SignUpActivity with the same
                // prefilled bundle that setFacebookSignUpResponse builds for incomplete data.
                Snackbar.make(txt_terms, result.getStatus_messege(), Snackbar.LENGTH_LONG).show();
                String usrname=prefs.getString(AppConfig.FB_USER_FIRST_NAME, "");
                String cover= prefs.getString(AppConfig.FB_USER_COVER, "");
                String email= prefs.getString(AppConfig.FB_USER_EMAIL, "");
                String name= prefs.getString(AppConfig.FB_USER_FIRST_NAME, "")+" "+ prefs.getString(AppConfig.FB_USER_LAST_NAME, "");
                String dob= prefs.getString(AppConfig.FB_USER_DOB, "");
                String fb_id= prefs.getString("fb_id", "");
                String gender= prefs.getString(AppConfig.FB_USER_GENDER, "");
                String profilePic="https://graph.facebook.com/"+fb_id+"/picture?type=large";

                Bundle bundle=new Bundle();
                bundle.putString("instance","facebook");
                bundle.putString("username",usrname);
                bundle.putString("full_name",name);
                bundle.putString("fb_name",usrname);
                bundle.putString("facebook_id",fb_id);
                bundle.putString("gender",gender);
                bundle.putString("dob",dob);
                bundle.putString("cover",cover);
                bundle.putString("email",email);
                bundle.putString("image",profilePic);
                startActivity(new Intent(MainActivity.this,SignUpActivity.class)
                        .putExtras(bundle));
            }
        }
    }

    /**
     * Same task-clearing navigation as setFacebookLoginResponse, plus an afterSignup extra set to
     * true that the login path leaves out.
     */
    private void startHomeActivity() {
        Intent myIntent = new Intent(getBaseContext(), HomeFragmentActivity.class);
        myIntent.putExtra("isDirect", true);
        myIntent.putExtra("twitter", false);
        myIntent.putExtra("afterSignup", true);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myIntent);
        finish();
    }

}
