package com.selrovio.backpackr.main;

import android.app.Activity;
import android.widget.Button;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void cleanInstallReachesWelcomeScreen() throws Exception {
        Activity screen = AppHost.launch();

        assertTrue(screen instanceof MainActivity);
        assertEquals("Log in", ((Button) screen.findViewById(R.id.btn_login)).getText().toString());
        assertEquals("Sign up", ((Button) screen.findViewById(R.id.btn_signup)).getText().toString());
        assertTrue(screen.findViewById(R.id.btn_facebook).isShown());
    }
}
