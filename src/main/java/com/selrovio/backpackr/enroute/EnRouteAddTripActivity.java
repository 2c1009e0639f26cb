/*
 * Lets the user pick a destination and a date range, then posts the trip to the app's server.
 * While the user types, GetPlaces fetches place suggestions into the autocomplete list.
 * DatePickerFragment fills the date fields and the static tempFrom and tempTo strings. addTrip
 * checks the input and starts AddTripTask, which resolves the country code and coordinates and
 * sends the request. On success it may offer a Facebook share through askFbshare and
 * publishFeedDialog. The static fields carry state between the activity, the fragment and the
 * background tasks, so they must be set before each reader runs.
 */
package com.selrovio.backpackr.enroute;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that collects one trip's destination and dates and sends them to the server.
 */
public class EnRouteAddTripActivity extends AppCompatActivity {

	View _rootView;
	EditText et_from, et_to;
	/**
	 * Dates in year/month/day form, written by the picker, parsed as yyyy/MM/dd. Because they are
	 * static, they outlive any single instance of the activity.
	 */
	public static String tempFrom, tempTo;
	ProgressDialog progress_dialogue;
	AutoCompleteTextView et_destination;
	Button bt_oneway, bt_return, bt_submit;

	/**
	 * Trimmed text of the three fields, captured by addTrip and read later by AddTripTask on its
	 * worker thread.
	 */
	public static String destination, from, to;
	ArrayAdapter<String> adapter;
	CommonActions network;
	/**
	 * Filled in by AddTripTask. publishFeedDialog reads city_name, country and country_code, and a
	 * null country_code selects the generic logo image.
	 */
	public static String city_name, country, country_code = "", lng, lat;
	/**
	 * isFrom tells the shared date picker which field to fill: true for et_from, false for et_to.
	 */
	public static boolean isFrom = true, isAddTripShown = false;
	JSONObject jsonParams, jsonMain;
	private static SharedPreferences mSharedPreferences;
	SharedPreferences.Editor editor;
    /**
     * Set from the parsed date strings, both in addTrip's range check and again in
     * publishFeedDialog.
     */
    Date startDate, endDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_enroute_add_trip);

		setTitle("Add Trip");

		// Show the Up button in action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Created before init so that the share objects exist before any task result can call
		// publishFeedDialog.
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);

		init();

		// Both request objects are made once per activity and reused on each submit, so keys from
		// an earlier attempt are overwritten, not cleared.
		jsonParams = new JSONObject();
		jsonMain = new JSONObject();

		network = new CommonActions(this);

		isAddTripShown = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the Up arrow is handled here: it closes the screen. Any other item goes to the
		// default handling.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Sends a tap on the view with id ll_bottom to addTrip, the same action the submit button's
	 * listener takes.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bottom:
			addTrip();
			break;
		}

	}

	private void init() {
		// Opens the user-details preferences. The editor made from them is kept for saving the
		// Facebook "don't ask" choice.
		mSharedPreferences = getSharedPreferences(AppConfig.g_USERDETAILS,
				MODE_PRIVATE);
		editor = mSharedPreferences.edit();

		et_destination = (AutoCompleteTextView) findViewById(R.id.et_destination);
		et_from = (EditText) findViewById(R.id.et_from);
		et_to = (EditText) findViewById(R.id.et_to);

		bt_oneway = (Button) findViewById(R.id.bt_oneway);
		bt_return = (Button) findViewById(R.id.bt_return);
		bt_submit = (Button) findViewById(R.id.bt_submit);

		// With no input type, tapping the date fields opens no keyboard, so their click listeners
		// can show the date picker instead.
		et_from.setInputType(InputType.TYPE_NULL);
		et_to.setInputType(InputType.TYPE_NULL);

		bt_oneway.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bt_oneway.setBackgroundColor(getResources().getColor(
						R.color.backpackr_green));
				bt_return.setBackgroundColor(getResources().getColor(
						R.color.white));
				// One-way mode turns off the end date and clears both its text and tempTo. addTrip
				// then skips the range check, because the text is empty.
				et_to.setEnabled(false);
				et_to.setText("");
				tempTo = "";
				bt_oneway.setTextColor(Color.WHITE);
			}
		});

		// Return mode only re-enables the end-date field. Its text stays empty until a date is
		// picked.
		bt_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bt_return.setBackgroundColor(getResources().getColor(
						R.color.backpackr_green));
				bt_oneway.setBackgroundColor(getResources().getColor(
						R.color.white));
				et_to.setEnabled(true);

			}
		});

		bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addTrip();

			}
		});

		// The list starts empty and is filled by GetPlaces as the user types.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		adapter.setNotifyOnChange(true);

		et_destination.setAdapter(adapter);

		et_destination.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				/** Getting the places title listed in the autocomplete. */
				if (count % 3 == 1) {
					// count is the number of characters just inserted. Typing one character (count
					// 1) or pasting four (4 % 3 = 1) starts a lookup. Pasting two, or deleting
					// (count 0), does not. The old suggestions are cleared before the new query
					// runs.
					adapter.clear();

					GetPlaces task = new GetPlaces();
					task.execute(et_destination.getText().toString());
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

		et_destination.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Choosing a suggestion only closes the keyboard. The chosen text stays in the
				// field, and addTrip reads it from there.
				hideKeyBoard();

			}
		});

		et_from.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyBoard();

				showDatePicker();
				// show() commits the fragment transaction asynchronously, so this flag is set
				// before the user can pick a date.
				isFrom = true;
			}
		});
		et_to.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyBoard();

				showDatePicker();
				isFrom = false;
			}
		});

	}

	/** hides the key board */
	private void hideKeyBoard() {
		// First hides the keyboard for whichever view has focus, then hides it again using the
		// window's root token, in case nothing had focus.
		View v = this.getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}

		InputMethodManager im = (InputMethodManager) getApplicationContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}

	// DateFragment and Functions

	void showDatePicker() {

		// Each call shows a new picker fragment under the tag "datePicker". The fragment finds its
		// target field through isFrom.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		DatePickerFragment date = new DatePickerFragment();
		date.show(ft, "datePicker");
	}

	/**
	 * This is a static nested class, so it reaches et_from and et_to through its activity and
	 * tempFrom, tempTo and isFrom through the statics.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
					year, month, day);
            // The lower limit is one hour before now, so today's date can still be chosen and past
            // days cannot.
            dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 3600*1000);
            return dialog;

		}

		/**
		 * The field shows month/day/year, while the static string keeps year/month/day for
		 * parsing. The month is zero-based, so a picked index of 2 becomes 3 in both strings.
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Do something with the date chosen by the user
			if (isFrom) {

				((EnRouteAddTripActivity) getActivity()).et_from.setText((month + 1) + "/" + day + "/" + year);
				tempFrom = year + "/" + (month + 1) + "/" + day;

			} else {
				((EnRouteAddTripActivity) getActivity()).et_to.setText((month + 1) + "/" + day + "/" + year);
				tempTo = year + "/" + (month + 1) + "/" + day;

			}

		}
	}

	public void addTrip() {

		// The three values go into statics so that AddTripTask can read them off the main thread.
		destination = network.getTextFrom(et_destination);
		from = network.getTextFrom(et_from);
		to = network.getTextFrom(et_to);

		// Checks run in a fixed order: destination, then the end date if its field is enabled,
		// then the start date. Only the first failure is reported.
		if (destination.equalsIgnoreCase("")) {
			network.showToast("Our system could not resolve your destination. Please be more specific.");

		} else if (et_to.isEnabled() && to.equalsIgnoreCase("")) {
			network.showToast("Please enter your arrival date");

		} else if (from.equalsIgnoreCase("")) {
			network.showToast("Please enter your departure date.");

		} else if (!to.equalsIgnoreCase(""))

		{

            // The range check runs only when the end field has text. It parses the stored
            // year/month/day strings, not the displayed text.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");

            try {

                startDate = formatter.parse(tempFrom.trim());
                endDate = formatter.parse(tempTo.trim());

                // The trip is rejected when the et_to date falls after the et_from date. Equal
                // dates pass.
                if (endDate.compareTo(startDate) > 0) {
                    network.showToast("Invalid date range selection. 'Departure' date has to be a later date to 'Arrival' date");
                }

                else if (network.isNetworkConnected()) {
                    progress_dialogue = new ProgressDialog(this);
                    progress_dialogue.setMessage("Please wait");
                    progress_dialogue.setCancelable(false);
                    progress_dialogue.show();

                    // A non-cancelable progress dialog stays up until onPostExecute cancels it. A
                    // parse failure in the try block shows no message and starts no request.
                    new AddTripTask().execute(new String[0]);
                } else
                    network.showToast("Please connect to internet");

            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else if (network.isNetworkConnected()) {
            progress_dialogue = new ProgressDialog(this);
            progress_dialogue.setMessage("Please wait");
            progress_dialogue.setCancelable(false);
            progress_dialogue.show();

            new AddTripTask().execute(new String[0]);
        } else
            network.showToast("Please connect to internet");

    }

	@SuppressLint("NewApi")
	private class AddTripTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... arg0) {

			// The city is the first comma-separated part of the destination and the country is the
			// last. For example, "Paris, France" gives city "Paris" and country "France". A
			// destination with no comma uses the whole text for both.
			String[] destinations = destination.split(",");
			city_name = destinations[0];
			country = destinations[destinations.length - 1].trim();

			JSONObject jsonObjRecv = null;

			// Maps a few specific country strings to the country names that the locale lookup
			// below is matched against.
			if (country.equalsIgnoreCase("Terengganu Malaysia")) {
				country = "Malaysia";
			} else if (country.equalsIgnoreCase("Netherlands Antilles")) {
				country = "Netherlands";
			} else if (country.equalsIgnoreCase("The Bahamas")) {
				country = "Bahamas";
			}

			try {

				String[] locales = null;
				ArrayList<String> mContrylist = null;
				HashMap<String, String> mCountrycode = null;

				// Builds a table from each ISO country's display name, in the device's default
				// locale, to its two-letter code.
				locales = Locale.getISOCountries();
				mContrylist = new ArrayList<String>();
				mCountrycode = new HashMap<String, String>();
				for (String countryCode : locales) {

					Locale obj = new Locale("", countryCode);
					mCountrycode.put(obj.getDisplayCountry(), obj.getCountry());
					mContrylist.add(obj.getDisplayCountry());

				}
				Collections.sort(mContrylist);

				// The lookup returns null when the country text matches no display name. That null
				// reaches the request as country_code.
				country_code = mCountrycode.get(country.trim());

				JSONObject locationJson = null;
				// Coordinates are read from the first entry of "results". Any missing key, empty
				// array, failed call or unparsable response throws, is caught below, and returns
				// null.
				locationJson = GetLocationFromAddress.getLocationInfo(destination);
				lng = ""
						+ ((JSONArray) locationJson.get("results"))
								.getJSONObject(0).getJSONObject("geometry")
								.getJSONObject("location").getDouble("lng");
				lat = ""
						+ ((JSONArray) locationJson.get("results"))
								.getJSONObject(0).getJSONObject("geometry")
								.getJSONObject("location").getDouble("lat");

				jsonParams.put("user_id", HomeFragmentActivity.login_id);
				jsonParams.put("city_name", city_name);
				jsonParams.put("country", country);
				jsonParams.put("country_code", country_code);
				jsonParams.put("lat", lat);
				jsonParams.put("lng", lng);
				jsonParams.put("from_date", tempTo);
				jsonParams.put("to_date", tempFrom);

				// The request wraps the parameters with the server function name "add_my_trip" and
				// an empty token.
				jsonMain.put("parameters", jsonParams);
				jsonMain.put("function", "add_my_trip");
				jsonMain.put("token", "");

				// Posts with the stored user id to the app_baseurl_client address and parses the
				// response text as JSON.
				OkHTTPPost example = new OkHTTPPost(
						EnRouteAddTripActivity.this,
						mSharedPreferences.getString("user_id", null));
				String response = example.post(

				getResources().getString(R.string.app_baseurl_client),
						jsonMain.toString());

				jsonObjRecv = new JSONObject(response);

			} catch (Exception e) {

				e.printStackTrace();
			}

			return jsonObjRecv;
		}

		@Override
		protected void onPostExecute(final JSONObject result) {
			super.onPostExecute(result);

			try {

				// A null result means the request or parsing failed. A message is shown, and the
				// progress dialog is still cancelled below.
				if (result != null) {
					// The server's "message" decides the outcome: "Success", in any case, counts
					// as added. Any other text is shown in a snackbar at the destination field.
					String message = result.getString("message");

					if (message.equalsIgnoreCase("Success")) {

						// Unless the user has ticked "don't ask" before, a share prompt is shown.
						// Otherwise the screen closes at once.
						if (!mSharedPreferences.getBoolean("fb_sahre_dont_ask",
								false)) {

							askFbshare("Share your journey plans to Facebook?");

						} else {
							finish();
						}

					} else {
						network.showSnackToast(et_destination,
								result.getString("message"));
					}
				} else {
					network.showToast("Could not add your trip. Please try again.");
				}

			} catch (JSONException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs on every path, including a null result or a JSON error, so the dialog shown by
			// addTrip is always dismissed.
			progress_dialogue.cancel();

		}

	}

	class GetPlaces extends AsyncTask<String, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(String... args) {

			Log.d("gottaGo", "doInBackground");

			ArrayList<String> predictionsArr = new ArrayList<String>();
			BufferedReader in = null;

			try {

				// Queries the Places autocomplete service for geocode results in English. The
				// typed text is URL-encoded as UTF-8.
				URL googlePlaces = new URL(AppConfig.GOOGLE_MAPS_BASE + "/maps/api/place/autocomplete/json?input="
						+ URLEncoder.encode(args[0].toString(), "UTF-8")
						+ "&types=geocode&language=en&sensor=true&key="
						+ AppConfig.GOOGLE_API_KEY);
				URLConnection tc = googlePlaces.openConnection();
				in = new BufferedReader(
						new InputStreamReader(tc.getInputStream()));

				String line;

				StringBuffer sb = new StringBuffer();

				// The whole response is read into one string before it is parsed. Lines are joined
				// without separators.
				while ((line = in.readLine()) != null) {

					sb.append(line);
				}

				JSONObject predictions = new JSONObject(sb
						.toString());

				// Keeps each prediction's "description" text in order. Any I/O or JSON error is
				// logged and returns the suggestions collected so far, possibly none.
				JSONArray ja = new JSONArray(predictions.getString("predictions"));

				for (int i = 0; i < ja.length(); i++) {

					JSONObject jo = (JSONObject) ja.get(i);
					predictionsArr.add(jo.getString("description"));
				}

			} catch (IOException e) {
				Log.e("YourApp", "GetPlaces : doInBackground", e);
			} catch (JSONException e) {
				Log.e("YourApp", "GetPlaces : doInBackground", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.e("YourApp", "GetPlaces : doInBackground", e);
					}
				}
			}

			return predictionsArr;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {

			// A new adapter is attached on each result, so the list shows only this lookup's
			// suggestions.
			adapter = new ArrayAdapter<String>(
					EnRouteAddTripActivity.this,
					android.R.layout.simple_list_item_1);
			adapter.setNotifyOnChange(true);
			et_destination.setAdapter(adapter);

			for (String string : result) {

				Log.d("YourApp", "onPostExecute : result = " + string);
				adapter.add(string);
				adapter.notifyDataSetChanged();
			}

		}

	}

	CallbackManager callbackManager;
	ShareDialog shareDialog;

	/**
	 * Shows a non-cancelable Yes/No prompt with a checkbox. On either answer, a ticked box saves
	 * fb_sahre_dont_ask=true, which onPostExecute checks before asking again.
	 */
	public void askFbshare(String message) {

		final View textEntryView = View
				.inflate(this, R.layout.checkbox, null);

		final CheckBox checkBox = (CheckBox) textEntryView
				.findViewById(R.id.checkbox);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Share with facebook");
		builder.setMessage(message);
		builder.setView(textEntryView);

		builder.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The checkbox is saved before the network check, so the choice is kept
                        // even if sharing does not start.
                        if (checkBox.isChecked()) {

                            editor.putBoolean("fb_sahre_dont_ask", true);
                            editor.commit();
                        }
                        // With no connection, the prompt stays open and only a toast is shown.
                        if (network.isNetworkConnected()) {

                            dialog.cancel();
                            progress_dialogue = new ProgressDialog(EnRouteAddTripActivity.this);

                            publishFeedDialog();

                        } else
                            network.showToast("Please connect to internet");

                    }
                })
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    // Declining closes both the prompt and the screen.
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                        if (checkBox.isChecked()) {
                            editor.putBoolean("fb_sahre_dont_ask", true);
                            editor.commit();
                        }
                        finish();

                    }
                }).show();

	}

	public void publishFeedDialog() {

		try {
			String pictureURL = "";

			// A null country_code, from a failed lookup, falls back to the app logo. Otherwise the
			// flag image named by the code is used.
			if (country_code == null) {
				pictureURL = "http://203.0.113.16/public/images/backpkrlogo.png";
			} else {

				pictureURL = "http://203.0.113.16/assets/upload/flags/"
						+ country_code + "-213x142.png";
			}

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            try {
                // Re-parses tempFrom and formats it as a full month name, day and year for the
                // share title. If parsing fails, startDate keeps its earlier value.
                startDate = formatter.parse(tempFrom.trim());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat formatters = new SimpleDateFormat("MMMM dd, yyyy");

            String tripDate = formatters.format(startDate);

			String appPackageName = getPackageName();

			try {

				// The share is built and shown only when the Facebook dialog can show link
				// content. Otherwise nothing happens and the screen stays open.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					ShareLinkContent linkContent = new ShareLinkContent.Builder()

					.setContentTitle("I have added a new trip to " + city_name
							+ ", " + country + " on " + tripDate).setImageUrl(
							Uri.parse(pictureURL))

					.setContentUrl(
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ appPackageName)).build();

					shareDialog.show(linkContent);
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}
}// end class
