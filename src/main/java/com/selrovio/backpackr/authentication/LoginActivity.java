/*
 * Runs the sign-in screen: it checks the typed username and password, posts them to the server on
 * a background task, saves the returned profile in the user-details preferences and opens the home
 * screen as a fresh task. Facebook sign-in skips the Facebook activity when an fb_id is already
 * stored, otherwise launches it for a result, and both routes end in FacebookCheckTask, which
 * posts a check_fbid request. The field function_name is state shared between the dialogs and
 * LoginTask: it picks the request format, is switched only by the blocked-account dialog's Yes
 * button, and is reset after every response. One progress dialog field, pd, is shown before each
 * request and dismissed in each task's onPostExecute.
 */
package com.selrovio.backpackr.authentication;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.facebookLogin.FaceBookLogin;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.model.NetworkUtil;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;
import com.selrovio.backpackr.utils.GPSTracker;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class LoginActivity extends AppCompatActivity {

	Toolbar toolbar;
	CommonActions commonActions;
	ImageView iv_bgMain;

	View ll_bottom;
	EditText edt_usrname, edt_password;
	ProgressDialog pd;
	GPSTracker gps;

	/**
	 * Last submitted credentials, kept as fields so deletedAccountAlert can resend them and
	 * setUserData can store the password.
	 */
	String usrname = "", password = "";
	/**
	 * "login3" selects the multipart form request posted to the base URL plus "/login3"; any other
	 * value sends a JSON envelope to the base URL with this name as "function".
	 */
	String function_name = "login3";

	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	/**
	 * fb_id is filled after a successful Facebook activity result; fb_name is copied into the
	 * fbname preference by setFacebookLoginResponse.
	 */
	String fb_id = "", fb_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// From API 21, the status bar is made translucent so the layout draws beneath it, while
		// the navigation bar's translucent flag is cleared.
		if (Build.VERSION.SDK_INT >= 21) {
			Window w = getWindow(); // in Activity's onCreate() for instance
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle("Sign In");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The login path shows this instance; the Facebook path replaces pd with a new
		// non-cancelable one, so each task dismisses whichever instance was assigned last.
		pd = new ProgressDialog(this);

		commonActions = new CommonActions(getBaseContext());
		commonActions.setupUI(findViewById(R.id.l_mainroot), this);

		prefs = getSharedPreferences(AppConfig.g_USERDETAILS, MODE_PRIVATE);
		editor = prefs.edit();

		gps = new GPSTracker(LoginActivity.this);

		ImageView iv_forgotPassword = (ImageView) findViewById(R.id.iv_forgotPassword);
		edt_usrname = (EditText) findViewById(R.id.edt_username);
		edt_password = (EditText) findViewById(R.id.edt_password);
		iv_bgMain = (ImageView) findViewById(R.id.iv_bgMain);

		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_right_translate);
		iv_bgMain.startAnimation(animation);

		final Button btn_facebook = (Button) findViewById(R.id.btn_facebook);

		ll_bottom = findViewById(R.id.ll_bottom);

		// ll_bottom acts as the sign-in button. The username is trimmed but the password is not,
		// so spaces in a password count. Only the first empty field gets an error: a username of "
		// " trims to "" and the password is not checked.
		ll_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_usrname.setError(null);
				edt_password.setError(null);
				usrname = edt_usrname.getText().toString().trim();
				password = edt_password.getText().toString();

				if (usrname.isEmpty()) {
					edt_usrname.setError("Enter your username");
				} else if (password.isEmpty()) {
					edt_password.setError("Enter your password");
				} else {
					// The task starts only when a network is available; otherwise a snack message
					// appears under the password field.
					if (commonActions.isNetworkConnected()) {
						new LoginTask().execute(usrname, password);
					} else {
						commonActions.showSnackToast(edt_password, "Please connect to internet");
					}
				}
			}
		});

		// The keyboard's Done action runs the same validation as a tap on ll_bottom; returning
		// false leaves the event unconsumed.
		edt_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					ll_bottom.performClick();
				}
				return false;
			}
		});

		iv_forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent forgot = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
				startActivity(forgot);
			}
		});

		btn_facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFaceBookValidation();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume so canGetLocation reflects the current provider state, for
		// example after returning from the settings screen; the alert reappears on each resume
		// while location stays off.
		gps = new GPSTracker(LoginActivity.this);
		if (gps.canGetLocation == false) {
			showSettingsAlert();
		}

		// Clears the home screen's static user image each time this screen comes back.
		HomeFragmentActivity.userImage = null;
	}

	// Function to show settings alert dialog
	public void showSettingsAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Location Disabled");
		builder.setMessage("Enable Location Provider to get notified regarding what's going around you!");
		builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Opens the system location settings without waiting for a result; the recheck
				// happens in onResume.
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	private void startFaceBookValidation() {
		// A stored non-empty fb_id goes straight to the server check; an empty one launches
		// FaceBookLogin, whose result arrives in onActivityResult.
		if (!prefs.getString("fb_id", "").equalsIgnoreCase("")) {
			pd = new ProgressDialog(LoginActivity.this);
			pd.setMessage("loading");
			pd.setCancelable(false);
			pd.show();
			new FacebookCheckTask().execute();
		} else {
			startActivityForResult(new Intent(LoginActivity.this, FaceBookLogin.class), AppConfig.FB_LOGIN_REQUEST);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AppConfig.FB_LOGIN_REQUEST) {
			// The && short-circuits, so the extras in data are read only when the result code is
			// RESULT_OK; any other outcome shows the try-later message.
			if (resultCode == RESULT_OK && data.getIntExtra(AppConfig.SOCIAL_LOGIN_STATUS, AppConfig.FAIL) == AppConfig.SUCCESS) {
				fb_id = prefs.getString("fb_id", "");
				pd = new ProgressDialog(LoginActivity.this);
				pd.setMessage("loading");
				pd.setCancelable(false);
				pd.show();
				new FacebookCheckTask().execute();
			} else {
				commonActions.showSnackToast(edt_password, "Can't login with facebook now, Please try later");
			}
		}
	}

	/**
	 * Every key is read with getString before anything is written, so one missing key throws,
	 * nothing is stored and the screen stays open with no message, since the progress dialog was
	 * already dismissed.
	 */
	private void setFacebookLoginResponse(JSONObject json) {
		try {
			com.selrovio.backpackr.logger.Log.d("face_signin", json.toString());
			String user_id = json.getString("user_id");
			String username = json.getString("username");
			String fullname = json.getString("fullname");
			String email = json.getString("email");
			String dob = json.getString("dob");
			String nationality = json.getString("nationality");
			String image = json.getString("image");
			String cover_image = json.getString("cover_image");
			String currentLocation = json.getString("current_location");
			String countryCode = json.getString("country_code");

			editor.putString("user_id", user_id);
			editor.putString("username", username);
			editor.putString("fullname", fullname);
			editor.putString("email", email);
			editor.putString("dob", dob);
			editor.putString("nationality", nationality);
			editor.putString("country_code", countryCode);
			editor.putString("image", image);
			editor.putString("cover_image", cover_image);
			editor.putString("current_location", currentLocation);
			editor.putString("fb_id", prefs.getString("fb_id", ""));
			editor.putString("fbname", fb_name);
			// The fb_login flag marks a session started through Facebook; no admin value is stored
			// on this path, unlike setUserData.
			editor.putBoolean("fb_login", true);
			editor.apply();

			Intent i = new Intent(LoginActivity.this, HomeFragmentActivity.class);
			i.putExtra("isDirect", true);
			i.putExtra("twitter", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			// Finishing removes the login screen so it is not left behind the home screen.
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_default_back, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar's up arrow simply closes this screen.
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
	}


	/*Function call for inactive a deleted account*/
	private void deletedAccountAlert(String message) {
		// Non-cancelable, so the user must choose: Yes resends the stored credentials with
		// function_name switched, which uses the JSON format and includes facebook_id; No only
		// closes the dialog.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				function_name = "blocked_login1";
				new LoginTask().execute(usrname, password);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	/*Function call for blocked account alert*/
	private void blockedAccountAlert(String message) {
		// Informational only: unlike deletedAccountAlert, there is no retry.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this);

		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	/*Login process*/
	public class LoginTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Coordinates stay "0" when the tracker cannot supply a location.
		 */
		String lati = String.valueOf(0);
		String longi = String.valueOf(0);
		/**
		 * Read from preferences when the task is constructed; only the JSON branch sends it.
		 */
		String fb_id = prefs.getString("fb_id", "");

		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("Loading");
			pd.setCancelable(false);
			pd.show();
			// Runs on the UI thread before the request, so the coordinates are fixed before
			// doInBackground builds the body.
			if (gps.canGetLocation) {
				lati = String.valueOf(gps.getLatitude());
				longi = String.valueOf(gps.getLongitude());
			}
		}

		@Override
		protected JSONObject doInBackground(String... data) {
			String registrationId = prefs.getString("registration_id", "");
			Log.e("registrationId", "" + registrationId);
			String usrname = data[0];
			String password = data[1];
			JSONObject object = null;
			try {
				// Example: "login3" posts multipart fields with username and password URL-encoded
				// ("a b" becomes "a+b"); "blocked_login1" posts
				// {"parameters":{...},"function":"blocked_login1","token":""} with the raw values.
				if (function_name.equalsIgnoreCase("login3")) {

					RequestBody requestBody = new MultipartBuilder()
							.type(MultipartBuilder.FORM)
							.addFormDataPart("username", URLEncoder.encode(usrname, "UTF-8"))
							.addFormDataPart("device_token", "")
							.addFormDataPart("password", URLEncoder.encode(password, "UTF-8"))
							.addFormDataPart("gcm_id", registrationId)
							.addFormDataPart("lat", lati)
							.addFormDataPart("lng", longi)
							.build();

					OkHTTPPost okHTTPPost = new OkHTTPPost(LoginActivity.this, prefs.getString("user_id", null));
					object = new JSONObject(okHTTPPost.runWithoutAuth(getString(R.string.app_baseurl_client) + "/" + function_name, requestBody));

				} else {
					JSONObject jsonParams = new JSONObject();
					JSONObject jsonMain = new JSONObject();

					jsonParams.put("username", usrname);
					jsonParams.put("password", password);
					jsonParams.put("facebook_id", fb_id);
					jsonParams.put("device_token", "");
					jsonParams.put("gcm_id", registrationId);
					jsonParams.put("lat", lati);
					jsonParams.put("lng", longi);

					jsonMain.put("parameters", jsonParams);
					jsonMain.put("function", function_name);
					jsonMain.put("token", "");

					OkHTTPPost okHTTPPost = new OkHTTPPost(LoginActivity.this, prefs.getString("user_id", null));
					object = new JSONObject(okHTTPPost.postWithoutAuth(getString(R.string.app_baseurl_client) + "/", jsonMain.toString()));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.e("login response", "" + result);
			// Reset before the result is examined, so the next tap uses the multipart form even
			// when the alternate call failed.
			function_name = "login3";// For next time
			if (pd.isShowing()) {
				pd.dismiss();
			}
			try {
				if (result != null) {
					// The message is read before the status, so a reply without "message" throws
					// and shows the generic error even when the status is true.
					String messege = result.getString("message");
					// Compared as a string, case-insensitively, so both a boolean true and the
					// text "true" pass.
					if (result.getString("status").equalsIgnoreCase("true")) {

						// A reply flagged fb_login is stored as a Facebook session; any other
						// success stores the plain profile and navigates from here.
						if (result.has("fb_login") && result.getBoolean("fb_login")) {
							setFacebookLoginResponse(result);
						} else {
							// setUserData catches its own JSONException, so the home screen opens
							// even if some profile keys were missing.
							setUserData(result);
							Intent i = new Intent(LoginActivity.this, HomeFragmentActivity.class);
							i.putExtra("isDirect", true);
							i.putExtra("twitter", false);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
							finish();
						}
					} else {
						/* If the user blocked from admin panel */
						if (CommonActions.getString(result, "admin_blocked").equalsIgnoreCase("true")) {
							blockedAccountAlert(messege);
						} else {
							if (CommonActions.getString(result, "blocked").equalsIgnoreCase("true")) {
								deletedAccountAlert(messege);
							} else {
								commonActions.showSnackToast(ll_bottom, messege);
							}
						}
					}
				} else {
					commonActions.showSnackToast(ll_bottom, "Something went wrong in the server, Please try later");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				commonActions.showSnackToast(ll_bottom, "Something went wrong in the server, Please try later");
			}
		}

		private void setUserData(JSONObject json) {
			try {
				String user_id = json.getString("user_id");
				String admin = json.getString("admin");
				String username = json.getString("username");
				String fullname = json.getString("fullname");
				String email = json.getString("email");
				String dob = json.getString("dob");
				String nationality = json.getString("nationality");
				String image = json.getString("image");
				String cover_image = json.getString("cover_image");
				String current_location = json.getString("current_location");
				String countryCode = json.getString("country_code");

				editor.putString("user_id", user_id);
				editor.putString("admin", admin);
				// Stores the outer password field, which on a retry still holds the value typed
				// before the dialog.
				editor.putString("password", password);
				editor.putString("username", username);
				editor.putString("fullname", fullname);
				editor.putString("email", email);
				editor.putString("dob", dob);
				editor.putString("nationality", nationality);
				editor.putString("country_code", countryCode);
				editor.putString("image", image);
				editor.putString("cover_image", cover_image);
				editor.putString("current_location", current_location);
				editor.apply();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/*Check already exist in facebook or not*/
	class FacebookCheckTask extends AsyncTask<Object, Void, String> {
		String lati = String.valueOf(0);
		String longi = String.valueOf(0);

		protected void onPreExecute() {
			super.onPreExecute();

			if (gps.canGetLocation) {
				lati = String.valueOf(gps.getLatitude());
				longi = String.valueOf(gps.getLongitude());
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pd.isShowing()) {
				pd.dismiss();
			}

			if (result != null) {
				try {
					JSONObject jres = new JSONObject(result);
					// On a false status, admin_blocked and blocked are read with getBoolean, so a
					// reply missing either key throws and shows the generic error.
					if (jres.getBoolean("status")) {
						setFacebookLoginResponse(jres);
					} else {
						String message = jres.getString("message");
						if (jres.getBoolean("admin_blocked")) {
							blockedAccountAlert(message);
						} else if (jres.getBoolean("blocked")) {
							deletedAccountAlert(message);
						} else {
							commonActions.showSnackToast(ll_bottom, message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					commonActions.showSnackToast(ll_bottom, "Something went wrong in the server, Please try later");
				}
			} else {
				commonActions.showSnackToast(ll_bottom, "Something went wrong in the server, Please try later");
			}
		}

		@Override
		protected String doInBackground(Object... params) {
			String s = null;
			NetworkUtil mNetworkUtil = new NetworkUtil();
			mNetworkUtil.setStatus(false);
			mNetworkUtil.setStatus_messege(AppConfig.ERROR_MSG);

			JSONObject jsonMain = new JSONObject();
			JSONObject jsonParams = new JSONObject();
			String fb_id = prefs.getString("fb_id", "");
			String registrationId = prefs.getString("registration_id", "");

			try {
				jsonParams.put("facebook_id", fb_id);
				jsonParams.put("device_token", "");
				jsonParams.put("lat", lati);
				jsonParams.put("lng", longi);
				jsonParams.put("gcm_id", registrationId);

				// Same envelope shape as LoginTask's JSON branch, but it carries only the Facebook
				// id and device data, with no username or password.
				jsonMain.put("function", "check_fbid");
				jsonMain.put("parameters", jsonParams);
				jsonMain.put("token", "");
				String URL = getResources().getString(R.string.app_baseurl_client);

				OkHTTPPost okHTTPPost = new OkHTTPPost(LoginActivity.this, prefs.getString("user_id", null));

				// Posted to the base URL itself, without the trailing "/" that LoginTask adds; any
				// exception leaves s null, which onPostExecute reports as a server error.
				s = okHTTPPost.postWithoutAuth(URL, jsonMain.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}
	}
}
