/*
 * Tests app start. With no stored user the welcome screen shows log-in, sign-up and Facebook
 * buttons. With stored credentials and no network the splash shows a connection message. Once the
 * network returns, it signs in on its own and opens home.
 */
package com.selrovio.backpackr.main;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.friends.PeopleHost;
import com.selrovio.backpackr.home.HomeFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void cleanInstallReachesWelcomeScreen() throws Exception {
        Activity screen = AppHost.launch();

        assertTrue(screen instanceof MainActivity);
        assertEquals("Log in", ((Button) screen.findViewById(R.id.btn_login)).getText().toString());
        assertEquals("Sign up", ((Button) screen.findViewById(R.id.btn_signup)).getText().toString());
        assertTrue(screen.findViewById(R.id.btn_facebook).isShown());
    }

    @Test
    public void storedUserSignsInSilentlyIntoHome() throws Exception {
        String name = AppHost.unique("ana");
        // The password holds a symbol, a space and a plus sign, to check that it survives storage
        // and the sign-in request unchanged.
        String id = AppHost.register(name, "p@ss word+1", "FR", "France");

        // Stores user_id, username and password, the keys a silent sign-in reads. commit writes
        // them at once, before launch.
        AppHost.prefs().edit().putString("user_id", id).putString("username", name).putString("password", "p@ss word+1").commit();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so the same object can be put back later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);
        Activity splash = AppHost.launch();
        assertEquals("Make sure that you are connected to internet", AppHost.snack(splash));

        // Brings the network back. The splash is expected to retry with no further input and
        // finish.
        PeopleHost.away(splash, () -> network.setActiveNetworkInfo(online));
        AppHost.waitFor(splash::isFinishing);
        HomeFragmentActivity home = (HomeFragmentActivity) AppHost.follow(splash);

        assertEquals(id, AppHost.prefs().getString("user_id", ""));
        // The email saved after sign-in is expected to be the registered name at example.com,
        // which shows the sign-in response was stored.
        assertEquals(name + "@example.com", AppHost.prefs().getString("email", ""));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);
    }
}
