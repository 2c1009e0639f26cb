/*
 * Shows the users who liked a common room post or, when whichFunction is non-zero, a comment on
 * it. onCreate reads the launch bundle and the stored user id, and then, if a network is
 * available, shows a blocking progress dialog and starts GetLikersListTask. That task posts one
 * JSON request from a background thread, and on the main thread turns each "likes" entry into a
 * Friends item appended to FriendsListAdapter. loadFriendsList then binds that list, cancels the
 * dialog and routes each tap either to a notice dialog or to ProfileViewActivity. onDestroy
 * cancels the task and dismisses the dialog so neither outlives the screen.
 */
package com.selrovio.backpackr.commonroom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.adapter.FriendListFragmentAdapter;
import com.selrovio.backpackr.friends.FriendRequestFragment;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.model.Friends;
import com.selrovio.backpackr.profile.ProfileViewActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikersListActivity extends AppCompatActivity {
    SharedPreferences sharedpreferences = null;
    SharedPreferences.Editor editor = null;
    JSONObject jsonMain, jsonParams;
    CommonActions network;
    TextView tv_nofriend;
    ListView lv_friendList;
    String  user_id, common_room_id,comment_id;
    ArrayList<Friends> FriendsListAdapter = new ArrayList<>();
    ProgressDialog progress_dialogue;
    GetLikersListTask likersTask;
    /**
     * Public static flag set to true as soon as a fetch is started, whether or not that fetch
     * later succeeds.
     */
    public static boolean isFriendListShown = false;
    /**
     * pageNo is sent as the request page and stays 0 here; whichFunction 0 asks for post likes and
     * any other value asks for comment likes.
     */
    int pageNo = 0, whichFunction = 0;

    public void getData() {
        // The launch intent must carry a bundle under "profile", otherwise data is null and the
        // next line throws; a missing "whichFunction" key reads as 0, meaning post likes.
        Bundle data = getIntent().getBundleExtra("profile");
        common_room_id = data.getString("common_room_id", "");
        comment_id=data.getString("comment_id", "");
        whichFunction = data.getInt("whichFunction");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_friend_list);
        setTitle("Likes");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, MODE_PRIVATE);
        editor = sharedpreferences.edit();
        getData();
        // May be null when no user id is stored; org.json's put with a null value removes the key
        // instead of sending null.
        user_id = sharedpreferences.getString("user_id", null);
        network = new CommonActions(this);
        // Must run before the task starts, because doInBackground fills the JSON objects created
        // here and onPostExecute needs lv_friendList.
        init();
        if (network.isNetworkConnected()) {
            progress_dialogue = new ProgressDialog(this);
            progress_dialogue.setMessage("Please wait");
            progress_dialogue.setCancelable(false);
            progress_dialogue.show();
            likersTask = new GetLikersListTask();
            likersTask.execute();
            isFriendListShown = true;
        } else {
            // Offline, neither the dialog nor the task is created, so loadFriendsList never runs
            // and no adapter is bound.
            network.showToast("Please connect to internet");
        }
    }

    @Override
    protected void onDestroy() {
        if (likersTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so views of a
            // destroyed activity are not touched.
            likersTask.cancel(true);
        }
        if (progress_dialogue != null && progress_dialogue.isShowing()) {
            progress_dialogue.dismiss();
        }
        super.onDestroy();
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
    private void init() {
        lv_friendList = (ListView) findViewById(R.id.lv_friendList);
        tv_nofriend = (TextView) findViewById(R.id.tv_nofriend);
        jsonParams = new JSONObject();
        jsonMain = new JSONObject();

        // Empty and failed results are reported with a Snackbar instead, so this label stays
        // hidden.
        tv_nofriend.setVisibility(View.GONE);
    }

    private class GetLikersListTask extends AsyncTask<String, Integer, JSONObject> {

        public GetLikersListTask() {
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null if building the request, the post or parsing the reply throws.
            JSONObject jsonObjRecv = null;
            try {
                jsonParams.put("common_room_id",common_room_id);
                jsonParams.put("user_id",user_id);
                jsonParams.put("page", pageNo);
                if(whichFunction==0)
                {
                    jsonMain.put("function", "common_room_like_list");
                }
                else
                {
                    // The comment id is only sent for comment likes; post likes send just room,
                    // user and page.
                    jsonParams.put("comment_id",comment_id);
                    jsonMain.put("function", "common_room_comment_like_list");
                }

                jsonMain.put("parameters", jsonParams);
                jsonMain.put("token", "");

                // The user id is read from preferences again here rather than taken from the
                // user_id field.
                OkHTTPPost example = new OkHTTPPost(LikersListActivity.this, sharedpreferences.getString("user_id", null));
                jsonObjRecv = new JSONObject(example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.e("result", result + " id");
            try {
                // A null result throws NullPointerException and a reply without "likes" throws
                // JSONException; both reach the catch below and show "Unable to load likers".
                JSONArray likeJSON=result.getJSONArray("likes");
                if(likeJSON.length()>0) {
                    int i = 0;

                    for (i = 0; i < likeJSON.length(); i++) {
                        JSONObject FriendsObject = likeJSON.getJSONObject(i);
                        Friends friends = new Friends();
                        friends.setFriendName(FriendsObject.getString("username"));
                        friends.setFriendImageURL(FriendsObject.getString("userimage"));
                        friends.setLogin_id(FriendsObject.getString("user_id"));
                        // Only "N", in any letter case, means not blocked; every other value,
                        // including an empty string, marks the user as blocked.
                        if(FriendsObject.getString("blocked").equalsIgnoreCase("N"))
                        {
                            friends.setBlocked(false);
                        }
                        else
                        {
                            friends.setBlocked(true);
                        }
                        String strCountry = FriendsObject.getString("country_code");
                        // Three-letter codes are mapped to the matching two-letter code, e.g. "IND"
                        // becomes "IN"; other lengths pass unchanged.
                        if (strCountry.length() == 3)
                            strCountry = FriendRequestFragment.toIso2CountryCode(strCountry);
                        String flagURL = CommonActions.getCountryFlagUrl(LikersListActivity.this, strCountry);
                        friends.setFlagURL(flagURL);
                        // Entries parsed before a failing entry stay in the list and are still
                        // shown, because the catch keeps what was already added.
                        FriendsListAdapter.add(friends);

                    }
                }
                else
                {
                    Snackbar.make(lv_friendList,"No likers found",Snackbar.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Snackbar.make(lv_friendList,"Unable to load likers",Snackbar.LENGTH_LONG).show();
            }
            // Runs after success, an empty result and a failure alike, so the dialog is always
            // cancelled and an adapter is bound even with zero items.
            loadFriendsList(FriendsListAdapter);
        }
    }
    private void loadFriendsList(final ArrayList<Friends> FriendsListAdapter) {
        FriendListFragmentAdapter adapter = new FriendListFragmentAdapter(LikersListActivity.this, FriendsListAdapter);
        lv_friendList.setAdapter(adapter);
        // Not null here: the task that leads to this call is only started after the dialog is
        // created.
        progress_dialogue.cancel();


        lv_friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The blocked check comes first, so a blocked user gets the unavailable message
                // whatever isView returns.
                if(FriendsListAdapter.get(position).isBlocked()) {
                    showDialog("This user is no longer available");
                }
                else if(!FriendsListAdapter.get(position).isView())
                {
                    showDialog("This user's privacy settings is not allowing you to view profile.");
                }
                else
                {
                    Bundle data = new Bundle();
                    // Passes the id in a bundle under "profile", the same shape this activity
                    // expects in its own launch intent.
                    data.putString("user_id",FriendsListAdapter.get(position).getLogin_id());
                    Intent i = new Intent(LikersListActivity.this, ProfileViewActivity.class);
                    i.putExtra("profile", data);
                    startActivity(i);
                }
            }
        });



    }

    public void showDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Permission");
        builder.setMessage(message);
        // Made non-cancelable, so only the Ok button closes the dialog.
        builder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

                dialog.cancel();
            }
        }).show();
    }
}
