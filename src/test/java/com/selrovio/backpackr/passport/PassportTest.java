/*
 * Tests the passport screen, with stamps added straight through the backend. It checks paging, the
 * welcome-stamp tutorial, another user's read-only passport, adding a past stamp after validation,
 * and deleting a stamp. PassportFragment keeps static state: gridArray, isFirstTime and
 * isanotherOnesProfile. setUp clears that state before each test, and the tests read gridArray
 * directly. Entry 0 of gridArray is the cover, so n stamps give n + 1 entries.
 */
package com.selrovio.backpackr.passport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.profile.ProfileViewTest;
import com.selrovio.backpackr.home.HomeFragmentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PassportTest {

    private String name, id;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // Cleared so each test starts with no stamps and both flags false, whatever an earlier
        // test left in these statics.
        PassportFragment.gridArray.clear();
        PassportFragment.isFirstTime = false;
        PassportFragment.isanotherOnesProfile = false;
        name = AppHost.unique("pia");
        id = AppHost.register(name, "secret1", "FR", "France");
    }

    /** Adds a stamp for a past visit as the user, straight to the backend. */
    private JSONObject addStamp(String userId, String country, String date) throws Exception {
        // Calls add_previous_stamp as the given user, with the visit date in year/month/day form,
        // and parses the reply as JSON.
        return new JSONObject(AppHost.call(userId, "add_previous_stamp",
                new JSONObject().put("user_id", userId).put("country", country).put("visited_date", date)));
    }

    /**
     * Signs in, opens the passport from the drawer, and waits until gridArray holds at least the
     * cover.
     */
    private HomeFragmentActivity openPassport() throws Exception {
        HomeFragmentActivity home = AppHost.launchAs(id, name, "secret1");
        AppHost.click(home.findViewById(R.id.ll_passport));
        AppHost.waitFor(() -> PassportFragment.gridArray.size() > 0);
        return home;
    }

    /**
     * Sends only an ACTION_DOWN at (1, 1) with no matching up event, so the overlay must react to
     * the down alone.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void passportShowsSixStampsAPageAndClaimsTheWelcomeStamp() throws Exception {
        for (String country : new String[]{"Italy", "Spain", "Peru", "Japan", "Chile", "Kenya"}) {
            addStamp(id, country, "2019/4/12");
        }

        HomeFragmentActivity home = openPassport();

        // the cover and six stamps: two pages
        assertEquals(7, PassportFragment.gridArray.size());
        ViewPager pager = home.findViewById(R.id.view_pager);
        // Six stamps fit on a page, so the seven entries need two pages.
        assertEquals(2, pager.getAdapter().getCount());
        TextView firstStamp = pager.findViewById(R.id.item_text2);
        // A stamp added with the date 2019/4/12 is expected to show as "Apr 12 2019".
        assertEquals("Apr 12 2019", firstStamp.getText().toString());
        // the tutorial overlay: a touch hides it and offers the welcome stamp once
        View overlay = home.findViewById(R.id.rlPassport);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        touch(overlay);
        assertEquals(View.GONE, overlay.getVisibility());
        // The welcome-stamp prompt ends with the country the user registered with.
        assertTrue(shadowOf(AppHost.dialog()).getTitle().toString().endsWith("France"));
        // offline the stamp can't be claimed, so the overlay comes back to offer it again
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(home.getString(R.string.no_internet), AppHost.snack(home));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The failed claim must bring the overlay back, so the next touch offers the stamp again.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        touch(overlay);
        assertTrue(shadowOf(AppHost.dialog()).getTitle().toString().endsWith("France"));

        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        // The claimed stamp becomes entry 7. It carries the registered code FR and today's date in
        // MMM dd yyyy with the US locale, and IsPPDemoShown is set to true.
        AppHost.waitFor(() -> PassportFragment.gridArray.size() == 8);

        assertEquals("FR", PassportFragment.gridArray.get(7).getbitMapURL());
        assertEquals(new SimpleDateFormat("MMM dd yyyy", Locale.US).format(new Date()), PassportFragment.gridArray.get(7).getdateVisited());
        assertTrue(AppHost.prefs().getBoolean("IsPPDemoShown", false));
    }

    @Test
    public void anotherUsersPassportShowsTheirStampsWithoutEditing() throws Exception {
        String other = AppHost.register(AppHost.unique("oli"), "secret1", "DE", "Germany");
        addStamp(other, "Peru", "2017/8/3");
        addStamp(other, "Japan", "2018/2/9");
        HomeFragmentActivity home = AppHost.launchAs(id, name, "secret1");

        // Opens the other user's profile through ProfileViewTest.profileOf, then its passport
        // footer.
        Activity profile = AppHost.start(ProfileViewTest.profileOf(home, other));
        AppHost.click(profile.findViewById(R.id.rl_footer1));
        Activity passport = AppHost.follow(profile);
        assertTrue(passport instanceof PassportViewActivity);

        // Two stamps plus the cover make three entries. Peru, added first, is entry 1, and the
        // flag marking another user's passport must be set.
        AppHost.waitFor(() -> PassportFragment.gridArray.size() == 3);
        assertEquals("2", ((TextView) passport.findViewById(R.id.tv_passportCount)).getText().toString());
        assertEquals("PE", PassportFragment.gridArray.get(1).getbitMapURL());
        assertTrue(PassportFragment.isanotherOnesProfile);
    }

    @Test
    public void addingAPastStampNeedsCountryAndDateThenOffersToShare() throws Exception {
        HomeFragmentActivity home = openPassport();
        // Validation runs in order: with both fields empty only the country message shows, and
        // with a country set the date message follows.
        shadowOf(home).clickMenuItem(R.id.action_add_stamp);
        Activity add = AppHost.follow(home);
        assertTrue(add instanceof PassportAddStampActivity);
        EditText country = add.findViewById(R.id.et_country);
        EditText date = add.findViewById(R.id.et_date);

        AppHost.click(add.findViewById(R.id.bt_addStamp));
        assertEquals(add.getString(R.string.stamp_backpackr_pls_enter_country), AppHost.snack(add));
        country.setText("Peru");
        AppHost.click(add.findViewById(R.id.bt_addStamp));
        assertEquals(add.getString(R.string.stamp_backpackr_pls_enter_date), AppHost.snack(add));

        // a first tap focuses the field (Robolectric's activity keeps its own focus), the second
        // opens the picker
        assertTrue(date.requestFocus());
        shadowOf(add).setCurrentFocus(date);
        AppHost.click(date);
        ((DatePickerDialog) AppHost.dialog()).updateDate(2016, Calendar.MARCH, 5);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        // The picker's month is zero-based (Calendar.MARCH), while the field shows month/day/year
        // without padding.
        assertEquals("3/5/2016", date.getText().toString());
        AppHost.click(add.findViewById(R.id.bt_addStamp));
        // the "Please wait" progress dialog first, then the prompt
        AppHost.waitFor(() -> AppHost.dialog() != null && AppHost.dialog().isShowing()
                && !(AppHost.dialog() instanceof ProgressDialog));

        // After saving, the share prompt offers "Not now" as its neutral button. The negative
        // button is expected to close the add screen.
        AlertDialog share = (AlertDialog) AppHost.dialog();
        assertEquals(add.getString(R.string.stamp_backpackr_share_with_fb), shadowOf(share).getTitle().toString());
        assertEquals("Not now", share.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        AppHost.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(add.isFinishing());
        // back in the passport, the new stamp shows
        AppHost.click(home.findViewById(R.id.ll_passport));
        AppHost.waitFor(() -> PassportFragment.gridArray.size() == 2);
        assertEquals("PE", PassportFragment.gridArray.get(1).getbitMapURL());
    }

    @Test
    public void deletingAStampRemovesItFromThePassport() throws Exception {
        addStamp(id, "Peru", "2017/8/3");
        addStamp(id, "Japan", "2018/2/9");
        HomeFragmentActivity home = openPassport();
        assertEquals(3, PassportFragment.gridArray.size());

        // Taps the image of the first stamp on the first page, which raises the delete prompt.
        AppHost.click(((ViewPager) home.findViewById(R.id.view_pager)).findViewById(R.id.item_image2));
        assertEquals(home.getString(R.string.stamp_backpackr_delete_stamp), shadowOf(AppHost.dialog()).getTitle().toString());
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> PassportFragment.gridArray.size() == 2);

        // Japan moving up to entry 1 shows that Peru, the first stamp, was the one removed.
        assertEquals("JP", PassportFragment.gridArray.get(1).getbitMapURL());
    }
}
