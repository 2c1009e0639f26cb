/*
 * Shows the user's friends from the shared list FriendsHomeFragment.FriendsListAdapter, which the
 * adapter displays directly. If that list already holds entries, they are shown without a network
 * call. Otherwise GetFriendsListTask posts a friends_list request and appends the parsed Friends
 * to the same list. Pull-to-refresh and acceptedFriend both clear the shared list and fetch it
 * again. Every fetch ends in loadFriendsList, which redraws the rows and binds the click handler
 * that opens a profile or shows a refusal dialog.
 */
package com.selrovio.backpackr.friends;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.adapter.FriendListFragmentAdapter;
import com.selrovio.backpackr.model.Friends;
import com.selrovio.backpackr.profile.ProfileViewActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *     Fragments for display friends lists
 */
public class FriendListFragment extends Fragment implements AddFriendInterface {
	/**
	 * Both fields are read from the same "user_id" preference, so login_id and user_id in the
	 * request carry the same value. sUserName is also used to skip the user's own row.
	 */
	private String sUserName = null, user_id;

	private SharedPreferences sharedpreferences = null;
	private ListView lv_friendList;
	private FriendListFragmentAdapter adapter;
	private CommonActions commonActions;
	private View rootView;
	/**
	 * Reused by every fetch. Each put overwrites the same keys, so every request is sent in the
	 * same shape.
	 */
	private JSONObject jsonParams, jsonMain;
	private TextView tv_nofriend;
	private ProgressDialog progress_dialogue;
	private SwipeRefreshLayout swipe_container;

	/** (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_friend_list, container,
				false);
		sharedpreferences = getActivity().getSharedPreferences(
				AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
		progress_dialogue = new ProgressDialog(getActivity());
		swipe_container = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		lv_friendList = (ListView) rootView.findViewById(R.id.lv_friendList);
		tv_nofriend = (TextView) rootView.findViewById(R.id.tv_nofriend);
		commonActions = new CommonActions(getActivity());
		user_id = sharedpreferences.getString("user_id", null);

		jsonParams = new JSONObject();
		jsonMain = new JSONObject();

		commonActions = new CommonActions(getActivity());

		sUserName = sharedpreferences.getString("user_id", null);

		adapter = new FriendListFragmentAdapter(getActivity(),FriendsHomeFragment.FriendsListAdapter);
		lv_friendList.setAdapter(adapter);
		// Stored in a static field so that an accepted friend request can call acceptedFriend here
		// and trigger a reload.
		FriendRequestFragment.addFriendInterface = this;
		// A nonempty shared list means an earlier load already filled it, so it is shown as is.
		// The progress dialog is used only on this first fetch.
		if (FriendsHomeFragment.FriendsListAdapter.size() > 0) {
			loadFriendsList(FriendsHomeFragment.FriendsListAdapter);
		} else {
			if (commonActions.isNetworkConnected()) {

				progress_dialogue.setMessage("Please wait");
				progress_dialogue.setCancelable(false);
				progress_dialogue.show();
				
			
				new GetFriendsListTask().execute();
			} else {
				commonActions.showSnackToast(lv_friendList,
						"Please connect to Internet");
			}
		}
		// Pull-to-refresh reloads the friend list from the server
		swipe_container.setColorSchemeResources(R.color.colorPrimary,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light);
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipe_container.setRefreshing(true);
				// Clearing and notifying empties the visible list at once. The task then appends
				// fresh rows into the same list the adapter holds.
				FriendsHomeFragment.FriendsListAdapter.clear();
				adapter.notifyDataSetChanged();
			
				new GetFriendsListTask().execute();

			}
		});

		return rootView;
	}

	/* (non-Javadoc)
	 * @see com.selrovio.backpackr.friends.AddFriendInterface#acceptedFriend()
	 */
	@Override
	public void acceptedFriend() {
		// Same reload as pull-to-refresh, but without the spinner and without checking the network
		// first.
		FriendsHomeFragment.FriendsListAdapter.clear();
		adapter.notifyDataSetChanged();
	
		new GetFriendsListTask().execute();
	}
	
	
	
	/**
	 * Refreshes the list and sets the item click handler.
	 *
	 * A click opens the friend's profile unless the friend is blocked
	 * or the privacy settings do not allow viewing it.
	 */
	private void loadFriendsList(final ArrayList<Friends> FriendsListAdapter) {

		// This notify is what makes the rows appended in onPostExecute appear, since the append
		// loop itself never notifies the adapter.
		adapter.notifyDataSetChanged();
		

		lv_friendList.setOnItemClickListener(new OnItemClickListener() {
			
		

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				
				// position indexes the same shared list the adapter displays, so the clicked row
				// and the Friends entry match.
				if ((FriendsListAdapter.get(position)).isBlocked()) {
					showDialog("This user is no longer available");
				} else {
					// Entries built in onPostExecute always have view set to true, so for them
					// only the blocked check can stop the profile from opening.
					if ((FriendsListAdapter.get(position)).isView()) {
						Bundle data = new Bundle();
						data.putString("user_id",(FriendsListAdapter.get(position)).getLogin_id());
						Intent i = new Intent(getActivity(),ProfileViewActivity.class);
						i.putExtra("profile", data);
						startActivity(i);
					} else {
						showDialog("This user's privacy settings is not allowing you to view profile.");
					}
				}
			}
		});
	}

	public void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("No Permission");

		// Not cancelable, so only OK closes it. Both messages share the "No Permission" title.
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						
					}
				}).show();

	}

	private class GetFriendsListTask extends AsyncTask<String, Integer, JSONArray> {
      
		protected JSONArray doInBackground(String... params) {
			// Stays null on any failure. onPostExecute then shows an error message, and the list
			// is still rebound.
			JSONArray jsonObjRecv = null;
			try {

				// The body sent to app_baseurl_client holds function "friends_list", an empty
				// token and these parameters.
				jsonParams.put("login_id", sUserName);
				jsonParams.put("user_id", user_id);
				jsonMain.put("parameters", jsonParams);
				jsonMain.put("function", "friends_list");
				jsonMain.put("token", "");

				OkHTTPPost example = new OkHTTPPost(getActivity(),sharedpreferences.getString("user_id", null));
				String jsonRecv = example.post(getResources().getString(R.string.app_baseurl_client),jsonMain.toString());
				// Any failure here, including a reply that is not a JSON array, is caught below
				// and leaves the result null.
				jsonObjRecv = new JSONArray(jsonRecv);
				

			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObjRecv;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			if (progress_dialogue.isShowing())
				progress_dialogue.dismiss();
			// The dialog and the refresh spinner are both stopped on every outcome.
			swipe_container.setRefreshing(false);
			try {
				if (result == null) {
					commonActions.showSnackToast(lv_friendList,
							"Unable to load friends list");
				} else if (result.length() > 0) {

					tv_nofriend.setVisibility(View.GONE);
					for (int i = 0; i < result.length(); i++) {

						JSONObject FriendsObject = result.getJSONObject(i);
						
					
						
						final Friends friends = new Friends();
						// The user's own row is skipped by comparing its user_id with the stored
						// id, ignoring case.
						if (!FriendsObject.getString("user_id").equalsIgnoreCase(sUserName)) {
							friends.setFriendName(FriendsObject.getString("full_name"));	
							friends.setFriendImageURL(FriendsObject.getString("userimage"));
							friends.setLogin_id(FriendsObject.getString("user_id"));
							
							String distance = FriendsObject.getString("distance");
							// A JSON null read through getString comes back as the text "null" and
							// shows as no distance. Otherwise the kilometres are rounded, so
							// "12.6" becomes "13 km". A value that is not a number throws, and the
							// outer catch ends the loop while keeping the rows already added.
							if(distance.equals(null)|| distance.equals("null")){
								friends.setDistance("");
							}else{
								long distanceToShow = Math.round(Double.parseDouble(distance));
								
								friends.setDistance(distanceToShow +" km");
							}
							
							String cc = FriendsObject.getString("country_code");
							
							// Three-letter codes are mapped to the matching two-letter code, e.g.
							// "USA" becomes "US". Other lengths pass unchanged.
							if(cc.length() == 3){
								cc = FriendRequestFragment.toIso2CountryCode(cc);
							}
							
							
							String flagURL = CommonActions.getCountryFlagUrl(getActivity(),cc);
						
							friends.setFlagURL(flagURL);

							// Only "Y", in any case, sets a contact flag. Any other value,
							// including an empty one, clears it.
							if (FriendsObject.getString("contact_men").equalsIgnoreCase("Y")) {
								friends.setContact_men(true);
							} else {
								friends.setContact_men(false);
							}
							if (FriendsObject.getString("contact_women").equalsIgnoreCase("Y")) {
								friends.setContact_women(true);
							} else {
								friends.setContact_women(false);
							}
							if (FriendsObject.getString("contact_friends").equalsIgnoreCase("Y")) {
								friends.setContact_friends(true);
							} else {
								friends.setContact_friends(false);
							}
							// This check works the other way round: only "N" means not blocked,
							// and every other value marks the friend as blocked.
							if (FriendsObject.getString("blocked").equalsIgnoreCase("N")) {
								friends.setBlocked(false);
							} else {
								friends.setBlocked(true);
							}
							
							friends.setView(true);
							FriendsHomeFragment.FriendsListAdapter.add(friends);
						}
					}
				} else {
					// An empty array shows the hint both in the text view and as a snackbar.
					tv_nofriend.setVisibility(View.VISIBLE);
					tv_nofriend
							.setText("Try the discover tab to see if you have any facebook or twitter friends currently using Backpackr");
					commonActions
							.showSnackToast(
									lv_friendList,
									"Try the discover tab to see if you have any facebook or twitter friends currently using Backpackr");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs even after an error, so the list is redrawn and the click handler is bound with
			// whatever rows were added.
			loadFriendsList(FriendsHomeFragment.FriendsListAdapter);

		}
	}
}
