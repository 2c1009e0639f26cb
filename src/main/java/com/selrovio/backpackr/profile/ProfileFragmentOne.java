/*
 * Shows the signed-in user's profile picture and location, both read from the user-details
 * preferences. The root view is inflated once and reused each time the fragment's view is
 * recreated. The picture is reloaded from the stored "userimage_url" on every resume. Tapping it
 * opens a full-screen dialog that loads the same URL through the Universal Image Loader singleton,
 * and tapping the large image closes the dialog.
 */
package com.selrovio.backpackr.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.utils.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class ProfileFragmentOne  extends Fragment {
	
	View _rootView;
	SharedPreferences sharedpreferences;
	SimpleDraweeView iv_profilePic;
	RelativeLayout rl_mapLayout;
	TextView tv_locationName;
	public static Bitmap user_profile_round=null;   
	public static Bitmap user_profile_original=null;   
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// The inflated view is cached in the fragment. When the view is recreated, the cached view
		// is first detached from its old parent, because a view with a parent cannot be added to
		// another container.
		if (_rootView == null){
            _rootView = inflater.inflate(R.layout.fragment_profile_one, container, false);
            // Preferences are opened only on the first inflation. onResume reads this field, which
            // works because onCreateView always runs before onResume.
            sharedpreferences=getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
            init(_rootView);
        } else {
            if (_rootView.getParent() != null) ((ViewGroup) _rootView.getParent()).removeView(_rootView);
        }
        return _rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so a "userimage_url" changed elsewhere appears when the user
		// returns to this screen.
		iv_profilePic.setImageURI(Uri.parse(sharedpreferences.getString("userimage_url", null)));   		
	}
	
	private void init(View rootView) {
		iv_profilePic = (SimpleDraweeView)rootView.findViewById(R.id.iv_profilePic);
		rl_mapLayout = (RelativeLayout)rootView.findViewById(R.id.rl_mapLayout);
		tv_locationName = (TextView)rootView.findViewById(R.id.tv_locationName);
		rl_mapLayout.setVisibility(View.VISIBLE);
		// With no "location_details" entry, getString returns null and the text view shows
		// nothing.
		tv_locationName.setText(sharedpreferences.getString("location_details", null));
		
		iv_profilePic.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showFullScreenUserImageDialog();
			}
		});
	}
	
	
    /**
     * Builds a new dialog on each tap. The large image is loaded asynchronously by the image
     * loader and is not taken from the small view.
     */
    public void showFullScreenUserImageDialog() {     
 
        final Dialog builder = new Dialog(getActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);       
        LayoutInflater controlView=LayoutInflater.from(getActivity());       
        View view=controlView.inflate(R.layout.alert_imageview,null);
        ImageView iv_large=(ImageView)view.findViewById(R.id.iv_large);
        
        ImageLoader imageLoader=ImageLoader.getInstance();
    	// The shared ImageLoader is configured with default settings before displayImage is called
    	// on it.
    	imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
    	imageLoader.displayImage(sharedpreferences.getString("userimage_url", null), iv_large, new SimpleImageLoadingListener(){
    		@Override
    		public void onLoadingComplete(String imageUri, View view,
    				Bitmap loadedImage) {
    			super.onLoadingComplete(imageUri, view, loadedImage);  			
    		}
    	});
    
        iv_large.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// cancel() dismisses the full-screen dialog, so tapping the enlarged picture
				// returns to the profile.
				builder.cancel();
			}
		});
        
        // The inflated layout must be set as the content before show() is called.
        builder.setContentView(view);        
        builder.show();
 
    }	

}
