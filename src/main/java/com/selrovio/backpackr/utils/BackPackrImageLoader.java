/*
 * Sets up the shared Universal Image Loader singleton with default settings the first time an
 * instance is made.
 */
package com.selrovio.backpackr.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BackPackrImageLoader {

    public BackPackrImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Only the first construction configures the singleton. Later ones do nothing, so callers
        // can create an instance just before they use ImageLoader.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
    }
}
