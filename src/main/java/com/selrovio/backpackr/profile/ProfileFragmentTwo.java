/*
 * Shows the user's "about" text and a row of up to ten indicator images, chosen by the digits
 * found in the stored "down_to" string. Both values come from the user-details preferences and are
 * applied once, when the view is first inflated. Later recreations reuse that view after detaching
 * it from its old parent.
 */
package com.selrovio.backpackr.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.utils.AppConfig;

public class ProfileFragmentTwo  extends Fragment {
	
	View _rootView;
	SharedPreferences sharedpreferences;
	/**
	 * One image view per digit 0 to 9. iv_downToN stands for digit N-1.
	 */
	ImageView iv_downTo1,iv_downTo2,iv_downTo3,iv_downTo4,iv_downTo5,iv_downTo6,iv_downTo7,iv_downTo8,
	iv_downTo9,iv_downTo10;
	TextView tv_aboutProfile;
	public static Bitmap profileBitmap=null,coverBitamp=null;  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		if (_rootView == null){
            _rootView = inflater.inflate(R.layout.fragment_profile_two, container, false);
            sharedpreferences=getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
            init(_rootView);
        } else if (_rootView.getParent() != null) {
            ((ViewGroup) _rootView.getParent()).removeView(_rootView);
        }
        return _rootView;
	}
	
	private void init(View rootView) {
		iv_downTo1 = (ImageView) rootView.findViewById(R.id.iv_downTo1);
		iv_downTo2 = (ImageView) rootView.findViewById(R.id.iv_downTo2);
		iv_downTo3 = (ImageView) rootView.findViewById(R.id.iv_downTo3);
		iv_downTo4 = (ImageView) rootView.findViewById(R.id.iv_downTo4);
		iv_downTo5 = (ImageView) rootView.findViewById(R.id.iv_downTo5);
		iv_downTo6 = (ImageView) rootView.findViewById(R.id.iv_downTo6);
		iv_downTo7 = (ImageView) rootView.findViewById(R.id.iv_downTo7);
		iv_downTo8 = (ImageView) rootView.findViewById(R.id.iv_downTo8);
		iv_downTo9 = (ImageView) rootView.findViewById(R.id.iv_downTo9);
		iv_downTo10 = (ImageView) rootView.findViewById(R.id.iv_downTo10);
		tv_aboutProfile = (TextView) rootView.findViewById(R.id.tv_aboutProfile);
		// An empty string is the default, so a missing "about_details" entry clears the text instead of
		// passing null.
		tv_aboutProfile.setText(sharedpreferences.getString("about_details", ""));
		// Defaults to an empty string, so with no stored value no contains() check matches and
		// every indicator keeps its layout visibility.
		String downto=sharedpreferences.getString("down_to", "");
		
	    // Each check looks for the digit anywhere in the string. For "0,3,9", iv_downTo1,
	    // iv_downTo4 and iv_downTo10 are shown. "10" matches both "1" and "0", so iv_downTo1 and
	    // iv_downTo2 are shown. Views are only made visible here and never hidden.
	    if(downto.contains("0"))iv_downTo1.setVisibility(View.VISIBLE);
	    if(downto.contains("1"))iv_downTo2.setVisibility(View.VISIBLE);
	    if(downto.contains("2"))iv_downTo3.setVisibility(View.VISIBLE);
	    if(downto.contains("3"))iv_downTo4.setVisibility(View.VISIBLE);
	    if(downto.contains("4"))iv_downTo5.setVisibility(View.VISIBLE);
	    if(downto.contains("5"))iv_downTo6.setVisibility(View.VISIBLE);
	    if(downto.contains("6"))iv_downTo7.setVisibility(View.VISIBLE);
	    if(downto.contains("7"))iv_downTo8.setVisibility(View.VISIBLE);
	    if(downto.contains("8"))iv_downTo9.setVisibility(View.VISIBLE);
	    if(downto.contains("9"))iv_downTo10.setVisibility(View.VISIBLE);
		
	}
	

}
