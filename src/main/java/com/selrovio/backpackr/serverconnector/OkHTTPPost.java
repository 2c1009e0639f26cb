/*
 * Sends POST requests with OkHttp and returns the response body as a string, adding AuthToken,
 * RefreshToken and AccessUser headers. The public post and run methods all enter callServer, which
 * resets the retry counter, sets timeouts and calls runApi. When no token is held, runApi logs in
 * first, then sends the request, and resends it once with the refresh token if the server does not
 * confirm authentication. The token lives in a static field, so every instance shares it, and
 * isValidToken updates it from each response. The WithoutAuth variants skip both the login and the
 * retry.
 */
package com.selrovio.backpackr.serverconnector;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.utils.AppConfig;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class OkHTTPPost {
    /**
     * Sent as the RefreshToken header only on the single retry in runApi; first attempts send an
     * empty RefreshToken.
     */
    private static String REFRESHTOKEN = "YOUR_REFRESH_TOKEN";
    /**
     * Shared across all instances. Empty means no token yet, which makes the next authenticated
     * call log in first; isValidToken overwrites it whenever a response carries an AuthToken
     * header.
     */
    private static String AUTHTOKEN = "";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Each instance has its own client, and callServer sets its three timeouts again on every
     * call.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Counts retries within one callServer call; runApi allows a single retry and throws once this
     * is already 1.
     */
    private int tryCount = 0;
    private String mUserId = "";
    private Context mContext;

    public OkHTTPPost(Context context, String userId) {
        mUserId = userId;
        mContext = context;
    }

    /**
     * Wraps json as a UTF-8 JSON body and posts it with authentication. It returns the body text
     * of a successful response or throws IOException; only the length of json is logged.
     */
    public String post(String url, String json) throws IOException {
        Log.e("json", "length== " + json.length());
        RequestBody body = RequestBody.create(JSON, json);
        return callServer(url, body, true);
    }

    /**
     * Posts a prebuilt body, such as a multipart form, with the same authentication and retry
     * handling as post.
     */
    public String run(String url, RequestBody body) throws IOException {
        return callServer(url, body, true);
    }

    /**
     * Same as post but without the login and without the retry; the stored AuthToken header is
     * still attached, whether empty or set.
     */
    public String postWithoutAuth(String url, String json) throws IOException {
        Log.e("json", "length== " + json.length());
        RequestBody body = RequestBody.create(JSON, json);
        return callServer(url, body, false);
    }

    public String runWithoutAuth(String url, RequestBody body) throws IOException {
        return callServer(url, body, false);
    }

    /**
     * A non-2xx response closes its body and throws IOException with the response in the message.
     * A 2xx response returns the whole body read as a string.
     */
    private String callServer(String url, RequestBody requestBody, boolean auth)
            throws IOException {
        // Reset here so each top-level call gets its own single retry; runApi recurses and must
        // not reset it.
        tryCount = 0;
        // Each of the three timeouts is 5 * 60 = 300 seconds.
        client.setConnectTimeout(5 * 60, TimeUnit.SECONDS); // connect timeout
        client.setReadTimeout(5 * 60, TimeUnit.SECONDS);    // socket timeout
        client.setWriteTimeout(5 * 60, TimeUnit.SECONDS);    // socket timeout

        // The first attempt sends an empty refresh token.
        Response response = runApi(url, requestBody, "" , auth);
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Unexpected code " + response);
        } else {
            return response.body().string();
        }
    }

    private Response runApi(String url, RequestBody requestBody, String refreshToken, boolean auth) throws IOException {
        // Normalised so the AccessUser header never receives a null value, which OkHttp does not
        // accept as a header value.
        if(mUserId == null){
            mUserId = "";
        }
        // Checked on every attempt, the retry included. callAutoLogin blocks on its own request
        // and can fill AUTHTOKEN through the shared static field before this request is built.
        if(AUTHTOKEN.isEmpty() && auth){
            callAutoLogin();
        }
        Log.e("url", url);
        Log.e("auth", String.valueOf(auth));
        Request request = new Request.Builder().addHeader("AuthToken", AUTHTOKEN)
                .addHeader("RefreshToken", refreshToken)
                .addHeader("AccessUser", mUserId)
                .url(url).post(requestBody).build();
        Log.e("AUTHTOKEN", "AUTHTOKEN== " + (AUTHTOKEN.isEmpty() ? "empty" : "set"));
        Log.e("RefreshToken","request=="+request.headers().names().toString());
        Response response = client.newCall(request).execute();
        Log.e("headers","headers=="+response.headers().names().toString());
        Log.e("response_test","headers=="+response);
        // isValidToken runs first even when auth is false, so a token header in any response is
        // stored. Unauthenticated calls return the response whatever the Authentication header
        // says.
        if (isValidToken(response) || !auth) {
            return response;
        }

        // Retry once with the refresh token before giving up
        response.body().close();
        // Example: a first invalid reply finds tryCount 0, so it becomes 1 and the request is
        // resent with REFRESHTOKEN. A second invalid reply finds tryCount 1 and throws Auth error.
        if (tryCount > 0) {
            throw new IOException("Auth error " + response);
        }
        tryCount++;
        return runApi(url, requestBody, REFRESHTOKEN, auth);
    }

    /**
     * Reads stored credentials from the user details preferences, with empty strings for missing
     * keys, and posts them as a multipart form to login3 under the client base URL. It goes
     * through a fresh instance without auth, so no nested login starts, and the reply body is
     * discarded. Only the AuthToken header that isValidToken copies into the shared static field
     * matters. A failed login throws IOException out of the original request.
     */
    private void callAutoLogin() throws IOException {
        SharedPreferences sharedpreferences;
        sharedpreferences = mContext.getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        String registrationId = sharedpreferences.getString("registration_id", "");
        String fb_id = sharedpreferences.getString("fb_id", "");
        String username = sharedpreferences.getString("username", "");
        String password = sharedpreferences.getString("password", "");
        // Latitude and longitude are always sent as the string 0.
        String lati = String.valueOf(0);
        String longi = String.valueOf(0);

        // username, facebook_id and password are URL-encoded before going into form parts. gcm_id
        // and the coordinates are sent as they are, and device_token is empty.
        RequestBody mPostData = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("username", URLEncoder.encode(username,"UTF-8"))
                .addFormDataPart("facebook_id", URLEncoder.encode(fb_id,"UTF-8"))
                .addFormDataPart("device_token", "")
                .addFormDataPart("password", URLEncoder.encode(password,"UTF-8"))
                .addFormDataPart("gcm_id", registrationId)
                .addFormDataPart("lat", lati)
                .addFormDataPart("lng", longi)
                .build();

        Log.e("log_json", "registration_id== " + (registrationId.isEmpty() ? "empty" : "set"));
        new OkHTTPPost(mContext, mUserId).runWithoutAuth(mContext.getString(R.string.app_baseurl_client) + "/login3", mPostData);
    }

    // Stores any AuthToken header and reports whether the server accepted the authentication
    private boolean isValidToken(Response response) {
        // Starts false, so a response without an Authentication header counts as not
        // authenticated.
        boolean authentication = false;
        Headers headers = response.headers();
        for (int i = 0; i < headers.size(); i++) {
            if (headers.name(i) != null && headers.value(i) != null) {
                // Header names match case-insensitively; if several AuthToken headers appear, the
                // last one wins.
                if (headers.name(i).equalsIgnoreCase("AuthToken")) {
                    AUTHTOKEN = headers.value(i);
                }

                if (headers.name(i).equalsIgnoreCase("Authentication")) {
                    // Only the value true, in any letter case, counts, and the last Authentication
                    // header decides.
                    authentication = headers.value(i).equalsIgnoreCase("true");
                }
            }
        }
        return authentication;
    }
}
