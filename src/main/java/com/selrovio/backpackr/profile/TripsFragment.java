/*
 * Lists the user's trips from the server and opens the travellers on a trip when a row is tapped.
 * GetMyTripTask posts a "get_my_trip" request and rebuilds the adapter's list from the JSON array
 * it receives. It sets Flag when the array is empty, and setUserVisibleHint uses Flag to show the
 * empty label. A row tap copies the trip's coordinates and dates into fields. ExploreTripTask
 * captures those fields, posts "explore_trips", fills the static
 * EnRouteExploreTripActivity.profileList and starts EnRouteExploreTripListActivity.
 */
package com.selrovio.backpackr.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.enroute.EnRouteExploreTripActivity;
import com.selrovio.backpackr.enroute.EnRouteExploreTripListActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.model.MyTrips;
import com.selrovio.backpackr.model.MyTripsProfile;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripsFragment extends Fragment {

	View _rootView;

	RecyclerView mRecyclerView;
	MyTripsListAdapter adapter;

	CommonActions network;
	SharedPreferences sharedpreferences;
	String login_id,lat, lng;
	TextView l_empty;
	/**
	 * Set to 1 when the last trip load returned an empty array, and reset to 0 at the start of
	 * each result.
	 */
	private int Flag = 0;
	
	/**
	 * Written by a row tap and read by ExploreTripTask when it is constructed.
	 */
	String from, to; 
	String destination;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (_rootView == null) {
			_rootView = inflater.inflate(R.layout.fragment_trips, container,
					false);
			sharedpreferences=getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
			init(_rootView);
			// init has just created network, so this check must come after init.
			if (network.isNetworkConnected()) {
				new GetMyTripTask().execute();
			} else {
				network.showToast("Please connect to internet");
			}
		}
		return _rootView;
	}

	private void init(View rootView) {
		// The fragment must be created with a "login_id" argument. It is sent in both server
		// requests.
		login_id=getArguments().getString("login_id");
		l_empty=(TextView)rootView.findViewById(R.id.l_empty);
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
		mRecyclerView.setHasFixedSize(false);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new MyTripsListAdapter();
		network = new CommonActions(getActivity());
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		if (network.isNetworkConnected()) {
			// This runs on every resume, and on the first display it runs in addition to the load
			// started in onCreateView. Each result clears the list before adding rows, so results
			// from overlapping loads replace each other rather than adding duplicates.
			new GetMyTripTask().execute();
		} else {
			network.showToast("Please connect to internet");
		}
	}
	
	public void loadList() {

		// The adapter is attached on the first load. Later loads only notify it so the existing
		// views rebind.
		if (mRecyclerView.getAdapter() == null) {
			mRecyclerView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);

		// Show the empty label once the trip list has loaded without entries.
		if (isVisibleToUser && Flag==1) {
			l_empty.setVisibility(View.VISIBLE);
		}
	}
	public class MyTripsListAdapter extends RecyclerView.Adapter<MyTripsListAdapter.ViewHolder> {

		 List<MyTrips> mList = new ArrayList<>();

		public MyTripsListAdapter() {
			
		}

		public void addTrips(MyTrips item) {
			mList.add(item);
		}

		/**
		 * Appends the given items and notifies only the new range. With 3 items and a list of 2,
		 * positions 3 and 4 are reported as inserted.
		 */
		public void setList(List<MyTrips> list) {
			
			int pos = getItemCount();
			
			this.mList.addAll(list);
			
			notifyItemRangeInserted(pos, list.size());			
		}		
		
		public List<MyTrips> getList() {
			return mList;
		}

		public void clear() {
			mList.clear();
			notifyDataSetChanged();
		}

		public MyTrips getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemCount() {
			return mList.size();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.template_my_trips, parent, false);
			ViewHolder vh = new ViewHolder(v);
			return vh;
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position) {
			viewHolder.bind(position);
		}

		class ViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener {

			TextView tv_tripDate, tv_locationName, tv_backpackrCpunt, tv_backpackerEnRoute;
			SimpleDraweeView iv_flagLogo;

			public ViewHolder(View view) {
				super(view);

				tv_locationName = (TextView) view
						.findViewById(R.id.tv_locationName);
				tv_tripDate = (TextView) view
						.findViewById(R.id.tv_tripDate);
				tv_backpackrCpunt = (TextView) view
						.findViewById(R.id.tv_backpackrCpunt);
				tv_backpackerEnRoute = (TextView) view
						.findViewById(R.id.tv_backpackerEnRoute);
				iv_flagLogo = (SimpleDraweeView) view.findViewById(R.id.iv_flagLogo);

				view.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				int position = getAdapterPosition();
				// The position is NO_POSITION when the holder's item has been removed or the list
				// is waiting for a layout pass, so such taps are ignored.
				if (position == RecyclerView.NO_POSITION) {
					return;
				}
				lat = adapter.getItem(position).getLat();
				lng = adapter.getItem(position).getLng();
				destination = adapter.getItem(position)
						.getLocationName();
				if (network.isNetworkConnected()) {
					// The server-format dates are read only when a request will actually be sent.
					from = adapter.getItem(position)
							.getFromDate();
					to = adapter.getItem(position)
							.getToDate();
					new ExploreTripTask().execute();	
				} else {
					network.showToast("Please connect to internet");
				}

			}

			public void bind(int possition) {
				// The flag image URL is derived from the trip's country code.
				iv_flagLogo.setImageURI(Uri.parse(CommonActions.getCountryFlagUrl(iv_flagLogo.getContext(),adapter.getItem(possition).getCountry_id())));
				tv_locationName.setText(adapter.getItem(possition)
						.getLocationName());				
				tv_tripDate.setText(adapter.getItem(possition)
						.getDate());
				tv_backpackrCpunt.setText(adapter.getItem(possition)
						.getCount());

			}
		}
	}
	
	@SuppressLint("NewApi")
	private class GetMyTripTask extends AsyncTask<String, Integer, JSONArray> {

		@Override
		protected JSONArray doInBackground(String... params) {
			
			JSONArray jsonArryRecv = null;		
			try {
				JSONObject jsonParams = new JSONObject();
				JSONObject jsonMain = new JSONObject();
				jsonParams.put("login_id", login_id);
				jsonMain.put("parameters", jsonParams);
				jsonMain.put("function", "get_my_trip");
				jsonMain.put("token", "");

				OkHTTPPost example = new OkHTTPPost(getActivity(),sharedpreferences.getString("user_id",null));
				String responce = example.post(
						getResources().getString(R.string.app_baseurl_client),
						jsonMain.toString());
				jsonArryRecv = new JSONArray(responce);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonArryRecv;

		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			try {
				Log.e("response", "" + result);
				// The list is cleared and the empty label hidden before the result is read. On a
				// null result, result.length() then throws, the exception is caught, the list is
				// left empty and an error toast is shown.
				adapter.clear();
				Flag=0;
				l_empty.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.VISIBLE);
				// Any missing key in an element throws, and the catch then shows the error toast.
				// Rows added before the failure stay in the list but are not attached or refreshed
				// by loadList.
				if (result.length() > 0) {					
					
					for (int i = 0; i < result.length(); i++) {
						JSONObject jObjec = result.getJSONObject(i);							
						MyTrips profile = new MyTrips();
						String Tripdate = "";
						// An end date that reads as the epoch start is treated as unset. The row
						// shows "<from>- undecided" in that case, and "<from>-<to>" otherwise.
						if (jObjec.getString("to_date").contains("Jan 01 1970")) {
							Tripdate = jObjec.getString("from_date")
									+ "- undecided";
						} else {
							Tripdate = jObjec.getString("from_date") + "-"
									+ jObjec.getString("to_date");
						}
						profile.setDate(Tripdate);
						// The "_date2" fields are kept separately from the display text. They are
						// the values sent as "from" and "to" in the explore request.
						profile.setToDate(jObjec.getString("to_date2"));
						profile.setFromDate(jObjec.getString("from_date2"));						
						// Converted to a String because TextView.setText(int) would treat a number
						// as a resource id.
						String count = "" + jObjec.getInt("route_count"); 
						profile.setCount(count);
						profile.setId(jObjec.getString("id"));
						profile.setLocationName(jObjec.getString("city_name") + ", "
								+ jObjec.getString("country"));
						profile.setCountry_id(jObjec.getString("country_code"));
						profile.setLat(jObjec.getString("lat"));
						profile.setLng(jObjec.getString("lng"));												
						adapter.addTrips(profile);
					}
				} else {
					Flag=1;
				}
				loadList();
			} catch (Exception e) {
				e.printStackTrace();
				network.showToast("Server error, Please try later");
			}
		}
	}
	
	
	@SuppressLint("NewApi")
	private class ExploreTripTask extends AsyncTask<String, Integer, JSONArray> {

		/**
		 * The tapped trip's values are copied when the task is built on the UI thread, so a later
		 * tap that overwrites the fragment fields cannot change this request.
		 */
		private final String tripLat = lat, tripLng = lng, tripFrom = from, tripTo = to;

		@Override
		protected JSONArray doInBackground(String... params) {
			
			JSONArray jsonArryRecv = null;		
			try {
				JSONObject jsonParams = new JSONObject();
				JSONObject jsonMain = new JSONObject();
				jsonParams.put("login_id", login_id);
				jsonParams.put("lat", tripLat);
				jsonParams.put("lng", tripLng);
				jsonParams.put("from", tripFrom);
				jsonParams.put("to", tripTo);
				jsonMain.put("parameters", jsonParams);
				jsonMain.put("function", "explore_trips");
				jsonMain.put("token", "");

				OkHTTPPost example = new OkHTTPPost(getActivity(),sharedpreferences.getString("user_id",null));
				String responce = example.post(
						getResources().getString(R.string.app_baseurl_client),
						jsonMain.toString());
				jsonArryRecv = new JSONArray(responce);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonArryRecv;

		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			try {
				// A null result makes length() throw, which ends in the error toast. An empty
				// array shows "No trips found" and leaves profileList unchanged.
				if (result.length() > 0) {

					// The shared static list is emptied only when results exist. It is refilled
					// completely before the list activity is started.
					EnRouteExploreTripActivity.profileList.clear();
					for (int i = 0; i < result.length(); i++) {
						JSONObject jObjec = result.getJSONObject(i);
						
						MyTripsProfile profile = new MyTripsProfile();
						profile.setDownTo(jObjec.getString("down_to"));
						String Tripdate = "";
						if (jObjec.getString("to_date").contains("Jan 01 1970")) {
							Tripdate = jObjec.getString("from_date")
									+ "- undecided";
						} else {
							Tripdate = jObjec.getString("from_date") + "-"
									+ jObjec.getString("to_date");
						}
						profile.setTripDate(Tripdate);
						profile.setUserLogo(jObjec.getString("userimage"));
						profile.setUserName(jObjec.getString("username"));
						// The comparison ignores case, so "y" or "Y" marks the profile as viewable
						// and any other value does not.
						if (jObjec.getString("view").equalsIgnoreCase("Y")) {
							profile.setView(true);
						} else {
							profile.setView(false);
						}
						profile.setUser_id(jObjec.getString("user_id"));
						EnRouteExploreTripActivity.profileList.add(profile);
					}
					startActivity(new Intent(getActivity(),
							EnRouteExploreTripListActivity.class));
				} else {
					network.showToast("No trips found");
				}
			} catch (Exception e) {
				e.printStackTrace();
				network.showToast("Server error, Please try later");
			}
		}
	}
}
