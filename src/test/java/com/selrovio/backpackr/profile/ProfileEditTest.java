/*
 * Tests profile editing and password change. The first test sets an avatar from the gallery and a
 * cover from the camera, each passed through the CropImage screen. It then saves a name,
 * nationality and about text and checks that they reach preferences and the profile screen. The
 * second test walks the password form through its three validation errors, a successful change,
 * and the server check used when no password is stored.
 */
package com.selrovio.backpackr.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import eu.janmuller.android.simplecropimage.CropImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    private String name, id;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        name = AppHost.unique("leo");
        id = AppHost.register(name, "secret1", "PT", "Portugal");
    }

    /**
     * Writes a PNG of the given size to path, so the app has a real image file to decode.
     */
    private static void writePicture(String path, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lets the crop screen answer the crop request the activity made last. */
    private static void crop(Activity activity) throws Exception {
        // The crop screen is built from the request intent and only created. Whatever result code
        // and intent it has set by then go back to the activity, and idling lets the activity
        // handle them.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        ActivityController<CropImage> cropper = Robolectric.buildActivity(CropImage.class, crop).create();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
        AppHost.idle(300);
    }

    @Test
    public void updatedProfileShowsItsNewValues() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeFragmentActivity home = AppHost.launchAs(id, name, "secret1");
        // Keeps the old image URL so the end of the test can check that it changed.
        String oldImage = AppHost.prefs().getString("image", "");
        AppHost.click(ProfileHomeTest.fragment(home, ProfileHomeFragment.class).getView().findViewById(R.id.img_menu_settings));
        Activity settings = AppHost.follow(home);
        assertTrue(settings instanceof ProfileSettingsActivity);

        AppHost.click(settings.findViewById(R.id.img_camera));
        // Item 1 is the gallery option, as the ACTION_PICK assertion confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An 80x60 picture in the cache dir is handed back as a file URI in the result data.
        File photo = new File(settings.getCacheDir(), "avatar.png");
        writePicture(photo.getPath(), 80, 60);
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        crop(settings);

        AppHost.click(settings.findViewById(R.id.img_cover));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(settings).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = settings.getContentResolver().openOutputStream(
                (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
        // peekNextStartedActivity leaves the crop request queued for crop to take. Its image-path
        // must point to a non-empty file, so the camera output reached the cropper.
        assertTrue(new File(shadowOf(settings).peekNextStartedActivity().getStringExtra("image-path")).length() > 0);
        crop(settings);
        // Once a cover is set, the cover placeholder icon is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.icon_coverphoto).getVisibility());

        ((EditText) settings.findViewById(R.id.edt_name)).setText("Leo Wanderer");
        ((EditText) settings.findViewById(R.id.edt_nation)).setText("Germany");
        ((EditText) settings.findViewById(R.id.edt_about)).setText("Slow trains and night buses");
        // Saving must finish the settings screen and store the about text.
        AppHost.click(settings.findViewById(R.id.ll_bottom));
        AppHost.waitFor(settings::isFinishing);
        assertEquals("Slow trains and night buses", AppHost.prefs().getString("about", ""));

        // Returning through the drawer header rebuilds the profile fragment so it shows the saved
        // name.
        AppHost.click(home.findViewById(R.id.ll_header));
        AppHost.idle(1000);
        View profile = ProfileHomeTest.fragment(home, ProfileHomeFragment.class).getView();
        assertEquals("Leo Wanderer", ProfileHomeTest.text(profile, R.id.tv_userName));
        assertEquals("DE", AppHost.prefs().getString("country_code", ""));
        assertTrue(AppHost.prefs().getString("image", "").startsWith("http://localhost"));
        assertNotEquals(oldImage, AppHost.prefs().getString("image", ""));
        assertTrue(AppHost.prefs().getString("cover_image", "").startsWith("http://localhost"));
    }

    @Test
    public void passwordChangeRefusesBadInputThenSignsInWithTheNewOne() throws Exception {
        HomeFragmentActivity home = AppHost.launchAs(id, name, "secret1");
        AppHost.click(home.findViewById(R.id.ll_settings));
        AppHost.idle(1000);
        AppHost.click(home.findViewById(R.id.tv_changePassword));
        Activity change = AppHost.follow(home);
        assertTrue(change instanceof ChangePasswordActivity);

        // Each failure is read from the snackbar: a wrong current password, "short" failing the
        // length rule that "better1" passes, and then a mismatch.
        assertEquals(change.getString(R.string.err_pls_add_current_password_wrong), submit(change, "secret2", "better1", "better1"));
        assertEquals(change.getString(R.string.err_password_length), submit(change, "secret1", "short", "short"));
        assertEquals(change.getString(R.string.err_password_match), submit(change, "secret1", "better1", "better2"));
        submit(change, "secret1", "better1", "better1");
        AppHost.waitFor(change::isFinishing);

        // After a successful change the stored password is the new one.
        assertEquals("better1", AppHost.prefs().getString("password", ""));

        // after a Facebook sign-in the app keeps no password, so the server checks the one typed
        AppHost.prefs().edit().putString("password", "").commit();
        AppHost.click(home.findViewById(R.id.tv_changePassword));
        Activity again = AppHost.follow(home);
        // With no stored password, "secret1" goes to the server and is refused. The refusal comes
        // back later, so waitFor polls the snackbar text.
        submit(again, "secret1", "better2", "better2");
        AppHost.waitFor(() -> AppHost.snack(again).equals("The current password is wrong"));
        submit(again, "better1", "better2", "better2");
        AppHost.waitFor(again::isFinishing);
        // A fresh launch is expected to sign in silently into home.
        assertTrue(AppHost.launch() instanceof HomeFragmentActivity);
    }

    /**
     * Fills the current, new and retyped password fields, taps save, and returns the snackbar text
     * at that moment. Checks made on the device show their message at once, while callers poll for
     * a server answer.
     */
    private static String submit(Activity change, String current, String fresh, String again) throws Exception {
        ((EditText) change.findViewById(R.id.et_currentPassword)).setText(current);
        ((EditText) change.findViewById(R.id.et_password)).setText(fresh);
        ((EditText) change.findViewById(R.id.et_retypePassword)).setText(again);
        AppHost.click(change.findViewById(R.id.ll_bottom));
        return AppHost.snack(change);
    }
}
