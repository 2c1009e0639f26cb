package backend;

import com.selrovio.backpackr.AppHost;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The account rules of the backend stand-in that sign-up and log in rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static Response login(String username, String password) throws Exception {
        RequestBody form = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("username", username).addFormDataPart("password", password)
                .addFormDataPart("facebook_id", "").addFormDataPart("lat", "0").addFormDataPart("lng", "0").build();
        return new OkHttpClient().newCall(new Request.Builder().url(AppHost.CLIENT + "/login3").post(form).build()).execute();
    }

    @Test
    public void passwordMatchesAsTypedOrUrlEncodedAndEveryLoginGetsAToken() throws Exception {
        String name = AppHost.unique("zoe");
        AppHost.register(name, "p@ss word+%", "ES", "Spain");

        Response typed = login(name, "p@ss word+%");
        Response encoded = login(URLEncoder.encode(name, "UTF-8"), URLEncoder.encode("p@ss word+%", "UTF-8"));
        Response wrong = login(name, "p@ss word");

        assertEquals("true", new JSONObject(typed.body().string()).getString("status"));
        assertEquals("true", new JSONObject(encoded.body().string()).getString("status"));
        assertFalse(new JSONObject(wrong.body().string()).getBoolean("status"));
        assertNotNull(wrong.header("AuthToken"));
        assertEquals("true", wrong.header("Authentication"));
    }

    @Test
    public void duplicateUsernameOrEmailIsRefused() throws Exception {
        String name = AppHost.unique("tom");
        AppHost.register(name, "secret1", "GB", "United Kingdom");

        JSONObject sameName = AppHost.registration(name.toUpperCase(), "other" + name + "@example.com", "secret2", "GB", "United Kingdom");
        JSONObject sameEmail = AppHost.registration(name + "x", name + "@example.com", "secret2", "GB", "United Kingdom");

        assertEquals("false", sameName.getString("status"));
        assertEquals("This username is already taken", sameName.getString("message"));
        assertEquals("false", sameEmail.getString("status"));
        assertEquals("This email is already registered", sameEmail.getString("message"));
    }
}
