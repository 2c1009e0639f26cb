/*
 * Feeds a photo pager with one PhotoViewerFragment per entry of the shared static
 * PhotoGridActivity.photoGridList. Each fragment is told which entry to show through the
 * "current_page" argument.
 */
package com.selrovio.backpackr.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selrovio.backpackr.profile.PhotoGridActivity;
import com.selrovio.backpackr.profile.PhotoViewerFragment;

public class PhotoViewerAdapter extends FragmentStatePagerAdapter {

    int clickPosition = 0;

    public PhotoViewerAdapter(FragmentManager fm, int clickPosition) {
        super(fm);
        this.clickPosition = clickPosition;
    }

    @Override
    public Fragment getItem(int position) {
        PhotoViewerFragment myFragment = new PhotoViewerFragment();
        Bundle data = new Bundle();

        // The pager position is passed straight through, so page n shows list entry n.
        data.putInt("current_page", position);

        myFragment.setArguments(data);

        return myFragment;
    }

    @Override
    public int getCount() {
        return PhotoGridActivity.photoGridList.size();
    }
}
