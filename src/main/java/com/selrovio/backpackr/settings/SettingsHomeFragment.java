/*
 * Shows a settings screen where the user chooses who may contact them (men, women, just friends)
 * and whether their location is public, and opens sub-screens for notifications, sharing, blocked
 * users, password, deactivation and web pages. Each resume runs a background get_user_setting
 * request, and its reply fills the public static fields and sets the checkboxes and switch.
 * Toggling a control rewrites its static field as "Y" or "N". The done menu item posts those four
 * fields as user_setting. So the static fields are the state shared by the load task, the
 * listeners and the save task, and a save sends whatever they hold at that moment.
 */
package com.selrovio.backpackr.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.profile.ChangePasswordActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsHomeFragment extends Fragment {
	View rootView;
	ImageView iv_help;
	TextView tv_notifications, tv_shareSettings, tv_deactivateAccount,
			tv_blockedUsers, tv_changePassword, tv_blockedUsersMessaging,
			tv_aboutUs, tv_privacypolicy, tv_termsofservices;
	CheckBox cb_men, cb_women, cb_justFriends;
	SwitchCompat cb_publicLocation;
	CommonActions network;
	SharedPreferences sharedpreferences;
	/**
	 * These hold the server's flag strings. Being public static, they outlive any single fragment
	 * instance and can be read from other classes once a load has filled them.
	 */
	public static String public_location, contact_men, contact_friends,
			contact_women, msg_notification;
	public static String fb_share, twitter_share;
	public static String commonroom_notification, enroute_notification;
	public static String near_friend_notification, friends_notification,
			commonRoomNearByPosts;
	/**
	 * Created only in onCreateView while online, and cancelled when the load task finishes.
	 */
	ProgressDialog progress_dialogue;
	/**
	 * Reset to an empty array at the start of each non-null load, then replaced with the server's
	 * "exclusives" array.
	 */
	public static JSONArray exclusives;
	public static String fb_name, twitter_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The toolbar is a static on the home activity and can be null, so it is checked before
		// being recoloured.
		if (HomeFragmentActivity.toolbar != null)
			HomeFragmentActivity.toolbar
					.setBackgroundResource(R.color.colorPrimary);
		// These preferences supply the stored "user_id" that every request hands to OkHTTPPost.
		sharedpreferences = getActivity().getSharedPreferences(
				AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
		// Without this call, onCreateOptionsMenu is never invoked and the done item that saves the
		// settings would not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_done, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		// Done starts the save task and consumes the event by returning true; any other item falls
		// through to the default handling.
		switch (item.getItemId()) {
		case R.id.menu_done:
			new SetUserSettingsTask().execute(0);
			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated once and kept. If the fragment's view is created again, the same
		// rootView is returned, so the listeners and the progress dialog are set up only the first
		// time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_settings_home,
					container, false);
			init(rootView);
			network = new CommonActions(getActivity().getBaseContext());
			// The non-cancelable dialog stays up until GetUserSettingsTask, started from onResume,
			// cancels it. Offline, no dialog is created and only a toast appears.
			if (network.isNetworkConnected()) {
				progress_dialogue = new ProgressDialog(getActivity());
				progress_dialogue.setMessage("Please wait");
				progress_dialogue.setCancelable(false);
				progress_dialogue.show();
			} else
				network.showToast("Please connect to internet");
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so returning from a sub-screen reloads the settings and
		// overwrites any toggles that were not yet saved with Done.
		new GetUserSettingsTask().execute();
	}

	private void init(View rootView) {
		tv_notifications = (TextView) rootView
				.findViewById(R.id.tv_notifications);
		tv_deactivateAccount = (TextView) rootView
				.findViewById(R.id.tv_deactivateAccount);
		tv_shareSettings = (TextView) rootView
				.findViewById(R.id.tv_shareSettings);
		tv_blockedUsers = (TextView) rootView
				.findViewById(R.id.tv_blockedUsers);
		tv_changePassword = (TextView) rootView
				.findViewById(R.id.tv_changePassword);
		tv_blockedUsersMessaging = (TextView) rootView
				.findViewById(R.id.tv_blockedUsersMessaging);
		tv_aboutUs = (TextView) rootView.findViewById(R.id.tv_aboutUs);
		tv_privacypolicy = (TextView) rootView
				.findViewById(R.id.tv_privacypolicy);
		tv_termsofservices = (TextView) rootView
				.findViewById(R.id.tv_termsofservices);

		iv_help = (ImageView) rootView.findViewById(R.id.iv_help);
		cb_men = (CheckBox) rootView.findViewById(R.id.cb_men);
		cb_women = (CheckBox) rootView.findViewById(R.id.cb_women);
		cb_justFriends = (CheckBox) rootView.findViewById(R.id.cb_justFriends);
		cb_publicLocation = (SwitchCompat) rootView
				.findViewById(R.id.cb_publicLocation);
		// The three checkboxes share one listener factory, which tells them apart by view id.
		checkBoxChangeListener(cb_men);
		checkBoxChangeListener(cb_women);
		checkBoxChangeListener(cb_justFriends);

		cb_publicLocation
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// This is set even when offline, like the checkbox fields below.
						if (isChecked)
							public_location = "Y";
						else
							public_location = "N";
					}
				});
		// All nine text rows share one click listener that routes by view id to the screen to
		// open.
		setViewClickListener(tv_notifications);
		setViewClickListener(tv_deactivateAccount);
		setViewClickListener(tv_shareSettings);
		setViewClickListener(tv_blockedUsers);
		setViewClickListener(tv_blockedUsersMessaging);
		setViewClickListener(tv_aboutUs);
		setViewClickListener(tv_privacypolicy);
		setViewClickListener(tv_termsofservices);
		setViewClickListener(tv_changePassword);

		iv_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				network.showSnackToast(
						iv_help,
						"By turning a gender off, you are hidden from them in the app");
			}
		});

	}

	// CheckBox Listener
	public void checkBoxChangeListener(CheckBox checkbox) {
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// While offline, the box still toggles and its field is updated, and a hint to
				// connect is shown.
				if (!network.isNetworkConnected())
					network.showSnackToast(cb_justFriends,
							"Please connect to internet");
				{
					// This also fires when GetUserSettingsTask calls setChecked and the state
					// changes, so a loaded lowercase "y" that checks a box is rewritten here as
					// "Y".
					switch (arg0.getId()) {
					case R.id.cb_women:
						if (arg1)
							contact_women = "Y";
						else
							contact_women = "N";
						break;
					case R.id.cb_men:
						if (arg1)
							contact_men = "Y";
						else
							contact_men = "N";
						break;
					case R.id.cb_justFriends:
						if (arg1)
							contact_friends = "Y";
						else
							contact_friends = "N";
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * Each case starts an activity. Two groups share a target screen and differ only in the Bundle
	 * extras they pass.
	 */
	public void setViewClickListener(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.tv_notifications:
					startActivity(new Intent(getActivity(),
							SettingsNotificationActivity.class));
					break;
				case R.id.tv_changePassword:
					startActivity(new Intent(getActivity(),
							ChangePasswordActivity.class));
					break;
				case R.id.tv_deactivateAccount:
					startActivity(new Intent(getActivity(),
							SettingsDeactivateActivity.class));
					break;
				case R.id.tv_shareSettings:
					startActivity(new Intent(getActivity(),
							SettingsShareActivity.class));
					break;
				case R.id.tv_blockedUsers:
					// Both blocked-user rows open the same list screen with a Bundle under
					// "block". Its "whichBlock" is 0 for this row and 1 for the messaging row.
					Bundle blocked_users_bundle = new Bundle();
					blocked_users_bundle.putInt("whichBlock", 0);
					final Intent blocked_users_intent = new Intent(
							getActivity(), SettingsBlockedUserListActivity.class);
					blocked_users_intent.putExtra("block",
							blocked_users_bundle);
					startActivity(blocked_users_intent);
					break;
				case R.id.tv_blockedUsersMessaging:
					Bundle blocked_users_bundle1 = new Bundle();
					blocked_users_bundle1.putInt("whichBlock", 1);
					final Intent blocked_users_intent1 = new Intent(
							getActivity(), SettingsBlockedUserListActivity.class);
					blocked_users_intent1.putExtra("block",
							blocked_users_bundle1);
					startActivity(blocked_users_intent1);
					break;
				case R.id.tv_aboutUs:
					// The three web rows open SettingsWebViewActivity with a Bundle under "url"
					// holding "whichURL" and the screen title. About Us uses 0, Privacy Policy 1
					// and Terms of Service 2.
					Bundle aboutus_webview_data = new Bundle();
					aboutus_webview_data.putInt("whichURL", 0);
					aboutus_webview_data.putString("title", "About Us");
					Intent web_intent_1 = new Intent(getActivity(),
							SettingsWebViewActivity.class);
					web_intent_1.putExtra("url", aboutus_webview_data);
					startActivity(web_intent_1);
					break;
				case R.id.tv_privacypolicy:
					Bundle aboutus_webview_data1 = new Bundle();
					aboutus_webview_data1.putInt("whichURL", 1);
					aboutus_webview_data1.putString("title", "Privacy Policy");
					Intent web_intent_2 = new Intent(getActivity(),
							SettingsWebViewActivity.class);
					web_intent_2.putExtra("url", aboutus_webview_data1);
					startActivity(web_intent_2);
					break;
				case R.id.tv_termsofservices:
					Bundle aboutus_webview_data3 = new Bundle();
					aboutus_webview_data3.putInt("whichURL", 2);
					aboutus_webview_data3.putString("title", "Terms of Service");
					Intent web_intent_3 = new Intent(getActivity(),
							SettingsWebViewActivity.class);
					web_intent_3.putExtra("url", aboutus_webview_data3);
					startActivity(web_intent_3);
					break;
				default:
					break;
				}
			}
		});
	}

	// To Get User's Current Settings
	private class GetUserSettingsTask extends
			AsyncTask<String, Integer, JSONObject> {

		/**
		 * Builds an envelope with "function" set to get_user_setting, "parameters" carrying
		 * user_id, and "token", then posts it to the base URL from resources. Any failure,
		 * including a reply that is not a JSON object, is printed and yields null.
		 */
		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject jsonObjRecv = null, jsonParams = new JSONObject(), jsonMain = new JSONObject();
			try {
				jsonParams.put("user_id", HomeFragmentActivity.login_id);
				jsonMain.put("parameters", jsonParams);
				jsonMain.put("function", "get_user_setting");
				jsonMain.put("token", "");
				OkHTTPPost example = new OkHTTPPost(getActivity(),
						sharedpreferences.getString("user_id", null));
				jsonObjRecv = new JSONObject(example.post(getResources()
						.getString(R.string.app_baseurl_client),
						jsonMain.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObjRecv;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// With a null result nothing changes, and the dialog is still cancelled below because
			// that step sits outside this block.
			if (result != null) {
				try {
					// A missing key makes getString throw and skips every later step. For example,
					// a reply without "fb_share" leaves the four contact and location fields
					// updated but does not touch the checkboxes.
					exclusives = new JSONArray();
					Log.e("settings result", "" + result);
					contact_men = result.getString("contact_men");
					contact_women = result.getString("contact_women");
					contact_friends = result.getString("contact_friends");
					public_location = result.getString("public_location");
					fb_share = result.getString("fb_share");
					twitter_share = result.getString("twitter_share");
					msg_notification = result.getString("msg_notification");
					commonRoomNearByPosts = result
							.getString("commonroom_notification");
					near_friend_notification = result
							.getString("near_friend_notification");
					friends_notification = result
							.getString("friends_notification");
					commonroom_notification = result
							.getString("commonroom_notification");
					enroute_notification = result
							.getString("enroute_notification");
					fb_name = result.getString("fb_name");
					exclusives = result.getJSONArray("exclusives");

					// org.json's getString returns the text "null" for a JSON null value, so a
					// null name is stored as an empty string.
					if (fb_name.equalsIgnoreCase("null"))
						fb_name = "";
					twitter_name = result.getString("twitter_name");
					if (twitter_name.equalsIgnoreCase("null"))
						twitter_name = "";

					// equalsIgnoreCase accepts "y" as well as "Y"; any other value, such as "N" or
					// an empty string, unchecks the control.
					if (contact_men.equalsIgnoreCase("Y"))
						cb_men.setChecked(true);
					else
						cb_men.setChecked(false);
					if (contact_women.equalsIgnoreCase("Y"))
						cb_women.setChecked(true);
					else
						cb_women.setChecked(false);
					if (contact_friends.equalsIgnoreCase("Y"))
						cb_justFriends.setChecked(true);
					else
						cb_justFriends.setChecked(false);
					if (public_location.equalsIgnoreCase("Y"))
						cb_publicLocation.setChecked(true);
					else
						cb_publicLocation.setChecked(false);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The dialog is only created when the network was connected
			if (progress_dialogue != null)
				progress_dialogue.cancel();
		}
	}

	// To save the common Settings
	private class SetUserSettingsTask extends
			AsyncTask<Integer, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(Integer... arg0) {
			JSONObject jsonObjRecv = null, jsonParams = new JSONObject(), jsonMain = new JSONObject();
			try {
				// Only the four contact and location flags are sent, taken from the static fields
				// as last set by a load or the listeners. If a flag is still null because no load
				// has succeeded, JSONObject.put with null drops that key from parameters.
				jsonParams.put("user_id", HomeFragmentActivity.login_id);
				jsonParams.put("contact_men", contact_men);
				jsonParams.put("contact_women", contact_women);
				jsonParams.put("contact_friends", contact_friends);
				jsonParams.put("public_location", public_location);
				jsonMain.put("parameters", jsonParams);
				jsonMain.put("function", "user_setting");
				jsonMain.put("token", "");
				OkHTTPPost example = new OkHTTPPost(getActivity(),
						sharedpreferences.getString("user_id", null));
				jsonObjRecv = new JSONObject(example.post(getResources()
						.getString(R.string.app_baseurl_client),
						jsonMain.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObjRecv;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A null result or a false status shows a message that the settings were not saved.
			super.onPostExecute(result);
			boolean saved = false;
			if (result != null) {
				try {
					// A missing "status" or one that is not a boolean throws, so saved stays false
					// and the failure message is shown.
					saved = result.getBoolean("status");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Both messages anchor their snackbar on cb_justFriends, whichever control was
			// changed.
			if (saved)
				network.showSnackToast(cb_justFriends,
						"Settings updated");
			else
				network.showSnackToast(cb_justFriends,
						"Settings could not be saved");
		}
	}
}
