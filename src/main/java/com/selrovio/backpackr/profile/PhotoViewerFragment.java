/*
 * Shows one full-size photo as a page of the pager built in PhotoGridActivity. onCreate takes the
 * page index from the current_page argument, and onCreateView reads that entry from the static
 * PhotoGridActivity.photoGridList, derives the full-size URL and loads it with Universal Image
 * Loader while a progress bar spins. An index past the end of the list gives a page with no image.
 */
package com.selrovio.backpackr.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selrovio.backpackr.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class PhotoViewerFragment extends Fragment
{
    int mCurrentPage;
    ImageView iv_photo;
    ProgressBar pb_loadingPhoto;
    View rootView;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments, because getArguments returns null otherwise
        // and this line throws; a missing current_page key gives page 0.
        mCurrentPage = getArguments().getInt("current_page", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {


        rootView = inflater.inflate(R.layout.fragment_photo_viewer, container,
                false);

        iv_photo = (ImageView) rootView.findViewById(R.id.iv_photo);
        pb_loadingPhoto = (ProgressBar) rootView
                .findViewById(R.id.pb_loadingPhoto);


        // Full-size image URL is the thumbnail URL without "_thumb"
        if (PhotoGridActivity.photoGridList.size() > 0 && mCurrentPage < PhotoGridActivity.photoGridList.size())
        {
            // The guard above stops an index past the end, such as after a delete shrinks the
            // list, from throwing. The loader is set up with its default configuration for this
            // activity before it is used.
            imageLoader.init(ImageLoaderConfiguration
                    .createDefault(getActivity()));
            // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4 and has no alpha, so a
            // 1000 by 1000 photo takes about 2 MB instead of 4 MB; cacheInMemory keeps decoded
            // images for pages that are visited again.
            options = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
                    .build();

            // String.replace removes every "_thumb" in the URL, not only a trailing one; the
            // listener below shows and hides the spinner.
            imageLoader.displayImage(PhotoGridActivity.photoGridList.get(mCurrentPage).getOtherImage().replace("_thumb", ""), iv_photo, options, new SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                    super.onLoadingStarted(imageUri, view);
                    // The spinner shows while the image loads and hides once loading ends.
                    pb_loadingPhoto.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    pb_loadingPhoto.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    super.onLoadingFailed(imageUri, view, failReason);
                    // Failure and cancellation hide the spinner as well, so it never stays visible
                    // once loading stops.
                    pb_loadingPhoto.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {
                    super.onLoadingCancelled(imageUri, view);
                    pb_loadingPhoto.setVisibility(View.GONE);
                }
            });

        }


        return rootView;
    }
}
