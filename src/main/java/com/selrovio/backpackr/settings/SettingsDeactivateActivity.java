/*
 * Lets the user deactivate their account after typing the email stored in preferences and
 * confirming a dialog. The submit button checks the typed email and the connection, then opens the
 * confirmation. Yes shows the progress dialog and starts DeactivateEmailTask, which posts the
 * deactivate_account request. On a successful reply every user details preference is cleared and
 * the app restarts at MainActivity in a new task.
 */
package com.selrovio.backpackr.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.main.MainActivity;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import org.json.JSONObject;

public class SettingsDeactivateActivity extends AppCompatActivity {
    EditText edt_email;
    Button btn_submit;
    CommonActions commonActions;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    ProgressDialog progress_dialogue;
    JSONObject jsonParams, jsonMain;
    String email;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings_deactivate);
        setTitle("Deactivate Account");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
        // One dialog is created here and reused: the Yes handler shows it and onPostExecute
        // cancels it.
        progress_dialogue = new ProgressDialog(this);
        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        // Used only after a successful deactivation, to clear every stored user detail.
        editor = sharedpreferences.edit();
        jsonParams = new JSONObject();
        jsonMain = new JSONObject();
        commonActions = new CommonActions(this);
    }

    private void init(){
        edt_email = (EditText) findViewById(R.id.edt_email);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed before comparison, so surrounding spaces do not block a match.
                email = edt_email.getText().toString().trim();
                if(!email.equalsIgnoreCase("")){
                    // Compared case-insensitively with the stored email. With no stored email the
                    // default is empty and no non-empty input can match, and a mismatch shows the
                    // same prompt as an empty field.
                    if(sharedpreferences.getString("email", "").equalsIgnoreCase(email)){
                        if(commonActions.isNetworkConnected()) {
                            showDialog("Are you sure want to deactivate?");
                        }else{
                            commonActions.showSnackToast(edt_email, "Please connect to internet");
                        }
                    }else{
                        commonActions.showSnackToast(edt_email, "Please enter your email id");
                    }
                }else{
                    commonActions.showSnackToast(edt_email, "Please enter your email id");
                }
            }
        });
    }

    // Asks for confirmation before deactivating the account
    public void showDialog(String msg){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(msg);
        // Not cancelable, so the user must choose Yes or No. Yes closes this dialog, shows the
        // progress dialog and starts the task.
        builder.setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        progress_dialogue.setMessage("Please wait");
                        progress_dialogue.setCancelable(false);
                        progress_dialogue.show();
                        new DeactivateEmailTask().execute();
                    }
                });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Runs the deactivation request off the main thread and handles its reply back on the main
     * thread.
     */
    private class DeactivateEmailTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... f_url) {

            JSONObject jsonObjRecv=null;

            try {
                // login_id comes from HomeFragmentActivity's static field, while the AccessUser
                // header below uses the user_id preference.
                jsonParams.put("login_id", HomeFragmentActivity.login_id);
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "deactivate_account");
                jsonMain.put("token", "");

                OkHTTPPost example = new OkHTTPPost(SettingsDeactivateActivity.this,sharedpreferences.getString("user_id", null));
                // Any network, HTTP or JSON failure is caught and leaves the result null.
                jsonObjRecv = new JSONObject(example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString()));

            }catch (Exception e){
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Closed before parsing so it disappears on every outcome, errors included.
            if (progress_dialogue.isShowing()) {
                progress_dialogue.cancel();
            }

            try {
                // A null result throws here and reaches the catch branch, which shows the retry
                // message.
                commonActions.showSnackToast(edt_email, result.getString("message"));
                // A false status only shows the server message and leaves the user on this screen.
                if(result.getBoolean("status")){

                    // Cleared and committed synchronously, so the stored user details, including
                    // the credentials used for automatic login, are gone before MainActivity
                    // starts.
                    editor.clear();
                    editor.commit();

                    Intent i = new Intent(SettingsDeactivateActivity.this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every existing activity of the task, so
                    // Back cannot return to this or any earlier screen.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            }catch (Exception e){
                e.printStackTrace();
                commonActions.showSnackToast(edt_email, "Unable to deactivate account, please try again");
            }
        }
    }
}
