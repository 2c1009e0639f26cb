package com.selrovio.backpackr.main;

import android.app.Activity;
import android.widget.Button;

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
        String id = AppHost.register(name, "p@ss word+1", "FR", "France");

        HomeFragmentActivity home = AppHost.launchAs(id, name, "p@ss word+1");

        assertEquals(id, AppHost.prefs().getString("user_id", ""));
        assertEquals(name + "@example.com", AppHost.prefs().getString("email", ""));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);
    }
}
