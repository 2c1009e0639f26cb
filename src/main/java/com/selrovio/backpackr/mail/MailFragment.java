/*
 * Shows the signed-in user's conversations as a paged list loaded from the server, and lets the
 * user open a conversation, delete one with a swipe, or start a new one from the friend list.
 * onCreateView builds the view once and shows a blocking progress dialog. onResume,
 * pull-to-refresh and scrolling to the list's end each start a GetAllMessagesTask for the current
 * pageno. That task's onPostExecute clears or extends messageList and then calls loadFeedList to
 * attach or refresh the adapter. pageno, flag_loading, messageList and jsonMain are shared state:
 * the load task and DeleteChatTask both write into jsonMain, and flag_loading gates further page
 * loads.
 */
package com.selrovio.backpackr.mail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.adapter.MessageListFragmentAdapter;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.model.Message;
import com.selrovio.backpackr.profile.FriendListActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailFragment extends Fragment {
    SharedPreferences sharedpreferences = null;
    /**
     * Kept across view recreation, so a second onCreateView returns the same view without running
     * setup again.
     */
    private View _rootView;
    private FloatingActionButton fab_add;
    private SwipeMenuListView lv_messageList;
    private ArrayList<Message> messageList;
    private MessageListFragmentAdapter messageListFragmentAdapter;
    private String sUserName = null;
    private Animation fab_open;
    private int pageno = 0;
    private boolean flag_loading = false;
    private ProgressDialog progress_dialogue;
    private SwipeRefreshLayout swipe_container;
    private JSONObject jsonParams, jsonMain;
    private CommonActions network;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Setup runs only on the first call for this fragment instance; later calls skip straight
        // to returning the cached view.
        if (_rootView == null) {
            _rootView = inflater.inflate(R.layout.fragment_mail_list, container, false);
            // toolbar is a static field of the host activity and may not be set yet, hence the
            // null check.
            if (HomeFragmentActivity.toolbar != null) {
                HomeFragmentActivity.toolbar.setBackgroundResource(R.color.colorPrimary);
            }
            sharedpreferences = getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
            init(_rootView);

            jsonParams = new JSONObject();
            jsonMain = new JSONObject();
            network = new CommonActions(getActivity().getBaseContext());
            messageList = new ArrayList<Message>();
            messageListFragmentAdapter = new MessageListFragmentAdapter(getActivity(), messageList);
            // Null if the preference is absent; DeleteChatTask sends this value as the request's
            // user_id.
            sUserName = sharedpreferences.getString("user_id", null);
            fab_open = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open);
            fab_add.startAnimation(fab_open);
            pageno = 0;

            progress_dialogue = new ProgressDialog(getActivity());
            progress_dialogue.setMessage("Please wait");
            progress_dialogue.setCancelable(false);

            // No task is started here; the dialog is dismissed by the first GetAllMessagesTask to
            // finish, which onResume starts.
            progress_dialogue.show();

        }
        return _rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 0, and a successful page 0 replaces the whole list, so
        // changes made in ChatActivity show on return.
        pageno = 0;
        new GetAllMessagesTask().execute();
    }

    private void init(View _rootView) {
        lv_messageList = (SwipeMenuListView) _rootView.findViewById(R.id.lv_messageList);
        fab_add = (FloatingActionButton) _rootView.findViewById(R.id.fab_add);
        swipe_container = (SwipeRefreshLayout) _rootView.findViewById(R.id.swipe_container);

        // Builds a single delete item per row, so the click listener below only ever sees index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
                openItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                openItem.setWidth(220);
                openItem.setIcon(R.drawable.ic_swipe_delte);
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        lv_messageList.setMenuCreator(creator);
        lv_messageList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        deleteChatAlert(position);
                        break;
                }
                return false;
            }
        });

        lv_messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Example: firstVisibleItem 10 and visibleItemCount 5 with 15 rows gives 15 == 15,
                // so page pageno + 1 is requested.
                int currentcount = firstVisibleItem + visibleItemCount;
                // Load the next page once the end of the list is reached
                if ((currentcount == totalItemCount)
                        && (totalItemCount != 0) && (flag_loading == false)) {
                    flag_loading = true;
                    // Incremented before the task is constructed, because the task copies pageno
                    // into its page field at construction.
                    pageno = pageno + 1;
                    new GetAllMessagesTask().execute();
                }

            }
        });

        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle passport_data = new Bundle();
                // login_id is read from a static field on HomeFragmentActivity at click time.
                passport_data.putString("login_id", HomeFragmentActivity.login_id);
                passport_data.putBoolean("SHOULD_LOAD_FRIENDS_LIST", false);
                passport_data.putBoolean("SHOULD_REDIRECT_TO_MAIL", true);
                Intent friends = new Intent(getActivity(), FriendListActivity.class);
                friends.putExtra("profile", passport_data);
                startActivity(friends);

            }
        });
        swipe_container.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        // Setup refresh listener which triggers new data loading
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe_container.setRefreshing(true);
                // flag_loading is not reset here; it goes back to false only when a load returns
                // rows.
                pageno = 0;
                new GetAllMessagesTask().execute();
            }
        });
    }

    private void loadFeedList() {
        // The adapter is attached on the first load only; later loads just notify it, because
        // messageList is the same list object the adapter was built with.
        if (lv_messageList.getAdapter() == null) {
            lv_messageList.setAdapter(messageListFragmentAdapter);
        } else {
            messageListFragmentAdapter.notifyDataSetChanged();
        }
        // The listener is replaced on each load and reads messageList at click time, so positions
        // always match the current rows.
        lv_messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                if (messageList.get(position).isBlocked()) {
                    showDialog("This user is no longer available");
                } else {
                    // Only the local Message is marked read; no request is sent here.
                    messageList.get(position).setRead_status("Y");
                    Bundle chat_data = new Bundle();
                    chat_data.putString("user_id", messageList.get(position).getUserid());
                    chat_data.putString("sender_image", messageList.get(position).getUserimage());
                    chat_data.putString("sender_name", messageList.get(position).getUsername());
                    chat_data.putInt("isCameFromMail", 1);

                    Intent chat = new Intent(getActivity(), ChatActivity.class);
                    chat.putExtra("chatData", chat_data);
                    // The transition options bundle is passed only on API 16 and above, where
                    // startActivity accepts one; older versions start the chat without options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getActivity().startActivity(chat, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle());
                    } else {
                        startActivity(chat);
                    }
                }
            }
        });
    }

    /**
     * Shows a one-button dialog titled "No Permission" that cannot be cancelled by tapping
     * outside; it is used when a blocked user's row is tapped.
     */
    public void showDialog(String alertMessage) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        alertDialogBuilder.setTitle("No Permission");

        alertDialogBuilder.setMessage(alertMessage);

        alertDialogBuilder.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    /**
     * The conversation at the position is captured at swipe time. DeleteChatTask uses it both to
     * build the request and to remove the row.
     */
    public void deleteChatAlert(final int position) {
        final Message chat = messageList.get(position);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        alertDialogBuilder.setTitle("Delete");

        alertDialogBuilder.setMessage("Are you sure want to delete this conversation ?");

        alertDialogBuilder.setCancelable(false).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DeleteChatTask task = new DeleteChatTask();
                        task.deleteMessage = chat;
                        // The position goes along as the execute argument, but removal relies on
                        // the captured chat object.
                        task.execute(position);
                    }
                }).setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    /**
     * Requests one page of conversations for pageno as it was when the task was created. It reuses
     * the fragment's jsonParams and jsonMain, overwriting their keys on each run.
     */
    private class GetAllMessagesTask extends AsyncTask<String, Integer, JSONArray> {
        private final int page = pageno;

        @Override
        protected JSONArray doInBackground(String... params) {
            JSONArray jsonObjRecv = null;
            try {
                jsonParams.put("user_id", HomeFragmentActivity.login_id);
                // page is the value copied when the task was created, not the current pageno.
                jsonParams.put("page", page);
                // jsonParams is nested into jsonMain by reference, and each put replaces the
                // previous run's value for the same key.
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "get_all_messages");
                jsonMain.put("token", "");
                OkHTTPPost jParser = new OkHTTPPost(getActivity(), sharedpreferences.getString("user_id", null));
                // Any failure, such as a network error or a reply that is not a JSON array, is
                // caught below and makes the task return null.
                String sRecv = jParser.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
                jsonObjRecv = new JSONArray(sRecv);
                Log.d("response", sRecv);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            // The refresh spinner stops whatever the outcome, including a null result.
            swipe_container.setRefreshing(false);
            Log.e("result", result + "");
            // Only the first load finds the dialog showing; later loads skip the cancel.
            if (progress_dialogue.isShowing())
                progress_dialogue.cancel();
            try {
                // A null result or an empty later page leaves the list as is. A null or empty
                // result sets flag_loading, so scrolling requests no more pages until a later load
                // returns rows.
                // Page 0 replaces the list; later pages append to it.
                if (result != null && page == 0) {
                    // Clearing only when the result is non-null keeps the old rows on screen if a
                    // refresh fails.
                    messageList.clear();
                }
                if (result != null && result.length() > 0) {
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject MessageObject = result.getJSONObject(i);

                        // getString throws if a key is missing. The catch below then ends the
                        // loop: rows added so far stay in the list, flag_loading becomes true and
                        // loadFeedList is not called.
                        String id = MessageObject.getString("id");
                        String user_id = MessageObject.getString("userid");
                        String sender_id = MessageObject.getString("sender_id");
                        String receiver_id = MessageObject.getString("receiver_id");
                        String message = MessageObject.getString("message");
                        String date = MessageObject.getString("date");
                        String read_status = MessageObject.getString("read_status");
                        String msg_status = MessageObject.getString("msg_status");
                        String sender_delete = MessageObject.getString("sender_delete");
                        String receiver_delete = MessageObject.getString("receiver_delete");
                        String username = MessageObject.getString("username");
                        String userimage = MessageObject.getString("userimage");
                        String loginimage = MessageObject.getString("loginimage");
                        String unread_count = MessageObject.getString("unread_count");
                        if (!unread_count.equalsIgnoreCase("0"))
                            HomeFragmentActivity.message_cnt = "0";
                        String ago = MessageObject.getString("ago");
                        String contact_men_str = MessageObject.getString("contact_men");
                        boolean contact_men;
                        // Each flag is true only for "Y", compared ignoring case, so "y" gives
                        // true and "N" gives false.
                        if (contact_men_str.equalsIgnoreCase("Y")) {
                            contact_men = true;
                        } else
                            contact_men = false;
                        String contact_women_str = MessageObject.getString("contact_women");
                        boolean contact_women;
                        if (contact_women_str.equalsIgnoreCase("Y")) {
                            contact_women = true;
                        } else
                            contact_women = false;
                        String contact_friends_str = MessageObject.getString("contact_friends");
                        boolean contact_friends;
                        if (contact_friends_str.equalsIgnoreCase("Y")) {
                            contact_friends = true;
                        } else
                            contact_friends = false;
                        String blocked_str = MessageObject.getString("blocked");
                        boolean blocked;
                        if (blocked_str.equalsIgnoreCase("Y")) {
                            blocked = true;
                        } else
                            blocked = false;

                        // Every row built here is created with view set to true.
                        boolean view = true;

                        Message backpackr = new Message(id, user_id, sender_id, receiver_id, message, date, read_status,
                                msg_status, sender_delete, receiver_delete, username, userimage, loginimage, unread_count,
                                ago, contact_men, contact_women, contact_friends, blocked, view);

                        // msg_type is not a constructor argument, so it is set after construction.
                        // getInt also accepts a numeric string and throws if the key is missing.
                        int type = MessageObject.getInt("msg_type");
                        backpackr.setType(type);
                        messageList.add(backpackr);
                    }
                    // A page with rows re-enables paging on scroll.
                    flag_loading = false;
                } else {
                    flag_loading = true;
                }
                // Called only when no exception occurred; a null or empty result still reaches it
                // and just refreshes the unchanged list.
                loadFeedList();
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure stops paging on scroll; a later refresh or resume that returns
                // rows re-enables it.
                flag_loading = true;
            }

        }
    }

    /**
     * Deletes the whole conversation chosen at swipe time. The row is removed locally only if the
     * server reports a true status.
     */
    private class DeleteChatTask extends AsyncTask<Integer, Integer, JSONObject> {
        private int deletePosition = 0;
        /**
         * Must be set before execute, since doInBackground reads its fields without a null check.
         */
        private Message deleteMessage;

        @Override
        protected JSONObject doInBackground(Integer... arg0) {
            // The swipe position; the row itself is held in deleteMessage.
            deletePosition = arg0[0];
            JSONObject jsonObjRecv = null;
            try {
                JSONObject deletejsonParams = new JSONObject();
                // The conversation is identified by the swiped message's id plus its sender and
                // receiver ids.
                deletejsonParams.put("message_id", deleteMessage.getId());
                deletejsonParams.put("sender_id", deleteMessage.getSender_id());
                deletejsonParams.put("receiver_id", deleteMessage.getReceiver_id());
                deletejsonParams.put("user_id", sUserName);
                // This writes into the fragment's shared jsonMain, replacing its parameters and
                // function; the next GetAllMessagesTask overwrites them again.
                jsonMain.put("parameters", deletejsonParams);
                jsonMain.put("function", "delete_full_message");
                jsonMain.put("token", "");
                OkHTTPPost jParser = new OkHTTPPost(getActivity(), sharedpreferences.getString("user_id", null));
                String sRecv = jParser.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
                // Any failure, or a reply that is not a JSON object, is caught and leaves the
                // result null.
                jsonObjRecv = new JSONObject(sRecv);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {

                // A null result or a missing status key throws into the catch below, so the row
                // stays in the list.
                if (result.getBoolean("status")) {
                    // ArrayList.remove(Object) drops the first element equal to deleteMessage, not
                    // the element at the swipe position, so rows shifted by a page load in the
                    // meantime do not change which row goes.
                    messageList.remove(deleteMessage);
                    messageListFragmentAdapter.notifyDataSetChanged();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


}
