/*
 * Edits the search filters stored in static fields of BackPackrListFragment: name, age range,
 * last-online limit, gender, and one of three location modes (current location, typed place or
 * chosen country). init copies the current filter values into the widgets. Touch and click
 * listeners show one tick mark for the chosen location mode and clear the other text field.
 * saveData writes the widget values back into those static fields and closes the screen. Typing a
 * place starts GetPlaces, which fetches Google Places autocomplete suggestions off the main thread
 * and swaps in a new suggestion adapter when they arrive.
 */
package com.selrovio.backpackr.backpackrs;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;
import com.selrovio.backpackr.utils.RangeSeekBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackpackrSearchActivity extends AppCompatActivity {
	RelativeLayout rl_age, rl_currentLocation, rl_enterLocation,
			rl_selectCountry;
	SwitchCompat cb_men, cb_women;
	boolean isFrom = false;
	/**
	 * Defaults only; saveData overwrites both from the age bar before they are stored.
	 */
	int min_age = 20, max_age = 50;
	RangeSeekBar sb_online, sb_age;
	EditText et_name;
	TextView tv_age;
	AutoCompleteTextView et_selectCountry, et_enterLocation;
	CommonActions network;
	ArrayList<String> mContrylist;
	/**
	 * Maps a country display name to its two-letter ISO code, filled by setAutocomplete; saveData
	 * looks up the typed text, so text that is not an exact display name yields null.
	 */
	HashMap<String, String> mCountrycode;
	ProgressDialog progress_dialogue;
	String country = "", city = "", nameFilter = "";
	ImageView iv_tickMarkCurrentLocation, iv_tickMarkenterLocation,
			iv_tickMarkselectCountry;
	/**
	 * Suggestion adapter for the place field; onPostExecute replaces it with a new instance each
	 * time, and the text watcher clears whichever instance is current.
	 */
	ArrayAdapter<String> adapter;

	JSONObject jsonParams, jsonMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_backpackr_search);
		setTitle("Search");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		jsonParams = new JSONObject();
		jsonMain = new JSONObject();
		network = new CommonActions(this);
		// init calls findViewById, so it must run after setContentView.
		init();
	}

	private void init() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_enterLocation = (AutoCompleteTextView) findViewById(R.id.et_enterLocation);
		tv_age = (TextView) findViewById(R.id.tv_age);
		et_selectCountry = (AutoCompleteTextView) findViewById(R.id.et_selectCountry);
		rl_age = (RelativeLayout) findViewById(R.id.rl_age);
		rl_currentLocation = (RelativeLayout) findViewById(R.id.rl_currentLocation);
		rl_enterLocation = (RelativeLayout) findViewById(R.id.rl_enterLocation);
		rl_selectCountry = (RelativeLayout) findViewById(R.id.rl_selectCountry);
		cb_men = (SwitchCompat) findViewById(R.id.cb_men);
		cb_women = (SwitchCompat) findViewById(R.id.cb_women);
		sb_online = ((RangeSeekBar) findViewById(R.id.sb_online));
		sb_age = ((RangeSeekBar) findViewById(R.id.sb_age));
		// Seed the bars from the saved filter so reopening the screen shows the last choice.
		sb_online.setSelectedMaxValue(BackPackrListFragment.last_online);
		sb_age.setSelectedMinValue(BackPackrListFragment.min_age);
		sb_age.setSelectedMaxValue(BackPackrListFragment.max_age);

		// The listener does nothing; bar values are read only when saveData runs.
		sb_online
				.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {

					@Override
					public void onRangeSeekBarValuesChanged(RangeSeekBar bar,
															Object minValue, Object maxValue) {
					}
				});
		iv_tickMarkCurrentLocation = (ImageView) findViewById(R.id.iv_tickMarkCurrentLocation);
		iv_tickMarkenterLocation = (ImageView) findViewById(R.id.iv_tickMarkenterLocation);
		iv_tickMarkselectCountry = (ImageView) findViewById(R.id.iv_tickMarkselectCountry);
		// setNotifyOnChange(true) makes each add or clear refresh the dropdown immediately.
		adapter = new ArrayAdapter<String>(BackpackrSearchActivity.this,
				android.R.layout.simple_list_item_1);
		adapter.setNotifyOnChange(true);
		et_enterLocation.setAdapter(adapter);
		et_enterLocation.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// count is the number of characters just inserted, so typing one character (count
				// 1) starts a query, deleting (count 0) does not, and pasting three characters
				// (count 3) does not, while pasting four does.
				if (count % 3 == 1) {
					adapter.clear();
					GetPlaces task = new GetPlaces();
					//now pass the argument in the textview to the task
					task.execute(et_enterLocation.getText().toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Returning false lets the touch still reach the field for focus and the keyboard;
		// touching it selects typed-location mode and empties the country field.
		et_enterLocation.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				iv_tickMarkselectCountry.setVisibility(View.GONE);
				iv_tickMarkCurrentLocation.setVisibility(View.GONE);
				iv_tickMarkenterLocation.setVisibility(View.VISIBLE);
				et_selectCountry.setText("");
				return false;
			}
		});
		// Mirror of the place-field listener: touching the country field selects country mode and
		// empties the typed place.
		et_selectCountry.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				iv_tickMarkselectCountry.setVisibility(View.VISIBLE);
				iv_tickMarkCurrentLocation.setVisibility(View.GONE);
				iv_tickMarkenterLocation.setVisibility(View.GONE);
				et_enterLocation.setText("");
				return false;
			}
		});
		// Current-location mode empties both text fields, so saveData then stores an empty city
		// and country.
		rl_currentLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				et_selectCountry.setText("");
				et_enterLocation.setText("");
				iv_tickMarkselectCountry.setVisibility(View.GONE);
				iv_tickMarkCurrentLocation.setVisibility(View.VISIBLE);
				iv_tickMarkenterLocation.setVisibility(View.GONE);
			}
		});

		setAutocomplete(et_selectCountry);

		et_name.setText(BackPackrListFragment.name_filter);
		// A saved place name takes priority over a saved country; if both are empty,
		// current-location mode is shown.
		if (!BackPackrListFragment.locationName.equalsIgnoreCase("")) {
			et_enterLocation.setText(BackPackrListFragment.locationName);
			iv_tickMarkselectCountry.setVisibility(View.GONE);
			iv_tickMarkCurrentLocation.setVisibility(View.GONE);
			iv_tickMarkenterLocation.setVisibility(View.VISIBLE);
		} else if (!BackPackrListFragment.country.equalsIgnoreCase("")) {
			et_selectCountry.setText(BackPackrListFragment.country);
			iv_tickMarkselectCountry.setVisibility(View.VISIBLE);
			iv_tickMarkCurrentLocation.setVisibility(View.GONE);
			iv_tickMarkenterLocation.setVisibility(View.GONE);
		} else {
			iv_tickMarkselectCountry.setVisibility(View.GONE);
			iv_tickMarkCurrentLocation.setVisibility(View.VISIBLE);
			iv_tickMarkenterLocation.setVisibility(View.GONE);
		}

		// Any gender other than "M" or "F", including "", turns both switches on, matching how
		// saveData writes "" for both.
		if (BackPackrListFragment.gender.equalsIgnoreCase("M")) {
			cb_men.setChecked(true);
			cb_women.setChecked(false);
		} else if (BackPackrListFragment.gender.equalsIgnoreCase("F")) {
			cb_women.setChecked(true);
			cb_men.setChecked(false);
		} else {
			cb_men.setChecked(true);
			cb_women.setChecked(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// inflates the menu; straight away adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnFlag = true;
		switch (item.getItemId()) {
			// Up navigation closes the screen without saving.
			case android.R.id.home:
				finish();
				break;
			case R.id.action_save:
				saveData();
				break;
			default:
				returnFlag = super.onOptionsItemSelected(item);
				break;
		}
		return returnFlag;
	}

	public void saveData() {
		try {
			city = et_enterLocation.getText().toString().trim();
			country = et_selectCountry.getText().toString().trim();
			nameFilter = et_name.getText().toString();
			max_age = (int) sb_age.getSelectedMaxValue();
			min_age = (int) sb_age.getSelectedMinValue();
			// Both on stores "", one on stores "M" or "F"; with neither on, no branch runs and the
			// previous gender stays.
			if (cb_men.isChecked() && cb_women.isChecked()) {
				BackPackrListFragment.gender = "";
			} else if (cb_men.isChecked()) {
				BackPackrListFragment.gender = "M";
			} else if (cb_women.isChecked()) {
				BackPackrListFragment.gender = "F";
			}
			BackPackrListFragment.country = country;
			// Null when the country field is empty or holds text not picked from the list, for
			// example a partly typed name.
			BackPackrListFragment.country_code = mCountrycode.get(country);
			BackPackrListFragment.worldwide = "";
			BackPackrListFragment.name_filter = nameFilter;
			BackPackrListFragment.min_age = min_age;
			BackPackrListFragment.max_age = max_age;
			BackPackrListFragment.locationName = city;
			// Only the upper end of the online bar is kept as the filter.
			BackPackrListFragment.last_online = (int) sb_online
					.getSelectedMaxValue();
			// Reached only if nothing above threw; the empty catch means a failure skips finish,
			// and fields assigned before it keep their new values.
			finish();
		} catch (Exception e) {
		}
	}

	void setAutocomplete(AutoCompleteTextView actv) {
		// getISOCountries returns two-letter codes; Locale("", code) gives the country name in the
		// device's default language, which becomes both the list entry and the map key.
		String[] locales = Locale.getISOCountries();
		mContrylist = new ArrayList<String>();
		mCountrycode = new HashMap<String, String>();
		for (String countryCode : locales) {
			Locale obj = new Locale("", countryCode);
			mCountrycode.put(obj.getDisplayCountry(), obj.getCountry());
			mContrylist.add(obj.getDisplayCountry());
		}
		// Sorted with plain String ordering, so the order follows character codes rather than
		// locale collation.
		Collections.sort(mContrylist);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, mContrylist);
		// Threshold 1 shows matching countries after the first typed character.
		actv.setThreshold(1);
		actv.setAdapter(adapter);
	}

	/**
	 * Runs one autocomplete request per keystroke that passes the text watcher's test;
	 * doInBackground runs off the main thread and onPostExecute on it.
	 */
	class GetPlaces extends AsyncTask<String, Void, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(String... args) {
			Log.d("gottaGo", "doInBackground");
			ArrayList<String> predictionsArr = new ArrayList<String>();
			BufferedReader in = null;

			try {
				// The input is URL-encoded as UTF-8, so a space in "New York" becomes "New+York"
				// in the query.
				URL googlePlaces = new URL(
						AppConfig.GOOGLE_MAPS_BASE + "/maps/api/place/autocomplete/json?input="
								+ URLEncoder.encode(args[0].toString(), "UTF-8")
								+ "&types=geocode&language=en&sensor=true&key="
								+ AppConfig.GOOGLE_API_KEY);
				URLConnection tc = googlePlaces.openConnection();
				in = new BufferedReader(new InputStreamReader(
						tc.getInputStream()));

				String line;
				StringBuffer sb = new StringBuffer();
				// take Google's legible JSON and turn it into one big string.
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				JSONObject predictions = new JSONObject(sb.toString());
				// Each entry of the predictions array contributes its description text as one
				// suggestion.
				JSONArray ja = new JSONArray(predictions.getString("predictions"));
				for (int i = 0; i < ja.length(); i++) {
					predictionsArr.add(((JSONObject) ja.get(i)).getString("description"));
				}
			} catch (IOException e) {
				// On a network or parse failure the list is returned as collected so far: empty,
				// or partial if parsing failed partway through the array.
				Log.e("YourApp", "GetPlaces : doInBackground", e);
			} catch (JSONException e) {
				Log.e("YourApp", "GetPlaces : doInBackground", e);
			} finally {
				// Closed in finally so the stream is released whether or not reading or parsing
				// succeeded.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.e("YourApp", "GetPlaces : close", e);
					}
				}
			}
			return predictionsArr;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			// A fresh adapter replaces the previous one, so each result set fully replaces the
			// earlier suggestions instead of adding to them.
			adapter = new ArrayAdapter<String>(BackpackrSearchActivity.this,
					android.R.layout.simple_list_item_1);
			adapter.setNotifyOnChange(true);
			et_enterLocation.setAdapter(adapter);
			for (String string : result) {
				Log.d("YourApp", "onPostExecute : result = " + string);
				adapter.add(string);
				adapter.notifyDataSetChanged();
			}
			Log.d("YourApp", "onPostExecute : autoCompleteAdapter"
					+ adapter.getCount());
			// A location result clears the country field so the two filters never both hold text,
			// but only while the typed location is still the active mode and results came back.
			if (!result.isEmpty()
					&& iv_tickMarkenterLocation.getVisibility() == View.VISIBLE) {
				et_selectCountry.setText("");
			}
		}
	}
}
