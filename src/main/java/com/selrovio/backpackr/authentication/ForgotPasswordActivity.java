/*
 * Lets a user request a password reset by email. A button click checks the address and starts
 * ForgotpasswordTask, which shows a blocking progress dialog. The task then posts a
 * "forgot_password" request without authentication to the client base URL. When it finishes, it
 * shows the server's message and closes the screen only if the reply's status is true.
 */
package com.selrovio.backpackr.authentication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    private CommonActions commonActions;
    private EditText edt_email;

    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);
        setTitle("Forgot Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        commonActions = new CommonActions(this);

        edt_email = (EditText) findViewById(R.id.edt_email);
        Button btn_submit = (Button) findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = edt_email.getText().toString();
                // Clears any earlier error so that a corrected entry does not keep showing the old
                // message.
                edt_email.setError(null);

                if(email.isEmpty()) {
                    edt_email.setError("Please enter your email address");
                } else {
                    if (commonActions.isValidEmail(email)) {

                        new ForgotpasswordTask().execute(email);
                    } else {
                        edt_email.setError("Invalid email address");
                    }
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        // The up arrow in the action bar closes this screen and counts as handled; other items go
        // to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    public class ForgotpasswordTask extends AsyncTask<String, Void, JSONObject> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ForgotPasswordActivity.this);
            // Not cancelable, so the user cannot dismiss it while the request is still running.
            pd.setCancelable(false);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... keyword) {
            JSONObject jsonMain = new JSONObject();
            JSONObject jsonParams = new JSONObject();
            // Starts out empty, so if the request fails, onPostExecute gets an object with no
            // "message" key.
            JSONObject jsonObjRecv = new JSONObject();

            try {
                jsonParams.put("email", keyword[0]);

                jsonMain.put("function", "forgot_password");
                // Request shape:
                // {"function":"forgot_password","parameters":{"email":...},"token":...}.
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("token", "");

                // user_id comes from the saved user-details preferences, or null when none is
                // stored.
                OkHTTPPost example = new OkHTTPPost(ForgotPasswordActivity.this, sharedpreferences.getString("user_id", null));
                jsonObjRecv = new JSONObject(example.postWithoutAuth(getResources().getString(R.string.app_baseurl_client), jsonMain.toString()));
            } catch (Exception e) {
                e.printStackTrace();

                commonActions.showSnackToast(edt_email, "Please try later");
            }

            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // Dismisses the dialog only if it is still showing.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            try {
                // On an empty or malformed reply, getString throws JSONException, which the catch
                // below swallows. No message is shown and the screen stays open.
                commonActions.showSnackToast(edt_email, result.getString("message"));

                // A false status leaves the user on the screen to try again; the message is shown
                // either way before any finish.
                if(result.getBoolean("status")) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
