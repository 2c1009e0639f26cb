/*
 * Runs the find-friends screen, whose three panels look up which Facebook, Twitter or Google
 * contacts already use the app. Each panel first gets credentials or friend IDs from a login
 * screen, from saved preferences or from Google sign-in, keeps them in fields, and then starts
 * FindFriendsTask with a number that picks the network. That task posts one JSON request naming a
 * server function, turns the returned array into Friends objects in the static FriendsListAdapter
 * list, and opens FriendListActivity, or shows a per-network snackbar when nothing matches.
 * onCreateView must run before any panel is tapped, because it creates the network helper and the
 * preferences that the handlers and tasks read.
 */
package com.selrovio.backpackr.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.facebookLogin.FaceBookLogin;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.model.Friends;
import com.selrovio.backpackr.profile.FriendListActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.twitterLogin.TwitterLogin;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsDiscoverFragment extends Fragment {
	/**
	 * Request body reused by every FindFriendsTask run: jsonParams holds the network-specific
	 * arguments and jsonMain wraps it with "parameters", "function" and "token".
	 */
	JSONObject jsonParams, jsonMain;
	RelativeLayout rl_ffLayerOne, rl_ffLayerTwo, rl_ffLayerThree;
	/**
	 * Twitter credentials, copied from preferences by the second panel's handler just before task
	 * case 1 sends them.
	 */
	String authToken, authTkenSecret, twitterID;
	View rootView;
	CommonActions network;
	/**
	 * Static, assigned in onCreateView; it supplies the Twitter login flag and tokens and the
	 * stored "user_id" given to OkHTTPPost.
	 */
	private static SharedPreferences mSharedPreferences;
	/**
	 * Public static result list, filled by FindFriendsTask.onPostExecute just before
	 * FriendListActivity starts; it is cleared only when a non-empty reply arrives.
	 */
	public static ArrayList<Friends> FriendsListAdapter = new ArrayList<Friends>();
	ProgressDialog progress_dialogue;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Google values: client_id is set from the signed-in account in onActivityResult,
	 * googleAccessToken by RetrieveTokenTask, and both are sent by task case 3.
	 */
	String googleAccessToken = "";
	String client_id = "";
	GoogleSignInOptions gso;
	/**
	 * Network of the latest FindFriendsTask run (0 Facebook, 1 Twitter, 3 Google); onPostExecute
	 * uses it to pick the no-matches message.
	 */
	int status = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_friends_discover,
				container, false);
		init(rootView);
		jsonParams = new JSONObject();
		jsonMain = new JSONObject();

		// A plain dialog with no message; the panel handlers replace it with a configured one
		// before a search, but RetrieveTokenTask shows whichever instance the field holds.
		progress_dialogue = new ProgressDialog(getActivity());
		network = new CommonActions(getActivity().getBaseContext());
		mSharedPreferences = getActivity().getSharedPreferences(
				AppConfig.g_USERDETAILS, 0);

		return rootView;

	}

	/**
	 * Signs the Google client out once the token has been handed to task case 3; the callback
	 * ignores the returned status. mGoogleApiClient must already exist, which the third panel's
	 * handler ensures.
	 */
	private void signOut() {
		Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
				new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
					}
				});
	}

	/**
	 * Finds the three panels and wires them: first Facebook, second Twitter, third Google. Each
	 * handler checks connectivity first and otherwise only shows a toast.
	 */
	private void init(View rootView) {
		rl_ffLayerOne = (RelativeLayout) rootView
				.findViewById(R.id.rl_ffLayerOne);
		rl_ffLayerTwo = (RelativeLayout) rootView
				.findViewById(R.id.rl_ffLayerTwo);
		rl_ffLayerThree = (RelativeLayout) rootView
				.findViewById(R.id.rl_ffLayerThree);

		rl_ffLayerOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (network.isNetworkConnected()) {
					progress_dialogue = new ProgressDialog(getActivity());
					progress_dialogue.setMessage("Please wait");
					progress_dialogue.setCancelable(false);
					progress_dialogue.show();
					// If Facebook friend IDs are already held in FaceBookLogin, the search runs at
					// once. Otherwise login starts with request code FB_LOGIN_REQUEST, and the search resumes
					// in onActivityResult.
					if (FaceBookLogin.friendsFBIDList.size() > 0) {
						new FindFriendsTask().execute(0);
					} else {
						startActivityForResult(new Intent(getActivity(),
								FaceBookLogin.class), AppConfig.FB_LOGIN_REQUEST);
					}
				} else {
					network.showToast("Please connect to internet");
				}

			}
		});

		rl_ffLayerTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (network.isNetworkConnected()) {
					// When not logged in, TwitterLogin starts without a request code, so no result
					// comes back here and the user has to tap the panel again afterwards.
					if (!isTwitterLoggedInAlready()) {
						getActivity().startActivity(
								new Intent(getActivity(), TwitterLogin.class));
					} else {
						// Each missing preference reads as "0" rather than null, so the request
						// always carries a string value.
						authToken = mSharedPreferences.getString("oauth_token",
								"0");
						authTkenSecret = mSharedPreferences.getString(
								"oauth_token_secret", "0");
						twitterID = mSharedPreferences.getString(
								"twitter_user_id", "0");

						// The stored Twitter user name is shown for confirmation; the search
						// itself starts only from the dialog's Yes button.
						showDialog(mSharedPreferences.getString(
								"twitter_user_name", "0"));
					}
				} else {
					network.showToast("Please connect to internet");
				}

			}
		});

		rl_ffLayerThree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (network.isNetworkConnected()) {
					// The client is built once and reused on later taps; enableAutoManage ties its
					// connection to the hosting activity.
					if (mGoogleApiClient == null) {
						gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
								.requestEmail().build();
						mGoogleApiClient = new GoogleApiClient.Builder(
								getActivity())
								.enableAutoManage(
										getActivity(),
										new GoogleApiClient.OnConnectionFailedListener() {

											@Override
											public void onConnectionFailed(
													ConnectionResult connectionResult) {
												network.showToast("Can't connect to Google");
											}
										}).addApi(Auth.GOOGLE_SIGN_IN_API, gso)
								.build();
					}
					Intent signInIntent = Auth.GoogleSignInApi
							.getSignInIntent(mGoogleApiClient);
					// Request code 123 is matched in onActivityResult, and RetrieveTokenTask
					// reuses it for the consent screen.
					startActivityForResult(signInIntent, 123);
				} else {
					network.showToast("Please connect to internet");
				}

			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A failed Google sign-in falls through silently, with no toast and no search.
		if (requestCode == 123) {
			Log.e("Google doc response", "came herer");
			GoogleSignInResult result = Auth.GoogleSignInApi
					.getSignInResultFromIntent(data);
			Log.e("Google doc getStatus", "" + result.isSuccess());
			if (result.isSuccess()) {
				// Signed in successfully, fetch an access token for the account.
				GoogleSignInAccount acct = result.getSignInAccount();
				// The account ID is stored for task case 3, which sends it as "google_id".
				client_id = acct.getId();

				// The account email is the account name that GoogleAuthUtil needs for the token
				// lookup.
				new RetrieveTokenTask().execute(acct.getEmail());
			}
		} else if (requestCode == AppConfig.FB_LOGIN_REQUEST) {
			// The login status must also equal SUCCESS, and a missing extra reads as FAIL.
			if (resultCode == Activity.RESULT_OK
					&& data.getIntExtra(AppConfig.SOCIAL_LOGIN_STATUS,
							AppConfig.FAIL) == AppConfig.SUCCESS) {
				if (FaceBookLogin.friendsFBIDList.size() > 0) {
					new FindFriendsTask().execute(0);
				} else {
					network.showToast("No friends found from your facebook account");
				}
			} else {
				new CommonActions(getActivity())
						.showToast("Can't login with facebook now, Please try later");
			}
		}

	}

	/**
	 * Confirmation dialog for the Twitter search; Yes shows a fresh progress dialog and runs task
	 * case 1, Cancel just closes.
	 */
	public void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Twitter Account");
		builder.setMessage(message);

		builder.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								progress_dialogue = new ProgressDialog(
										getActivity());
								progress_dialogue.setMessage("Please wait");
								progress_dialogue.setCancelable(false);
								progress_dialogue.show();
								new FindFriendsTask().execute(1);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
	}

	@SuppressLint("NewApi")
	private class FindFriendsTask extends AsyncTask<Integer, Integer, JSONArray> {

		/**
		 * Set only in the catch of doInBackground; onPostExecute checks it before it looks at the
		 * result.
		 */
		private boolean requestFailed = false;

		@Override
		protected JSONArray doInBackground(Integer... arg0) {

			try {
				OkHTTPPost example;
				JSONArray jsonArray = new JSONArray();
				// Recorded before the switch so onPostExecute can choose the right empty-result
				// message.
				status = arg0[0];
				switch (arg0[0]) {
				case 0:

					for (int i = 0; i < FaceBookLogin.friendsFBIDList.size(); i++) {
						jsonArray.put(FaceBookLogin.friendsFBIDList.get(i));
					}

					jsonParams.put("fb_unique_ids", jsonArray);
					// The user's login id comes from a static field of HomeFragmentActivity; the
					// Twitter and Google cases send it as "user_id" instead.
					jsonParams.put("login_id", HomeFragmentActivity.login_id);
					jsonMain.put("parameters", jsonParams);
					jsonMain.put("function", "getRegisteredFBUsers");

					break;
				case 1:

					jsonParams.put("twitter_access_token", authToken);
					jsonParams.put("twitter_access_token_secret",
							authTkenSecret);
					jsonParams.put("twitter_id", twitterID);
					jsonParams.put("user_id", HomeFragmentActivity.login_id);

					jsonMain.put("parameters", jsonParams);
					jsonMain.put("function", "twitter_find_friends");
					break;
				case 2:

					// Runs the contact queries on this background thread, so the address book is
					// not read on the UI thread.
					ArrayList<String> contactsList = getNameEmailDetails();

					for (int i = 0; i < contactsList.size(); i++) {
						jsonArray.put(contactsList.get(i));
					}

					jsonParams.put("emails", jsonArray);
					jsonParams.put("login_id", HomeFragmentActivity.login_id);
					jsonMain.put("parameters", jsonParams);
					jsonMain.put("function", "contacts");
					break;

				case 3:

					jsonParams.put("google_id", client_id);
					jsonParams.put("access_token", googleAccessToken);
					jsonParams.put("user_id", HomeFragmentActivity.login_id);
					jsonMain.put("parameters", jsonParams);
					jsonMain.put("function", "google_find_friends");

					break;

				}

				jsonMain.put("token", "");

				// Passed the stored "user_id", which is null when the preference is absent.
				example = new OkHTTPPost(getActivity(),
						mSharedPreferences.getString("user_id", null));

				// Posts the whole request as one JSON string to the base URL held in the app's
				// string resources.
				String response = example.post(getResources().getString(
						R.string.app_baseurl_client), jsonMain.toString());

				// The server reply must parse as a JSON array. A network, JSON or resource failure
				// is caught below and returns null, and onPostExecute reports it as an error.
				return new JSONArray(response);

			} catch (Exception e) {
				requestFailed = true;
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			Log.e("reposne friends list",""+result);
			// The dialog is closed before both the error and the success paths, so neither leaves
			// it showing.
			if (progress_dialogue.isShowing()) {
				progress_dialogue.cancel();
			}
			if (requestFailed) {
				network.showToast("Can't find friends now, Please try later");
				return;
			}
			// An empty array reaches the snackbar branch below; a null result only comes with
			// requestFailed, which has already returned.
			if (result != null && result.length() > 0) {

				FriendsListAdapter.clear();
				// A missing key or wrong type throws inside the loop and is caught once outside
				// it, so parsing stops at that item, the friends already added stay in the list,
				// and FriendListActivity still opens.
				try {

					for (int i = 0; i < result.length(); i++) {
						JSONObject FriendsObject = result.getJSONObject(i);

						Friends friends = new Friends();

						friends.setFriendName(FriendsObject
								.getString("username"));
						friends.setFriendImageURL(FriendsObject
								.getString("userimage"));
						friends.setLogin_id(FriendsObject
								.getString("id"));
						friends.setCountryName(FriendsObject
								.getString("nationality"));
						friends.setFollower(FriendsObject
								.getString("is_follower"));
						// Only "Y", in any case, marks a follower; the raw string is also kept
						// through setFollower.
						if (FriendsObject
								.getString("is_follower")
								.equalsIgnoreCase("Y")) {
							friends.setFollwer(true);
						} else {
							friends.setFollwer(false);
						}
						String countryCode = FriendsObject
								.getString("country_code");
						// A three-letter code is mapped to the matching two-letter code before the
						// flag lookup, so "USA" becomes "US". Other lengths pass through unchanged.
						if (countryCode.length() == 3) {
							countryCode = FriendRequestFragment.toIso2CountryCode(countryCode);
						}

						String flagUrl = CommonActions.getCountryFlagUrl(
								getActivity(), countryCode);
						friends.setFlagURL(flagUrl);
						// Only "N", in any case, means not blocked, so any other value, such as
						// "Y" or an empty string, sets blocked.
						if (FriendsObject.getString("blocked")
								.equalsIgnoreCase("N")) {
							friends.setBlocked(false);
						} else {
							friends.setBlocked(true);
						}

						FriendsListAdapter.add(friends);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The flag is nested in a Bundle under the "profile" extra, not put on the Intent
				// directly.
				Bundle passport_data = new Bundle();
				passport_data.putBoolean("SHOULD_LOAD_FRIENDS_LIST", true);
				Intent friends = new Intent(getActivity(),
						FriendListActivity.class);
				friends.putExtra("profile", passport_data);
				startActivity(friends);

			} else {
				// Every message is anchored to the first panel; any status other than 0 or 1 gets
				// the Google wording.
				if (status == 0) {
					network.showSnackToast(rl_ffLayerOne,
							"It doesn't look like any Facebook friends have Backpackr yet. Tell them about it!");

				} else if (status == 1) {
					network.showSnackToast(rl_ffLayerOne,
							"It doesn't look like any Twitter friends have Backpackr yet. Tell them about it!");
				} else {
					network.showSnackToast(rl_ffLayerOne,
							"It doesn't look like any Google friends have Backpackr yet. Tell them about it!");
				}

			}

		}

	}

	/**
	 * Lists every email address in the device contacts: one query walks all contacts, and for each
	 * contact ID a second query reads the email rows whose CONTACT_ID matches. Null addresses are
	 * skipped, duplicates are kept, and an empty address book gives an empty list.
	 */
	public ArrayList<String> getNameEmailDetails() {
		ArrayList<String> names = new ArrayList<String>();
		ContentResolver cr = getActivity().getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				String id = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts._ID));

				Cursor cur1 = cr.query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID
								+ " = ?", new String[] { id }, null);
				while (cur1.moveToNext()) {
					String email = cur1
							.getString(cur1
									.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					Log.e("Email", email);
					if (email != null)
						names.add(email);
				}
				// Each per-contact cursor is closed inside the loop, so only one inner cursor is
				// open at a time.
				cur1.close();
			}
		}
		cur.close();
		return names;
	}

	/**
	 * Returns false when the flag has never been saved.
	 */
	private boolean isTwitterLoggedInAlready() {
		// return twitter login status from Shared Preferences
		return mSharedPreferences.getBoolean("isTwitterLogedIn", false);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Fetches a Google OAuth token for the account email with the profile and email scopes, then
	 * starts the Google friend search.
	 */
	private class RetrieveTokenTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String accountName = params[0];
			String scopes = "oauth2:profile email";
			String token = null;
			// On IOException or GoogleAuthException the error is only logged and the token stays
			// null.
			try {
				token = GoogleAuthUtil.getToken(getActivity(), accountName,
						scopes);
			} catch (IOException e) {
				Log.e("error", e.getMessage());
			} catch (UserRecoverableAuthException e) {
				// When the user must grant consent, the consent screen is launched with request
				// code 123, so its result comes back to the Google branch of onActivityResult.
				startActivityForResult(e.getIntent(), 123);
			} catch (GoogleAuthException e) {
				Log.e("error", e.getMessage());
			}
			return token;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// Stores the token, shows the progress dialog, starts task case 3 and then signs the
			// Google client out.
			googleAccessToken = s;
			progress_dialogue.show();
			new FindFriendsTask().execute(3);
			signOut();
		}
	}

}
