/*
 * Shows nearby exclusive offers in eight category tabs and, through an action-bar toggle, on a
 * Google map whose markers open a detail screen. Search coordinates come from GPS or from a place
 * picked in an autocomplete box: GetPlaces fills the suggestions, and a place-details request
 * supplies lat and lng before redoSearch runs. GetExclusivesTask posts the coordinates, tab
 * position and pageNo to the app server. It appends the parsed items to exclusiveList, stores that
 * list in the static per-tab cache and plots markers. setMapTypeList reuses a tab's cached list
 * when it has items, and the refresh button fetches the next page until a page comes back empty.
 */
package com.selrovio.backpackr.exclusives;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.model.City;
import com.selrovio.backpackr.model.Exclusive;
import com.selrovio.backpackr.model.SearchLocation;
import com.selrovio.backpackr.serverconnector.OkHTTPGet;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;
import com.selrovio.backpackr.utils.GPSTracker;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * plotMarkers registers this fragment as the map's info-window click listener, so
 * onInfoWindowClick receives taps on any marker's info window.
 */
public class ExclusiveHomeFragment extends Fragment implements
		GoogleMap.OnInfoWindowClickListener {

	/**
	 * Created once in onCreateView; it is read when the map opens and on refresh, and only while
	 * canGetLocation is true.
	 */
	GPSTracker gps;

	/**
	 * Opened on AppConfig.g_USERDETAILS in private mode; its user_id entry goes into every
	 * exclusives request and to OkHTTPPost.
	 */
	SharedPreferences sharedpreferences = null;
	SharedPreferences.Editor editor = null;

	/**
	 * Tab index set by the pager listener. It is also sent as the category and picks which static
	 * cache to read and write, so each ECLUSIVE_ constant must equal the index at which
	 * setupViewPager adds its tab.
	 */
	int selectedViewPagerPosition = 0;

	AutoCompleteTextView autoCompView;
	ArrayAdapter<String> locationSuggetionAdapter;
	ImageView iv_clear;
	TextView tv_loading;
	JSONObject suggestionRespondJSON;
	/**
	 * Empty until a suggestion is picked. Once set, nothing in this class resets it, so later map
	 * opens and refreshes keep the picked coordinates instead of GPS.
	 */
	String autoLocation = "";
	/**
	 * GetPlaces.onPostExecute keeps this in step with locationSuggetionAdapter, so a picked
	 * description can be mapped back to its place ID.
	 */
	ArrayList<SearchLocation> placeSuggestionsList = new ArrayList<SearchLocation>();

	LatLng userSelectedLatLng;
	ArrayList<City> citiesList = new ArrayList<City>();
	ArrayAdapter<City> citiesListAdapter;

	/**
	 * Search coordinates as strings, sent as current_lat and current_lon. They stay "0" when
	 * neither GPS nor a picked place has set them.
	 */
	String lat = "0", lng = "0";

	/**
	 * Zero-based page sent as page_no. It is reset to 0 for a new search or tab, raised by the
	 * refresh button, and lowered again when a later-page request fails.
	 */
	int pageNo = 0;

	// Exclusive lists initialize
	public static ArrayList<Exclusive> exclusiveListAll = new ArrayList<Exclusive>();
	/**
	 * Per-tab caches, static so they outlive this fragment instance and are visible to other
	 * classes. setListForListview replaces the current tab's entry with the exclusiveList
	 * reference itself, not a copy.
	 */
	public static ArrayList<Exclusive> exclusiveListDrinks = new ArrayList<Exclusive>();
	public static ArrayList<Exclusive> exclusiveListPub = new ArrayList<Exclusive>();
	public static ArrayList<Exclusive> exclusiveListHostel = new ArrayList<Exclusive>();
	public static ArrayList<Exclusive> exclusiveListFood = new ArrayList<Exclusive>();
	public static ArrayList<Exclusive> exclusiveListEvents = new ArrayList<Exclusive>();
	public static ArrayList<Exclusive> exclusiveListTours = new ArrayList<Exclusive>();
	public static ArrayList<Exclusive> exclusiveListOthers = new ArrayList<Exclusive>();

	/**
	 * Working list for the current tab. After setMapTypeList or setListForListview it is the same
	 * object as one static cache, so clearing or adding to it changes that cache too.
	 */
	ArrayList<Exclusive> exclusiveList = new ArrayList<Exclusive>();

	private TabLayout tabLayout;
	private ViewPager viewPager;

	/**
	 * Links each plotted marker to its item, for the info window and for the click that opens
	 * details.
	 */
	private HashMap<Marker, Exclusive> mMarkersHashMap;
	private GoogleMap mMap;

	AppBarLayout app_bar_layout;
	FloatingActionButton fab_refresh;
	RelativeLayout rl_default, rl_map;
	private ViewFlipper viewFlipper;
	private Toolbar toolbar;
	private Animation fab_open, fab_close, rotate_forward, rotate_backward;
	MenuItem mapMenu;
	/**
	 * Set when a response has no items. While it is true the refresh button is hidden and taps are
	 * ignored; a non-empty response clears it.
	 */
	boolean FLAG_LOAD_MORE = false;

	/**
	 * Inflated once and reused, so when the pager recreates this fragment's view, the same
	 * hierarchy and listeners come back without running init again.
	 */
	View _rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call sets up views, preferences, animations and listeners; later calls
		// return the cached view.
		if (_rootView == null) {
			// The toolbar is a static field on the host activity and is recoloured here whenever
			// this view is first built.
			HomeFragmentActivity.toolbar
					.setBackgroundResource(R.color.colorPrimary);
			gps = new GPSTracker(getActivity());

			_rootView = inflater.inflate(R.layout.fragment_exclusive_home,
					container, false);

			sharedpreferences = getActivity().getSharedPreferences(
					AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
			editor = sharedpreferences.edit();

			fab_open = AnimationUtils.loadAnimation(getActivity(),
					R.anim.fab_open);
			fab_close = AnimationUtils.loadAnimation(getActivity(),
					R.anim.fab_close);
			rotate_forward = AnimationUtils.loadAnimation(getActivity(),
					R.anim.rotate_forward);
			rotate_backward = AnimationUtils.loadAnimation(getActivity(),
					R.anim.rotate_backward);

			init(_rootView);
		}
		return _rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_exclusive, menu);
		// Kept so the toggle handler can swap the icon directly.
		mapMenu = menu.findItem(R.id.action_show_map);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The icon shows the view the toggle will switch to: a map icon while the list panel is
		// visible, an exclusives icon while the map is shown. invalidateOptionsMenu in the toggle
		// leads back here.
		if (rl_default.isShown())
			menu.findItem(R.id.action_show_map).setIcon(R.drawable.ic_menu_map);
		else
			menu.findItem(R.id.action_show_map).setIcon(
					R.drawable.ic_menu_exclusives);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_show_map:

			// The list panel's visibility is the toggle state; nothing else records which view is
			// active.
			if (rl_default.isShown()) {
				// Opening the map starts from the first page; setMapTypeList then either plots a
				// cached list or requests page 0.
				pageNo = 0;
				viewFlipper.showNext();

				// Only the opening animation plays here; GetExclusivesTask sets the button's
				// visibility.
				fab_refresh.startAnimation(fab_open);
				setMapTypeList();

				rl_map.setVisibility(View.VISIBLE);
				rl_default.setVisibility(View.GONE);
				mapMenu.setIcon(R.drawable.ic_menu_exclusives);
				getActivity().invalidateOptionsMenu();
			} else {
				// Returning to the list leaves pageNo and exclusiveList as they are.
				viewFlipper.showPrevious();
				rl_map.setVisibility(View.GONE);
				rl_default.setVisibility(View.VISIBLE);
				mapMenu.setIcon(R.drawable.ic_menu_map);
				getActivity().invalidateOptionsMenu();
			}

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void setMapTypeList() {
		// When GPS can give a location and no place was chosen in the search box, opening the map
		// searches around the device; a chosen place keeps its coordinates for later pages.
		if (gps.canGetLocation && autoLocation.length() == 0) {
			lat = String.valueOf(gps.getLatitude());
			lng = String.valueOf(gps.getLongitude());
		}
		// Each tab has two branches: an empty cache requests page pageNo from the server, while a
		// non-empty one points exclusiveList at the cache and plots it with no request. Example:
		// on the DRINKS tab with 12 cached items, opening the map shows those 12 markers at once.
		// A position that matches no constant does nothing. The task does not read the argument 1
		// passed to execute.
		if (AppConfig.ECLUSIVE_ALL == selectedViewPagerPosition
				&& exclusiveListAll.size() == 0) {
			new GetExclusivesTask().execute(1);
		} else if (AppConfig.ECLUSIVE_ALL == selectedViewPagerPosition
				&& exclusiveListAll.size() > 0) {
			exclusiveList = exclusiveListAll;
			plotMarkers();
		} else if (AppConfig.ECLUSIVE_DRINKS == selectedViewPagerPosition
				&& exclusiveListDrinks.size() == 0) {
			new GetExclusivesTask().execute(1);
		} else if (AppConfig.ECLUSIVE_DRINKS == selectedViewPagerPosition
				&& exclusiveListDrinks.size() > 0) {
			exclusiveList = exclusiveListDrinks;
			plotMarkers();
		} else if (AppConfig.ECLUSIVE_PUB == selectedViewPagerPosition
				&& exclusiveListPub.size() == 0) {
			new GetExclusivesTask().execute(1);
		} else if (AppConfig.ECLUSIVE_PUB == selectedViewPagerPosition
				&& exclusiveListPub.size() > 0) {
			exclusiveList = exclusiveListPub;
			plotMarkers();
		} else if (AppConfig.ECLUSIVE_HOSTEL == selectedViewPagerPosition
				&& exclusiveListHostel.size() == 0) {
			new GetExclusivesTask().execute(1);
		} else if (AppConfig.ECLUSIVE_HOSTEL == selectedViewPagerPosition
				&& exclusiveListHostel.size() > 0) {
			exclusiveList = exclusiveListHostel;
			plotMarkers();
		} else if (AppConfig.ECLUSIVE_FOOD == selectedViewPagerPosition
				&& exclusiveListFood.size() == 0) {
			new GetExclusivesTask().execute(1);
		} else if (AppConfig.ECLUSIVE_FOOD == selectedViewPagerPosition
				&& exclusiveListFood.size() > 0) {
			exclusiveList = exclusiveListFood;
			plotMarkers();
		} else if (AppConfig.ECLUSIVE_EVENTS == selectedViewPagerPosition
				&& exclusiveListEvents.size() == 0) {
			new GetExclusivesTask().execute(1);
		} else if (AppConfig.ECLUSIVE_EVENTS == selectedViewPagerPosition
				&& exclusiveListEvents.size() > 0) {
			exclusiveList = exclusiveListEvents;
			plotMarkers();
		} else if (AppConfig.ECLUSIVE_TOURS == selectedViewPagerPosition
				&& exclusiveListTours.size() == 0) {
			new GetExclusivesTask().execute(1);
		} else if (AppConfig.ECLUSIVE_TOURS == selectedViewPagerPosition
				&& exclusiveListTours.size() > 0) {
			exclusiveList = exclusiveListTours;
			plotMarkers();
		} else if (AppConfig.ECLUSIVE_OTHERS == selectedViewPagerPosition
				&& exclusiveListOthers.size() == 0) {
			new GetExclusivesTask().execute(1);
		} else if (AppConfig.ECLUSIVE_OTHERS == selectedViewPagerPosition
				&& exclusiveListOthers.size() > 0) {
			exclusiveList = exclusiveListOthers;
			plotMarkers();
		}

	}

	private void init(View rootView) {
		// Views are looked up on both rootView and _rootView; these are the same view here,
		// because onCreateView assigns _rootView before calling init.
		viewFlipper = (ViewFlipper) rootView.findViewById(R.id.view_flipper);

		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		// The adapter must be set before setupWithViewPager so the tabs take their titles from
		// getPageTitle.
		setupViewPager(viewPager);

		tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		rl_default = (RelativeLayout) _rootView.findViewById(R.id.rl_default);
		rl_map = (RelativeLayout) _rootView.findViewById(R.id.rl_map);
		app_bar_layout = (AppBarLayout) _rootView
				.findViewById(R.id.app_bar_layout);
		fab_refresh = (FloatingActionButton) rootView
				.findViewById(R.id.fab_refresh);
		iv_clear = (ImageView) _rootView.findViewById(R.id.iv_clear);
		tv_loading = (TextView) _rootView.findViewById(R.id.tv_loading);

		// Autocomplete components
		autoCompView = (AutoCompleteTextView) _rootView
				.findViewById(R.id.autocomplete);
		locationSuggetionAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1);
		locationSuggetionAdapter.setNotifyOnChange(true);
		autoCompView.setAdapter(locationSuggetionAdapter);

		// The map comes from a child fragment declared in this layout under the id map, found
		// through getChildFragmentManager.
		mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(
				R.id.map)).getMap();
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMarkersHashMap = new HashMap<Marker, Exclusive>();

		autoCompView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Suggestions are requested only when the text has more than four non-space
				// characters: "Rome" triggers no lookup, "Paris" does. Each further edit starts
				// another GetPlaces, and the one that finishes last sets the list. Clearing the
				// box through iv_clear also lands here with length 0, so nothing is fetched.
				if (autoCompView.getText().toString().trim().length() > 4) {
					GetPlaces task = new GetPlaces();
					task.execute(new String[] { autoCompView.getText()
							.toString() });
				}

			}
		});

		autoCompView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard before the lookup starts.
					imm.hideSoftInputFromWindow(autoCompView.getWindowToken(),
							0);
					// Place details are fetched on a background thread
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(policy);
					// The adapter may be filtered, so the chosen text is matched back to its entry
					// in placeSuggestionsList, which GetPlaces.onPostExecute fills with the adapter.
					final String placeName = locationSuggetionAdapter.getItem(position);
					SearchLocation selectedPlace = null;
					for (SearchLocation loc : placeSuggestionsList) {
						if (loc.getPlaceName().equals(placeName)) {
							selectedPlace = loc;
							break;
						}
					}
					// The matched suggestion's place ID drives the details lookup. When two
					// suggestions share a description, the first one in the list wins.
					final String placeId = selectedPlace.getPlaceID();
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							try {
								OkHTTPGet okHTTPGet = new OkHTTPGet();
								// Runs on the AsyncTask's worker thread. Any failure returns null,
								// which makes new JSONObject throw in onPostExecute; the error is
								// printed there and no search starts.
								return okHTTPGet
										.run(AppConfig.GOOGLE_MAPS_BASE + "/maps/api/place/details/json?placeid="
												+ placeId
												+ "&key=YOUR_PLACE_DETAILS_API_KEY");
							} catch (Exception e) {
								e.printStackTrace();
								return null;
							}
						}

						@Override
						protected void onPostExecute(String sb) {
							try {
								// Coordinates are read from result.geometry.location and stored as
								// decimal strings; a lng of 2.35 becomes "2.35".
								suggestionRespondJSON = new JSONObject(sb);
								lng = ""
										+ ((JSONObject) suggestionRespondJSON.get("result"))
												.getJSONObject("geometry")
												.getJSONObject("location")
												.getDouble("lng");
								lat = ""
										+ ((JSONObject) suggestionRespondJSON.get("result"))
												.getJSONObject("geometry")
												.getJSONObject("location")
												.getDouble("lat");
								// Assigned only after both coordinates are read, so a parse
								// failure skips the new search and leaves autoLocation unchanged.
								autoLocation = placeName;

								// Starts page 0 for the new coordinates on the current tab.
								redoSearch();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.execute();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		iv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only clears the text; autoLocation and the current coordinates stay, so the next
				// search still uses the picked place.
				autoCompView.setText("");
			}
		});

		fab_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FLAG_LOAD_MORE blocks further pages after an empty one. pageNo is raised before
				// the request and lowered again if it fails, so a failed page 1 leaves pageNo at 0
				// and the next tap retries page 1.
				if (!FLAG_LOAD_MORE) {
					tv_loading.setVisibility(View.VISIBLE);
					pageNo++;
					Snackbar.make(v, "Please wait, Loading more",
							Snackbar.LENGTH_SHORT).show();
					// GPS is read again so each page uses the device's latest position when no
					// place was picked.
					if (gps.canGetLocation && autoLocation.length() == 0) {
						lat = String.valueOf(gps.getLatitude());
						lng = String.valueOf(gps.getLongitude());
					}
					new GetExclusivesTask().execute(1);
				}
			}
		});

	}

	/**
	 * Called after a place is picked. Unlike setMapTypeList, it always goes to the server even
	 * when the tab has a cache, and a non-empty page-0 reply replaces that list.
	 */
	public void redoSearch() {
		try {
			tv_loading.setVisibility(View.VISIBLE);
			pageNo = 0;
			Snackbar.make(rl_map,
					"Please wait, Loading from " + autoLocation,
					Snackbar.LENGTH_SHORT).show();
			new GetExclusivesTask().execute(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupViewPager(ViewPager viewPager) {
		// The tab fragments use the activity's fragment manager rather than this fragment's child
		// manager.
		ViewPagerAdapter adapter = new ViewPagerAdapter(getActivity()
				.getSupportFragmentManager());

		// Tabs are added in category order. The position of each tab must equal the ECLUSIVE_
		// constant it is built with, because selectedViewPagerPosition is compared with those
		// constants and sent as the category. newInstance is called on a fresh instance for each
		// tab.
		ExclusiveItemFragment fragmentTab = new ExclusiveItemFragment();
		adapter.addFragment(
				fragmentTab.newInstance(AppConfig.ECLUSIVE_ALL), "ALL");

		fragmentTab = new ExclusiveItemFragment();
		adapter.addFragment(
				fragmentTab.newInstance(AppConfig.ECLUSIVE_DRINKS), "DRINKS");

		fragmentTab = new ExclusiveItemFragment();
		adapter.addFragment(fragmentTab.newInstance(AppConfig.ECLUSIVE_PUB),
				"PUB CRAWLS");

		fragmentTab = new ExclusiveItemFragment();
		adapter.addFragment(
				fragmentTab.newInstance(AppConfig.ECLUSIVE_HOSTEL), "HOSTELS");

		fragmentTab = new ExclusiveItemFragment();
		adapter.addFragment(fragmentTab.newInstance(AppConfig.ECLUSIVE_FOOD),
				"FOOD");

		fragmentTab = new ExclusiveItemFragment();
		adapter.addFragment(
				fragmentTab.newInstance(AppConfig.ECLUSIVE_EVENTS), "EVENTS");

		fragmentTab = new ExclusiveItemFragment();
		adapter.addFragment(fragmentTab.newInstance(AppConfig.ECLUSIVE_TOURS),
				"TOURS");

		fragmentTab = new ExclusiveItemFragment();
		adapter.addFragment(
				fragmentTab.newInstance(AppConfig.ECLUSIVE_OTHERS), "OTHER");

		viewPager.setAdapter(adapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Records the new tab. While the map is visible, the map then reloads for that tab
				// from page 0, plotting its cache if it is filled; while the list is visible, no
				// load is made here.
				selectedViewPagerPosition = position;
				// exclusiveList may be the previous tab's cache; page 0 clears it, so the new tab starts
				// with a list of its own.
				exclusiveList = new ArrayList<Exclusive>();

				if (rl_map.isShown()) {
					pageNo = 0;
					setMapTypeList();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	private void setListForListview() {
		// Stores the working list under the current tab. The tab is read when this runs, so a
		// response that arrives after a tab switch is filed under the newer tab.
		if (AppConfig.ECLUSIVE_ALL == selectedViewPagerPosition) {
			exclusiveListAll = exclusiveList;
		} else if (AppConfig.ECLUSIVE_DRINKS == selectedViewPagerPosition) {
			exclusiveListDrinks = exclusiveList;
		} else if (AppConfig.ECLUSIVE_PUB == selectedViewPagerPosition) {
			exclusiveListPub = exclusiveList;
		} else if (AppConfig.ECLUSIVE_HOSTEL == selectedViewPagerPosition) {
			exclusiveListHostel = exclusiveList;
		} else if (AppConfig.ECLUSIVE_FOOD == selectedViewPagerPosition) {
			exclusiveListFood = exclusiveList;
		} else if (AppConfig.ECLUSIVE_EVENTS == selectedViewPagerPosition) {
			exclusiveListEvents = exclusiveList;
		} else if (AppConfig.ECLUSIVE_TOURS == selectedViewPagerPosition) {
			exclusiveListTours = exclusiveList;
		} else if (AppConfig.ECLUSIVE_OTHERS == selectedViewPagerPosition) {
			exclusiveListOthers = exclusiveList;
		}

	}

	public void plotMarkers() {
		// An empty list leaves the existing markers in place; the empty-response branch of
		// GetExclusivesTask clears the map itself.
		if (exclusiveList.size() > 0) {
			mMap.clear();
			for (Exclusive feed : exclusiveList) {

				// These locals shadow the lat and lng fields, so plotting never changes the search
				// coordinates. A non-numeric value throws NumberFormatException, which the catch
				// in GetExclusivesTask.onPostExecute handles when plotting starts from there.
				double lat = Double.parseDouble(feed.getLat());
				double lng = Double.parseDouble(feed.getLng());

				LatLng STARTING_POINT = new LatLng(lat, lng);
				MarkerOptions markerOption = new MarkerOptions()
						.position(STARTING_POINT);
				// Items in any other category, such as ECLUSIVE_ALL, keep the map's default marker
				// icon.
				if (feed.getExcl_category() == AppConfig.ECLUSIVE_DRINKS) {
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_map_drink));
				} else if (feed.getExcl_category() == AppConfig.ECLUSIVE_PUB) {
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_map_pub));
				} else if (feed.getExcl_category() == AppConfig.ECLUSIVE_HOSTEL) {
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_map_hostel));
				} else if (feed.getExcl_category() == AppConfig.ECLUSIVE_FOOD) {
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_map_food));
				} else if (feed.getExcl_category() == AppConfig.ECLUSIVE_EVENTS) {
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_map_events));
				} else if (feed.getExcl_category() == AppConfig.ECLUSIVE_TOURS) {
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_map_tours));
				} else if (feed.getExcl_category() == AppConfig.ECLUSIVE_OTHERS) {
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_map_others));
				}
				Marker currentMarker = mMap.addMarker(markerOption);

				mMarkersHashMap.put(currentMarker, feed);
				// The adapter and the click listener apply to the whole map, not to this one
				// marker.
				mMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());

				mMap.setOnInfoWindowClickListener(this);
			}

			// The camera centres on the first item at zoom level 7, not on the search point or on
			// a view that fits all markers.
			double lat = Double.parseDouble(exclusiveList.get(0).getLat());
			double lng = Double.parseDouble(exclusiveList.get(0).getLng());
			LatLng STARTING_POINT = new LatLng(lat, lng);
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(STARTING_POINT,
					7));
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Fetches the item that plotMarkers stored for this marker and passes its offer id,
		// category and id to ExclusiveDetailActivity as extras.
		Exclusive exclusive = mMarkersHashMap.get(marker);

		startActivity(new Intent(getActivity(),
				ExclusiveDetailActivity.class)
				.putExtra("offer_id", exclusive.getOffer_id()).putExtra(
						"excl_category",
						exclusive.getExcl_category()).putExtra("excl_id",
						exclusive.getExcl_id()));
	}

	/**
	 * Builds each info window from template_infowindow, filled from the item that mMarkersHashMap
	 * holds for the marker.
	 */
	public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		TextView tv_feedname, tv_feedDescrption, tv_discount, tv_discountlabel;
		ImageView iv_discount;

		@Override
		public View getInfoWindow(Marker marker) {
			View view = (View) getActivity().getLayoutInflater().inflate(
					R.layout.template_infowindow, null);
			Exclusive exclusive = mMarkersHashMap.get(marker);

			tv_feedname = (TextView) view.findViewById(R.id.tv_feedname);
			tv_feedDescrption = (TextView) view
					.findViewById(R.id.tv_feedDescrption);

			tv_discount = (TextView) view.findViewById(R.id.tv_discount);
			tv_discountlabel = (TextView) view
					.findViewById(R.id.tv_discountlabel);
			iv_discount = (ImageView) view.findViewById(R.id.iv_discount);

			// A title equal to the text "null" counts as missing, so the layout's default text
			// stays.
			if (!exclusive.getTitle().equals(null)
					&& !exclusive.getTitle().equals("null"))
				tv_feedname.setText(exclusive.getTitle());
			if (!exclusive.getOffer_title().equals(null)
					&& !exclusive.getOffer_title().equals("null"))
				tv_feedDescrption.setText(exclusive.getOffer_title());

			// Offer types N and O show the category icon, and P shows the percentage, so "25"
			// becomes "25%". Any other type keeps the layout's default visibility.
			if (exclusive.getOffer_type().equals("N")
					|| exclusive.getOffer_type().equals("O")) {
				iv_discount.setVisibility(View.VISIBLE);
				tv_discount.setVisibility(View.GONE);
				tv_discountlabel.setVisibility(View.GONE);
				if (exclusive.getExcl_category() == AppConfig.ECLUSIVE_DRINKS) {
					iv_discount.setImageResource(R.drawable.ic_map_drink);
				} else if (exclusive.getExcl_category() == AppConfig.ECLUSIVE_PUB) {
					iv_discount.setImageResource(R.drawable.ic_map_pub);
				} else if (exclusive.getExcl_category() == AppConfig.ECLUSIVE_HOSTEL) {
					iv_discount.setImageResource(R.drawable.ic_map_hostel);
				} else if (exclusive.getExcl_category() == AppConfig.ECLUSIVE_FOOD) {
					iv_discount.setImageResource(R.drawable.ic_map_food);
				} else if (exclusive.getExcl_category() == AppConfig.ECLUSIVE_EVENTS) {
					iv_discount.setImageResource(R.drawable.ic_map_events);
				} else if (exclusive.getExcl_category() == AppConfig.ECLUSIVE_TOURS) {
					iv_discount.setImageResource(R.drawable.ic_map_tours);
				} else if (exclusive.getExcl_category() == AppConfig.ECLUSIVE_OTHERS) {
					iv_discount.setImageResource(R.drawable.ic_map_others);
				}
			} else if (exclusive.getOffer_type().equals("P")) {
				iv_discount.setVisibility(View.GONE);
				tv_discount.setVisibility(View.VISIBLE);
				tv_discountlabel.setVisibility(View.VISIBLE);
				tv_discount.setText(exclusive.getOffer_percentage() + "%");
			}

			return view;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// The map consults this only when getInfoWindow returns null, and the getInfoWindow
			// above always returns a view.
			return null;
		}

	}

	/**
	 * Posts one page request to the app server, then on the main thread merges the reply into
	 * exclusiveList and onto the map.
	 */
	private class GetExclusivesTask extends
			AsyncTask<Integer, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Integer... params) {

			// Request body: {"function":"get_exclusives_list","parameters":{user_id, current_lat,
			// current_lon, category, gmt_offset, page_no},"token":""}. lat, lng, pageNo and the
			// tab are read on the worker thread at the moment it runs.
			JSONObject jsonParams = new JSONObject();
			JSONObject jsonMain = new JSONObject();

			JSONObject jsonObjRecv = null;
			try {
				jsonParams
						.put("user_id",
								sharedpreferences.getString("user_id", null));
				jsonParams.put("current_lat", lat);
				jsonParams.put("current_lon", lng);
				jsonParams.put("category", selectedViewPagerPosition + "");
				jsonParams
						.put("gmt_offset", CommonActions.getTimeZoneinSeconds());
				jsonParams.put("page_no", pageNo);

				jsonMain.put("function", "get_exclusives_list");
				jsonMain.put("parameters", jsonParams);
				jsonMain.put("token", "");

				OkHTTPPost example = new OkHTTPPost(getActivity(),
						sharedpreferences.getString("user_id", null));

				// Any failure in building, sending or parsing leaves jsonObjRecv null, which
				// onPostExecute treats as a failed request.
				jsonObjRecv = new JSONObject(example.post(getResources()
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

			// A null response, from any network or parse failure in doInBackground, hides
			// tv_loading and steps a load-more page number back.
			if (response != null) {
				try {
					Log.e("response", response.toString());
					tv_loading.setVisibility(View.GONE);
					// Read before status is checked. A reply without an exclusives array throws
					// and is printed, with tv_loading already hidden.
					JSONArray result = response.getJSONArray("exclusives");
					if (response.getBoolean("status") && result.length() > 0) {
						fab_refresh.setVisibility(View.VISIBLE);
						// Page 0 replaces the list and later pages append. When exclusiveList is a
						// tab's cache, this clear empties that cache as well.
						if (pageNo == 0)
							exclusiveList.clear();

						FLAG_LOAD_MORE = false;
						for (int i = 0; i < result.length(); i++) {
							JSONObject feedObject = result.getJSONObject(i);

							// Every key is required. A missing one throws JSONException, which
							// ends the loop after the earlier items were added and skips both the
							// storing and the plotting.
							int excl_id = feedObject.getInt("excl_id");
							int excl_category = feedObject
									.getInt("excl_category");
							String title = feedObject.getString("title");
							String image = feedObject.getString("image");
							String offer_type = feedObject
									.getString("offer_type");
							String offer_title = feedObject
									.getString("offer_title");
							String offer_id = feedObject.getString("offer_id");
							String offer_percentage = feedObject
									.getString("offer_percentage");
							String distance = feedObject.getString("distance");
							// These shadow the search coordinate fields; the server's lon key
							// becomes the item's lng.
							String lat = feedObject.getString("lat");
							String lng = feedObject.getString("lon");

							Exclusive feeds = new Exclusive(distance,
									excl_category, excl_id, image, lat, lng,
									offer_id, offer_percentage, offer_title,
									offer_type, title);
							exclusiveList.add(feeds);
						}

						// Caches the list under the tab selected now, then redraws every marker
						// from it.
						setListForListview();
						plotMarkers();
					} else {
						// A false status or an empty page stops further load-more taps and clears
						// the search box; on page 0 the map is wiped as well.
						FLAG_LOAD_MORE = true;
						fab_refresh.setVisibility(View.GONE);
						autoCompView.setText("");
						if (pageNo == 0) {
							mMap.clear();
							Snackbar.make(fab_refresh, "No items found here",
									Snackbar.LENGTH_SHORT).show();
						} else if (pageNo > 0)
							Snackbar.make(fab_refresh, "No more items found",
									Snackbar.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Only a later page is stepped back; after a failed page 0, pageNo stays at 0.
				tv_loading.setVisibility(View.GONE);
				if (pageNo > 0)
					pageNo--;
			}
		}
	}

	/**
	 * Fetches place predictions for the typed text and rebuilds the suggestion adapter from them.
	 */
	private class GetPlaces extends
			AsyncTask<String, Void, ArrayList<SearchLocation>> {

		@Override
		protected ArrayList<SearchLocation> doInBackground(String... args) {
			ArrayList<SearchLocation> predictionsArr = new ArrayList<SearchLocation>();

			try {
				OkHTTPGet okHTTPGet = new OkHTTPGet();
				// The text is URL-encoded as UTF-8, and the request asks for geocode results in
				// English.
				String sb = okHTTPGet
						.run(AppConfig.GOOGLE_MAPS_BASE + "/maps/api/place/autocomplete/json?input="
								+ URLEncoder.encode(args[0].toString(),
										"UTF-8")
								+ "&types=geocode&language=en&sensor=true&key=YOUR_PLACE_AUTOCOMPLETE_API_KEY");

				JSONObject predictions = new JSONObject(sb.toString());
				JSONArray ja = new JSONArray(predictions.getString("predictions"));
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = (JSONObject) ja.get(i);
					SearchLocation loc = new SearchLocation(jo.getString("place_id"),
							jo.getString("description"));
					predictionsArr.add(loc);
				}

			} catch (IOException | JSONException e) {
			}
			return predictionsArr;
		}

		@Override
		protected void onPostExecute(ArrayList<SearchLocation> result) {
			// A fresh adapter is attached each time, and placeSuggestionsList is refilled in the
			// same order, so adapter item n and list entry n describe the same place.
			locationSuggetionAdapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1);
			locationSuggetionAdapter.setNotifyOnChange(true);
			placeSuggestionsList.clear();
			autoCompView.setAdapter(locationSuggetionAdapter);
			locationSuggetionAdapter.clear();
			for (SearchLocation loc : result) {
				placeSuggestionsList.add(loc);
				locationSuggetionAdapter.add(loc.getPlaceName());
				locationSuggetionAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Holds the tab fragments and their titles in two parallel lists indexed by tab position.
	 */
	class ViewPagerAdapter extends FragmentStatePagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
		private final List<String> mFragmentTitleList = new ArrayList<String>();

		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed when notified, so it
			// recreates the pages instead of reusing the existing ones.
			return POSITION_NONE;
		}
	}
}
