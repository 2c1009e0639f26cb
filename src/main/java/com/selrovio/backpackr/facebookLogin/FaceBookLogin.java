/*
 * Runs a Facebook login with read permissions as soon as the activity is created, then asks the
 * Graph API for the signed-in user's own profile. The profile fields are written to the private
 * preferences file named by AppConfig.g_USERDETAILS, and the friend IDs go into the static
 * friendsFBIDList. The activity then finishes with AppConfig.SOCIAL_LOGIN_STATUS set to SUCCESS or
 * FAIL. onActivityResult must pass results to callbackManager, or the callbacks registered in
 * openFB never run.
 */
package com.selrovio.backpackr.facebookLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequest.GraphJSONObjectCallback;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.utils.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookLogin extends Activity {
	CallbackManager callbackManager;
	SharedPreferences sharedpreferences = null;
	Editor editor = null;
	/**
	 * Static, so it outlives this activity. It is cleared and refilled only when a profile fetch
	 * gets as far as the friends object, and is left as it was when parsing fails before that
	 * point.
	 */
	public static ArrayList<String> friendsFBIDList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS,
				Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();

		// Must exist before openFB registers the login callback and before any result reaches
		// onActivityResult.
		callbackManager = CallbackManager.Factory.create();

		openFB();
	}

	public void openFB() {
		Bundle params = new Bundle();

		params.putString( "fields","id,name,user_birthday,age_range,email,gender,friends,first_name,last_name");
		List<String> permissions = Arrays.asList("email", "user_birthday","user_friends");
		// Opens the Facebook login flow. Its outcome arrives through onActivityResult and is
		// passed on to the callback registered below.
		LoginManager.getInstance().logInWithReadPermissions(FaceBookLogin.this, Arrays.asList("email","public_profile","user_friends","user_birthday"));
		LoginManager.getInstance().registerCallback(callbackManager,	new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {

				Profile profile = Profile.getCurrentProfile();
				Log.e("Shreks Fragm", "" + profile);

				Log.e("loginResult", "" + loginResult);
				Log.e("getRecentlyGra", "" + loginResult.getRecentlyGrantedPermissions()+"");

				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphJSONObjectCallback() {

					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						try {
							JSONObject json = response.getJSONObject();
							Log.e("json", json + ""); 
							String cover = "";
							String email ="";
							// Email and cover are optional, and a missing key only logs the error.
							// Email is read first, so when it is missing the cover is never read
							// and both stay empty strings.
							try {
								email = json.getString("email");
								cover = json.getJSONObject("cover").getString("source");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// These keys are required. Any missing one throws, and the outer catch
							// ends the activity with FAIL.
							String firstName =json.getString("first_name");
							String lastName =json.getString("last_name");
							String user_fb_id =json.getString("id");
							String gender =json.getString("gender");
							String birthday = json.getString("birthday");  
							JSONObject friendList =json.getJSONObject("friends");
							if(friendList != null){
								// Cleared only once the friends object has been found, so IDs from
								// an earlier login are not mixed with this one.
								friendsFBIDList.clear();
								JSONArray arrayJsonFriend = friendList.getJSONArray("data");
								if(arrayJsonFriend.length()>0){
									for (int i = 0; i <arrayJsonFriend.length(); i++) { 
										JSONObject	friendsdataObject =arrayJsonFriend.getJSONObject(i);
										friendsFBIDList.add(friendsdataObject.getString("id"));
									}
								}
							}
							
							editor.putString("fb_id", user_fb_id);
							editor.putString(AppConfig.FB_USER_FIRST_NAME, firstName);
							editor.putString(AppConfig.FB_USER_LAST_NAME, lastName);
							editor.putString(AppConfig.FB_USER_EMAIL, email);
							editor.putString(AppConfig.FB_USER_GENDER, gender);
							editor.putString(AppConfig.FB_USER_DOB, birthday);
							editor.putString(AppConfig.FB_USER_COVER, cover);
							editor.putBoolean("fb_login", true);
							// commit writes synchronously, so the saved values are stored before
							// the caller receives the result.
							editor.commit();

							Intent resultIntent = new Intent();
							resultIntent.putExtra(AppConfig.SOCIAL_LOGIN_STATUS,AppConfig.SUCCESS);
							// RESULT_OK is used for both success and failure, so callers must read
							// the SOCIAL_LOGIN_STATUS extra to tell them apart.
							setResult(RESULT_OK, resultIntent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							returnWithFail();
						}
					}
				});
				Bundle parameters = new Bundle();
				parameters.putString("fields","id,name,email,gender, birthday,friends,first_name,last_name,cover");
				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onCancel() {
				returnWithFail();
			}

			@Override
			public void onError(FacebookException exception) {
				returnWithFail();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shared by cancel, error and any exception while parsing the profile. It reports FAIL and
	 * closes the activity.
	 */
	private void returnWithFail() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(AppConfig.SOCIAL_LOGIN_STATUS, AppConfig.FAIL);
		setResult(RESULT_OK, resultIntent);
		finish();
	}
}
