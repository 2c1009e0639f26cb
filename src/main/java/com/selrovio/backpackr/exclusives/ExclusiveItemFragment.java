/*
 * Shows one category of exclusive offers in a paged, pull-to-refresh list, fetching pages from the
 * server with the device's position and caching each category's list in static fields of
 * ExclusiveHomeFragment. The category comes from the "type" argument set by newInstance and read
 * in onCreate. onCreateView builds the views and the adapter, and onResume either reuses the
 * cached list or starts a GetExclusivesTask. The task posts a JSON request off the main thread,
 * and its onPostExecute clears the list on page 0, appends the parsed rows and hands the list back
 * to the cache through setListAdapter.
 */
package com.selrovio.backpackr.exclusives;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.model.Exclusive;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;
import com.selrovio.backpackr.utils.GPSTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExclusiveItemFragment extends Fragment {

	ListView lv_list;
	View _rootView;
	GPSTracker gps;
	TextView tv_loading, tv_noPost;
	ProgressDialog progress_dialogue;
	SwipeRefreshLayout swipe_container;
	String searchKey = "";
	CommonActions network;
	public static boolean isPosted = true;
	String sUserName = null;
	String user_id = "";
	ExclusiveAdapter adapterworldWide;
	SharedPreferences sharedpreferences = null;
	SharedPreferences.Editor editor = null;
	/**
	 * The list the adapter and the click handler read; onResume may replace it with the cached
	 * static list, after which fragment, adapter and cache share one object, so in-place clear and
	 * add calls change all three.
	 */
	ArrayList<Exclusive> exclusiveList = new ArrayList<Exclusive>();
	/**
	 * True while a scroll-triggered page is loading or after a page returned no items; onScroll
	 * requests nothing while it is set.
	 */
	boolean FLAG_LOAD_MORE = false;
	/**
	 * pageNo starts at 0 and is sent as page_no; type is the category code from the arguments,
	 * compared with the AppConfig ECLUSIVE_ constants.
	 */
	int pageNo = 0, type = 0;
	public static boolean isShowingCommonRoomShown = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_rootView = inflater.inflate(
				R.layout.fragment_exclusive_item, container, false);
		// init must run first because it assigns sharedpreferences and the views used below and in
		// onResume.
		init(_rootView);
		gps = new GPSTracker(getActivity());

		// The adapter starts on the fragment's own list; onResume points it at whichever list is
		// current.
		adapterworldWide = new ExclusiveAdapter(getActivity(),
				exclusiveList, 1);
		progress_dialogue = new ProgressDialog(getActivity());
		editor = sharedpreferences.edit();

		progress_dialogue = new ProgressDialog(getActivity());
		progress_dialogue.setMessage("Please wait");
		progress_dialogue.setCancelable(false);

		lv_list.setVisibility(View.VISIBLE);

		return _rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// For the fragment's type, an empty cache starts a fetch of the current page behind a
		// non-cancelable progress dialog, while a filled cache is adopted as exclusiveList with no
		// network call; a type matching none of the constants loads nothing.
		if (AppConfig.ECLUSIVE_ALL == type
				&& ExclusiveHomeFragment.exclusiveListAll.size() == 0) {
			progress_dialogue.show();
			new GetExclusivesTask().execute(new Integer[] { 1 });
		} else if (AppConfig.ECLUSIVE_ALL == type
				&& ExclusiveHomeFragment.exclusiveListAll.size() > 0) {
			exclusiveList = ExclusiveHomeFragment.exclusiveListAll;
			lv_list.setAdapter(adapterworldWide);
		} else if (AppConfig.ECLUSIVE_DRINKS == type
				&& ExclusiveHomeFragment.exclusiveListDrinks.size() == 0) {
			progress_dialogue.show();
			new GetExclusivesTask().execute(new Integer[] { 1 });
		} else if (AppConfig.ECLUSIVE_DRINKS == type
				&& ExclusiveHomeFragment.exclusiveListDrinks.size() > 0) {
			exclusiveList = ExclusiveHomeFragment.exclusiveListDrinks;
			lv_list.setAdapter(adapterworldWide);
		} else if (AppConfig.ECLUSIVE_PUB == type
				&& ExclusiveHomeFragment.exclusiveListPub.size() == 0) {
			progress_dialogue.show();
			new GetExclusivesTask().execute(new Integer[] { 1 });
		} else if (AppConfig.ECLUSIVE_PUB == type
				&& ExclusiveHomeFragment.exclusiveListPub.size() > 0) {
			exclusiveList = ExclusiveHomeFragment.exclusiveListPub;
			lv_list.setAdapter(adapterworldWide);
		} else if (AppConfig.ECLUSIVE_HOSTEL == type
				&& ExclusiveHomeFragment.exclusiveListHostel.size() == 0) {
			progress_dialogue.show();
			new GetExclusivesTask().execute(new Integer[] { 1 });
		} else if (AppConfig.ECLUSIVE_HOSTEL == type
				&& ExclusiveHomeFragment.exclusiveListHostel.size() > 0) {
			exclusiveList = ExclusiveHomeFragment.exclusiveListHostel;
			lv_list.setAdapter(adapterworldWide);
		} else if (AppConfig.ECLUSIVE_FOOD == type
				&& ExclusiveHomeFragment.exclusiveListFood.size() == 0) {
			progress_dialogue.show();
			new GetExclusivesTask().execute(new Integer[] { 1 });
		} else if (AppConfig.ECLUSIVE_FOOD == type
				&& ExclusiveHomeFragment.exclusiveListFood.size() > 0) {
			exclusiveList = ExclusiveHomeFragment.exclusiveListFood;
			lv_list.setAdapter(adapterworldWide);
		} else if (AppConfig.ECLUSIVE_EVENTS == type
				&& ExclusiveHomeFragment.exclusiveListEvents.size() == 0) {
			progress_dialogue.show();
			new GetExclusivesTask().execute(new Integer[] { 1 });
		} else if (AppConfig.ECLUSIVE_EVENTS == type
				&& ExclusiveHomeFragment.exclusiveListEvents.size() > 0) {
			exclusiveList = ExclusiveHomeFragment.exclusiveListEvents;
			lv_list.setAdapter(adapterworldWide);
		} else if (AppConfig.ECLUSIVE_TOURS == type
				&& ExclusiveHomeFragment.exclusiveListTours.size() == 0) {
			progress_dialogue.show();
			new GetExclusivesTask().execute(new Integer[] { 1 });
		} else if (AppConfig.ECLUSIVE_TOURS == type
				&& ExclusiveHomeFragment.exclusiveListTours.size() > 0) {
			exclusiveList = ExclusiveHomeFragment.exclusiveListTours;
			lv_list.setAdapter(adapterworldWide);
		}  else if (AppConfig.ECLUSIVE_OTHERS == type
				&& ExclusiveHomeFragment.exclusiveListOthers.size() == 0) {
			progress_dialogue.show();
			new GetExclusivesTask().execute(new Integer[] { 1 });
		} else if (AppConfig.ECLUSIVE_OTHERS == type
				&& ExclusiveHomeFragment.exclusiveListOthers.size() > 0) {
			exclusiveList = ExclusiveHomeFragment.exclusiveListOthers;
			lv_list.setAdapter(adapterworldWide);
		}
		// Runs after every branch so the adapter reads the same list object the task later fills;
		// in the fetch branches this is still the fragment's own list.
		adapterworldWide.exclusivesList = exclusiveList;
		adapterworldWide.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// Creating the fragment without arguments leaves getArguments() null, and this call then
		// throws.
		type = getArguments().getInt("type");
	}

	/**
	 * Stores the category code under "type" in the arguments bundle, which onCreate reads back.
	 */
	public static ExclusiveItemFragment newInstance(int type) {
		ExclusiveItemFragment f = new ExclusiveItemFragment();
		Bundle b = new Bundle();
		b.putInt("type", type);
		f.setArguments(b);
		return f;
	}

	/**
	 * Init all views and list listeners
	 * 
	 * @param rootView
	 */
	private void init(View rootView) {

		swipe_container = (SwipeRefreshLayout) _rootView
				.findViewById(R.id.swipe_container);
		lv_list = (ListView) rootView.findViewById(R.id.lv_list);
		tv_loading = (TextView) rootView.findViewById(R.id.tv_loading);
		tv_noPost = (TextView) rootView.findViewById(R.id.tv_noPost);
		network = new CommonActions(getActivity().getBaseContext());

		// Mode 0 is Context.MODE_PRIVATE; the same preferences supply the user id sent with each
		// request.
		sharedpreferences = getActivity().getSharedPreferences(
				AppConfig.g_USERDETAILS, 0);
		editor = sharedpreferences.edit();

		// taking userdetails from preference
		sUserName = sharedpreferences.getString("user_id", null);

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Rows are looked up in exclusiveList by position because the adapter's getItem
				// returns null; the detail screen receives the exclusive's id, its category and
				// the offer id as extras.
				Intent appointmentIntent = new Intent(getActivity(),
						ExclusiveDetailActivity.class)
						.putExtra("excl_id",
								exclusiveList.get(position).getExcl_id())
						.putExtra(
								"excl_category",
								exclusiveList
										.get(position)
										.getExcl_category())
						.putExtra("offer_id",
								exclusiveList.get(position).getOffer_id());
				// On API 21 and above, the tapped row is the shared element, matched by the
				// transition name string, for a scene transition into the detail activity.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// call activity transition for lollypop devices
					String transitionName = getString(R.string.transition_album_cover);
					ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view,transitionName);
					ActivityCompat.startActivity(getActivity(), appointmentIntent, options.toBundle());
				} else {
					startActivity(appointmentIntent);
				}
			}
		});

		lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Trace: with rows 6 to 10 of 10 visible, firstVisibleItem 5 plus visibleItemCount
				// 5 equals totalItemCount 10, so the last row is on screen.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {

					// An empty list also meets the equality above (0 + 0 == 0), so this check
					// keeps an empty screen from requesting pages.
					if (totalItemCount != 0) {
						if (FLAG_LOAD_MORE != true) {
							// Set before the network check and cleared by a response with
							// items or when offline, so just one page request runs at a time
							// and paging stops after an empty page.
							FLAG_LOAD_MORE = true;
							if (network.isNetworkConnected()) {
								tv_loading.setVisibility(View.VISIBLE);
								// pageNo is raised before the request so the task sends the next
								// page; it is not lowered again if the request fails.
								pageNo++;
								new GetExclusivesTask()
										.execute(new Integer[] { 1 });
							} else {
								network.showToast("Please connect to internet");
								FLAG_LOAD_MORE = false;
							}
						}
					}
				}
			}

		});

		// IMPLEMENT SWIPETOREFRESH SCROLL------------------------------------
		// Setup refresh listener which triggers new data loading

		swipe_container.setColorSchemeResources(R.color.colorPrimary,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light);
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipe_container.setRefreshing(true);
				// Resetting pageNo to 0 makes onPostExecute clear the list before adding the fresh
				// first page; FLAG_LOAD_MORE is left as it is and is cleared only if that page has
				// items.
				pageNo = 0;
				searchKey = "";
				tv_loading.setVisibility(View.VISIBLE);
				new GetExclusivesTask().execute(new Integer[] { 1 });
			}
		});

	}

	private void setListAdapter() {

		// Sets the adapter only once; later calls just redraw the rows, since the adapter already
		// holds this list object.
		if (lv_list.getAdapter() == null) {
			lv_list.setAdapter(adapterworldWide);
		} else {
			adapterworldWide.notifyDataSetChanged();
		}

		// Writes the list back to the static cache slot for this type so a later onResume reuses
		// it instead of fetching.
		if (AppConfig.ECLUSIVE_ALL == type) {
			ExclusiveHomeFragment.exclusiveListAll = exclusiveList;
		} else if (AppConfig.ECLUSIVE_DRINKS == type) {
			ExclusiveHomeFragment.exclusiveListDrinks = exclusiveList;
		} else if (AppConfig.ECLUSIVE_PUB == type) {
			ExclusiveHomeFragment.exclusiveListPub = exclusiveList;
		} else if (AppConfig.ECLUSIVE_HOSTEL == type) {
			ExclusiveHomeFragment.exclusiveListHostel = exclusiveList;
		} else if (AppConfig.ECLUSIVE_FOOD == type) {
			ExclusiveHomeFragment.exclusiveListFood = exclusiveList;
		} else if (AppConfig.ECLUSIVE_EVENTS == type) {
			ExclusiveHomeFragment.exclusiveListEvents = exclusiveList;
		} else if (AppConfig.ECLUSIVE_TOURS == type) {
			ExclusiveHomeFragment.exclusiveListTours = exclusiveList;
		} else if (AppConfig.ECLUSIVE_OTHERS == type) {
			ExclusiveHomeFragment.exclusiveListOthers = exclusiveList;
		}

	}

	/**
	 * Method to show any kind of dialog
	 * 
	 * @param title
	 * @param message
	 */
	public void showDialog(String title, String message) {

		// The dialog can only be closed with its OK button, which cancels it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * adapter for list view
	 */

	public class ExclusiveAdapter extends BaseAdapter {

		ArrayList<Exclusive> exclusivesList = new ArrayList<Exclusive>();
		LayoutInflater laytout_inflator;
		Context context;
		int whichParent = 0;

		public ExclusiveAdapter(Context _context,
				ArrayList<Exclusive> feedListAdapter, int whichParent) {
			context = _context;
			this.exclusivesList = feedListAdapter;
			laytout_inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.whichParent = whichParent;

		}

		@Override
		public int getCount() {
			return exclusivesList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem returns null and getItemId returns 0, so callers must read rows from the
			// list directly, as the click handler does.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Pass each view to viewHolder class to view values
		 * 
		 * @param possition
		 * @param arg1
		 * @param arg2
		 * @return
		 */

		@Override
		public View getView(int possition, View arg1, ViewGroup arg2) {

			ViewHolder view_holder = null;
			// A recycled row already carries its ViewHolder in its tag, so the view lookups in
			// intitViews run only for newly inflated rows.
			if (arg1 == null) {
				view_holder = new ViewHolder();
				arg1 = laytout_inflator.inflate(
						R.layout.template_exclusive, null);
				view_holder = intitViews(arg1);
				arg1.setTag(view_holder);
			} else {
				view_holder = (ViewHolder) arg1.getTag();
			}

			view_holder.tv_offerValue.setText(exclusivesList.get(possition).getOffer_title());
			view_holder.tv_offerValue.setSelected(true);

			// "N" hides the offer text and "P" or "O" show it; any other code leaves whatever
			// visibility this recycled view had for the row it showed before.
			if(exclusivesList.get(possition).getOffer_type().equals("N")){
				view_holder.tv_offerValue.setVisibility(View.GONE);
			}else if(exclusivesList.get(possition).getOffer_type().equals("P") || exclusivesList.get(possition).getOffer_type().equals("O")) {
				view_holder.tv_offerValue.setVisibility(View.VISIBLE);
			}

			// Distance is shown as received with "km" appended, so "2.4" becomes "2.4km".
			view_holder.tv_distance.setText(exclusivesList.get(possition).getDistance()+"km");
			// The image string is parsed as a Uri and loaded by the ImageView itself.
			view_holder.iv_itemLogo.setImageURI(Uri.parse(exclusivesList.get(possition).getImage()));
			return arg1;
		}

		/**
		 * init all views in templates
		 * 
		 * @param view
		 * @return
		 */

		public ViewHolder intitViews(View view) {
			ViewHolder view_holder = new ViewHolder();

			view_holder.iv_itemLogo = (ImageView) view
					.findViewById(R.id.iv_itemLogo);
			view_holder.tv_offerValue = (TextView) view
					.findViewById(R.id.tv_offerValue);
			view_holder.tv_distance = (TextView) view
					.findViewById(R.id.tv_distance);

			return view_holder;
		}
	}

	/**
	 * Holds one row's looked-up views and is stored in that row's tag.
	 */
	public static class ViewHolder {
		ImageView iv_itemLogo;
		TextView tv_offerValue, tv_distance;
	}

	/**
	 * Fetches page pageNo of the fragment's category; the network work runs in the background and
	 * the views are touched only in onPostExecute on the main thread.
	 */
	private class GetExclusivesTask extends
			AsyncTask<Integer, Integer, JSONObject> {

		/**
		 * Coordinates default to "0" and keep that value when the tracker reports it cannot get a
		 * location.
		 */
		String lati=String.valueOf(0),longi=String.valueOf(0);
		
		@Override
		protected JSONObject doInBackground(Integer... arg0) {
			
			JSONObject jsonObjRecv = null;
			// Reads the tracker created in onCreateView, from the background thread.
			if (gps.canGetLocation) {
				lati = String.valueOf(gps.getLatitude());
				longi = String.valueOf(gps.getLongitude());
			}
			JSONObject jsonParams = new JSONObject();
			JSONObject jsonMain = new JSONObject();
			try {

				jsonParams.put("user_id", sUserName);
				jsonParams.put("user_id",
						sharedpreferences.getString("user_id", null));
				jsonParams.put("current_lat", lati);
				jsonParams.put("current_lon", longi);
				jsonParams.put("category",type+"");
				jsonParams.put("page_no", pageNo);
				jsonParams.put("gmt_offset", CommonActions.getTimeZoneinSeconds());
				
				// The request is an envelope naming the server function, with the parameters
				// object nested under "parameters"; the category code is sent as a string.
				jsonMain.put("function", "get_exclusives_list");
				jsonMain.put("parameters", jsonParams);
				jsonMain.put("token", "");

				OkHTTPPost example = new OkHTTPPost(getActivity(),
						(sharedpreferences.getString("user_id", null)));

				// Posted to the URL in the app_baseurl_client string resource; any failure while
				// building, posting or parsing the reply as JSON is caught and leaves the result
				// null.
				jsonObjRecv = new JSONObject(example.post(
						getResources()
								.getString(R.string.app_baseurl_client),
						jsonMain.toString()));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObjRecv;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			super.onPostExecute(response);

			// Indicators are hidden first, so a failed request or a body with a missing key still
			// stops the spinner and the refresh animation.
			tv_loading.setVisibility(View.GONE);

			if (progress_dialogue.isShowing()) {
				progress_dialogue.dismiss();
			}
			swipe_container.setRefreshing(false);

			// A null response skips parsing, so the list stays as it was and FLAG_LOAD_MORE keeps
			// its value; after a failed scroll load it stays true until a refresh returns items.
			if (response != null)
				try {
					Log.e("response", response.toString());

                    // The "exclusives" array is read before the status is checked, so a reply
                    // without it throws and is handled by the catch below with nothing changed.
                    JSONArray result=response.getJSONArray("exclusives");

					if (response.getBoolean("status") && result.length() > 0) {
						// Only page 0 replaces the list; later pages append to it.
						if (pageNo == 0) {
							exclusiveList.clear();
						}

						tv_noPost.setVisibility(View.GONE);
						lv_list.setVisibility(View.VISIBLE);

						FLAG_LOAD_MORE = false;

						for (int i = 0; i < result.length(); i++) {
							JSONObject feedObject = result.getJSONObject(i);

							// Every key is required; a missing one throws mid-loop, leaving the
							// rows added so far in the list without setListAdapter being called.
							int excl_id = feedObject.getInt("excl_id");
							int excl_category = feedObject.getInt("excl_category");
							String title = feedObject.getString("title");
							String image = feedObject.getString("image");
							String offer_type = feedObject.getString("offer_type");
							String offer_title = feedObject.getString("offer_title");
							String offer_id = feedObject.getString("offer_id");
							String offer_percentage = feedObject.getString("offer_percentage");
							String distance = feedObject.getString("distance");
							String lat = feedObject.getString("lat");
							String lng = feedObject.getString("lon");

							Exclusive feeds = new Exclusive(distance, excl_category,
									excl_id, image, lat, lng, offer_id, offer_percentage,
									offer_title, offer_type, title);

							exclusiveList.add(feeds);
						}

						setListAdapter();

					} else {
						// Setting the flag stops onScroll from requesting further pages; on page 0
						// the list is hidden and the no-post message shown, while a later empty
						// page leaves the loaded rows visible.
						FLAG_LOAD_MORE = true;
						if (pageNo == 0) {
							tv_noPost.setVisibility(View.VISIBLE);
							lv_list.setVisibility(View.GONE);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
		}

	}

}
