/*
 * Loads and lists the countries tied to a profile's login_id. onCreate reads the id from the
 * "profile" bundle extra and, when it differs from the signed-in id, marks PassportFragment as
 * showing another user's profile. If the device is online, it shows a blocking progress dialog and
 * runs get_CountryListTask. The task posts a "get_country" request, turns each reply entry into a
 * Country with a flag image URL, and hands the list to loadFeedList, which attaches the adapter
 * and closes the dialog. onDestroy cancels the task and dismisses the dialog.
 */
package com.selrovio.backpackr.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.adapter.CountryListFragmentAdapter;
import com.selrovio.backpackr.friends.FriendRequestFragment;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.model.Country;
import com.selrovio.backpackr.passport.PassportFragment;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryListActivity extends AppCompatActivity{


	
	ListView lv_countryList;
	JSONObject jsonMain;
	JSONObject jsonParams;
	CommonActions network;
	SharedPreferences sharedpreferences;
	String user_id=null;
	ProgressDialog progress_dialogue;
	ArrayList<Country> countryListAdapter=new ArrayList<Country>();
	get_CountryListTask countryTask;
	
	
	public void getData() {
		// A missing login_id inside the bundle yields an empty string.
		user_id=this.getIntent().getBundleExtra("profile").getString("login_id","");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_country_list);
		setTitle("Countries");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS,
				Context.MODE_PRIVATE);
		// getData must come before the comparison below, and init before the snackbar, which uses
		// lv_countryList as its anchor.
		getData();
		init();
		jsonParams = new JSONObject();
		jsonMain = new JSONObject();
		network =new CommonActions(this);
		if(!user_id.equalsIgnoreCase(HomeFragmentActivity.login_id)){
			// This static flag is only set here, never cleared in this class.
			PassportFragment.isanotherOnesProfile=true;
		}
		if (network.isNetworkConnected()) {
			progress_dialogue = new ProgressDialog(this);
			progress_dialogue.setMessage(getResources().getString(R.string.please_wait));
			// Non-cancelable, so the dialog stays until loadFeedList cancels it or onDestroy
			// dismisses it.
			progress_dialogue.setCancelable(false);
			progress_dialogue.show();
			countryTask = new get_CountryListTask();
			countryTask.execute();
		} else {
			network.showSnackToast(lv_countryList, getResources().getString(R.string.no_internet));
		}		
		
	}

	@Override
	protected void onDestroy() {
		if (countryTask != null) {
			countryTask.cancel(true);
		}
		if (progress_dialogue != null && progress_dialogue.isShowing()) {
			progress_dialogue.dismiss();
		}
		super.onDestroy();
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
	
	private void init() {
		lv_countryList=(ListView)findViewById(R.id.lv_countryList);
	}
	
	private void loadFeedList(ArrayList<Country> countryListAdapter) {
		CountryListFragmentAdapter adapter = new CountryListFragmentAdapter(CountryListActivity.this, countryListAdapter);
		lv_countryList.setAdapter(adapter);
		// progress_dialogue exists only when the task was started from the online branch, and this
		// method runs only from that task's onPostExecute.
		progress_dialogue.cancel();
	}

	
	private class get_CountryListTask extends AsyncTask<String, Integer, JSONArray> {
		@Override
		protected JSONArray doInBackground(String... arg0) {
			JSONArray jsonObjRecv = null;
			try {
				jsonParams.put("login_id", user_id);
				jsonMain.put("parameters", jsonParams);
				jsonMain.put("function", "get_country");
				jsonMain.put("token", "");

				OkHTTPPost example=new OkHTTPPost(CountryListActivity.this,sharedpreferences.getString("user_id", null));
				String json=example.post(getResources().getString(R.string.app_baseurl_client) , jsonMain.toString());
				// The reply is parsed as a JSON array; a network or parse error leaves the result
				// null.
				jsonObjRecv = new JSONArray(json);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObjRecv;
		}
		
		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			// A null result still falls through to loadFeedList, which shows an empty list and
			// closes the dialog.
			if (result == null) {
				network.showSnackToast(lv_countryList, "Unable to load countries");
			}
			try {
				if (result != null && result.length() > 0) {					
					for (int i = 0; i < result.length(); i++) {
						// Each entry is parsed on its own, so an entry missing "code" or "name" is
						// skipped without dropping the rest.
						try {
						JSONObject dataObj = result.getJSONObject(i);
						Country data = new Country();
						data.setCountryCode(dataObj.getString("code"));
						data.setCountryName(dataObj.getString("name"));


						/*
						 * Request Flag of Same Country
						 */
						String code_flag = dataObj.getString("code");
						// Three-letter codes go through FriendRequestFragment.toIso2CountryCode,
						// and any "GBR" still present afterwards becomes "GB". For example, the
						// code "FR" gives flag_url + "FR-213x142.png".
						if (code_flag.length() == 3) {
							code_flag = FriendRequestFragment.toIso2CountryCode(code_flag);
						}
						code_flag = code_flag.replace("GBR", "GB");
						String flagURL = getResources().getString(R.string.flag_url)+ code_flag + "-213x142.png";
						data.setFlagURL(flagURL);
						
						countryListAdapter.add(data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadFeedList(countryListAdapter);
		}
	}

	
		
	

}
