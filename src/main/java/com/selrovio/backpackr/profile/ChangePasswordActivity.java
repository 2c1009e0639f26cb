/*
 * Lets the user change their password: buttonClick validates the three fields and, if they pass,
 * starts ChangePasswordTask, which posts an "update_password" request and parses the JSON reply.
 * On success the new password is saved to the user-details preferences and the screen closes. init
 * must run before buttonClick, since it loads the stored password that the current-password field
 * is checked against.
 */
package com.selrovio.backpackr.profile;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

	private EditText et_currentPassword, et_password, et_retypePassword;
	private Toolbar toolbar;
	private String user_currentPassword, user_newPassword, userRetypeNewPassword,new_password,old_password;

	private ProgressDialog pd;
	private CommonActions commonActions;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		init();

	}

	private void init() {
		prefs = (SharedPreferences) getSharedPreferences(AppConfig.g_USERDETAILS,
				MODE_PRIVATE);
		editor = prefs.edit();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setTitle("Change Password");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		commonActions = new CommonActions(this);

		pd = new ProgressDialog(this);
		et_currentPassword = (EditText) findViewById(R.id.et_currentPassword);
		et_password = (EditText) findViewById(R.id.et_password);
		et_retypePassword = (EditText) findViewById(R.id.et_retypePassword);
		// An empty string means no stored password, which turns off the local current-password
		// check in buttonClick.
		old_password = prefs.getString("password", "");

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
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void buttonClick(View view) {

		// Inputs are trimmed, so "  secret1 " is compared and sent as "secret1".
		user_currentPassword = et_currentPassword.getText().toString().trim();
		user_newPassword = et_password.getText().toString().trim();
		userRetypeNewPassword = et_retypePassword.getText().toString().trim();

		// Checks run in order and stop at the first failure, each shown as a snackbar on the field
		// concerned: empty current password, mismatch with the stored one, empty new password,
		// fewer than 6 characters, then retype mismatch. For example, a new password of "abc12"
		// fails the length check at 5 characters.
		if ((user_currentPassword == null)
				|| (user_currentPassword.length() == 0)) {
			commonActions.showSnackToast(et_currentPassword,
					getString(R.string.err_pls_add_current_password));

		} else if(!old_password.isEmpty() && !user_currentPassword.equals(old_password)){
			commonActions.showSnackToast(et_currentPassword,
					getString(R.string.err_pls_add_current_password_wrong));
		} else if ((user_newPassword == null)
				|| (user_newPassword.length() == 0)) {
			commonActions.showSnackToast(et_password,
					getString(R.string.err_pls_add_password));

		} else if (user_newPassword.length() < 6) {
			commonActions.showSnackToast(et_password,
					getString(R.string.err_password_length));
		} else if (!user_newPassword.equals(userRetypeNewPassword)) {
			commonActions.showSnackToast(et_retypePassword,
					getString(R.string.err_password_match));
		} else {
			// new_password is copied here so that the task and onPostExecute use the value that
			// passed validation.
			new_password = user_newPassword;
			pd.setMessage("Please wait");
			pd.show();
			new ChangePasswordTask().execute();
		}
	}

	private class ChangePasswordTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... arg0) {
			// Any failure while building, sending or parsing the request is caught and leaves the
			// result null, which onPostExecute reports as a generic error.
			JSONObject jsonObjRecv = null;
			try {
				JSONObject jsonParams = new JSONObject();
				JSONObject jsonMain = new JSONObject();
				jsonParams.put("pwd_new", new_password);
				jsonParams.put("pwd_old", user_currentPassword);
				jsonParams.put("user_id", prefs.getString("user_id", null));
				// The request body is
				// {"parameters":{"pwd_new","pwd_old","user_id"},"function":"update_password","token":""}.
				jsonMain.put("parameters", jsonParams);
				jsonMain.put("function", "update_password");
				jsonMain.put("token", "");

				OkHTTPPost example = new OkHTTPPost(
						ChangePasswordActivity.this, prefs.getString("user_id",
						null));
				String json = example.post(getResources().getString(
						R.string.app_baseurl_client), jsonMain.toString());
				jsonObjRecv = new JSONObject(json);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObjRecv;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd.isShowing()) {
				pd.cancel();
			}
			Log.e("response", "" + result);
			if (result == null) {
				commonActions.showSnackToast(et_currentPassword,
						"Could not change password. Please try again.");
				return;
			}
			try {
				commonActions.showSnackToast(et_currentPassword,
						result.getString("message"));
				// The server's message is shown whatever the status; only a true status stores the
				// new password, with commit writing synchronously, and closes the screen. A reply
				// lacking "message" or "status" throws, and the exception is only logged.
				if (result.getBoolean("status")) {
					editor.putString("password",
							new_password);
					editor.commit();
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
