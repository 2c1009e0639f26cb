package backend;

import com.selrovio.backpackr.AppHost;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The profile rules of the backend stand-in that the profile screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    private Store store;
    private String ann, bea;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        store = BackendServer.start().store;
        ann = AppHost.register(AppHost.unique("ann"), "secret1", "PT", "Portugal");
        bea = AppHost.register(AppHost.unique("bea"), "secret1", "ES", "Spain");
    }

    private JSONObject profile(String viewer, String user) throws Exception {
        return new JSONObject(AppHost.call(viewer, "get_profile", new JSONObject().put("login_id", viewer).put("user_id", user)));
    }

    private JSONArray feed(String viewer, String user, int page) throws Exception {
        return new JSONArray(AppHost.call(viewer, "get_more_home_feed",
                new JSONObject().put("login_id", viewer).put("user_id", user).put("page", page)));
    }

    private void stamp(String userId, String code, boolean claimed) {
        Store.Stamp stamp = new Store.Stamp();
        stamp.userId = Integer.parseInt(userId);
        stamp.code = code;
        stamp.claimed = claimed;
        synchronized (store) {
            store.stamps.add(stamp);
        }
    }

    @Test
    public void ownFeedIsTheOwnersActivityNewestFirstInPagesOfTen() throws Exception {
        for (int i = 1; i <= 11; i++) {
            store.event(11, Integer.parseInt(ann), Integer.parseInt(ann), Integer.parseInt(ann)).points = i;
        }
        store.event(11, Integer.parseInt(bea), Integer.parseInt(bea), Integer.parseInt(bea)).points = 99;

        JSONArray first = feed(bea, ann, 0);
        assertEquals(10, first.length());
        assertEquals(11, first.getJSONObject(0).getInt("points"));
        for (int i = 0; i < first.length(); i++) {
            assertEquals(ann, first.getJSONObject(i).getString("notify_from"));
        }
        assertEquals(first.toString(), profile(bea, ann).getJSONArray("feed").toString());
        JSONArray second = feed(bea, ann, 1);
        assertEquals(2, second.length());
        assertEquals(10, second.getJSONObject(1).getInt("type"));
        assertEquals(0, feed(bea, ann, 2).length());

        store.event(5, Integer.parseInt(bea), Integer.parseInt(ann), Integer.parseInt(bea));
        assertEquals(5, feed(ann, ann, 0).getJSONObject(0).getInt("type"));
        assertEquals(11, feed(bea, ann, 0).getJSONObject(0).getInt("type"));
        store.blocks.add(bea + ":" + ann);
        assertEquals(0, feed(bea, ann, 0).length());
    }

    @Test
    public void countsComeFromClaimedStampsAndFollowFromTheRequests() throws Exception {
        stamp(ann, "PT", false);
        stamp(ann, "FR", true);
        stamp(ann, "FR", true);
        stamp(ann, "JP", true);
        JSONObject owner = profile(ann, ann).getJSONObject("profile");
        assertEquals(3, owner.getInt("stamps_count"));
        assertEquals(2, owner.getInt("country_count"));
        JSONArray countries = new JSONArray(AppHost.call(ann, "get_country", new JSONObject().put("login_id", ann)));
        assertEquals("FR", countries.getJSONObject(0).getString("code"));
        assertEquals("France", countries.getJSONObject(0).getString("name"));
        assertEquals("JP", countries.getJSONObject(1).getString("code"));

        assertEquals("N", profile(ann, bea).getJSONObject("profile").getString("follow"));
        Store.Relation request = new Store.Relation();
        request.from = Integer.parseInt(ann);
        request.to = Integer.parseInt(bea);
        synchronized (store) {
            store.relations.add(request);
        }
        assertEquals("R", profile(ann, bea).getJSONObject("profile").getString("follow"));
        assertEquals("I", profile(bea, ann).getJSONObject("profile").getString("follow"));
        request.accepted = true;
        JSONObject friend = profile(ann, bea).getJSONObject("profile");
        assertFalse(friend.getString("follow").matches("[NRI]"));
        assertEquals(1, friend.getInt("friends_count"));
    }

    @Test
    public void onlyTheOwnerDeletesAPhotoAndItsFullSizeIsServed() throws Exception {
        RequestBody form = new MultipartBuilder().type(MultipartBuilder.FORM).addFormDataPart("login_id", ann)
                .addFormDataPart("image", "file.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{7, 8, 9}))
                .build();
        new OkHttpClient().newCall(new Request.Builder().url("http://localhost:" + BackendServer.PORT + "/app/uploads")
                .header("AccessUser", ann).post(form).build()).execute().body().string();
        JSONObject photo = new JSONArray(AppHost.call(bea, "get_userphoto", new JSONObject().put("login_id", ann))).getJSONObject(0);
        String full = photo.getString("other_image").replace("_thumb", "");
        assertTrue(photo.getString("other_image").contains("_thumb"));
        assertEquals(3, new OkHttpClient().newCall(new Request.Builder().url(full).build()).execute().body().bytes().length);

        JSONObject refused = new JSONObject(AppHost.call(bea, "delete_userphoto", new JSONObject().put("image_id", photo.get("image_id"))));
        assertEquals("false", refused.getString("status"));
        JSONObject deleted = new JSONObject(AppHost.call(ann, "delete_userphoto", new JSONObject().put("image_id", photo.get("image_id"))));
        assertEquals("true", deleted.getString("status"));
        assertEquals(0, profile(ann, ann).getJSONObject("profile").getInt("images_count"));
    }

    @Test
    public void passwordChangeNeedsTheCurrentPasswordAndSixCharacters() throws Exception {
        JSONObject wrong = new JSONObject(AppHost.call(ann, "update_password",
                new JSONObject().put("pwd_old", "secret9").put("pwd_new", "better1").put("user_id", ann)));
        JSONObject shortOne = new JSONObject(AppHost.call(ann, "update_password",
                new JSONObject().put("pwd_old", "secret1").put("pwd_new", "abc").put("user_id", ann)));
        assertFalse(wrong.getBoolean("status"));
        assertFalse(shortOne.getBoolean("status"));
        assertEquals("secret1", store.user(ann).password);
    }

    @Test
    public void profileUpdateKeepsTheFacebookLinkAndRefusesATakenName() throws Exception {
        store.user(ann).facebookId = "fb42";

        assertEquals("false", update(store.user(bea).username).getString("status"));
        assertEquals("true", update("ann" + ann).getString("status"));
        assertEquals("fb42", store.user(ann).facebookId);
        assertEquals("Hi\nthere", profile(ann, ann).getJSONObject("profile").getString("about"));
    }

    private JSONObject update(String username) throws Exception {
        RequestBody form = new MultipartBuilder().type(MultipartBuilder.FORM).addFormDataPart("user_id", ann)
                .addFormDataPart("username", username).addFormDataPart("email", "ann@example.org")
                .addFormDataPart("full_name", "Ann B").addFormDataPart("about", "Hi%5Cnthere")
                .addFormDataPart("facebook_id", "").addFormDataPart("gender", "F").build();
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder()
                .url("http://localhost:" + BackendServer.PORT + "/app/update_profile").header("AccessUser", ann)
                .post(form).build()).execute().body().string());
    }
}
