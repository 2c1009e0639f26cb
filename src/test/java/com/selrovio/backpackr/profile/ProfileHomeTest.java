package com.selrovio.backpackr.profile;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileHomeTest {

    private String name, id;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        name = AppHost.unique("eva");
        id = AppHost.register(name, "secret1", "PT", "Portugal");
    }

    static <T extends Fragment> T fragment(HomeFragmentActivity home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void ownProfileShowsHeaderCountsAndFeed() throws Exception {
        HomeFragmentActivity home = AppHost.launchAs(id, name, "secret1");
        AppHost.idle(1000);

        View profile = fragment(home, ProfileHomeFragment.class).getView();
        assertEquals(name + " Traveller", text(profile, R.id.tv_userName));
        assertEquals("0", text(profile, R.id.tv_stampCount));
        assertEquals("0", text(profile, R.id.tv_photoCount));
        assertEquals("0 Points", text(profile, R.id.tv_point));
        assertEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ViewPager pager = profile.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        RecyclerView feed = fragment(home, FeedFragment.class).getView().findViewById(R.id.recyclerView);
        assertEquals(1, feed.getAdapter().getItemCount());
    }

    @Test
    public void tappingTheAvatarShowsItFullScreen() throws Exception {
        HomeFragmentActivity home = AppHost.launchAs(id, name, "secret1");
        View profile = fragment(home, ProfileHomeFragment.class).getView();

        AppHost.click(profile.findViewById(R.id.iv_user));

        Dialog dialog = AppHost.dialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.iv_large) != null);
        AppHost.click(dialog.findViewById(R.id.iv_large));
        assertTrue(!dialog.isShowing());
    }
}
