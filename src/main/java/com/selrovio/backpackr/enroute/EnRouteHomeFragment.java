/*
 * Home screen of the en-route section. Its buttons open the explore, my-trips and add-trip
 * screens, two more only show a Coming soon toast, and an intro overlay covers the screen until
 * the user dismisses it. The view is inflated and wired once and then reused. The overlay's
 * dismissal is saved in the user preferences, so the overlay stays hidden on later visits.
 */
package com.selrovio.backpackr.enroute;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.utils.AppConfig;

public class EnRouteHomeFragment extends Fragment {
    View rootView;
    View bt_explore, bt_myTrips, bt_trending, bt_comingSoon;
    FloatingActionButton fab_add;
    RelativeLayout rl_intro;

    /**
     * Both are set in onCreateView; the overlay's touch listener uses them to save the dismissal.
     */
    SharedPreferences sharedpreferences = null;
    SharedPreferences.Editor editor = null;

    private Animation fab_open;
    Typeface typeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The toolbar is a static on HomeFragmentActivity and may be null, so it is tinted only
        // when present.
        if (HomeFragmentActivity.toolbar != null) {
            HomeFragmentActivity.toolbar.setBackgroundColor(Color.parseColor(getString(R.color.colorPrimary)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field and returned as is on later calls, so inflation, font
        // loading and listener setup happen once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_enroute_home_new, container, false);
            // The font is loaded before init because init applies it to the four labels; loaded
            // later, they would get a null typeface.
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "ALoveofThunder.ttf");
            init(rootView);
            rl_intro = (RelativeLayout) rootView.findViewById(R.id.rl_intro);

            // Stores the demo flag in the user's preferences, where sign-up resets it.
            sharedpreferences = getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
            editor = sharedpreferences.edit();
            // Defaults to false, so the overlay shows until it has been touched once.
            if (sharedpreferences.getBoolean("IsEnrouteDemoShown", false)) {
                rl_intro.setVisibility(View.GONE);
            }

            // Any touch hides the overlay and commits the flag synchronously; returning false
            // leaves the event unconsumed.
            rl_intro.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    rl_intro.setVisibility(View.GONE);
                    editor.putBoolean("IsEnrouteDemoShown", true);
                    editor.commit();
                    return false;
                }
            });
        }
        return rootView;
    }

    private void init(View rootView) {
        bt_explore = rootView.findViewById(R.id.bt_explore);
        bt_myTrips = rootView.findViewById(R.id.bt_myTrips);
        bt_trending = rootView.findViewById(R.id.bt_trending);
        bt_comingSoon = rootView.findViewById(R.id.bt_comingSoon);
        fab_add = (FloatingActionButton) rootView.findViewById(R.id.fab_add);

        fab_open = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open);
        // The add button plays fab_open each time init runs, which is once per inflated view.
        fab_add.startAnimation(fab_open);

        TextView txt_mytrip = (TextView) rootView.findViewById(R.id.txt_mytrip);
        TextView txt_explore = (TextView) rootView.findViewById(R.id.txt_explore);
        TextView txt_trending = (TextView) rootView.findViewById(R.id.txt_trending);
        TextView txt_featured = (TextView) rootView.findViewById(R.id.txt_featured);

        txt_mytrip.setTypeface(typeface);
        txt_explore.setTypeface(typeface);
        txt_trending.setTypeface(typeface);
        txt_featured.setTypeface(typeface);

        // Trending and the coming-soon tile show the same placeholder toast; only explore, my
        // trips and the add button open screens.
        bt_comingSoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Toast.makeText(getActivity(), "Coming soon", Toast.LENGTH_LONG).show();
            }
        });
        bt_trending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Toast.makeText(getActivity(), "Coming soon", Toast.LENGTH_LONG).show();
            }
        });
        bt_explore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(getActivity(), EnRouteExploreTripActivity.class));
            }
        });
        bt_myTrips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(getActivity(), EnRouteMyTripsActivity.class));

            }
        });
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), EnRouteAddTripActivity.class));
            }
        });


    }

    /**
     * Adds nothing to the base onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
