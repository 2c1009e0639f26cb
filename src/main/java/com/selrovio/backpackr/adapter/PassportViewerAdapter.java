/*
 * Supplies the pages of a swipeable passport viewer. Each page is a new PassportViewerFragment
 * that receives its page index under the "current_page" argument. The page count comes from the
 * shared static PassportFragment.gridArray, so the pager follows whatever that list holds when it
 * asks.
 */
package com.selrovio.backpackr.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.passport.PassportFragment;
import com.selrovio.backpackr.passport.PassportViewerFragment;

public class PassportViewerAdapter extends FragmentStatePagerAdapter {

    public PassportViewerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        PassportViewerFragment myFragment = new PassportViewerFragment();
        Bundle data = new Bundle();

        Log.e("current_page", "" + position);
        data.putInt("current_page", position);

        myFragment.setArguments(data);

        return myFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so pages pick up changes to gridArray.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Worked example: 12 items give 12/6 = 2 pages, 13 items give 2 + 1 = 3 pages, and 0 items
        // give 0 pages.
        int count = PassportFragment.gridArray.size();

        // six items per page, rounded up
        if(count%6 == 0) {
            return count/6;
        } else {
            return count/6 + 1;
        }
    }
}
