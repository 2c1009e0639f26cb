package com.selrovio.backpackr.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovio.backpackr.R;

/**
 * Shows one fixed page, chosen by the caller, in a WebView behind a loading dialog that cannot be
 * cancelled.
 */
public class SettingsWebViewActivity extends AppCompatActivity {

    ImageView iv_backButton, iv_navButton;
    TextView tv_actionbarTitle;
    int whichURL=0;
    String title = "";
    ProgressDialog pd;


    /**
     * Requires a Bundle extra under "url"; without it, data is null and this throws. A missing
     * whichURL reads as 0, and a missing title reads as null.
     */
    public void getData(){
        Bundle data = getIntent().getBundleExtra("url");
        whichURL = data.getInt("whichURL");
        title = data.getString("title");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;

            default:
                returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_webview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getData();

        setTitle(title);

        pd = new ProgressDialog(this);
        pd.setMessage("Loading");
        pd.setCancelable(false);
        pd.show();

        // 0 = about, 1 = privacy policy, 2 = terms and conditions
        WebView mweb = (WebView)findViewById(R.id.web_terms);
        // Values outside 0 to 2 load no page.
        switch (whichURL){
            case 0:
                mweb.loadUrl(getString(R.string.about_url)); break;
            case 1:
                mweb.loadUrl(getString(R.string.privacypolicy_url)); break;
            case 2:
                mweb.loadUrl(getString(R.string.termsconditions_url)); break;
            default:
        }

        mweb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once, for example after redirects, and can
                // follow onReceivedError. The dialog is therefore dismissed only while it is still
                // showing.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
