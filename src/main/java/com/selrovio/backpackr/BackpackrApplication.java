package com.selrovio.backpackr;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.selrovio.backpackr.utils.BackPackrImageLoader;

/**
 * Initialises the image libraries and the Facebook SDK before any screen inflates.
 */
public class BackpackrApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        new BackPackrImageLoader(this);
    }
}
