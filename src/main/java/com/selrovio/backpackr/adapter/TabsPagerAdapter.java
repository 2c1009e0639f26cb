/*
 * Serves fragments and titles from two parallel arrays that the caller hands in, both indexed by
 * the same page position.
 */
package com.selrovio.backpackr.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The tabs of a screen that hosts a fixed set of fragments, each with its title.
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    private final Fragment[] fragments;
    private final String[] titles;

    /**
     * The arrays are kept as given. titles needs at least as many entries as fragments, because
     * getPageTitle indexes it by every page position.
     */
    public TabsPagerAdapter(FragmentManager manager, Fragment[] fragments, String[] titles) {
        super(manager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
