/*
 * Opens the shared settings web-view screen as the terms and conditions page.
 */
package com.selrovio.backpackr.terms;

import android.os.Bundle;

import com.selrovio.backpackr.settings.SettingsWebViewActivity;

/**
 * The terms and conditions page, shown by SettingsWebViewActivity.
 */
public class Terms_ConditionsActivity extends SettingsWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle data = new Bundle();
        data.putInt("whichURL", 2);
        data.putString("title", "Terms & Conditions");
        // The bundle, with selector 2 and this title, goes on the intent before super.onCreate
        // runs, so the superclass's setup already finds it there.
        getIntent().putExtra("url", data);
        super.onCreate(savedInstanceState);
    }
}
