package com.selrovio.backpackr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a launcher would, against the backend stand-in: the manifest's MAIN/LAUNCHER
 * activity first, then each activity that the foreground one starts, letting time pass on the
 * main looper in between.
 */
public class AppHost {

    public static final String CLIENT = "http://localhost:" + BackendServer.PORT + "/client";

    /** Starts the backend stand-in and clears what the app keeps in statics between runs. */
    public static void reset() throws Exception {
        try {
            BackendServer.start();
        } catch (BindException alreadyRunning) {
            // started by an earlier sandbox of this test run
        }
        Field token = OkHTTPPost.class.getDeclaredField("AUTHTOKEN");
        token.setAccessible(true);
        token.set(null, "");
        HomeFragmentActivity.login_id = null;
    }

    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        return follow(start(main));
    }

    /** Stores a signed-in user as the app does after a log in, then starts the app: Home. */
    public static HomeFragmentActivity launchAs(String userId, String username, String password) throws Exception {
        prefs().edit().putString("user_id", userId).putString("username", username)
                .putString("password", password).commit();
        Activity home = launch();
        assertTrue("Home expected, got " + home, home instanceof HomeFragmentActivity);
        return (HomeFragmentActivity) home;
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(3500);
        return activity;
    }

    /** Starts whatever the given activity started, until an activity starts nothing more. */
    public static Activity follow(Activity activity) throws Exception {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = start(next);
        }
        return activity;
    }

    /** Taps a view, then lets the app answer. */
    public static void click(View view) throws InterruptedException {
        assertTrue(view.performClick());
        idle(300);
    }

    /** Lets the given time pass on the main looper, giving background threads time to answer. */
    public static void idle(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lets time pass until the condition holds (at most 15 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            idle(100);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The text of the snackbar the activity shows now, or "" when none shows. */
    public static String snack(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    /** The dialog shown last (framework or support AlertDialog, ProgressDialog, ...). */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        TextView message = dialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
    public static void press(int which) throws InterruptedException {
        Dialog dialog = dialog();
        Button button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        click(button);
    }

    /** A backend call made as the given user, as the app's JSON envelope. */
    public static String call(String userId, String function, JSONObject parameters) throws Exception {
        String body = new JSONObject().put("function", function).put("parameters", parameters).put("token", "").toString();
        return new OkHttpClient().newCall(new Request.Builder().url(CLIENT).header("AccessUser", userId)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().body().string();
    }

    /** Registers a new user with the backend (as the sign-up form does) and returns its id. */
    public static String register(String username, String password, String countryCode, String nationality) throws Exception {
        return registration(username, username + "@example.com", password, countryCode, nationality).getString("user_id");
    }

    /** The backend's reply to a sign-up form. */
    public static JSONObject registration(String username, String email, String password, String countryCode,
                                          String nationality) throws Exception {
        RequestBody form = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("username", username).addFormDataPart("password", password)
                .addFormDataPart("email", email).addFormDataPart("full_name", username + " Traveller")
                .addFormDataPart("about", username + " travels light")
                .addFormDataPart("nationality", nationality).addFormDataPart("country_code", countryCode)
                .addFormDataPart("dob", "1995/05/20").addFormDataPart("gender", "F")
                .addFormDataPart("image", "file.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3}))
                .build();
        String reply = new OkHttpClient().newCall(new Request.Builder()
                .url("http://localhost:" + BackendServer.PORT + "/registration/registration").post(form).build())
                .execute().body().string();
        return new JSONObject(reply);
    }

    /** A name no other test uses. */
    public static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }
}
