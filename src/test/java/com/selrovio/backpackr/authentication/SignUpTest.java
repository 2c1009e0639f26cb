/*
 * Exercises the sign-up form reached from the welcome screen's btn_signup. pickPhoto feeds a
 * generated PNG through the camera or gallery chooser and then through the crop screen. fill
 * completes the text fields, the birthday dialog and the gender, and submit taps the form and
 * returns the snackbar text. One test signs up fully and checks the home screen and the stored
 * image URLs; the other submits step by step to see each validation message in turn.
 */
package com.selrovio.backpackr.authentication;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.passport.PassportFragment;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

import eu.janmuller.android.simplecropimage.CropImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private Activity signUp;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        Activity welcome = AppHost.launch();
        AppHost.click(welcome.findViewById(R.id.btn_signup));
        signUp = AppHost.follow(welcome);
    }

    /** Takes a photo with the camera, or picks one from the gallery, for the given view, through the crop screen. */
    private void pickPhoto(int viewId, int width, int height, boolean camera) throws Exception {
        // Clicking the view opens a chooser dialog whose item 0 is the camera and item 1 the
        // gallery.
        AppHost.click(signUp.findViewById(viewId));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
        Intent pick = shadowOf(signUp).getNextStartedActivity();
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, pick.getAction());
        // The file name carries viewId so the profile and cover picks do not overwrite each other;
        // the camera path never writes this file.
        File photo = new File(signUp.getCacheDir(), "gallery" + viewId + ".png");
        // For the camera, the PNG goes to the Uri the app put in EXTRA_OUTPUT; for the gallery, it
        // goes to the cache file that the result then points at.
        try (OutputStream out = camera ? signUp.getContentResolver().openOutputStream(
                (Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)) : new FileOutputStream(photo)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A camera result carries no data, since the app reads the picture from its own output
        // Uri.
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(signUp).getNextStartedActivity();
        // The app must have copied the picked image to a non-empty file before handing its path to
        // the crop screen.
        assertTrue(new File(crop.getStringExtra(CropImage.IMAGE_PATH)).length() > 0);
        ActivityController<CropImage> cropper = Robolectric.buildActivity(CropImage.class, crop).create();
        // CropImage is only created, not shown, and whatever result it set during onCreate is
        // passed back as if cropping had finished.
        shadowOf(signUp).receiveResult(crop, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
        // The short idle lets the sign-up screen handle the crop result before the next step.
        AppHost.idle(300);
    }

    private void fill(String email, String password, String username, int birthYear) throws Exception {
        ((EditText) signUp.findViewById(R.id.edt_Email)).setText(email);
        ((EditText) signUp.findViewById(R.id.edt_password)).setText(password);
        ((EditText) signUp.findViewById(R.id.edt_username)).setText(username);
        ((EditText) signUp.findViewById(R.id.edt_name)).setText("Mia Traveller");
        ((EditText) signUp.findViewById(R.id.edt_nation)).setText("France");
        AppHost.click(signUp.findViewById(R.id.edt_btirthday));
        DatePickerDialog picker = (DatePickerDialog) AppHost.dialog();
        // updateDate takes a zero-based month, so 4 sets May; the positive button then applies the
        // date to the field.
        picker.updateDate(birthYear, 4, 20);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.click(signUp.findViewById(R.id.btn_female));
    }

    private String submit() throws InterruptedException {
        // ll_bottom submits; the 2000 ms idle covers the upload and sign-up requests before the
        // snackbar is read.
        AppHost.click(signUp.findViewById(R.id.ll_bottom));
        AppHost.idle(2000);
        return AppHost.snack(signUp);
    }

    @Test
    public void signUpWithPhotoAndCoverOpensPassport() throws Exception {
        String name = AppHost.unique("mia");
        // A 60×40 camera photo for the profile and a 90×90 gallery photo for the cover exercise
        // both pick paths.
        pickPhoto(R.id.img_camera, 60, 40, true);
        pickPhoto(R.id.icon_coverphoto, 90, 90, false);
        fill(name + "@example.com", "secret1", name, 1995);

        submit();
        // submit's idle may not be enough, so this waits until the app has actually started the
        // next screen.
        AppHost.waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);

        Activity home = AppHost.follow(signUp);
        assertTrue(home instanceof HomeFragmentActivity);
        assertTrue(((HomeFragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.frame_container) instanceof PassportFragment);
        // "image" must hold a URL on the local server, showing the profile upload reached it.
        assertTrue(AppHost.prefs().getString("image", "").startsWith("http://localhost"));
        assertTrue(!AppHost.prefs().getString("user_id", "").isEmpty());
        // The cover URL is only awaited after tapping ll_header on the home screen.
        AppHost.click(home.findViewById(R.id.ll_header));
        AppHost.waitFor(() -> AppHost.prefs().getString("cover_image", "").startsWith("http://localhost"));
    }

    @Test
    public void badInputShowsEachMessage() throws Exception {
        String name = AppHost.unique("kai");
        // With nothing filled in, the photo check is the one that answers.
        assertEquals("Please add a profile photo", submit());

        pickPhoto(R.id.img_camera, 50, 50, false);
        fill("not-an-email", "secret1", name, 1995);
        assertEquals("Please enter a valid email id", submit());

        ((EditText) signUp.findViewById(R.id.edt_Email)).setText(name + "@example.com");
        ((EditText) signUp.findViewById(R.id.edt_password)).setText("12345");
        // The checks answer in a fixed order: photo, then email, then password length, where 5
        // characters fail and 6 pass.
        assertEquals("Password should require minimum 6 characters", submit());

        ((EditText) signUp.findViewById(R.id.edt_password)).setText("123456");
        AppHost.click(signUp.findViewById(R.id.edt_btirthday));
        Calendar young = Calendar.getInstance();
        young.add(Calendar.YEAR, -17);
        // Seventeen years back plus one day is a birth date one day short of a 17th birthday, the
        // youngest date the age check must refuse; Calendar.MONTH is zero-based like updateDate's
        // month, so it passes straight through.
        young.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePickerDialog) AppHost.dialog()).updateDate(young.get(Calendar.YEAR), young.get(Calendar.MONTH),
                young.get(Calendar.DAY_OF_MONTH));
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("You must be 17+ to use Backpackr", submit());
    }
}
