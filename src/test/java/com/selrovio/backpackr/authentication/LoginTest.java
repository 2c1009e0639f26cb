/*
 * Drives the login screen end to end against the app's backend through AppHost. Each test
 * registers a fresh account in setUp, reaches LoginActivity from the welcome screen, fills in and
 * submits the form, and then checks three things: which screen comes next, what message shows, and
 * what is stored under "user_id" in AppHost.prefs(). The account-state tests first change the
 * account on the server through AppHost.call and then log in.
 */
package com.selrovio.backpackr.authentication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** A password that the sign-up form takes, with characters that a form or URL encoding changes. */
    private static final String PASSWORD = "Fjord 2024+&%";

    private String name, id;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        name = AppHost.unique("leo");
        // register returns the new account's id, which the tests compare with the "user_id" the
        // app saves after a successful login.
        id = AppHost.register(name, PASSWORD, "DE", "Germany");
    }

    private Activity openLogin() throws Exception {
        Activity welcome = AppHost.launch();
        AppHost.click(welcome.findViewById(R.id.btn_login));
        // follow returns the screen the btn_login click started, which the tests expect to be
        // LoginActivity.
        return AppHost.follow(welcome);
    }

    private void submit(Activity login, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.edt_username)).setText(name);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        // ll_bottom is the form's submit control; the 1500 ms idle gives the login request time to
        // answer before the caller checks the outcome.
        AppHost.click(login.findViewById(R.id.ll_bottom));
        AppHost.idle(1500);
    }

    @Test
    public void logInOpensHome() throws Exception {
        Activity login = openLogin();
        assertTrue(login instanceof LoginActivity);

        submit(login, PASSWORD);

        Activity home = AppHost.follow(login);
        assertTrue(home instanceof HomeFragmentActivity);
        // The stored id must equal the registered one, not merely be non-empty.
        assertEquals(id, AppHost.prefs().getString("user_id", ""));

        // The saved "user_id" must still be there after AppHost.reset, and launching again must
        // land straight on HomeFragmentActivity instead of the welcome screen.
        AppHost.reset();
        assertTrue(AppHost.launch() instanceof HomeFragmentActivity);
        assertEquals(id, AppHost.prefs().getString("user_id", ""));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        Activity login = openLogin();

        submit(login, "wrong-password");

        assertEquals("Invalid username or password", AppHost.snack(login));
        // A null next activity shows the failed login kept the user on LoginActivity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void deactivatedAccountIsReactivatedOnYes() throws Exception {
        AppHost.call(id, "deactivate_account", new JSONObject().put("login_id", id));
        Activity login = openLogin();

        submit(login, PASSWORD);
        assertEquals("Your account is deactivated. Do you want to activate it again?", AppHost.dialogMessage());
        // The positive button reactivates the account; the idle lets that request and the login
        // that follows finish.
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.idle(1500);

        assertTrue(AppHost.follow(login) instanceof HomeFragmentActivity);
        assertEquals(id, AppHost.prefs().getString("user_id", ""));
    }

    @Test
    public void adminBlockedAccountGetsAlert() throws Exception {
        AppHost.call("", "admin_block", new JSONObject().put("user_id", id));
        Activity login = openLogin();

        submit(login, PASSWORD);

        assertEquals("Your account has been blocked by the administrator", AppHost.dialogMessage());
        // "" is the default passed here, so this assertion means no id was saved for the blocked
        // account.
        assertEquals("", AppHost.prefs().getString("user_id", ""));
    }

    @Test
    public void forgotPasswordShowsServerMessage() throws Exception {
        Activity login = openLogin();
        AppHost.click(login.findViewById(R.id.iv_forgotPassword));
        Activity forgot = AppHost.follow(login);
        EditText email = forgot.findViewById(R.id.edt_email);

        email.setText("nobody@example.com");
        AppHost.click(forgot.findViewById(R.id.btn_submit));
        AppHost.idle(1500);
        assertEquals("No account uses this email address", AppHost.snack(forgot));
        // An unknown address leaves the screen open for another try.
        assertTrue(!forgot.isFinishing());

        email.setText(name + "@example.com");
        AppHost.click(forgot.findViewById(R.id.btn_submit));
        AppHost.idle(1500);
        assertTrue(forgot.isFinishing());
    }
}
