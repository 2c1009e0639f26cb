/*
 * Shows a list of a user's friends and opens a chat or a profile for the one tapped. The launching
 * intent's "profile" bundle picks the source: either a list already built by
 * FriendsDiscoverFragment is shown at once, or get_FriendsListTask posts a friends_list request
 * and turns the JSON array reply into Friends objects. The fetch path ends in loadFriendsList, and
 * so does the preloaded path; it binds the adapter, closes the progress dialog and wires the item
 * clicks. SHOULD_REDIRECT_TO_MAIL decides whether a tap opens ChatActivity or ProfileViewActivity.
 */
package com.selrovio.backpackr.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.adapter.FriendListFragmentAdapter;
import com.selrovio.backpackr.friends.FriendRequestFragment;
import com.selrovio.backpackr.friends.FriendsDiscoverFragment;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.mail.ChatActivity;
import com.selrovio.backpackr.model.Friends;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListActivity extends AppCompatActivity {

    ListView lv_friendList;
    /**
     * Request body objects kept as fields and filled inside the task; put replaces the same keys
     * if they are filled again.
     */
    JSONObject jsonMain, jsonParams;
    /**
     * Holds the stored user_id of the signed-in viewer; it is sent as login_id and compared
     * against each returned entry.
     */
    String sUserName = null;
    CommonActions network;
    ProgressDialog progress_dialogue;
    /**
     * Rows shown by the list: either the shared list from FriendsDiscoverFragment or one filled by
     * the task.
     */
    ArrayList<Friends> FriendsListAdapter = new ArrayList<Friends>();
    boolean SHOULD_LOAD_FRIENDS_LIST = false, SHOULD_REDIRECT_TO_MAIL = false;
    /**
     * Id of the user whose friends are fetched; it is set only when the list is not preloaded.
     */
    String user_id;
    get_FriendsListTask friendsTask;

    TextView tv_nofriend;
    SharedPreferences sharedpreferences = null;

    public void getData() {
        Bundle profileData = getIntent().getBundleExtra("profile");
        // getData expects the "profile" bundle extra to be present; both flags default to false.
        SHOULD_LOAD_FRIENDS_LIST = profileData.getBoolean("SHOULD_LOAD_FRIENDS_LIST", false);
        SHOULD_REDIRECT_TO_MAIL = profileData.getBoolean("SHOULD_REDIRECT_TO_MAIL", false);
        if (!SHOULD_LOAD_FRIENDS_LIST) {
            user_id = profileData.getString("login_id", "");
        } else {
            // Assigns the fragment's static list itself, so this screen shows and indexes into
            // that same ArrayList object.
            FriendsListAdapter = FriendsDiscoverFragment.FriendsListAdapter;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_friend_list);

        setTitle("Friends");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created up front so loadFriendsList can call isShowing on the preloaded path, where no
        // other dialog is made.
        progress_dialogue = new ProgressDialog(this);

        // getData must run before the branch below, which reads the flags it sets.
        getData();
        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);

        tv_nofriend = (TextView) findViewById(R.id.tv_nofriend);
        lv_friendList = (ListView) findViewById(R.id.lv_friendList);

        jsonParams = new JSONObject();
        jsonMain = new JSONObject();
        network = new CommonActions(this);
        sUserName = sharedpreferences.getString("user_id", null);
        init();

        if (!SHOULD_LOAD_FRIENDS_LIST) {
            if (network.isNetworkConnected()) {
                progress_dialogue = new ProgressDialog(this);
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();
                friendsTask = new get_FriendsListTask();
                friendsTask.execute();
            } else {
                // Offline, nothing is fetched and the list stays empty with no adapter set.
                network.showToast("Please connect to internet");
            }
        } else {
            // The preloaded list is shown without an emptiness check, so the no-friends label
            // stays hidden.
            tv_nofriend.setVisibility(View.GONE);
            loadFriendsList(FriendsListAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        if (friendsTask != null) {
            // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the
            // result is not bound to a destroyed activity.
            friendsTask.cancel(true);
        }
        if (progress_dialogue != null && progress_dialogue.isShowing()) {
            progress_dialogue.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_default_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuccess = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                FriendListActivity.this.finish();
                break;
            default:
                isSuccess = super.onOptionsItemSelected(item);
        }
        return isSuccess;
    }

    private void init() {
        lv_friendList = (ListView) findViewById(R.id.lv_friendList);
    }

    /**
     * The parameter is the list the click handler indexes, so a tapped position maps straight to
     * that row's Friends entry.
     */
    private void loadFriendsList(final ArrayList<Friends> FriendsListAdapter) {
        FriendListFragmentAdapter adapter = new FriendListFragmentAdapter(this, FriendsListAdapter);
        lv_friendList.setAdapter(adapter);

        // Closes whichever dialog the progress_dialogue field holds at this point.
        if (progress_dialogue.isShowing()) {
            progress_dialogue.cancel();
        }

        lv_friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Blocked is checked before isView, so a blocked user always gets the unavailable
                // message.
                if (FriendsListAdapter.get(position).isBlocked()) {
                    showDialog("This user is no longer available");
                } else if (!FriendsListAdapter.get(position).isView()) {
                    showDialog("This user's privacy settings is not allowing you to view profile.");
                } else {
                    if (SHOULD_REDIRECT_TO_MAIL) {
                        Bundle chatData = new Bundle();
                        chatData.putString("user_id", FriendsListAdapter.get(position).getLogin_id());
                        chatData.putString("sender_image", FriendsListAdapter.get(position).getFriendImageURL());
                        chatData.putString("sender_name", FriendsListAdapter.get(position).getFriendName());
                        chatData.putInt("isCameFromMail", 0);
                        Intent intent = new Intent(FriendListActivity.this, ChatActivity.class);
                        intent.putExtra("chatData", chatData);
                        startActivity(intent);
                    } else {
                        Bundle profileData = new Bundle();
                        profileData.putString("user_id", FriendsListAdapter.get(position).getLogin_id());
                        Intent i = new Intent(FriendListActivity.this, ProfileViewActivity.class);
                        i.putExtra("profile", profileData);

                        // Shared-element transitions need API 21; the tapped row view is passed as
                        // the shared element under the transition_name_profile_view name. Older
                        // versions start the profile without it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            String viewTransitionName = FriendListActivity.this.getString(R.string.transition_name_profile_view);
                            ActivityOptionsCompat options = ActivityOptionsCompat
                                    .makeSceneTransitionAnimation(FriendListActivity.this, view, viewTransitionName);
                            ActivityCompat.startActivity(FriendListActivity.this, i, options.toBundle());
                        } else {
                            startActivity(i);
                        }
                    }
                }
            }
        });
    }

    /**
     * Every message uses the title No Permission; the dialog can't be dismissed by back or an
     * outside tap, only by OK.
     */
    public void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Permission");
        builder.setMessage(message);
        builder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private class get_FriendsListTask extends AsyncTask<String, Integer, JSONArray> {
        @Override
        protected JSONArray doInBackground(String... params) {
            JSONArray jsonObjRecv = null;
            try {
                // Builds
                // {"parameters":{"login_id":viewer,"user_id":user_id},"function":"friends_list","token":""}
                // and posts it to the base URL with no extra path.
                jsonParams.put("login_id", sUserName);
                jsonParams.put("user_id", user_id);
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "friends_list");
                jsonMain.put("token", "");

                OkHTTPPost obj = new OkHTTPPost(FriendListActivity.this,
                        sharedpreferences.getString("user_id", null));
                String result = obj.post(getResources().getString(R.string.app_baseurl_client),
                        jsonMain.toString());

                // Any failure, including a reply that isn't a JSON array, leaves null, which
                // onPostExecute treats as a failed fetch.
                jsonObjRecv = new JSONArray(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            Log.e("response", result + "");
            try {
                // A null result means the fetch failed, so the label and an error message are shown.
                if (result == null) {
                    tv_nofriend.setVisibility(View.VISIBLE);
                    network.showSnackToast(lv_friendList, "Unable to load friends");
                } else if (result.length() > 0) {
                    tv_nofriend.setVisibility(View.GONE);
                    for (int i = 0; i < result.length(); i++) {
                        // A missing key or a bad value in an entry skips only that entry.
                        try {
                        JSONObject friendsObject = result.getJSONObject(i);
                        Friends FriendObj = new Friends();
                        // The viewer's own entry is skipped. If nothing remains, the label is
                        // shown after the loop.
                        if (!friendsObject.getString("user_id").equalsIgnoreCase(sUserName)) {
                            FriendObj.setFriendName(friendsObject.getString("full_name"));
                            FriendObj.setFriendImageURL(friendsObject.getString("userimage"));
                            FriendObj.setLogin_id(friendsObject.getString("user_id"));
                            String friendDistance = (friendsObject.getString("distance"));
                            double dis = Double.parseDouble(friendDistance);
                            // Distance arrives as a string: "12.6" parses to 12.6, rounds to 13
                            // and shows as "13 km".
                            long distance = Math.round(dis);

                            FriendObj.setDistance(distance + " km");

                            String friendflagURL = (friendsObject.getString("country_code"));
                            // Three-character codes are mapped to the matching two-letter code,
                            // e.g. "AUT" becomes "AT". Other lengths pass through unchanged.
                            if (friendflagURL.length() == 3) {
                                friendflagURL = FriendRequestFragment.toIso2CountryCode(friendflagURL);
                            }
                            friendflagURL = CommonActions.getCountryFlagUrl(FriendListActivity.this, friendflagURL);
                            FriendObj.setFlagURL(friendflagURL);

                            // Each contact flag is true only for "Y" in any case; any other value,
                            // including an empty string, gives false.
                            if (friendsObject.getString("contact_men").equalsIgnoreCase("Y")) {
                                FriendObj.setContact_men(true);
                            } else {
                                FriendObj.setContact_men(false);
                            }
                            if (friendsObject.getString("contact_women").equalsIgnoreCase("Y")) {
                                FriendObj.setContact_women(true);
                            } else {
                                FriendObj.setContact_women(false);
                            }
                            if (friendsObject.getString("contact_friends").equalsIgnoreCase("Y")) {
                                FriendObj.setContact_friends(true);
                            } else {
                                FriendObj.setContact_friends(false);
                            }
                            // Blocked follows the inverse rule: only "N" clears it, so any other
                            // value, such as an empty string, marks the user blocked.
                            if (friendsObject.getString("blocked").equalsIgnoreCase("N")) {
                                FriendObj.setBlocked(false);
                            } else {
                                FriendObj.setBlocked(true);
                            }

                            // Entries are appended to the field list, after anything it already
                            // holds.
                            FriendsListAdapter.add(FriendObj);
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (FriendsListAdapter.isEmpty()) {
                        tv_nofriend.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty array shows both the label and a snack message.
                    tv_nofriend.setVisibility(View.VISIBLE);
                    network.showSnackToast(lv_friendList, "No friends found");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs on every outcome, including a null result, so the dialog is closed and the
            // click listener is set even when no rows load.
            loadFriendsList(FriendsListAdapter);
        }
    }
}
