/*
 * Shows a single image full screen: onCreate reads the "url" string extra from the launching
 * intent and hands it to a Fresco SimpleDraweeView, which loads and displays it, while the
 * progress bar is looked up and left as the layout sets it.
 */
package com.selrovio.backpackr.profile;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;

public class PhotoViewerActivity extends AppCompatActivity {

    SimpleDraweeView iv_photo;
    ProgressBar pb_loadingPhoto;
    String url = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        url = getIntent().getStringExtra("url");
        iv_photo = (SimpleDraweeView) findViewById(R.id.iv_photo);
        pb_loadingPhoto = (ProgressBar) findViewById(R.id.pb_loadingPhoto);

        iv_photo.setImageURI(Uri.parse(url));
    }
}
