/*
 * Tests the profile photo grid. The grid is opened from the profile footer, and a photo is taken
 * through the camera option. The test itself writes the picture to the URI the app supplied. The
 * photo is then checked in the grid and in the pager, and finally deleted. setUp clears the static
 * photoGridList and registers a fresh user.
 */
package com.selrovio.backpackr.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    private String name, id;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        PhotoGridActivity.photoGridList.clear();
        name = AppHost.unique("mae");
        id = AppHost.register(name, "secret1", "PT", "Portugal");
    }

    @Test
    public void photoIsAddedViewedAndDeleted() throws Exception {
        // Marks external storage as mounted, which the camera path may need.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeFragmentActivity home = AppHost.launchAs(id, name, "secret1");
        AppHost.click(ProfileHomeTest.fragment(home, ProfileHomeFragment.class).getView().findViewById(R.id.rl_footer4));
        Activity photos = AppHost.follow(home);

        photos.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_photo));
        // Picks the first option in the add-photo dialog, which the next assertion requires to be
        // the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(photos).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Plays the camera: it writes a 40x30 PNG to the EXTRA_OUTPUT URI, then returns RESULT_OK
        // with no data, as a camera app does when given an output URI.
        try (OutputStream out = photos.getContentResolver().openOutputStream(
                (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
        GridView grid = photos.findViewById(R.id.gv_photosGrid);
        AppHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        AppHost.idle(500);
        assertEquals(View.VISIBLE, photos.findViewById(R.id.view_pager).getVisibility());
        // The pager title is "position of total", so one photo gives "1 of 1".
        assertEquals("1 of 1", ((android.support.v7.app.AppCompatActivity) photos).getSupportActionBar().getTitle());

        photos.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_photo));
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> grid.getAdapter().getCount() == 0);
        // Once the only photo is deleted, the grid is expected to be visible again with no items.
        assertEquals(View.VISIBLE, grid.getVisibility());
    }
}
