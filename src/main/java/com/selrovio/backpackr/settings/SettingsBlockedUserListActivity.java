/*
 * Shows the users the signed-in user has blocked and lets them unblock one at a time. The
 * launching intent's block bundle sets whichBlock, which picks the general or the message variant
 * of each server function. onCreate starts GetBlockedUsersList, whose result fills the static
 * FriendsListAdapter list and installs an adapter that draws it. Tapping a row's unblock icon runs
 * UnBlockUserTask, and a successful unblock reruns the list task to refresh the rows. Both tasks
 * share jsonParams, jsonMain and the progress dialog, putting keys into the JSON objects rather
 * than rebuilding them, so keys from one request are still present in the next.
 */
package com.selrovio.backpackr.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.model.Friends;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsBlockedUserListActivity extends AppCompatActivity {
    /**
     * Static list that the adapter reads on each getCount and getView call; it is replaced only
     * when the server returns at least one entry.
     */
    public static ArrayList<Friends> FriendsListAdapter = new ArrayList<>();
    /**
     * 0 selects blocked_users and unblock_user, 1 selects message_blocked_users and
     * message_unblock_user; any other value sets no function key.
     */
    public static int whichBlock;
    CommonActions network;
    JSONObject jsonParams, jsonMain;
    ListView lv_blockedUsersList;
    SharedPreferences.Editor editor = null;
    ProgressDialog progress_dialogue;
    /**
     * Holds the stored user_id preference and is sent as login_id in both requests.
     */
    String sUserName = null;
    private SharedPreferences sharedpreferences = null;

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_blocked_users_list);
        // Must run before any task starts so whichBlock is set when the request is built.
        getData();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Assigned before sUserName is read below and before either task uses the preferences.
        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        // Binds the list view, which the adapter fills and the task callbacks use as the anchor
        // for snack messages.
        init();
        jsonParams = new JSONObject();
        jsonMain = new JSONObject();
        network = new CommonActions(this);

        sUserName = sharedpreferences.getString("user_id", null);
        // The dialog shown here is closed by loadFeedList or by an error branch of a task. Without
        // a connection no task runs and the list stays empty.
        if (network.isNetworkConnected()) {
            progress_dialogue = new ProgressDialog(this);
            progress_dialogue.setMessage("Please wait");
            progress_dialogue.setCancelable(false);
            progress_dialogue.show();
            new GetBlockedUsersList().execute();
        } else {
            network.showToast("Please connect to internet");
        }
    }

    /**
     * Requires the launching intent to carry a bundle extra named block. getInt returns 0 when
     * whichBlock is absent, which selects the general block list.
     */
    public void getData() {
        android.os.Bundle blockBundle = getIntent().getBundleExtra("block");
        whichBlock = blockBundle.getInt("whichBlock");
    }

    private void init() {
        lv_blockedUsersList = (ListView) findViewById(R.id.lv_blockedUsersList);
    }

    /**
     * Builds a new adapter over the static list each time, so a reload after an unblock redraws
     * every row, then closes the progress dialog.
     */
    private void loadFeedList(final ArrayList<Friends> FriendsListAdapter) {
        SettingsBlockedUserListFragmentAdapter adapter = new SettingsBlockedUserListFragmentAdapter(this);
        lv_blockedUsersList.setAdapter(adapter);
        progress_dialogue.cancel();
    }

    /**
     * Shows a non-cancelable alert titled No Permission whose OK button only closes it.
     */
    public void showDialog(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Permission");
        builder.setMessage(message);
        builder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Unblocks the user whose id is the first execute argument, using the server function chosen
     * by whichBlock.
     */
    private class UnBlockUserTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected JSONObject doInBackground(final String... f_url) {
            JSONObject jsonObjRecv = null;
            try {
                // login_id is the signed-in user and user_id is the user being unblocked.
                jsonParams.put("login_id", sUserName);
                jsonParams.put("user_id", f_url[0]);
                jsonMain.put("parameters", jsonParams);
                if (whichBlock == 0) {
                    jsonMain.put("function", "unblock_user");
                } else if (whichBlock == 1) {
                    jsonMain.put("function", "message_unblock_user");
                }
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(SettingsBlockedUserListActivity.this, sharedpreferences.getString("user_id", null));
                // Any failure, from the network or from parsing a reply that is not a JSON object,
                // is caught and leaves the result null.
                jsonObjRecv = new JSONObject(example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            super.onPostExecute(result);
            Log.e("result", "" + result);
            try {
                // The server message is shown for both outcomes. A null result makes this call
                // throw, which lands in the catch branch below.
                network.showSnackToast(lv_blockedUsersList, result.getString("message"));
                // On success the progress dialog stays up while the list task reloads; that task's
                // callback closes it or finishes the screen.
                if (result.getBoolean("status")) {
                    new GetBlockedUsersList().execute();
                } else {
                    progress_dialogue.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                progress_dialogue.dismiss();
                network.showSnackToast(lv_blockedUsersList, "Something went wrong. Please try again");
            }

        }
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        TextView tv_friendName, tv_distance;
        SimpleDraweeView iv_userLogo;
        ImageView iv_unblock;
    }

    public class SettingsBlockedUserListFragmentAdapter extends BaseAdapter {

        LayoutInflater laytout_inflator;
        Context context;

        public SettingsBlockedUserListFragmentAdapter(final Context _context) {
            context = _context;
            laytout_inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return FriendsListAdapter.size();
        }

        @Override
        public Object getItem(final int arg0) {
            return null;
        }

        @Override
        public long getItemId(final int arg0) {
            return 0;
        }

        @Override
        public View getView(final int possition, View view, final ViewGroup parent) {
            // Recycled views reuse the holder stored in their tag; new views are inflated and get
            // a fresh holder from intitViews.
            ViewHolder view_holder = new ViewHolder();
            if (view == null) {
                view = laytout_inflator.inflate(R.layout.template_blocked_users_list, null);
                view_holder = intitViews(view);
                view.setTag(view_holder);
            } else {
                view_holder = (ViewHolder) view.getTag();
            }

            view_holder.tv_friendName.setText(FriendsListAdapter.get(possition).getFriendName());
            view_holder.iv_userLogo.setImageURI(Uri.parse(FriendsListAdapter.get(possition).getFriendImageURL()));
            // A new listener is set on every bind, replacing the one from the row's previous
            // position. possition is captured so the click unblocks the user shown in this row.
            view_holder.iv_unblock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (network.isNetworkConnected()) {
                        // A new dialog replaces the field, so the task's callbacks close this one.
                        progress_dialogue = new ProgressDialog(SettingsBlockedUserListActivity.this);
                        progress_dialogue.setMessage("Please wait");
                        progress_dialogue.setCancelable(false);
                        progress_dialogue.show();
                        new UnBlockUserTask().execute(FriendsListAdapter.get(possition).getLogin_id());
                    } else {
                        network.showSnackToast(lv_blockedUsersList, "Please connect to internet");
                    }
                }
            });
            return view;
        }

        public ViewHolder intitViews(final View view) {
            ViewHolder view_holder = new ViewHolder();
            view_holder.tv_friendName = (TextView) view.findViewById(R.id.tv_friendName);
            view_holder.iv_userLogo = (SimpleDraweeView) view.findViewById(R.id.iv_userLogo);
            view_holder.iv_unblock = (ImageView) view.findViewById(R.id.iv_unblock);
            return view_holder;
        }
    }

    /**
     * Fetches the blocked list as a JSON array. A reply that is not an array fails parsing and
     * leaves the result null.
     */
    private class GetBlockedUsersList extends AsyncTask<String, Integer, JSONArray> {

        @Override
        protected JSONArray doInBackground(final String... f_url) {
            JSONArray jsonObjRecv = null;
            try {
                jsonParams.put("login_id", sUserName);
                jsonMain.put("parameters", jsonParams);
                if (whichBlock == 0) {
                    jsonMain.put("function", "blocked_users");
                } else if (whichBlock == 1) {
                    jsonMain.put("function", "message_blocked_users");
                }
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(SettingsBlockedUserListActivity.this, sharedpreferences.getString("user_id", null));
                jsonObjRecv = new JSONArray(example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(final JSONArray result) {
            super.onPostExecute(result);
            try {
                // A null result throws here and reaches the catch branch, which closes the dialog
                // and shows a generic error.
                if (result.length() > 0) {
                    // Cleared only once a non-empty reply arrives, so an earlier list is replaced
                    // rather than extended.
                    FriendsListAdapter.clear();
                    for (int i = 0; i < result.length(); i++) {
                        // Each element needs userimage, user_id and username. A missing key throws
                        // mid-loop, leaving only the entries added so far in the list.
                        JSONObject FriendsObject = result.getJSONObject(i);

                        Friends friends = new Friends();
                        friends.setFriendImageURL(FriendsObject.getString("userimage"));
                        friends.setLogin_id(FriendsObject.getString("user_id"));
                        friends.setFriendName(FriendsObject.getString("username"));

                        SettingsBlockedUserListActivity.FriendsListAdapter.add(friends);
                    }

                    loadFeedList(SettingsBlockedUserListActivity.FriendsListAdapter);
                } else {
                    // An empty array means nobody is blocked: the message is shown and the screen
                    // closes without building the list.
                    network.showSnackToast(lv_blockedUsersList, "You haven't blocked anyone. Let's hope it stays that way!");
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                progress_dialogue.dismiss();
                network.showSnackToast(lv_blockedUsersList, "Something went wrong. Please try again");
            }
        }

    }
}
