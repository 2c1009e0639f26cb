/*
 * Logs in to Twitter with OAuth inside a WebView. RequestTokenTask builds the Twitter client in
 * the background and saves it and the request token in static fields of HomeFragmentActivity. It
 * then loads the authentication URL. When the page goes to a URL that starts with the callback
 * URL, the verifier is read from it, and AccessTokenTask exchanges it using those same static
 * fields, so the two tasks must run in this order. On success the token, secret, login flag, user
 * id and screen name are stored in preferences and HomeFragmentActivity starts with the extra
 * "twitter". Any failure shows a toast and closes the screen.
 */
package com.selrovio.backpackr.twitterLogin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.utils.AppConfig;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter OAuth: gets a request token, shows Twitter's authentication page and, when the page
 * redirects to the callback URL, exchanges the verifier for an access token kept in preferences.
 */
public class TwitterLogin extends AppCompatActivity {

    WebView wv_twitter;
    SharedPreferences sharedpreferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_login);
        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, MODE_PRIVATE);

        wv_twitter = (WebView) findViewById(R.id.wv_twitter);
        wv_twitter.getSettings().setJavaScriptEnabled(true);
        wv_twitter.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the callback URL itself. Every
                // other URL returns false and loads as usual.
                if (url.startsWith(AppConfig.TWITTER_CALLBACK_URL)) {
                    handleCallback(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });

        new RequestTokenTask().execute();
    }

    /**
     * If the callback URL has no verifier parameter, for example when the user denies access, the
     * login fails at once and no token request is made.
     */
    private void handleCallback(Uri uri) {
        String verifier = uri.getQueryParameter(AppConfig.URL_TWITTER_OAUTH_VERIFIER);
        if (verifier == null) {
            loginFailed();
        } else {
            new AccessTokenTask().execute(verifier);
        }
    }

    private void loginFailed() {
        Toast.makeText(this, "Twitter login failed", Toast.LENGTH_SHORT).show();
        finish();
    }

    private class RequestTokenTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(AppConfig.TWITTER_CONSUMER_KEY);
                builder.setOAuthConsumerSecret(AppConfig.TWITTER_CONSUMER_SECRET);
                Twitter twitter = new TwitterFactory(builder.build()).getInstance();
                // These statics are the only link to AccessTokenTask, which reads both of them
                // later.
                HomeFragmentActivity.twitter = twitter;
                HomeFragmentActivity.requestToken = twitter.getOAuthRequestToken(AppConfig.TWITTER_CALLBACK_URL);
                return HomeFragmentActivity.requestToken.getAuthenticationURL();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception gives a null URL, which onPostExecute turns into loginFailed.
            return null;
        }

        @Override
        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            if (url == null) {
                loginFailed();
            } else {
                wv_twitter.loadUrl(url);
            }
        }
    }

    private class AccessTokenTask extends AsyncTask<String, Integer, AccessToken> {
        @Override
        protected AccessToken doInBackground(String... params) {
            try {
                // params[0] is the verifier from the callback URL. The request token must be the
                // one RequestTokenTask got in this same flow.
                return HomeFragmentActivity.twitter.getOAuthAccessToken(HomeFragmentActivity.requestToken, params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(AccessToken accessToken) {
            super.onPostExecute(accessToken);
            if (accessToken == null) {
                loginFailed();
                return;
            }
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(AppConfig.PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
            editor.putString(AppConfig.PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
            editor.putBoolean(AppConfig.PREF_KEY_TWITTER_LOGIN, true);
            // The numeric user id is stored as a string, for example 12345 becomes "12345".
            editor.putString(AppConfig.TWITTER_USER_ID, String.valueOf(accessToken.getUserId()));
            editor.putString(AppConfig.TWITTER_USER_NAME, accessToken.getScreenName());
            // commit writes synchronously, so the values are saved before the home screen is
            // started.
            editor.commit();

            Intent home = new Intent(TwitterLogin.this, HomeFragmentActivity.class);
            home.putExtra("twitter", true);
            startActivity(home);
            finish();
        }
    }
}
