/*
 * Lets the user edit one text value handed over by the launching intent and posts it to the server
 * as a single form field. onCreate fills the title, hint and text from intent extras and keeps the
 * target function and field name. The save menu item runs save, which escapes and URL-encodes the
 * text and passes it to PostMessageTask on a background thread. When the reply has a true status,
 * the activity returns RESULT_OK with the plain edited text to its caller and finishes; otherwise
 * it stays open.
 */
package com.selrovio.backpackr.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class EditTextActivity extends AppCompatActivity {

    EditText edt_text;
    ProgressDialog progress_dialogue;
    /**
     * Server path segment added to the base URL, taken from the "function" extra and echoed back
     * in the result intent.
     */
    String function;
    /**
     * Form field name under which the edited text is posted.
     */
    String text_key_param;
    /**
     * Read once in onCreate; it is an empty string when no user is stored, and it is sent as the
     * user_id form field.
     */
    String userId;
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        userId = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE).getString("user_id", "");

        String title = getIntent().getStringExtra("title");
        String hint = getIntent().getStringExtra("hint");
        String text = getIntent().getStringExtra("text");
        function = getIntent().getStringExtra("function");
        text_key_param = getIntent().getStringExtra("text_key_param");

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(title);

        edt_text = (EditText) findViewById(R.id.edt_text);
        TextView txt_hint = (TextView) findViewById(R.id.txt_hint);

        edt_text.setText(text);
        txt_hint.setText(hint);

        progress_dialogue = new ProgressDialog(this);
        progress_dialogue.setMessage("Please wait");
        // The dialog can't be cancelled, so the screen stays blocked until onPostExecute closes
        // it.
        progress_dialogue.setCancelable(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.stay, R.anim.push_down_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuccess = true;
        switch (item.getItemId()) {
            case R.id.action_save:
                save();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                isSuccess = super.onOptionsItemSelected(item);
        }
        return isSuccess;
    }

    private void save() {

        String message = edt_text.getText().toString();
        // Empty text sends nothing and leaves the activity open with no message.
        if (!message.isEmpty()) {
            // Java escaping runs before URL encoding, so "a b" followed by a newline becomes
            // a+b%5Cn: the newline turns into backslash-n, the backslash into %5C and the space
            // into +.
            message = StringEscapeUtils.escapeJava(message);
            try {
                message = URLEncoder.encode(message, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, the escaped but unencoded text is sent.
                e.printStackTrace();
            }
            progress_dialogue.show();
            // Values go in as params in the order text, function, field name, and doInBackground
            // reads them back by that position.
            new PostMessageTask().execute(message, function, text_key_param);
        }
    }

    private class PostMessageTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String text = params[0];
            String function = params[1];
            String text_key_param = params[2];

            Log.e("manu_edit",text + function + text_key_param);

            // Stays null if building or running the request throws.
            String respons = null;
            try {
                RequestBody postData = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart("user_id", userId)
                        .addFormDataPart(text_key_param, text)
                        .build();
                OkHTTPPost obj = new OkHTTPPost(EditTextActivity.this,
                        sharedpreferences.getString("user_id", null));
                // The target URL is the configured base URL, a slash and the function name.
                respons = obj.run(getResources().getString(R.string.app_baseurl_client) + "/" + function, postData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return respons;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("post message result",result);
            try {
                // A reply that isn't a JSON object, or that lacks a boolean status, lands in the
                // catch and shows the retry toast; a false status closes the dialog without any
                // message.
                JSONObject messageObject = new JSONObject(result.trim());
                boolean msg_status = messageObject.getBoolean("status");
                if (msg_status) {
                    // The launching intent itself is reused as the result, carrying the plain
                    // on-screen text rather than the encoded copy that was sent.
                    Intent returnIntent = getIntent();
                    returnIntent.putExtra("function", function);
                    returnIntent.putExtra("text", edt_text.getText().toString());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(EditTextActivity.this, "Could not save, please try again",
                        Toast.LENGTH_SHORT).show();
            }
            // Runs after both success and failure, so the blocking dialog does not stay up.
            if (progress_dialogue.isShowing()) {
                progress_dialogue.cancel();
            }
        }
    }
}
