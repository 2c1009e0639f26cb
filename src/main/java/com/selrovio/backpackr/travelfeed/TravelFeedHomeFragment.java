/*
 * Builds a tabbed travel feed. A ViewPager holds the FRIENDS, WORLD and YOU page fragments, and a
 * TabLayout is bound to it. The view is inflated once and then reused each time onCreateView is
 * called again. The rows for the three tabs are kept in static lists, so they are shared by every
 * instance and outlive the fragment.
 */
package com.selrovio.backpackr.travelfeed;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.adapter.TabsPagerAdapter;
import com.selrovio.backpackr.model.NewsFeed;

import java.util.ArrayList;

/**
 * Travel feed with FRIENDS, WORLD and YOU tabs. The rows of each tab live in the static lists
 * below, which the tabs fill themselves while they are empty.
 */
public class TravelFeedHomeFragment extends Fragment
{
    /**
     * Static, so these lists live as long as the process does, and a re-created fragment sees the
     * rows that are already loaded.
     */
    public static ArrayList<NewsFeed> friendsTravelFeed = new ArrayList<>();
    public static ArrayList<NewsFeed> worldwideTravelFeed = new ArrayList<>();
    public static ArrayList<NewsFeed> youTravelFeed = new ArrayList<>();

    private View _rootView;

    public TravelFeedHomeFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cached root is returned as it is, so the pager and its adapter are set up only once
        // per fragment instance.
        if( _rootView == null )
        {
            _rootView = inflater.inflate(R.layout.fragment_travel_feed_home, container, false);

            ViewPager viewPager = (ViewPager) _rootView.findViewById(R.id.viewpager);
            setupViewPager(viewPager);

            TabLayout tabLayout = (TabLayout) _rootView.findViewById(R.id.tabs);
            // This runs after setupViewPager has set the adapter, so the tabs are built from that
            // adapter's pages.
            tabLayout.setupWithViewPager(viewPager);
        }
        return _rootView;
    }

    private void setupViewPager(ViewPager viewPager)
    {
        // The fragments and titles are paired by index: the first fragment goes under "FRIENDS",
        // and so on.
        viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager(),
                new Fragment[]{new FriendsTravelFeed(), new WorldTravelFeed(), new YouTravelFeed()},
                new String[]{"FRIENDS", "WORLD", "YOU"}));
        // Two pages on each side of the current one stay alive, which keeps all three tabs loaded
        // while the user swipes.
        viewPager.setOffscreenPageLimit(2);
    }
}
