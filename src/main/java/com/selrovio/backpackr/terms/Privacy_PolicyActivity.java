/*
 * Opens the shared settings web-view screen as the privacy policy page.
 */
package com.selrovio.backpackr.terms;

import android.os.Bundle;

import com.selrovio.backpackr.settings.SettingsWebViewActivity;

/**
 * The privacy policy page, shown by SettingsWebViewActivity.
 */
public class Privacy_PolicyActivity extends SettingsWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle data = new Bundle();
        data.putInt("whichURL", 1);
        data.putString("title", "Privacy Policy");
        // The bundle, holding the page selector 1 and the title, is put on the launching intent
        // before super.onCreate, so the superclass's setup already finds it there.
        getIntent().putExtra("url", data);
        super.onCreate(savedInstanceState);
    }
}
