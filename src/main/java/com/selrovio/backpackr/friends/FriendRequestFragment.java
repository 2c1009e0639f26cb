/*
 * Shows the current user's incoming friend requests in a swipe-to-refresh list and lets the user
 * accept or decline each one. The requests live in the static list
 * FriendsHomeFragment.friendRequestListAdapter, which this fragment, its row adapter and both
 * background tasks read and rewrite. On creation the list is fetched only when it is empty;
 * otherwise the cached entries are bound directly. GetFriendRequestList posts a friends_request
 * call, rebuilds the shared list from the JSON array reply and binds a new adapter. Row buttons
 * start AcceptDeclineFriendRequest, which after a successful reply notifies addFriendInterface and
 * fetches the whole list again.
 */
package com.selrovio.backpackr.friends;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.model.Friends;
import com.selrovio.backpackr.profile.ProfileViewActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendRequestFragment extends Fragment
{
    private View rootView;
    /**
     * Static callback told about an answered request; it may be null, so it is checked before each
     * use.
     */
    public static  AddFriendInterface addFriendInterface;

    private SharedPreferences sharedpreferences = null;
    /**
     * Created only when the first load goes through the network, so it stays null when the list
     * came from the cache; GetFriendRequestList checks for null before cancelling it.
     */
    private ProgressDialog progress_dialogue;
    /**
     * The stored user_id from preferences, sent as login_id when the request list is fetched.
     */
    private String sUserName = null;

    private CommonActions commonActions;
    private ListView lv_friendList;
    private SwipeRefreshLayout swipe_container;
    private TextView tv_nofriend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_friend_list, container, false);

        sharedpreferences =  getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);

        swipe_container =(SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        lv_friendList   = (ListView) rootView.findViewById(R.id.lv_friendList);
        tv_nofriend     = (TextView)rootView.findViewById(R.id.tv_nofriend);

        commonActions = new CommonActions(getActivity());
        sUserName = sharedpreferences.getString("user_id", null);

        // An empty shared list starts a network fetch behind a blocking progress dialog, while a
        // non-empty one is reused without contacting the server. Without a connection only a
        // snackbar appears, and the list stays unbound until a swipe refresh.
        if(FriendsHomeFragment.friendRequestListAdapter.size()==0)
        {
            if (commonActions.isNetworkConnected())
            {
                progress_dialogue = new ProgressDialog(getActivity());
                progress_dialogue.setMessage("Please wait");
                progress_dialogue.setCancelable(false);
                progress_dialogue.show();

                new GetFriendRequestList().execute();
            } else
            {
                commonActions.showSnackToast(lv_friendList, "Please connect to Internet");
            }
        }
        else
        {
            loadFriendRequestList();
        }

        // Configure the refreshing colors
        swipe_container.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A refresh empties the shared list and binds it at once, so old rows disappear
                // while the fetch runs. The refresh does not check connectivity; a failed post
                // ends in the "Unable to load" message from onPostExecute, which also stops the
                // spinner.
                swipe_container.setRefreshing(true);
                FriendsHomeFragment.friendRequestListAdapter.clear();
                loadFriendRequestList();
                new GetFriendRequestList().execute();
            }
        });

        return rootView;
    }

    //Calling adapter
    private void loadFriendRequestList()
    {
        // Each call builds a new adapter over the shared list itself, so binding again is how
        // changes to that list reach the screen; the click listener is registered again each time.
        FriendRequestListFragmentAdapter adapter_homeList=new FriendRequestListFragmentAdapter(getActivity(), FriendsHomeFragment.friendRequestListAdapter);
        lv_friendList.setAdapter(adapter_homeList);

        lv_friendList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Blocked users and entries marked not viewable get the "No Permission" dialog.
                // Every other entry opens ProfileViewActivity, with the user's login id in a
                // Bundle under the "profile" extra.
                if(FriendsHomeFragment.friendRequestListAdapter.get(position).isBlocked())
                {
                    showDialog("This user is no longer available");
                }
                else
                {
                    if(!FriendsHomeFragment.friendRequestListAdapter.get(position).isView())
                    {
                        showDialog("This user's privacy settings is not allowing you to view profile.");
                    }
                    else
                    {
                        Bundle data = new Bundle();
                        data.putString("user_id", FriendsHomeFragment.friendRequestListAdapter.get(position).getLogin_id());

                        Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                        i.putExtra("profile", data);
                        getActivity().startActivity(i);
                    }
                }
            }
        });
    }

    //                                     --------ADAPTER CODE----------------
    public class FriendRequestListFragmentAdapter extends BaseAdapter
    {
        Context context;
        LayoutInflater laytout_inflator;
        /**
         * Replaced in the constructor by the list passed in, which is the shared request list, so
         * the row count and row contents follow that list.
         */
        ArrayList<Friends> FriendsListAdapter=new ArrayList<>();
        /**
         * This adapter's own dialog, separate from the fragment's dialog of the same name; each
         * button tap replaces it, and AcceptDeclineFriendRequest cancels it when done.
         */
        ProgressDialog progress_dialogue;
        CommonActions network;
        /**
         * Login id of the row whose button was tapped last; every button listener sets it just
         * before starting a task, and the task reads it when doInBackground runs.
         */
        String user_id = "";

        public FriendRequestListFragmentAdapter(Context context,ArrayList<Friends> FriendsListAdapter)
        {
            super();
            this.context = context;
            this.FriendsListAdapter = FriendsListAdapter;

            laytout_inflator = (LayoutInflater) this.context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            network=new CommonActions(this.context);
        }

        /**
         * The count follows the shared list, so clearing that list empties the view on the next
         * bind.
         */
        @Override
        public int getCount()
        {
            return FriendsListAdapter.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int possition, View convertView, ViewGroup parent) {
            // When a row is reused, the holder cached in its tag replaces this one, so view
            // lookups run only once per inflated row.
            ViewHolder view_holder=new ViewHolder();
            if (convertView == null) {

                convertView = laytout_inflator.inflate(R.layout.template_friends_request, null);
                view_holder = intitViews(convertView);
                convertView.setTag(view_holder);
            } else {
                view_holder = (ViewHolder) convertView.getTag();
            }

            view_holder.tv_friendName.setText(FriendsListAdapter.get(possition).getFriendName());
            view_holder.tv_distance.setText(FriendsListAdapter.get(possition).getCountryName());

            // Visibility is set on every bind so that a reused row keeps nothing from another
            // position; rows show accept and decline while the add icon and user name stay hidden.
            view_holder.iv_addToBackPacker.setVisibility(View.GONE);
            view_holder.bt_accept.setVisibility(View.VISIBLE);
            view_holder.bt_decline.setVisibility(View.VISIBLE);
            view_holder.tv_userName.setVisibility(View.GONE);

            // iv_userLogo is a Fresco SimpleDraweeView, which loads the picture from the parsed
            // URI.
            view_holder.iv_userLogo.setImageURI(Uri.parse(FriendsListAdapter.get(possition).getFriendImageURL()));

            // The listeners capture the final position, so a tap reads the entry at that index of
            // the shared list at the moment of the tap.
            view_holder.iv_userLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bundle data = new Bundle();
                    data.putString("user_id", FriendsListAdapter.get(possition).getLogin_id());

                    Intent i = new Intent(context, ProfileViewActivity.class);
                    i.putExtra("profile", data);
                    context.startActivity(i);
                }
            });

            view_holder.iv_addToBackPacker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    user_id=FriendsListAdapter.get(possition).getLogin_id();
                    if (network.isNetworkConnected())
                    {
                        progress_dialogue=new ProgressDialog(context);
                        progress_dialogue.setMessage("Please wait");
                        progress_dialogue.setCancelable(false);
                        progress_dialogue.show();
                        // Mode 2 sends a request_backpackr call rather than an answer to a
                        // request.
                        new AcceptDeclineFriendRequest().execute(2);

                    }
                    else
                    {
                        network.showToast("Please connect to internet");
                    }

                }
            });

            view_holder.bt_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    user_id=FriendsListAdapter.get(possition).getLogin_id();
                    if (network.isNetworkConnected())
                    {
                        progress_dialogue=new ProgressDialog(context);
                        progress_dialogue.setMessage("Please wait");
                        progress_dialogue.setCancelable(false);
                        progress_dialogue.show();
                        // Mode 0 accepts the request by sending status "Y".
                        new AcceptDeclineFriendRequest().execute(0);

                    }
                    else
                    {
                        network.showToast("Please connect to internet");
                    }

                }
            });

            view_holder.bt_decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    user_id=FriendsListAdapter.get(possition).getLogin_id();
                    if (network.isNetworkConnected())
                    {
                        progress_dialogue=new ProgressDialog(context);
                        progress_dialogue.setMessage("Please wait");
                        progress_dialogue.setCancelable(false);
                        progress_dialogue.show();
                        // Mode 1 declines by sending status "N"; accept and decline both use the
                        // accept_backpackr function.
                        new AcceptDeclineFriendRequest().execute(1);

                    }
                    else
                    {
                        network.showToast("Please connect to internet");
                    }

                }
            });

                    return convertView;
        }

        /**
         * Looks up each row view once; getView calls it only for newly inflated rows and stores
         * the result in the row's tag.
         */
        public ViewHolder intitViews(View view)
        {
            ViewHolder view_holder=new ViewHolder();
            view_holder.tv_friendName   =(TextView)view.findViewById(R.id.tv_friendName);
            view_holder.tv_distance     =(TextView)view.findViewById(R.id.tv_distance);
            view_holder.tv_userName     =(TextView)view.findViewById(R.id.tv_userName);
            view_holder.iv_userLogo     =(SimpleDraweeView)view.findViewById(R.id.iv_userLogo);
            view_holder.iv_addToBackPacker     =(ImageView)view.findViewById(R.id.iv_addToBackPacker);
            view_holder.bt_accept     =(Button)view.findViewById(R.id.bt_accept);
            view_holder.bt_decline     =(Button)view.findViewById(R.id.bt_decline);

            return view_holder;
        }

        /**
         * Sends one of three calls, chosen by its single Integer argument, and after a reply whose
         * status is true shows the server's message and reloads the request list. Any exception
         * while building, posting or parsing leaves the result null.
         */
        private class AcceptDeclineFriendRequest extends AsyncTask<Integer, Integer, JSONObject>
        {
            @Override
            protected JSONObject doInBackground(Integer... params)
            {
                JSONObject jsonObjRecv = null;
                try
                {
                    JSONObject jsonParams = new JSONObject();
                    JSONObject jsonMain   = new JSONObject();

                    // Any argument other than 0, 1 or 2 leaves jsonMain empty, so "{}" is posted.
                    if(params[0]==0)
                    {
                        jsonParams.put("user_id", user_id);
                        jsonParams.put("login_id", HomeFragmentActivity.login_id);
                        jsonParams.put("status", "Y");

                        jsonMain.put("parameters", jsonParams);
                        jsonMain.put("function", "accept_backpackr");
                        jsonMain.put("token", "");
                    }
                    else if(params[0]==1)
                    {
                        jsonParams.put("user_id", user_id);
                        jsonParams.put("login_id", HomeFragmentActivity.login_id);
                        jsonParams.put("status", "N");

                        jsonMain.put("parameters", jsonParams);
                        jsonMain.put("function", "accept_backpackr");
                        jsonMain.put("token", "");
                    }
                    else if(params[0]==2)
                    {
                        jsonParams.put("login_id", HomeFragmentActivity.login_id);
                        jsonParams.put("user_id", user_id);


                        jsonMain.put("parameters", jsonParams);
                        jsonMain.put("function", "request_backpackr");
                        jsonMain.put("token", "");
                    }

                    // The poster is given the stored user_id. The reply must parse as a JSON
                    // object, or the constructor throws and the result stays null.
                    OkHTTPPost example = new OkHTTPPost(getActivity(), sharedpreferences.getString("user_id", null));
                    String straResponse = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
                    jsonObjRecv = new JSONObject(straResponse);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return jsonObjRecv;
            }

            @Override
            protected void onPostExecute(JSONObject result)
            {
                super.onPostExecute(result);
                try
                {
                    // Runs on the main thread after doInBackground. The dialog is cancelled first
                    // so that it closes even when the reply is null or lacks a field. A false
                    // status closes the dialog and shows nothing else.
                    progress_dialogue.cancel();
                    if(result != null)
                    {
                        if(result.getBoolean("status"))
                        {
                            commonActions.showSnackToast(lv_friendList, result.getString("message"));
                            // Called after every successful answer, declines included, before the
                            // list is fetched again.
                            if(addFriendInterface!=null)
                                addFriendInterface.acceptedFriend();
                            new GetFriendRequestList().execute();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds one row's views in the row's tag so that getView skips lookups on reused rows. The
     * class is static, so it keeps no reference to the fragment.
     */
    public static class ViewHolder
    {
        SimpleDraweeView iv_userLogo;
        ImageView iv_addToBackPacker;
        Button bt_accept,bt_decline;
        TextView  tv_distance,tv_friendName,tv_userName;
    }

    //get Friend Request List
    public class GetFriendRequestList extends AsyncTask<String, Integer, JSONArray>
    {
        /**
         * Posts a friends_request call with sUserName as login_id and expects a JSON array back.
         * Any exception, including a reply that is not an array, returns null.
         */
        @Override
        protected JSONArray doInBackground(String... params)
        {
            JSONArray jsonObjRecv = null;
            try
            {
                JSONObject jsonParams = new JSONObject();
                JSONObject jsonMain   = new JSONObject();

                jsonParams.put("login_id", sUserName);

                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "friends_request");
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(getActivity(), sharedpreferences.getString("user_id", null));
                String straResponse = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
                jsonObjRecv = new JSONArray(straResponse);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONArray result)
        {
            super.onPostExecute(result);
            JSONObject FriendsObject=new JSONObject();
            try
            {
                // The spinner stops and the list is cleared before parsing, so a failed or empty
                // reply leaves no old rows behind.
                swipe_container.setRefreshing(false);
                FriendsHomeFragment.friendRequestListAdapter.clear();
                // A null result means the request failed; it is reported, the list stays empty, and
                // the adapter is still rebound.
                if (result == null)
                {
                    commonActions.showSnackToast(lv_friendList, "Unable to load friend requests");
                }
                else if (result.length() > 0)
                {
                    FriendsHomeFragment.friendRequestListAdapter.clear();
                    tv_nofriend.setVisibility(View.GONE);
                    // The count comes from the number of entries in the reply, so three entries
                    // give "3", and it is set before any entry is parsed.
                    HomeFragmentActivity.follow_cnt = result.length() + "";
                    for (int i = 0; i < result.length(); i++)
                    {
                        // Every field is read with getString, which throws when a key is missing.
                        // The outer catch then ends the loop, keeping the entries already added
                        // and skipping the rest.
                        FriendsObject= result.getJSONObject(i);
                        Friends friends=new Friends();
                        friends.setFriendName(FriendsObject.getString("full_name"));
                        friends.setFriendImageURL(FriendsObject.getString("userimage"));
                        friends.setLogin_id(FriendsObject.getString("user_id"));
                        friends.setCountryName(FriendsObject.getString("nationality"));
                        String distance=FriendsObject.getString("distance");
                        // A literal "null" gives an empty distance. Otherwise the value is rounded
                        // to whole kilometres, so "12.6" becomes "13 km". A value that is not a
                        // number throws and ends the loop, as a missing key does.
                        if(distance.equals(null) || distance.equals("null"))
                        {
                            friends.setDistance("");
                        }
                        else
                        {
                            friends.setDistance((Math.round(Double.parseDouble(distance)))+" km");
                        }

                        String countryCode  =FriendsObject.getString("country_code");
                        // Three-letter codes are mapped to the matching two-letter code before the
                        // flag lookup.
                        if(countryCode.length() == 3)
                            countryCode     =toIso2CountryCode(countryCode);
                        // The two-letter code, or the received code unchanged when it was not
                        // three letters long, is turned into a flag URL by CommonActions.
                        String flagUrl      =CommonActions.getCountryFlagUrl(getActivity(), countryCode);

                        friends.setFlagURL(flagUrl);

                        // A contact flag is true only for "Y" in any letter case. Blocked is false
                        // only for "N", so any other value, such as "X", marks the user as
                        // blocked.
                        if(FriendsObject.getString("contact_men").equalsIgnoreCase("Y"))
                        {
                            friends.setContact_men(true);
                        }
                        else
                        {
                            friends.setContact_men(false);
                        }

                        if(FriendsObject.getString("contact_women").equalsIgnoreCase("Y"))
                        {
                            friends.setContact_women(true);
                        }
                        else
                        {
                            friends.setContact_women(false);
                        }

                        if(FriendsObject.getString("contact_friends").equalsIgnoreCase("Y"))
                        {
                            friends.setContact_friends(true);
                        }
                        else
                        {
                            friends.setContact_friends(false);
                        }

                        if(FriendsObject.getString("blocked").equalsIgnoreCase("N"))
                        {
                            friends.setBlocked(false);
                        }
                        else
                        {
                            friends.setBlocked(true);
                        }

                        // Every request loaded here is marked viewable, so a click on an entry
                        // that is not blocked opens the profile.
                        friends.setView(true);

                        FriendsHomeFragment.friendRequestListAdapter.add(friends);
                    }
                }else{
                    // An empty array shows the no-requests text and sets the count to "0".
                    tv_nofriend.setVisibility(View.VISIBLE);
                    tv_nofriend.setText("You don't have any friend requests");
                    HomeFragmentActivity.follow_cnt = "0";
                    commonActions.showSnackToast(lv_friendList, "No friend requests available");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // the dialog only exists if the first load went through the network
            if (progress_dialogue != null)
                progress_dialogue.cancel();
            // Runs even after a failure, so the list view is bound to the shared list whether it
            // was refilled or left cleared.
            loadFriendRequestList();
        }
    }

    /**
     * Maps a three-letter ISO 3166 country code to its two-letter form. It checks each entry of
     * Locale.getISOCountries and compares that country's ISO3 code with the input, ignoring letter
     * case, so "deu" gives "DE". With no match it returns the first two characters, so "XYZ" gives
     * "XY"; an input shorter than two characters would throw.
     */
    public static String toIso2CountryCode(String iso3)
    {
        for (String iso2 : Locale.getISOCountries())
        {
            if (new Locale("", iso2).getISO3Country().equalsIgnoreCase(iso3))
                return iso2;
        }
        return iso3.substring(0, 2);
    }

    /**
     * Shows a "No Permission" alert with the given message that cannot be dismissed by cancelling;
     * only OK closes it. It is built on getActivity(), so the fragment must be attached.
     */
    public void showDialog(String message)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("No Permission");

        // set dialog message
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id)
                    {
                        dialog.cancel();
                    }
                }
                ).show();
    }

}
