/*
 * Shows one chat thread. onCreate works out who the other user is and wires the list and send
 * button. onResume registers the reload receiver and fetches the thread, and onPause unregisters
 * it. Each network call is an AsyncTask that posts a function/parameters/token envelope to the
 * client base URL and handles the JSON reply on the UI thread. A successful send sets justSent and
 * chains a reload, which marks the newest row.
 */
package com.selrovio.backpackr.mail;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.adapter.ChatViewFragmentAdapter;
import com.selrovio.backpackr.model.Message;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One conversation with another user: loads the thread (get_chat_messages), sends text
 * messages (send_message) and blocks the other user in messaging (message_block_user, undone
 * from Settings). While visible, a "chat_receiver" broadcast reloads the thread.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * True only between onResume and onPause. Being static, it reflects the most recently resumed
     * or paused instance.
     */
    public static boolean chatActivityIsVisible = false;
    /**
     * Static avatar URLs. mine_image comes from preferences in onCreate, and sender_image comes
     * from the opening Bundle or is reset to "" by getData.
     */
    public static String sender_image = "", mine_image = "";

    SharedPreferences sharedpreferences = null;
    CommonActions commonActions;
    ListView lv_chat;
    EditText et_message;
    Button btn_send;
    /**
     * The adapter holds this same list, so it is always cleared and refilled in place. Assigning a
     * new list would leave the adapter showing the old one.
     */
    ArrayList<Message> messageList = new ArrayList<Message>();
    ChatViewFragmentAdapter chatAdapter;
    String user_id = "", own_id = "", sender_name = "";
    /**
     * Set only by a successful send and cleared by the next thread load, so just that one reload
     * flags a new row.
     */
    boolean justSent = false;

    /**
     * Every "chat_receiver" broadcast triggers a full reload with no network check. It can only
     * arrive while the activity is resumed, because that is when it is registered.
     */
    BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new GetChatMessagesTask().execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Preferences must be loaded before getData, whose push-notification fallback reads the
        // stored user id from them.
        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, MODE_PRIVATE);
        commonActions = new CommonActions(this);
        own_id = sharedpreferences.getString("user_id", "");
        mine_image = sharedpreferences.getString("image", "");
        // getData runs before the action bar is set up because the title uses sender_name.
        getData();

        lv_chat = (ListView) findViewById(R.id.lv_chat);
        et_message = (EditText) findViewById(R.id.et_message);
        btn_send = (Button) findViewById(R.id.btn_send);

        // own_id was read from preferences above, so the adapter receives the logged-in user's id.
        chatAdapter = new ChatViewFragmentAdapter(this, messageList, own_id);
        lv_chat.setAdapter(chatAdapter);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // An empty sender_name, as when opened from a push, keeps the default title.
            if (!sender_name.equals(""))
                getSupportActionBar().setTitle(sender_name);
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(AppConfig.NOTIFICATION_ID_MESSAGE);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = commonActions.getTextFrom(et_message);
                // Offline, no task starts and the typed text stays in the box for another try.
                if (text.equals("")) {
                    commonActions.showSnackToast(et_message, "Please enter a message");
                } else if (commonActions.isNetworkConnected()) {
                    new SendMessageTask().execute(text);
                } else {
                    commonActions.showSnackToast(et_message, getResources().getString(R.string.no_internet));
                }
            }
        });
    }

    /**
     * The "chatData" Bundle when a screen opened the chat, else the user id a push stored.
     */
    private void getData() {
        Bundle chatData = getIntent().getBundleExtra("chatData");
        if (chatData != null) {
            user_id = chatData.getString("user_id", "");
            sender_image = chatData.getString("sender_image", "");
            sender_name = chatData.getString("sender_name", "");
        } else {
            // Opened without a Bundle, the other user's id comes from the value stored under
            // PREF_NOTIFICATION_USER_ID, and sender_name stays "".
            user_id = sharedpreferences.getString(AppConfig.PREF_NOTIFICATION_USER_ID, "");
            // sender_image is static and may still hold the previous chat's image, so it is reset
            // here.
            sender_image = "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        chatActivityIsVisible = true;
        // Registration in onResume pairs with unregisterReceiver in onPause. Unregistering a
        // receiver that is not registered throws IllegalArgumentException, so the two must stay
        // balanced.
        registerReceiver(chatReceiver, new IntentFilter("chat_receiver"));
        if (commonActions.isNetworkConnected()) {
            // The thread reloads on every resume, including the first one right after onCreate.
            new GetChatMessagesTask().execute();
        } else {
            commonActions.showSnackToast(lv_chat, getResources().getString(R.string.no_internet));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        chatActivityIsVisible = false;
        unregisterReceiver(chatReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_block) {
            // Blocking starts immediately, with no confirmation and no network check. An offline
            // failure ends in the "Could not block" snack.
            new BlockTask().execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the request body shared by all three tasks: the function name, its parameters and an
     * empty token.
     */
    private JSONObject envelope(String function, JSONObject parameters) throws Exception {
        JSONObject jsonMain = new JSONObject();
        jsonMain.put("function", function);
        jsonMain.put("parameters", parameters);
        jsonMain.put("token", "");
        return jsonMain;
    }

    /**
     * Loads the whole thread, oldest first, and replaces the list with it. After a send the last
     * row is flagged new so the adapter animates it.
     */
    private class GetChatMessagesTask extends AsyncTask<String, Integer, JSONArray> {
        @Override
        protected JSONArray doInBackground(String... params) {
            JSONArray jsonObjRecv = null;
            try {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("user_id", own_id);
                jsonParams.put("other_user_id", user_id);
                // Page 0 is always requested. The reply is treated as the whole thread and
                // replaces the list.
                jsonParams.put("page", 0);
                OkHTTPPost jParser = new OkHTTPPost(ChatActivity.this, own_id);
                String sRecv = jParser.post(getResources().getString(R.string.app_baseurl_client),
                        envelope("get_chat_messages", jsonParams).toString());
                // The reply must be a top-level JSON array. Any network or parse failure leaves
                // the result null.
                jsonObjRecv = new JSONArray(sRecv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            // On failure the previous messages stay on screen and only a snack is shown.
            if (result == null) {
                commonActions.showSnackToast(lv_chat, "Could not load messages");
                return;
            }
            try {
                messageList.clear();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject row = result.getJSONObject(i);
                    Message message = new Message(CommonActions.getString(row, "id"),
                            CommonActions.getString(row, "sender_id"),
                            CommonActions.getString(row, "receiver_id"),
                            CommonActions.getString(row, "message"),
                            CommonActions.getString(row, "date"),
                            CommonActions.getString(row, "read_status"),
                            CommonActions.getString(row, "sender_delete"),
                            CommonActions.getString(row, "receiver_delete"),
                            CommonActions.getString(row, "ago"));
                    message.setType(CommonActions.getInt(row, "msg_type"));
                    message.setImg_name(CommonActions.getString(row, "img_name"));
                    messageList.add(message);
                }
                // Only the last row is flagged, since the list is oldest first. For example, after
                // a send with 5 messages returned, index 4 is marked. An empty reply marks
                // nothing.
                if (justSent && messageList.size() > 0) {
                    messageList.get(messageList.size() - 1).setNew_message(true);
                }
                // Cleared on every load, so a later broadcast-driven reload does not flag the last
                // row again.
                justSent = false;
                chatAdapter.notifyDataSetChanged();
                // Scrolls to the newest message, which is the last row.
                lv_chat.setSelection(messageList.size() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one text message; on success the box is cleared and the thread reloaded.
     */
    private class SendMessageTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jsonObjRecv = null;
            try {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("sender_id", own_id);
                jsonParams.put("receiver_id", user_id);
                // escapeJava turns characters such as quotes, backslashes and newlines into Java
                // escape sequences. For example, a line break becomes the two characters backslash
                // and n before sending.
                jsonParams.put("message", StringEscapeUtils.escapeJava(params[0]));
                OkHTTPPost jParser = new OkHTTPPost(ChatActivity.this, own_id);
                String sRecv = jParser.post(getResources().getString(R.string.app_baseurl_client),
                        envelope("send_message", jsonParams).toString());
                jsonObjRecv = new JSONObject(sRecv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // optBoolean is true for a JSON true or for the string "true" in any case. A missing
            // status counts as false.
            if (result != null && result.optBoolean("status")) {
                // The box is cleared only on success, so text that failed to send can be retried.
                et_message.setText("");
                justSent = true;
                new GetChatMessagesTask().execute();
            } else if (result != null) {
                // Parsed reply without success: the server's "message" text is shown.
                commonActions.showSnackToast(et_message, CommonActions.getString(result, "message"));
            } else {
                commonActions.showSnackToast(et_message, "Message could not be sent");
            }
        }
    }

    /**
     * Puts the other user on the messaging block list that Settings shows.
     */
    private class BlockTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jsonObjRecv = null;
            try {
                JSONObject jsonParams = new JSONObject();
                // login_id carries the signed-in user and user_id the user being blocked.
                jsonParams.put("login_id", own_id);
                jsonParams.put("user_id", user_id);
                OkHTTPPost jParser = new OkHTTPPost(ChatActivity.this, own_id);
                jsonObjRecv = new JSONObject(jParser.post(getResources().getString(R.string.app_baseurl_client),
                        envelope("message_block_user", jsonParams).toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Any parsed reply shows its "message" whatever its status, so the snack reports both
            // success and server-side refusal.
            if (result != null) {
                commonActions.showSnackToast(lv_chat, CommonActions.getString(result, "message"));
            } else {
                commonActions.showSnackToast(lv_chat, "Could not block this user");
            }
        }
    }
}
