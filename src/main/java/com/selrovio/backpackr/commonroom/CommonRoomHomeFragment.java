/*
 * Shows the common room as three swipeable tabs, WORLD, NEARBY and COUNTRY, in a ViewPager tied to
 * a TabLayout. A search action passes submitted queries to mSearchInterface. A one-time intro
 * overlay is hidden for good once it is touched, and a floating button opens a popup of post
 * types. Choosing a post type launches AddCommonRoomActivity with an audience extra taken from the
 * current tab and a type extra taken from the clicked row. The inflated view is cached, so the
 * pager, popup and listeners are built once per fragment instance.
 */
package com.selrovio.backpackr.commonroom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.profile.OwnPostActivity;
import com.selrovio.backpackr.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class CommonRoomHomeFragment extends Fragment
{
    /**
     * Cached so that a re-created view reuses the same layout, and init runs only on the first
     * inflation.
     */
    private View _rootView;
    /**
     * Set from outside this class; a submitted query is forwarded only when it is non-null.
     */
    public SearchInterface mSearchInterface;
    private ViewPager mViewPager;
    private SharedPreferences sharedpreferences = null;
    /**
     * Built at the end of init and shown by the floating button's click.
     */
    private ListPopupWindow mPostTypePopupWindow;

    public CommonRoomHomeFragment()
    {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment

        if( _rootView == null )
        {
            _rootView = inflater.inflate(R.layout.fragment_common_room_home, container, false);

            sharedpreferences = getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);


            init(_rootView);
        }
        return _rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu is called and the search action appears.
        setHasOptionsMenu(true);

        // Clears the static OwnPostActivity.IsOwnProfile flag each time this fragment is created.
        OwnPostActivity.IsOwnProfile = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_search_common_room, menu);

        final MenuItem item = menu.findItem(R.id.search);

        // The host activity must be a HomeFragmentActivity with a support action bar, because the
        // SearchView takes that bar's themed context.
        SearchView sv = new SearchView( ((HomeFragmentActivity)getActivity()).
                getSupportActionBar().getThemedContext());

        MenuItemCompat.setShowAsAction(item,
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
                        | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        MenuItemCompat.setActionView(item, sv);

        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                if( mSearchInterface!=null)
                    mSearchInterface.startSearchFor(query);

                Log.e("query",query);
                // Returning false lets the SearchView run its default action after the query has
                // been forwarded.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }


    private void init( View rootView )
    {
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // With three pages, a limit of 3 keeps every tab's fragment alive while the user switches
        // tabs; setupViewPager sets the same limit.
        mViewPager.setOffscreenPageLimit(3);
        setupViewPager(mViewPager);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        FloatingActionButton fab_add = (FloatingActionButton)rootView.findViewById(R.id.fab_add);

        final RelativeLayout rl_intro = (RelativeLayout) _rootView.findViewById(R.id.rl_intro);
        // The overlay shows until its first touch. That touch hides it and stores IsCCDemoShown,
        // so later visits hide it at once.
        if (sharedpreferences.getBoolean("IsCCDemoShown", false))
            rl_intro.setVisibility(View.GONE);
        rl_intro.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                rl_intro.setVisibility(View.GONE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("IsCCDemoShown",true);
                editor.apply();

                // Returning false leaves the touch unconsumed.
                return false;
            }
        });

        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The popup is built later in this method, before the user can tap the button.
                if( !mPostTypePopupWindow.isShowing() )
                    mPostTypePopupWindow.show();
            }
        });

        // pref_nearby_notification acts as a one-shot flag: it is cleared straight away and the
        // pager jumps to the NEARBY page, index 1.
        if( sharedpreferences.getBoolean("pref_nearby_notification",false) )
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("pref_nearby_notification",false);
            editor.apply();

            mViewPager.setCurrentItem(1,true);

        }


        buildSelectPostTypeListMenu(fab_add );

        Animation fab_open = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open);
        fab_add.startAnimation(fab_open);

    }

    /**
     * The order of these calls fixes the page indexes, WORLD 0, NEARBY 1 and COUNTRY 2, which the
     * popup's click handler maps to audience extras.
     */
    private void setupViewPager(ViewPager viewPager)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new WorldWideFragment(), "WORLD");
        adapter.addFragment(new NearByFragment(), "NEARBY");
        adapter.addFragment(new CountryFragment(), "COUNTRY");
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
    }

    private void buildSelectPostTypeListMenu(View anchor)
    {
        // The popup takes its styling from popupMenuStyle through this themed wrapper context.
        Context wrapper = new ContextThemeWrapper(anchor.getContext(), R.style.popupMenuStyle  );
        mPostTypePopupWindow =  new ListPopupWindow(wrapper);

        mPostTypePopupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.black_curved));
        mPostTypePopupWindow.setAnchorView(anchor);
        mPostTypePopupWindow.setAdapter(new ListAdapter());
        // The width is in pixels, so it stays 600 on every screen density.
        mPostTypePopupWindow.setWidth(600);
        mPostTypePopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // The current page picks the audience extra: page 0 sends 1, page 1 sends 0 and
                // page 2 sends 2. The clicked row index, 0 to 2, becomes the type extra that
                // AddCommonRoomActivity maps to a title and a post_type.
                Intent intent = new Intent(getActivity(), AddCommonRoomActivity.class);

                if( mViewPager.getCurrentItem() == 0)
                {
                    intent.putExtra("com.selrovio.backpackr.intent_data1",1);
                }
                else if( mViewPager.getCurrentItem() == 1 )
                {
                    intent.putExtra("com.selrovio.backpackr.intent_data1",0);
                }
                else if(mViewPager.getCurrentItem() == 2)
                {
                    intent.putExtra("com.selrovio.backpackr.intent_data1", 2);
                }
                intent.putExtra("com.selrovio.backpackr.intent_data2",position);
                startActivity(intent);

                mPostTypePopupWindow.dismiss();
            }
        });
    }

    /**
     * Keeps fragments and titles in two parallel lists filled together by addFragment, so the same
     * index gives a page and its tab title.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter
    {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager manager)
        {
            super(manager);
        }
        @Override
        public Fragment getItem(int position)
        {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount()
        {
            return mFragmentList.size();
        }


        private void addFragment(Fragment fragment, String title)
        {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Supplies the popup's rows. getCount returns 3, so only positions 0 to 2 are drawn, matching
     * the three types AddCommonRoomActivity accepts.
     */
    public class ListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return 3;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns no item, so the click handler works from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup)
        {
            // A recycled row brings its ViewHolder back through the tag, so the lookups run only
            // when a row is first inflated.
            CommonRoomHomeFragment.ListAdapter.ViewHolder view_holder;
            if(view == null)
            {
                view = LayoutInflater.from(getContext()).inflate(R.layout.template_post_type_list, null);
                view_holder = intitViews(view);
                view.setTag(view_holder);
            }
            else
            {
                view_holder = (CommonRoomHomeFragment.ListAdapter.ViewHolder) view.getTag();
            }

            switch (position)
            {
                case 0:
                    view_holder.iv_icon.setImageResource(R.drawable.ic_edit_white);
                    view_holder.tv_title.setText(R.string.general_post);
                    break;
                case 1:
                    view_holder.iv_icon.setImageResource(R.drawable.ic_meetup);
                    view_holder.tv_title.setText(R.string.meetup);
                    break;
                case 2:
                    view_holder.iv_icon.setImageResource(R.drawable.ic_question);
                    view_holder.tv_title.setText(R.string.ask_a_question);
                    break;
                case 3:
                    view_holder.iv_icon.setImageResource(R.drawable.ic_inspire);
                    view_holder.tv_title.setText(R.string.inspire);
                    break;
            }

            return view;
        }

        public CommonRoomHomeFragment.ListAdapter.ViewHolder intitViews(View view)
        {
            CommonRoomHomeFragment.ListAdapter.ViewHolder view_holder = new CommonRoomHomeFragment.ListAdapter.ViewHolder();

            view_holder.iv_icon = (ImageView) view.findViewById(R.id.img_icon);
            view_holder.tv_title = (TextView) view.findViewById(R.id.txt_title);

            return view_holder;
        }

        public class ViewHolder
        {
            ImageView iv_icon;
            TextView tv_title;
        }
    }
}
