package com.selrovio.backpackr.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for per-user notification switches. The five Y/N flags are static fields of
 * SettingsHomeFragment and are edited in place. The exclusive categories are kept as string ids in
 * exclusiveIDSList and reach the server only when Done is tapped.
 */
public class SettingsNotificationActivity extends AppCompatActivity {

    SwitchCompat cb_messages,cb_commonRoomNearByPosts,cb_enrouteMatch,cb_nearbyFriendAlert,cb_drinkSpecails
            ,cb_pubCrawls,cb_hostelDeals,cb_cheapFood
            ,cb_freeEvents, cb_localTours,cb_others,cb_friendRequests;

    ProgressDialog progress_dialogue;
    JSONObject jsonParams ;
    JSONObject jsonMain ;
    CommonActions network;

    SharedPreferences sharedpreferences = null;
    SharedPreferences.Editor editor;
    ArrayList<String> exclusiveIDSList=new ArrayList<>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_done:
                // Each tap starts a new save request. The screen closes only after a reply parses
                // as JSON.
                new SetUserSettingsTask().execute(0);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings_notification);
        setTitle("Notification Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        editor= sharedpreferences.edit();

        jsonParams = new JSONObject();
        jsonMain = new JSONObject();
        network = new CommonActions(this);

        init();
    }


    private void init() {

        cb_messages             = (SwitchCompat) findViewById(R.id.cb_messages);
        cb_commonRoomNearByPosts  = (SwitchCompat) findViewById(R.id.cb_commonRoomNearByPosts);
        cb_friendRequests       = (SwitchCompat) findViewById(R.id.cb_friendRequests); //friends
        cb_enrouteMatch         = (SwitchCompat) findViewById(R.id.cb_enrouteMatch);
        cb_nearbyFriendAlert    = (SwitchCompat) findViewById(R.id.cb_nearbyFriendAlert);

        cb_drinkSpecails    = (SwitchCompat) findViewById(R.id.cb_drinkSpecails);
        cb_pubCrawls        = (SwitchCompat) findViewById(R.id.cb_pubCrawls);
        cb_hostelDeals      = (SwitchCompat) findViewById(R.id.cb_hostelDeals);
        cb_cheapFood        = (SwitchCompat) findViewById(R.id.cb_cheapFood);
        cb_freeEvents       = (SwitchCompat) findViewById(R.id.cb_freeEvents);
        cb_localTours       = (SwitchCompat) findViewById(R.id.cb_localTours);
        cb_others           = (SwitchCompat) findViewById(R.id.cb_others);

        // These switches are set before any listener is attached, so restoring them never touches
        // the shared flags. Any value other than "Y" (case ignored) shows as off.
        if (SettingsHomeFragment.msg_notification.equalsIgnoreCase("Y")) {
            cb_messages.setChecked(true);
        } else{
            cb_messages.setChecked(false);
        }

        if (SettingsHomeFragment.commonRoomNearByPosts.equalsIgnoreCase("Y")) {
            cb_commonRoomNearByPosts.setChecked(true);
        } else{
            cb_commonRoomNearByPosts.setChecked(false);
        }

        if (SettingsHomeFragment.friends_notification.equalsIgnoreCase("Y")) {
            cb_friendRequests.setChecked(true);
        } else{
            cb_friendRequests.setChecked(false);
        }

        if (SettingsHomeFragment.enroute_notification.equalsIgnoreCase("Y")) {
            cb_enrouteMatch.setChecked(true);
        } else{
            cb_enrouteMatch.setChecked(false);
        }

        if (SettingsHomeFragment.near_friend_notification.equalsIgnoreCase("Y")) {
            cb_nearbyFriendAlert.setChecked(true);
        } else{
            cb_nearbyFriendAlert.setChecked(false);
        }


        // Listeners must be attached after the Y/N restore above and before the exclusive loop
        // below.
        checkBoxChangeListener(cb_messages);
        checkBoxChangeListener(cb_commonRoomNearByPosts);
        checkBoxChangeListener(cb_friendRequests);
        checkBoxChangeListener(cb_enrouteMatch);
        checkBoxChangeListener(cb_nearbyFriendAlert);


        checkBoxChangeListener(cb_drinkSpecails);
        checkBoxChangeListener(cb_pubCrawls);
        checkBoxChangeListener(cb_hostelDeals);
        checkBoxChangeListener(cb_cheapFood);
        checkBoxChangeListener(cb_freeEvents);
        checkBoxChangeListener(cb_localTours);
        checkBoxChangeListener(cb_others);

        // Checking the exclusive switches here also fills exclusiveIDSList through their listeners
        if (SettingsHomeFragment.exclusives.length() > 0) {
            for (int i = 0; i < SettingsHomeFragment.exclusives.length(); i++) {
                try {
                    // Ids 1 to 7 map to the seven category switches. Other numbers are ignored,
                    // and an unreadable entry is logged and skipped. A repeated id re-checks a
                    // switch that is already checked, which fires no listener, so the list never
                    // gets a duplicate.
                    int exclusiveNumber = SettingsHomeFragment.exclusives.getInt(i);
                    if(exclusiveNumber == 1)
                        cb_drinkSpecails.setChecked(true);
                    if(exclusiveNumber == 2)
                        cb_pubCrawls.setChecked(true);
                    if(exclusiveNumber ==3)
                        cb_hostelDeals.setChecked(true);
                    if(exclusiveNumber ==4)
                        cb_cheapFood.setChecked(true);
                    if(exclusiveNumber ==5)
                        cb_freeEvents.setChecked(true);
                    if(exclusiveNumber ==6)
                        cb_localTours.setChecked(true);
                    if(exclusiveNumber ==7)
                        cb_others.setChecked(true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Mirrors each switch change into the shared state. When offline, the change is still
     * recorded and a toast is shown.
     */
    public void checkBoxChangeListener(final SwitchCompat checkbox){
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(!network.isNetworkConnected())
                    network.showToast("Please connect to internet");
                {
                    switch (buttonView.getId()){
                        case R.id.cb_messages :
                            if(isChecked) {
                                SettingsHomeFragment.msg_notification="Y";
                            }else {
                                SettingsHomeFragment.msg_notification="N";
                            }
                            break;

                        case R.id.cb_friendRequests :
                            if(isChecked) {
                                SettingsHomeFragment.friends_notification="Y";
                            }else {
                                SettingsHomeFragment.friends_notification="N";
                            }
                            break;

                        case R.id.cb_commonRoomNearByPosts :
                            if(isChecked) {
                                SettingsHomeFragment.commonRoomNearByPosts="Y";
                            }else {
                                SettingsHomeFragment.commonRoomNearByPosts="N";
                            }
                            break;

                        case R.id.cb_enrouteMatch :
                            if(isChecked) {
                                SettingsHomeFragment.enroute_notification="Y";
                            }else {
                                SettingsHomeFragment.enroute_notification="N";
                            }
                            break;

                        case R.id.cb_nearbyFriendAlert :
                            if(isChecked) {
                                SettingsHomeFragment.near_friend_notification="Y";
                            }else {
                                SettingsHomeFragment.near_friend_notification="N";
                            }
                            break;

                        // for Types
                        case R.id.cb_drinkSpecails :
                            if(isChecked) {
                                exclusiveIDSList.add("1");
                            }else {
                                try {
                                    exclusiveIDSList.remove("1");
                                }catch (Exception e){}
                            }
                            break;

                        case R.id.cb_pubCrawls :
                            if(isChecked) {
                                exclusiveIDSList.add("2");
                            }else {
                                try {
                                    exclusiveIDSList.remove("2");
                                }catch (Exception e){}
                            }
                            break;

                        case R.id.cb_hostelDeals :
                            if(isChecked) {
                                exclusiveIDSList.add("3");
                            }else {
                                try {
                                    exclusiveIDSList.remove("3");
                                }catch (Exception e){}
                            }
                            break;

                        case R.id.cb_cheapFood :
                            if(isChecked) {
                                exclusiveIDSList.add("4");
                            }else {
                                try {
                                    exclusiveIDSList.remove("4");
                                }catch (Exception e){}
                            }
                            break;

                        case R.id.cb_freeEvents :
                            if(isChecked) {
                                exclusiveIDSList.add("5");
                            }else {
                                try {
                                    exclusiveIDSList.remove("5");
                                }catch (Exception e){}
                            }
                            break;

                        case R.id.cb_localTours :
                            if(isChecked) {
                                exclusiveIDSList.add("6");
                            }else {
                                try {
                                    exclusiveIDSList.remove("6");
                                }catch (Exception e){}
                            }
                            break;

                        case R.id.cb_others :
                            if(isChecked) {
                                exclusiveIDSList.add("7");
                            }else {
                                try {
                                    exclusiveIDSList.remove("7");
                                }catch (Exception e){}
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }



    /**
     * Sends every current setting in one "user_setting" call. It runs off the UI thread and reads
     * the static flags as they are at that moment, and a copy of exclusiveIDSList taken when the
     * task starts.
     */
    private class SetUserSettingsTask extends AsyncTask<Integer, Integer, JSONObject> {

        private ArrayList<String> selectedIds;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            selectedIds = new ArrayList<>(exclusiveIDSList);
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            JSONObject jsonObjRecv = null;
            try {
                // jsonParams is a field reused across taps. put replaces each key, so a repeated
                // save sends the latest values.
                jsonParams.put("user_id",HomeFragmentActivity.login_id);
                jsonParams.put("msg_notification",SettingsHomeFragment.msg_notification);
                jsonParams.put("friends_notification",SettingsHomeFragment.friends_notification);
                jsonParams.put("commonroom_notification",SettingsHomeFragment.commonRoomNearByPosts);
                jsonParams.put("enroute_notification",SettingsHomeFragment.enroute_notification);
                jsonParams.put("near_friend_notification",SettingsHomeFragment.near_friend_notification);

                // Comma-separated list of the selected exclusive ids
                String exclusives ="";
                // Each id is prepended along with a trailing comma, so the order comes out
                // reversed. For example, ["1","3"] gives "1," then "3,1,", which is trimmed below
                // to "3,1". An empty list sends "".
                for(int i=0; i<selectedIds.size(); i++){
                    exclusives=selectedIds.get(i)+","+exclusives;
                }
                // Drops the single trailing comma. The guard keeps an empty string from being cut.
                if(exclusives.length()>0)
                    exclusives=exclusives.substring(0, exclusives.length() - 1);
                jsonParams.put("exclusives",exclusives);

                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "user_setting");
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(SettingsNotificationActivity.this,sharedpreferences.getString("user_id",null));
                jsonObjRecv = new JSONObject(example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString()));

            }catch (Exception e){
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // A null result keeps the screen open, so Done can be tapped again.
            if (result!=null) {
                try {
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

}
