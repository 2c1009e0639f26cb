/*
 * Collects UI and platform helpers. The instance methods work through the context given to the
 * constructor: the network check, toasts and snackbars, the keyboard-hiding touch setup and the
 * full-screen image dialog. The static helpers take their context or activity on each call. Toasts
 * and snackbars go through runOnMainThread, so they can be called from background threads. Two
 * helpers make text clickable: setTags links each hashtag to the hashtag room screen, and clickify
 * links the first match of a phrase to a ClickSpan callback.
 */
package com.selrovio.backpackr.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.commonroom.ShowHashTagCommonRoomActivity;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class CommonActions {

    private Context mContext;

    public CommonActions(Context context) {
        mContext = context;
    }

    /**
     * Returns false when there is no connectivity service or no active network. This reports a
     * link, not whether any server can be reached.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showSnackToast(final View anchor, String msg) {
        // A null message is shown as empty text.
        final String text = msg == null ? "" : msg;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (anchor == null) {
                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Snackbar.make throws IllegalArgumentException when it finds no suitable parent
                // from the anchor view. In that case a toast is shown.
                try {
                    Snackbar.make(anchor, text, Snackbar.LENGTH_LONG).show();
                } catch (IllegalArgumentException e) {
                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void showToast(String msg) {
        final String text = msg == null ? "" : msg;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On the main thread the runnable runs at once. From any other thread it is posted and runs
     * later, so the caller doesn't wait for it.
     */
    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * The text is trimmed, so "  a b " gives "a b". A null EditText throws.
     */
    public String getTextFrom(EditText editText) {
        if (editText.getText() == null) {
            return "";
        }
        return editText.getText().toString().trim();
    }

    /**
     * Null gives false. Otherwise the whole string must match the platform email pattern.
     */
    public boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Walks the view tree recursively and gives every view except an EditText, container views
     * included, a touch listener that hides the keyboard. The listener returns false, so the touch
     * still reaches the view's own handling. The listener replaces any touch listener already set
     * on those views. Views added after this call are not covered.
     */
    public void setupUI(View view, final Activity activity) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUI(group.getChildAt(i), activity);
            }
        }
    }

    /**
     * Each tag starts at '#' and ends at a space or at the end of the string. For "hi #a #b", the
     * space at index 5 closes "#a" (3 to 5), and the final 'b' closes "#b" (6 to 8). A second '#'
     * restarts the tag, so "#a#b" links only "#b". Punctuation stays in the tag, so "#rome,"
     * includes the comma.
     */
    public void setTags(TextView pTextView, String pTagString) {
        SpannableString string = new SpannableString(pTagString);

        int start = -1;
        for (int i = 0; i < pTagString.length(); i++) {
            if (pTagString.charAt(i) == '#') {
                start = i;
            } else if (pTagString.charAt(i) == ' ' || (i == pTagString.length() - 1 && start != -1)) {
                if (start != -1) {
                    // The span end is exclusive, so a tag that ends on the last character moves i
                    // one past it to include that character. The loop then ends.
                    if (i == pTagString.length() - 1 && pTagString.charAt(i) != ' ') {
                        i++;
                    }

                    final String tag = pTagString.substring(start, i);
                    string.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Context context = widget.getContext();
                            Intent hashTag = new Intent(context, ShowHashTagCommonRoomActivity.class);
                            hashTag.putExtra("searchKey", tag);
                            hashTag.putExtra("function_name", "list_common_room");
                            // Starting an activity from a context that is not an Activity needs
                            // FLAG_ACTIVITY_NEW_TASK.
                            if (!(context instanceof Activity)) {
                                hashTag.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(hashTag);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Tags are drawn in a fixed green with no underline.
                            ds.setColor(Color.parseColor("#5abe51"));
                            ds.setUnderlineText(false);
                        }
                    }, start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = -1;
                }
            }
        }
        // LinkMovementMethod is what passes taps on to ClickableSpan.onClick.
        pTextView.setMovementMethod(LinkMovementMethod.getInstance());
        pTextView.setText(string);
    }

    /**
     * Constructing BackPackrImageLoader first makes sure the image loader singleton is set up
     * before displayImage. Tapping the image closes the dialog.
     */
    public void showFullScreenUserImageDialog(String url) {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = LayoutInflater.from(mContext).inflate(R.layout.alert_imageview, null);
        ImageView iv_large = (ImageView) view.findViewById(R.id.iv_large);

        new BackPackrImageLoader(mContext);
        ImageLoader.getInstance().displayImage(url, iv_large);

        iv_large.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Returns "" for a missing key or a JSON null. Any other value comes back as text, so 5 gives
     * "5".
     */
    public static String getString(JSONObject jsonObject, String key) {
        if (!jsonObject.has(key) || jsonObject.isNull(key)) {
            return "";
        }
        return jsonObject.optString(key, "");
    }

    /**
     * Gives 0 for a missing key or a value that can't be read as a number. A numeric string such
     * as "12" gives 12.
     */
    public static Integer getInt(JSONObject jsonObject, String key) {
        return Integer.valueOf(jsonObject.optInt(key, 0));
    }

    /**
     * The URL is the flag_url string resource, then the code, then a fixed suffix. For example,
     * "fr" gives the prefix followed by "fr-213x142.png".
     */
    public static String getCountryFlagUrl(Context context, String code) {
        return context.getString(R.string.flag_url) + code + "-213x142.png";
    }

    /**
     * Returns true only when both permissions are already granted. Otherwise it asks for the
     * missing ones and returns false. The answer comes later to the activity's permission result
     * callback with requestCode.
     */
    public static boolean gotAppPermission(Activity activity, int requestCode) {
        return requestMissing(activity, requestCode,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean gotWriteStoragePermission(Activity activity, int requestCode) {
        return requestMissing(activity, requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * When every permission is granted, including when none is passed, it returns true. Only the
     * denied permissions are requested.
     */
    private static boolean requestMissing(Activity activity, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }

    /**
     * Opens this app's page in system settings, where the user can grant permissions that were
     * denied before.
     */
    public static void gotoPermmissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Swaps the path of InternalStorageContentProvider.CONTENT_URI for the file's absolute path,
     * keeping its scheme and authority.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        return InternalStorageContentProvider.CONTENT_URI.buildUpon().path(imageFile.getAbsolutePath()).build();
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Uses the window token of the focused view, or of the decor view when nothing has focus. If
     * the input service is missing, it returns without doing anything.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * The offset includes daylight saving at the current moment. For example, UTC+5:30 gives
     * 19800.
     */
    public static int getTimeZoneinSeconds() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    /**
     * Links only the first match of clickableText and does nothing if there is none. Text that is
     * already Spannable gets the span in place. Other text is copied into a SpannableString and
     * set back on the view. The movement method is set only when it isn't a LinkMovementMethod
     * yet.
     */
    public static void clickify(TextView view, String clickableText, ClickSpan.OnClickListener listener) {
        CharSequence text = view.getText();
        int start = text.toString().indexOf(clickableText);
        if (start == -1) {
            return;
        }
        int end = start + clickableText.length();
        ClickSpan span = new ClickSpan(listener);
        if (text instanceof Spannable) {
            ((Spannable) text).setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            SpannableString spannable = SpannableString.valueOf(text);
            spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spannable);
        }
        if (!(view.getMovementMethod() instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
