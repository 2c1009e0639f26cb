/*
 * Robolectric tests that drive the home screen as a signed-in user. They cover drawer navigation,
 * which swaps the fragment in frame_container, and the badge counts. A periodic position upload is
 * checked through a second user's BackPackr grid. The tests also cover sign-out back to the
 * welcome screen and the welcome screen's terms and privacy links. Before each test, setUp calls
 * AppHost.reset and registers a user with a unique name, and each test signs in again with that
 * name, its id and the password "secret1".
 */
package com.selrovio.backpackr.home;

import android.app.Activity;
import android.os.Looper;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.backpackrs.BackPackrListFragment;
import com.selrovio.backpackr.commonroom.CommonRoomHomeFragment;
import com.selrovio.backpackr.enroute.EnRouteHomeFragment;
import com.selrovio.backpackr.exclusives.ExclusiveHomeFragment;
import com.selrovio.backpackr.friends.PeopleHost;
import com.selrovio.backpackr.friends.FriendsHomeFragment;
import com.selrovio.backpackr.mail.MailFragment;
import com.selrovio.backpackr.main.MainActivity;
import com.selrovio.backpackr.passport.PassportFragment;
import com.selrovio.backpackr.profile.ProfileHomeFragment;
import com.selrovio.backpackr.settings.SettingsHomeFragment;
import com.selrovio.backpackr.terms.Privacy_PolicyActivity;
import com.selrovio.backpackr.terms.Terms_ConditionsActivity;
import com.selrovio.backpackr.travelfeed.TravelFeedHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Name and id of the user registered in setUp, used by every launchAs call in this class.
     */
    private String name, id;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        name = AppHost.unique("ida");
        id = AppHost.register(name, "secret1", "IT", "Italy");
    }

    /**
     * Returns whichever fragment now fills frame_container, so checks look at the screen the
     * drawer actually put there, not at a view.
     */
    private Fragment section(HomeFragmentActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void drawerOpensEachScreen() throws Exception {
        // Right after sign-in the profile screen is expected as the starting section.
        HomeFragmentActivity home = AppHost.launchAs(id, name, "secret1");
        assertTrue(section(home) instanceof ProfileHomeFragment);
        // items and screens are parallel arrays: the drawer entry at index i must bring up the
        // fragment class at index i. For example, index 3 is ll_mail and expects MailFragment, and
        // the last entry, ll_header, leads back to ProfileHomeFragment.
        int[] items = {R.id.ll_newsFeed, R.id.ll_commonRoom, R.id.ll_backPackrs, R.id.ll_mail, R.id.ll_passport,
                R.id.ll_enRoute, R.id.ll_exclusives, R.id.ll_friends, R.id.ll_settings, R.id.ll_header};
        Class<?>[] screens = {TravelFeedHomeFragment.class, CommonRoomHomeFragment.class, BackPackrListFragment.class,
                MailFragment.class, PassportFragment.class, EnRouteHomeFragment.class, ExclusiveHomeFragment.class,
                FriendsHomeFragment.class, SettingsHomeFragment.class, ProfileHomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            AppHost.click(home.findViewById(items[i]));
            // Idling a second after each click lets the fragment transaction commit before section
            // reads the container.
            AppHost.idle(1000);
            assertEquals(screens[i], section(home).getClass());
        }
    }

    @Test
    public void badgesShowPendingCounts() throws Exception {
        HomeFragmentActivity home = AppHost.launchAs(id, name, "secret1");

        TextView stamps = home.findViewById(R.id.tv_stampCountCount);
        assertEquals(View.VISIBLE, stamps.getVisibility());
        // A fresh user is expected to show one pending stamp. The mail badge only has to be
        // something other than VISIBLE, so GONE and INVISIBLE both pass.
        assertEquals("1", stamps.getText().toString());
        assertTrue(home.findViewById(R.id.tv_mailCount).getVisibility() != View.VISIBLE);
    }

    @Test
    public void homeSendsThePositionEveryFiveMinutes() throws Exception {
        AppHost.launchAs(id, name, "secret1");
        // Sets the simulated device to a fixed latitude and longitude before the periodic task
        // runs.
        PeopleHost.moveDevice(45.764, 4.8357);

        // Moving the main looper's clock five minutes ahead lets the periodic upload fire, and the
        // idle after it lets the resulting work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        AppHost.idle(1000);

        // another traveller there finds this one nearest, 0 km away
        PeopleHost.resetStatics();
        String ole = AppHost.unique("ole");
        // The second user registers and signs in within one expression, on the same simulated
        // device and so at the same position. Row 0 can therefore read 0 km only if the first
        // user's position reached the backend.
        HomeFragmentActivity other = AppHost.launchAs(AppHost.register(ole, "secret1", "IT", "Italy"), ole, "secret1");
        AppHost.click(other.findViewById(R.id.ll_backPackrs));
        GridView grid = other.findViewById(R.id.gv_backpackr);
        // The grid fills asynchronously, so this polls until an adapter is set and holds at least
        // one row.
        AppHost.waitFor(() -> grid.getAdapter() != null && grid.getCount() > 0);
        assertEquals("0 km", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_distance)).getText().toString());
    }

    @Test
    public void signOutReturnsToWelcomeScreen() throws Exception {
        HomeFragmentActivity home = AppHost.launchAs(id, name, "secret1");

        AppHost.click(home.findViewById(R.id.ll_signout));
        // Confirms the sign-out prompt with its positive button.
        AppHost.press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(home.isFinishing());
        assertTrue(AppHost.follow(home) instanceof MainActivity);
        // user_id is expected to be cleared to an empty string. The default "x" makes a missing
        // key fail this check as well.
        assertEquals("", AppHost.prefs().getString("user_id", "x"));
    }

    @Test
    public void welcomeLinksOpenTermsAndPrivacy() throws Exception {
        Activity welcome = AppHost.launch();
        TextView terms = welcome.findViewById(R.id.txt_terms);
        // The terms text carries clickable spans. The first is expected to open the terms page and
        // the second the privacy page.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);

        links[0].onClick(terms);
        Activity page = AppHost.follow(welcome);
        assertTrue(page instanceof Terms_ConditionsActivity);
        // The terms page must load the URL from the termsconditions_url string resource into its
        // WebView.
        assertEquals(page.getString(R.string.termsconditions_url),
                shadowOf((WebView) page.findViewById(R.id.web_terms)).getLastLoadedUrl());

        links[1].onClick(terms);
        assertTrue(AppHost.follow(welcome) instanceof Privacy_PolicyActivity);
    }
}
