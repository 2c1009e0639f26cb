/*
 * Tests Facebook sign-in in two rounds. The welcome button must start FaceBookLogin. The test then
 * writes the profile that screen would store and returns a success result. An unknown fb_id must
 * create an account and reach home. After user_id is cleared and AppHost is reset, the same fb_id
 * must sign back in to the same account.
 */
package com.selrovio.backpackr.main;

import android.app.Activity;
import android.content.Intent;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.facebookLogin.FaceBookLogin;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Facebook SDK's own sign-in can't be reached here: its result is what FaceBookLogin stores. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private String facebookId;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        facebookId = AppHost.unique("fb");
    }

    /**
     * Writes fb_id and the profile fields under AppConfig keys. The first name is unique per run,
     * and the cover URL is built from AppHost.CLIENT by replacing "/client" with a flag image
     * path.
     */
    private void storeFacebookAccount() {
        AppHost.prefs().edit().putString("fb_id", facebookId)
                .putString(AppConfig.FB_USER_FIRST_NAME, AppHost.unique("Noa"))
                .putString(AppConfig.FB_USER_LAST_NAME, "Lind")
                .putString(AppConfig.FB_USER_EMAIL, facebookId + "@example.com")
                .putString(AppConfig.FB_USER_GENDER, "female")
                .putString(AppConfig.FB_USER_DOB, "03/14/1994")
                .putString(AppConfig.FB_USER_COVER, AppHost.CLIENT.replace("/client", "/flags/cover.png"))
                .commit();
    }

    @Test
    public void unknownIdSignsUpInOneStepThenKnownIdLogsIn() throws Exception {
        Activity welcome = AppHost.launch();
        AppHost.click(welcome.findViewById(R.id.btn_facebook));
        Intent facebook = shadowOf(welcome).getNextStartedActivity();
        assertEquals(FaceBookLogin.class.getName(), facebook.getComponent().getClassName());

        storeFacebookAccount();
        // Hands the welcome screen a RESULT_OK carrying SUCCESS under SOCIAL_LOGIN_STATUS, as
        // though FaceBookLogin had finished.
        shadowOf(welcome).receiveResult(facebook, Activity.RESULT_OK,
                new Intent().putExtra(AppConfig.SOCIAL_LOGIN_STATUS, AppConfig.SUCCESS));
        // Idles 2.5 seconds so the sign-up round trip completes before the next screen is read.
        AppHost.idle(2500);
        assertTrue(AppHost.follow(welcome) instanceof HomeFragmentActivity);
        String userId = AppHost.prefs().getString("user_id", "");
        assertTrue(!userId.isEmpty());

        // Only user_id is cleared. The second click gets no result handed back, yet it must reach
        // home with the same id.
        AppHost.prefs().edit().putString("user_id", "").commit();
        AppHost.reset();
        Activity again = AppHost.launch();
        AppHost.click(again.findViewById(R.id.btn_facebook));
        AppHost.idle(2000);
        assertTrue(AppHost.follow(again) instanceof HomeFragmentActivity);
        assertEquals(userId, AppHost.prefs().getString("user_id", ""));
    }
}
