package com.selrovio.backpackr.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.facebookLogin.FaceBookLogin;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.twitterLogin.TwitterLogin;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import org.json.JSONObject;

/**
 * Toggles Facebook and Twitter sharing. Each toggle saves Y/N to preferences at once. It then
 * either opens the matching login screen or sends that network's settings to the server.
 */
public class SettingsShareActivity extends AppCompatActivity {

    CheckBox cb_facebook,cb_twitter;
    ProgressDialog progress_dialogue;
    CommonActions network;

    SharedPreferences sharedpreferences = null;
    SharedPreferences.Editor editor;

    public static boolean loggintoTwitterFromSettings = false;
    public static boolean isFromShare = false;

    TextView tv_fbUserName,tv_twitterUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings_share);
        setTitle("Share Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // init runs before sharedpreferences and network are assigned. This works only because
        // init sets the checkboxes before attaching listeners, so no listener runs during init.
        init();


        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        editor= sharedpreferences.edit();

        network = new CommonActions(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A Facebook login started above: once it succeeds, the Facebook fields are saved.
        if (requestCode == AppConfig.FB_LOGIN_REQUEST && resultCode == RESULT_OK
                && data.getIntExtra(AppConfig.SOCIAL_LOGIN_STATUS, AppConfig.FAIL) == AppConfig.SUCCESS)
            new SetUserSettingsTask(this).execute(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }



    private void init() {
        tv_fbUserName    = (TextView) findViewById(R.id.tv_fbUserName);
        tv_twitterUserName   = (TextView) findViewById(R.id.tv_twitterUserName);
        cb_facebook    = (CheckBox) findViewById(R.id.cb_facebook);
        cb_twitter   = (CheckBox) findViewById(R.id.cb_twitter);

        // Anything but "Y", ignoring case, shows as unchecked.
        if (SettingsHomeFragment.fb_share.equalsIgnoreCase("Y")) {
            cb_facebook.setChecked(true);
        } else{
            cb_facebook.setChecked(false);
        }

        if (SettingsHomeFragment.twitter_share.equalsIgnoreCase("Y")) {
            cb_twitter.setChecked(true);
        } else{
            cb_twitter.setChecked(false);
        }

        tv_fbUserName.setText(SettingsHomeFragment.fb_name);
        tv_twitterUserName.setText(SettingsHomeFragment.twitter_name);

        checkBoxChangeListener(cb_facebook);
        checkBoxChangeListener(cb_twitter);
    }

    public void checkBoxChangeListener(final CheckBox checkbox){
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(network.isNetworkConnected()) {
                    switch (buttonView.getId()){
                        case R.id.cb_facebook :
                            if(isChecked) {
                                SettingsHomeFragment.fb_share="Y";
                            }else {
                                SettingsHomeFragment.fb_share="N";
                            }

                            // Written before the login check, so the choice is stored even when no
                            // request follows.
                            editor.putString("fb_sahre",SettingsHomeFragment.fb_share);
                            editor.commit();

                            // Not yet logged in to Facebook: log in first instead of saving
                            if (sharedpreferences.getString(AppConfig.FB_USER_FIRST_NAME, "").equalsIgnoreCase("")
                                    && SettingsHomeFragment.fb_name.equalsIgnoreCase("")) {

                                // Unchecking while logged out sends nothing; only the stored Y/N
                                // changes.
                                if(isChecked) {
                                    SettingsHomeFragment.fb_share="Y";
                                    Intent in = new Intent(SettingsShareActivity.this, FaceBookLogin.class);
                                    startActivityForResult(in, AppConfig.FB_LOGIN_REQUEST);
                                }

                            } else {
                                // 0 selects the Facebook fields only.
                                new SetUserSettingsTask(SettingsShareActivity.this).execute(0);
                            }

                            break;

                        case R.id.cb_twitter :
                            if(isChecked) {
                                SettingsHomeFragment.twitter_share="Y";
                            }else {
                                SettingsHomeFragment.twitter_share="N";
                            }
                            editor.putString("twitter_sahre",SettingsHomeFragment.twitter_share);
                            editor.commit();

                            // Not yet logged in to Twitter: log in first instead of saving
                            if (sharedpreferences.getString("twitter_user_name", "").equalsIgnoreCase("")
                                    && SettingsHomeFragment.twitter_name.equalsIgnoreCase("")) {

                                // Unchecking while logged out sends nothing; only the stored Y/N
                                // changes.
                                if(isChecked) {
                                    SettingsHomeFragment.twitter_share="Y";
                                    // Static flag set just before the Twitter login screen starts.
                                    // HomeFragmentActivity clears it once it has shown Settings.
                                    loggintoTwitterFromSettings = true;

                                    Intent intent=new Intent(SettingsShareActivity.this,TwitterLogin.class);
                                    startActivity(intent);
                                }

                            } else {
                                // 1 selects the Twitter fields only.
                                new SetUserSettingsTask(SettingsShareActivity.this).execute(1);
                            }

                            break;
                        default:
                            break;
                    }
                }else {
                    network.showToast("Please connect to internet");
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    checkBoxChangeListener(checkbox);
                }
            }
        });
    }



    /**
     * Builds a fresh request on each run, so a Facebook save and a Twitter save in flight do not
     * share parameters. The reply is not inspected: local and stored values stay as set even if
     * the call fails. HomeFragmentActivity also runs it once a Twitter login started here returns.
     */
    public static class SetUserSettingsTask extends AsyncTask<Integer, Integer, JSONObject> {
        final Context context;

        public SetUserSettingsTask(Context context) {
            this.context = context;
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            JSONObject jsonObjRecv = null;
            SharedPreferences sharedpreferences = context.getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
            try {

                JSONObject jsonParams = new JSONObject();
                JSONObject jsonMain = new JSONObject();

                jsonParams.put("user_id", HomeFragmentActivity.login_id);
                // 0 = Facebook settings, 1 = Twitter settings
                switch (params[0]){
                    case 0:
                        jsonParams.put("fb_share", SettingsHomeFragment.fb_share);
                        jsonParams.put("fb_id", sharedpreferences.getString("fb_id",sharedpreferences.getString("fb_id","")));
                        jsonParams.put("fb_name",sharedpreferences.getString(AppConfig.FB_USER_FIRST_NAME,""));
                        break;
                    case 1:
                        jsonParams.put("twitter_share", SettingsHomeFragment.twitter_share);
                        // Preference values that are missing are sent as empty strings.
                        jsonParams.put("twitter_access_token", sharedpreferences.getString("oauth_token",""));
                        jsonParams.put("twitter_access_token_secret", sharedpreferences.getString("oauth_token_secret",""));
                        jsonParams.put("twitter_name", sharedpreferences.getString("twitter_user_name",""));
                        jsonParams.put("twitter_id", sharedpreferences.getString("twitter_user_id",""));
                        break;
                    default:
                        break;
                }


                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "user_setting");
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(context,sharedpreferences.getString("user_id",null));
                jsonObjRecv = new JSONObject(example.post(context.getResources().getString(R.string.app_baseurl_client), jsonMain.toString()));

            }catch (Exception e){
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
        }
    }


}
