/*
 * Supplies the three fixed header pages of a profile pager. It makes a new fragment each time the
 * pager asks for a position, and the state pager adapter keeps or drops their state itself.
 */
package com.selrovio.backpackr.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selrovio.backpackr.profile.ProfileFragmentOne;
import com.selrovio.backpackr.profile.ProfileFragmentThree;
import com.selrovio.backpackr.profile.ProfileFragmentTwo;

/**
 * The three header pages of a profile: picture and location, about and down-to, travelling-to.
 */
public class ProfileTabsPagerAdapter extends FragmentStatePagerAdapter {

    public ProfileTabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 1 and 2 give the second and third pages. Position 0, and any other value,
        // falls to the first page, so no position is left without a fragment.
        switch (position) {
            case 1:
                return new ProfileFragmentTwo();
            case 2:
                return new ProfileFragmentThree();
            default:
                return new ProfileFragmentOne();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
