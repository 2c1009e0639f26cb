/*
 * Builds the friends screen once per fragment instance: onCreateView inflates the layout, gives
 * the pager its three-tab adapter, links the TabLayout, and optionally jumps to DISCOVER. Later
 * calls return the cached view instead of rebuilding, so the pager and its child fragments are
 * created only the first time.
 */
package com.selrovio.backpackr.friends;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.adapter.TabsPagerAdapter;
import com.selrovio.backpackr.model.Friends;

import java.util.ArrayList;

/**
 * Friends with FRIENDS, REQUESTS and DISCOVER tabs. All three stay alive so that the request tab
 * can tell the friend list about an accepted request. The argument "twitter" set to true opens
 * DISCOVER.
 */
public class FriendsHomeFragment extends Fragment
{
    /**
     * Static, so both lists belong to the class rather than to any one fragment and outlive
     * recreation of the screen.
     */
    public static ArrayList<Friends> FriendsListAdapter = new ArrayList<>();
    public static ArrayList<Friends> friendRequestListAdapter = new ArrayList<>();

    /**
     * Index of DISCOVER in the titles array built in setupViewPager. Reordering the tabs there
     * requires changing this value.
     */
    private static final int TAB_DISCOVER = 2;

    private View _rootView;

    public FriendsHomeFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root view is cached after the first inflate, so a fragment coming back from the back
        // stack reuses its pager instead of inflating and adding child fragments again.
        if( _rootView == null )
        {
            _rootView = inflater.inflate(R.layout.fragment_friends_home, container, false);

            ViewPager viewPager = (ViewPager) _rootView.findViewById(R.id.viewpager);
            setupViewPager(viewPager);

            TabLayout tabLayout = (TabLayout) _rootView.findViewById(R.id.tabs);
            // The pager already has its adapter here, so the tabs are created from the adapter's
            // three titles.
            tabLayout.setupWithViewPager(viewPager);

            // getArguments is null when the fragment was created without a Bundle. A missing
            // "twitter" key defaults to false and leaves the FRIENDS tab selected.
            if( getArguments() != null && getArguments().getBoolean("twitter", false) )
                viewPager.setCurrentItem(TAB_DISCOVER);
        }
        return _rootView;
    }

    private void setupViewPager(ViewPager viewPager)
    {
        viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager(),
                new Fragment[]{new FriendListFragment(), new FriendRequestFragment(), new FriendsDiscoverFragment()},
                new String[]{"FRIENDS", "REQUESTS", "DISCOVER"}));
        // A limit of 2 covers every page of three. From page 0, pages 1 and 2 are both within two
        // steps.
        viewPager.setOffscreenPageLimit(2);
    }
}
