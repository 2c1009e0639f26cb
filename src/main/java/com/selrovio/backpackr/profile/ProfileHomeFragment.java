/*
 * Loads a user's profile with a "get_profile" JSON POST, caches the fields in the user-details
 * SharedPreferences, fills the header images and counters, and then builds a three-page pager with
 * feed, about and trips pages. The host window is made untouchable from onAttach until the load
 * ends: a built pager, a failed load or an offline start re-enables touch, either directly or
 * through showTutorial. While pref_tutorial_suggestion is unset, showTutorial runs a chain of five
 * modal tooltips, each started from the previous tooltip's dismiss callback. The chain ends by
 * opening the drawer and clicking its common-room entry. onResume repaints the header from the
 * cached preferences, so values saved by the last fetch show before a new fetch returns.
 */
package com.selrovio.backpackr.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.custom_views.tipstool.SimpleTooltip;
import com.selrovio.backpackr.enroute.EnRouteAddTripActivity;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.passport.PassportViewActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

/**
 * Header views are filled both from SharedPreferences in onResume and from the server reply in
 * GetUserProfileDetails, so both paths must write the same views.
 */
public class ProfileHomeFragment extends Fragment {
    private SwipeRefreshLayout swipe_container;
    private TextView tv_userName, tv_contactDetails, tv_countryCount, tv_stampCount, tv_friendsCount, tv_photoCount, tv_postsCount, tv_point;
    private ViewPager mViewPager;
    private CommonActions commonActions;
    private SimpleDraweeView iv_coverpic, iv_userFlag;
    /**
     * Set in onActivityCreated by casting the host, so the host must be a HomeFragmentActivity;
     * the drawer, toolbar and common-room entry are all reached through it.
     */
    private HomeFragmentActivity activity;
    FloatingActionButton fab_add;
    private ImageView img_settings;
    private Toolbar toolbar;
    /**
     * Kept across view recreation: onCreateView inflates and starts a fetch only while this is
     * null, so coming back to the fragment reuses the same views without a new request.
     */
    private View rootView;
    /**
     * r1_footer5 is looked up in the activity's hierarchy (the drawer), not in this fragment's
     * layout.
     */
    private View rl_footer1, rl_footer4, r1_footer5;
    private SimpleDraweeView iv_user;
    private SharedPreferences sharedpreferences;
    /**
     * Id of the profile being shown, from the "login_id" argument; it is sent as "user_id" in the
     * request and passed to every screen the footer rows open.
     */
    private String user_id = "";
    ProgressDialog progress_dialogue;
    private DrawerLayout.DrawerListener drawerListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets FLAG_NOT_TOUCHABLE on the whole host window, so every touch in the activity is
        // dropped, not only touches in this fragment. showTutorial clears it when the pager is
        // built or when the drawer closes; a failed or offline load clears it at once.
        setEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getArguments() must not be null here; a missing "login_id" key yields an empty id.
        user_id = getArguments().getString("login_id", "");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent settingsIntent = new Intent(getActivity(), ProfileSettingsActivity.class);
                startActivity(settingsIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profile_home_page, container, false);

            // These three must exist before init and before the task starts, because click
            // handlers, progressdialoge and GetUserProfileDetails read them.
            progress_dialogue = new ProgressDialog(getActivity());
            commonActions = new CommonActions(getActivity());
            sharedpreferences = getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);

            init(rootView);
            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
            // A transparent expanded title hides the toolbar title while the header is expanded;
            // the primary-colour scrims take over once it collapses.
            collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
            collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
            collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.colorPrimary));
            // Offline start: no task runs, so nothing else would clear the touch block set in
            // onAttach; setEnabled(true) is called here instead.
            if (commonActions.isNetworkConnected()) {
                swipe_container.setRefreshing(true);
                new GetUserProfileDetails().execute(0);
            } else {
                commonActions.showSnackToast(iv_coverpic, getResources().getString(R.string.no_internet));
                setEnabled(true);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before any fetch has stored these keys, the empty-string defaults are what gets shown.
        iv_coverpic.setImageURI(Uri.parse(sharedpreferences.getString("cover_image", "")));
        iv_userFlag.setImageURI(Uri.parse(CommonActions.getCountryFlagUrl(getActivity(), sharedpreferences.getString("country_code", ""))));
        iv_user.setImageURI(Uri.parse(sharedpreferences.getString("image", "")));
        iv_user.setTag(sharedpreferences.getString("image", ""));
        tv_userName.setText(sharedpreferences.getString("fullname", ""));
        tv_contactDetails.setText(sharedpreferences.getString("current_location", ""));
        // Same fallback as in onPostExecute: username is shown when the full name is empty.
        if (tv_userName.getText().toString().isEmpty())
            tv_userName.setText(sharedpreferences.getString("username", ""));
    }

    /**
     * true shows the dialog and false cancels it; it is made non-cancelable so the back key cannot
     * dismiss it while the window is blocked.
     */
    private void progressdialoge(boolean cancel) {
        progress_dialogue.setMessage("Please wait");
        progress_dialogue.setCancelable(false);
        if (cancel)
            progress_dialogue.show();
        else
            progress_dialogue.cancel();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (HomeFragmentActivity) getActivity();
        drawerListener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            // Closing the drawer calls showTutorial again, which re-enables touch and, if it was
            // postponed while the drawer was open, starts the tutorial.
            @Override
            public void onDrawerClosed(View drawerView) {
                showTutorial();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        };
        // Registered here and removed in onDestroyView, so each view lifetime holds at most one
        // listener on the drawer.
        activity.getDrawer().addDrawerListener(drawerListener);
    }

    @Override
    public void onDestroyView() {
        // The null check and reset keep the listener from being removed twice.
        if (drawerListener != null) {
            activity.getDrawer().removeDrawerListener(drawerListener);
            drawerListener = null;
        }
        super.onDestroyView();
    }

    private void init(View view) {
        fab_add = (FloatingActionButton) view.findViewById(R.id.fab_add_trip);
        swipe_container = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        tv_contactDetails = (TextView) view.findViewById(R.id.tv_contactDetails);
        tv_userName = (TextView) view.findViewById(R.id.tv_userName);
        tv_stampCount = (TextView) view.findViewById(R.id.tv_stampCount);
        tv_countryCount = (TextView) view.findViewById(R.id.tv_countryCount);
        tv_friendsCount = (TextView) view.findViewById(R.id.tv_friendsCount);
        tv_photoCount = (TextView) view.findViewById(R.id.tv_photoCount);
        tv_postsCount = (TextView) view.findViewById(R.id.tv_postsCount);

        iv_coverpic = (SimpleDraweeView) view.findViewById(R.id.iv_coverPic);
        iv_userFlag = (SimpleDraweeView) view.findViewById(R.id.iv_userFlag);
        iv_user = (SimpleDraweeView) view.findViewById(R.id.iv_user);
        tv_point = (TextView) view.findViewById(R.id.tv_point);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        rl_footer1 = view.findViewById(R.id.rl_footer1);
        View rl_footer2 = view.findViewById(R.id.rl_footer2);
        View rl_footer3 = view.findViewById(R.id.rl_footer3);
        rl_footer4 = view.findViewById(R.id.rl_footer4);

        View rl_posts = view.findViewById(R.id.rl_posts);

        img_settings = (ImageView) view.findViewById(R.id.img_menu_settings);
        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(getActivity(), ProfileSettingsActivity.class);
                startActivity(settingsIntent);
            }
        });

        // The tag starts as "" so the full-screen image click has a non-null string before the
        // profile loads; onResume and onPostExecute replace it with the image URL.
        iv_user.setTag("");
        iv_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonActions.showFullScreenUserImageDialog(iv_user.getTag().toString());
            }
        });
        // All five rows share one listener that switches on the clicked view's id.
        rl_footer1.setOnClickListener(tabItemClickListener);
        rl_footer2.setOnClickListener(tabItemClickListener);
        rl_footer3.setOnClickListener(tabItemClickListener);
        rl_footer4.setOnClickListener(tabItemClickListener);
        rl_posts.setOnClickListener(tabItemClickListener);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Tab labels come from ViewPagerAdapter.getPageTitle once an adapter is set.
        tabLayout.setupWithViewPager(mViewPager);

        swipe_container.setProgressBackgroundColorSchemeResource(R.color.colorAccent);
        swipe_container.setColorSchemeColors(Color.WHITE);
        // Each pull-to-refresh runs a new fetch, and a successful fetch builds a fresh adapter and
        // pager pages.
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe_container.setRefreshing(true);
                new GetUserProfileDetails().execute(0);
            }
        });
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), EnRouteAddTripActivity.class));
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Page 2 is TRIPS, the third page added in setupViewPager; the add-trip button is
                // shown only there.
                if (position == 2)
                    fab_add.setVisibility(View.VISIBLE);
                else
                    fab_add.setVisibility(View.GONE);
            }
        });
        // Hidden at start because the pager opens on page 0 (FEED).
        fab_add.setVisibility(View.GONE);
    }

    View.OnClickListener tabItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passport, country, friend and photo screens all get this same bundle, with both
            // flags false; only the key differs ("passport" against "profile").
            Bundle passport_data = new Bundle();
            passport_data.putString("login_id", user_id);
            passport_data.putBoolean("SHOULD_LOAD_FRIENDS_LIST", false);
            passport_data.putBoolean("SHOULD_REDIRECT_TO_MAIL", false);
            switch (v.getId()) {
                case R.id.rl_footer1:
                    Intent passport = new Intent(getActivity(), PassportViewActivity.class);
                    passport.putExtra("passport", passport_data);
                    startActivity(passport);
                    break;
                case R.id.rl_footer2:

                    Intent country = new Intent(getActivity(), CountryListActivity.class);
                    country.putExtra("profile", passport_data);
                    startActivity(country);

                    break;
                case R.id.rl_footer3:
                    Intent friends = new Intent(getActivity(), FriendListActivity.class);
                    friends.putExtra("profile", passport_data);
                    startActivity(friends);
                    break;

                case R.id.rl_footer4:
                    Intent photo = new Intent(getActivity(), PhotoGridActivity.class);
                    photo.putExtra("profile", passport_data);
                    startActivity(photo);
                    break;

                // The posts screen gets the id as a plain "userID" extra, not as the bundle.
                case R.id.rl_posts:
                    Intent myPosts = new Intent(getActivity(), OwnPostActivity.class);
                    myPosts.putExtra("userID", user_id);
                    startActivity(myPosts);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Toggles FLAG_NOT_TOUCHABLE on the activity window: setFlags with the same value and mask
     * sets only that bit, and clearFlags removes it.
     */
    private void setEnabled(boolean enabled) {
        if (enabled)
            this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        else
            this.getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
    }

    /**
     * The Integer parameter is not read; callers pass 0.
     */
    private class GetUserProfileDetails extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressdialoge(true);
        }

        @Override
        protected String doInBackground(Integer... params) {
            String json_result = null;
            try {
                JSONObject params_json = new JSONObject();
                JSONObject main_json_data = new JSONObject();
                // Two ids go to the server: "login_id" is the id stored in preferences under
                // "user_id", and "user_id" is the viewed profile's id from the arguments.
                params_json.put("login_id", sharedpreferences.getString("user_id", ""));
                params_json.put("user_id", user_id);
                main_json_data.put("parameters", params_json);
                main_json_data.put("function", "get_profile");
                main_json_data.put("token", "");
                // The stored user id is handed to OkHTTPPost, with null as the default when none
                // is saved.
                OkHTTPPost okHTTPPost = new OkHTTPPost(getActivity(), sharedpreferences.getString("user_id", null));
                json_result = okHTTPPost.post(getResources().getString(R.string.app_baseurl_client), main_json_data.toString());
                // If post returns null, this line throws. The catch below then lets null be
                // returned, and onPostExecute only closes the dialog and restores touch.
                Log.d("manu", json_result.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return json_result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The refresh spinner is stopped first, so it stops on every outcome, including a
                // null result or a parse error.
                swipe_container.setRefreshing(false);
                if (result != null) {
                    // Fields read with getJSONObject, getJSONArray or getString throw
                    // JSONException when missing, which sends control to the catch below; the
                    // fields read through CommonActions.getString use that helper instead.
                    JSONObject result_obj = new JSONObject(result);
                    JSONObject profile_Json = result_obj.getJSONObject("profile");
                    String feed_Json = result_obj.getJSONArray("feed").toString();
                    String cover_image = profile_Json.getString("cover_image");
                    String image = profile_Json.getString("userimage");

                    String username = profile_Json.getString("username");
                    String full_name = profile_Json.getString("full_name");
                    String country_code = profile_Json.getString("country_code");
                    String current_location = profile_Json.getString("current_location");
                    String flag = CommonActions.getCountryFlagUrl(getActivity(), country_code);
                    String gender_short = profile_Json.getString("gender");
                    // Only "M" in either case maps to "Male"; any other value, such as "F", "f" or
                    // "", maps to "Female".
                    String gender = gender_short.equalsIgnoreCase("M") ? "Male" : "Female";
                    String age = profile_Json.getString("age");
                    String email = profile_Json.getString("email");
                    String dob = profile_Json.getString("dob");
                    String nationality = profile_Json.getString("nationality");
                    String reg_date = CommonActions.getString(profile_Json, "reg_date");
                    String last_online = CommonActions.getString(profile_Json, "last_online");
                    String about_ = profile_Json.getString("about");

                    // These keys are the ones onResume reads back, so a later resume shows this
                    // reply even without a new fetch.
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("image", image);
                    editor.putString("cover_image", cover_image);
                    editor.putString("current_location", current_location);
                    editor.putString("nationality", nationality);
                    editor.putString("country_code", country_code);
                    editor.putString("username", username);
                    editor.putString("fullname", full_name);
                    editor.putString("email", email);
                    editor.putString("dob", dob);
                    editor.putString("gender_short", gender_short);
                    editor.putString("gender", gender);
                    editor.putString("about", about_);
                    // location_details gets the same current_location value under a second key.
                    editor.putString("location_details", profile_Json.getString("current_location"));
                    // The two route fields are joined with a newline, e.g. my_route1 "A" and
                    // my_route2 "B" store "A\nB".
                    editor.putString("travelling_to", profile_Json.getString("my_route1") + "\n" + profile_Json.getString("my_route2"));
                    editor.putString("down_to", profile_Json.getString("down_to"));
                    editor.apply();

                    iv_coverpic.setImageURI(Uri.parse(cover_image));
                    tv_userName.setText(full_name);
                    tv_contactDetails.setText(current_location);
                    if (full_name.isEmpty())
                        tv_userName.setText(username);
                    iv_userFlag.setImageURI(Uri.parse(flag));
                    iv_user.setImageURI(Uri.parse(image));
                    iv_user.setTag(image);
                    // Three lines joined with the system line separator, e.g. age 25, "M",
                    // nationality N, reg_date R and last_online L give "25,Male,N", "Member since
                    // R", "Last online: L".
                    String about = age + "," + gender + "," + nationality + System.getProperty("line.separator")
                            + "Member since " + reg_date + System.getProperty("line.separator") + "Last online: " + last_online;
                    // URL-decoding runs before Java unescaping: "a%5Cn" decodes to a literal
                    // backslash-n, which unescapeJava turns into a newline; URLDecoder also turns
                    // '+' into a space.
                    String biography = StringEscapeUtils.unescapeJava(URLDecoder.decode(CommonActions.getString(profile_Json, "bio")));
                    String fav_countries = StringEscapeUtils.unescapeJava(URLDecoder.decode(CommonActions.getString(profile_Json, "fav_country")));
                    String interest = StringEscapeUtils.unescapeJava(URLDecoder.decode(CommonActions.getString(profile_Json, "interest")));
                    Log.e("tets_login", interest + "=======" + biography + "====++++++===");
                    String friends_count = CommonActions.getString(profile_Json, "friends_count");
                    String images_count = CommonActions.getString(profile_Json, "images_count");
                    String stamps_count = CommonActions.getString(profile_Json, "stamps_count");
                    String country_count = CommonActions.getString(profile_Json, "country_count");
                    String postCount = CommonActions.getString(profile_Json, "post_count");
                    String pointCount = CommonActions.getString(profile_Json, "points");

                    // Written into static fields of HomeFragmentActivity, so the counts are shared
                    // with the host and with anything else reading those fields.
                    HomeFragmentActivity.friendsCount = friends_count;
                    HomeFragmentActivity.flagCount = stamps_count;

                    tv_stampCount.setText(stamps_count);
                    tv_countryCount.setText(country_count);
                    tv_friendsCount.setText(friends_count);
                    tv_photoCount.setText(images_count);
                    tv_postsCount.setText(postCount);
                    tv_point.setText(pointCount + " Points");
                    Log.e("tets_login", biography);

                    // The success path ends in setupViewPager, which closes the dialog and calls
                    // showTutorial, and showTutorial re-enables touch.
                    setupViewPager(feed_Json, about, biography, fav_countries, interest);
                } else {
                    // A null result (request failed or threw) just closes the dialog and restores
                    // touch; the header keeps its cached values.
                    progressdialoge(false);
                    setEnabled(true);
                }

            } catch (Exception e) {
                // Any missing field or malformed JSON lands here; views and preferences written
                // before the failing read keep their new values.
                e.printStackTrace();
                progressdialoge(false);
                setEnabled(true);
            }
        }
    }

    private void setupViewPager(String feed, String about, String biography, String fav_countries, String interest) {
        // The child fragment manager is used because the pages are nested inside this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        FeedFragment feedFragment = new FeedFragment();
        Bundle feed_data = new Bundle();
        feed_data.putString("login_id", user_id);
        feed_data.putString("feed", feed);
        feedFragment.setArguments(feed_data);

        AboutFragment aboutFragment = new AboutFragment();
        Bundle about_data = new Bundle();
        about_data.putString("about", about);
        about_data.putString("biography", biography);
        about_data.putString("fav_countries", fav_countries);
        about_data.putString("interest", interest);
        // selfProfile is always true from here, whatever id was passed in.
        about_data.putBoolean("selfProfile", true);
        aboutFragment.setArguments(about_data);
        Bundle trips_data = new Bundle();
        trips_data.putString("login_id", user_id);
        TripsFragment tripsFragment = new TripsFragment();
        tripsFragment.setArguments(trips_data);

        adapter.addFragment(feedFragment, "FEED");
        adapter.addFragment(aboutFragment, "ABOUT");
        adapter.addFragment(tripsFragment, "TRIPS");

        // Each successful fetch replaces the adapter with a new one holding three fresh fragments.
        mViewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        progressdialoge(false);
        showTutorial();
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Two parallel lists indexed by pager position; addFragment appends to both, so they
         * always have the same length.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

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
    }

    private void showTutorial() {
        // If the drawer is open, touch is re-enabled but the tutorial is postponed; the preference
        // stays unset, so the drawer's onDrawerClosed call starts it later.
        if (activity.getDrawer().isDrawerOpen(Gravity.START))
            setEnabled(true);
        else if (!sharedpreferences.getBoolean("pref_tutorial_suggestion", false)) {
            // The 500 ms delay runs the first tooltip after the pager has been set; touch is only
            // restored inside the runnable, so the window stays blocked until then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSettingsTutorial();
                    setEnabled(true);
                }
            }, 500);
            // The flag is saved before the runnable fires, so a second showTutorial call during
            // the delay takes the else branch and only re-enables touch.
            sharedpreferences.edit().putBoolean("pref_tutorial_suggestion", true).apply();
        } else {
            setEnabled(true);
        }
    }

    private void showSettingsTutorial() {
        // Step 1 of 5, anchored on the settings icon; dismissing it starts the photos step.
        new SimpleTooltip.Builder(getActivity()).contentView(R.layout.view_tutorial_settings, R.id.txt_title)
                .anchorView(img_settings)
                .text(R.string.tutorial_settings)
                .number(1)
                .gravity(Gravity.BOTTOM)
                .modal(true)
                .margin(0f)
                .animated(true)
                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                    public void onDismiss(SimpleTooltip tooltip) {

                        showPhotosTutorial();

                    }
                }).transparentOverlay(false)
                .arrowDrawable(R.drawable.tutorial_up)
                .showArrow(true)
                .build()
                .show();
    }

    private void showPhotosTutorial() {
        // Offsets come from measured sizes; with a width of 120 and a height of 81, marginLeft is
        // 240 and margin is -40f, because the height is divided as an int before the float
        // multiply.
        new SimpleTooltip.Builder(getActivity()).contentView(R.layout.view_tutorial_settings, R.id.txt_title)
                .anchorView(rl_footer4)

                .number(2)
                .text(R.string.tutorial_photos)
                .gravity(Gravity.BOTTOM)
                .modal(true)

                .marginLeft(rl_footer4.getMeasuredWidth()*2)
                .margin(-1f*(rl_footer4.getMeasuredHeight()/2))
                .animated(true).maxWidth(R.dimen.simpletooltip_width)
                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                    public void onDismiss(SimpleTooltip tooltip) {

                        showStampTutorial();

                    }
                }).transparentOverlay(false)
                .arrowDrawable(R.drawable.tutorial_right)
                .showArrow(true)
                .build()
                .show();
    }


    private void showStampTutorial() {
        // Anchored on the stamps row but shifted left by twice the photos row's width, e.g. width
        // 120 gives a marginLeft of -240.
        new SimpleTooltip.Builder(getActivity()).contentView(R.layout.view_tutorial_settings, R.id.txt_title)
                .anchorView(rl_footer1)

                .number(3)
                .text(R.string.tutorial_stamps)
                .gravity(Gravity.BOTTOM)
                .modal(true)
                .maxWidth(R.dimen.simpletooltip_width)
                .marginLeft(rl_footer4.getMeasuredWidth()*-2)
                .margin(-1f*(rl_footer1.getMeasuredHeight()/2))
                .animated(true)
                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                    public void onDismiss(SimpleTooltip tooltip) {

                        showMenuTutorial();

                    }
                }).transparentOverlay(false)
                .arrowDrawable(R.drawable.tutorial_left)
                .showArrow(true)
                .build()
                .show();
    }

    private void showMenuTutorial() {
        // The toolbar's navigation button is found by scanning its children, and then used as the
        // anchor.
        View view=getNavButtonView(activity.getToolbar());
        new SimpleTooltip.Builder(getActivity()).contentView(R.layout.view_tutorial_settings, R.id.txt_title)
                .anchorView(view)
                .number(4)
                .text(R.string.tutorial_drawer)
                .gravity(Gravity.BOTTOM)
                .modal(true)
                .maxWidth(R.dimen.simpletooltip_width)
                .marginLeft(view.getMeasuredWidth() * -2-20)
                .margin(-1f * (view.getMeasuredHeight() / 2))
                .animated(true)
                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                    public void onDismiss(SimpleTooltip tooltip) {
                        showcommonroomTutorial();


                    }
                }).transparentOverlay(false)
                .arrowDrawable(R.drawable.tutorial_left)
                .showArrow(true)
                .build()
                .show();
    }

    private void showcommonroomTutorial() {
        // The drawer is opened before the anchor is looked up; when it later closes,
        // onDrawerClosed calls showTutorial, which now only re-enables touch because the
        // preference is set.
        activity.getDrawer().openDrawer(Gravity.START);

        r1_footer5 = activity.findViewById(R.id.ll_commonRoom);
        new SimpleTooltip.Builder(getActivity()).contentView(R.layout.view_tutorial_settings, R.id.txt_title)
                .anchorView(r1_footer5)
                .number(5)
                .text(R.string.tutorial_drawer_commonroom)
                .gravity(Gravity.BOTTOM)
                .modal(true)
                .maxWidth(R.dimen.simpletooltip_width)
                .marginLeft(rl_footer4.getMeasuredWidth()*-4)
                .margin(-1f*(rl_footer1.getMeasuredHeight()/(float)1.9))
                .animated(true)
                .onDismissListener(new SimpleTooltip.OnDismissListener() {
                    public void onDismiss(SimpleTooltip tooltip) {

                        // Dismissing the last tooltip runs the common-room entry's own click
                        // handler, as if the user had tapped it.
                        r1_footer5.performClick();
                    }
                }).transparentOverlay(false)
                .arrowDrawable(R.drawable.tutorial_left)
                .showArrow(true)
                .build()
                .show();
    }

    /**
     * Returns the first ImageButton child of the toolbar in child order, or null when there is
     * none.
     */
    private ImageButton getNavButtonView(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton) {
                return (ImageButton) v;
            }
        }
        return null;
    }

}
