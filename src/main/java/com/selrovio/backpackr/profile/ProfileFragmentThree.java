/*
 * Displays where the user is travelling to, taken from the "travelling_to" value in the
 * user-details preferences. The view is inflated and filled once and then reused. Only values
 * longer than two characters replace the layout's own text.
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
import android.widget.TextView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.utils.AppConfig;

public class ProfileFragmentThree  extends Fragment {
	
	View _rootView;
	SharedPreferences sharedpreferences;
	TextView tv_travellingto;
	public static Bitmap profileBitmap=null,coverBitamp=null;  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// Reuses the first inflated view and detaches it from any previous parent before returning
		// it again.
		if (_rootView == null){
            _rootView = inflater.inflate(R.layout.fragment_profile_three, container, false);
            sharedpreferences=getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
            init(_rootView);
        } else {
            ViewGroup parent = (ViewGroup) _rootView.getParent();
            if (parent != null)
                parent.removeView(_rootView);
        }
        return _rootView;
	}
	
	private void init(View rootView) {
		tv_travellingto = (TextView) rootView.findViewById(R.id.tv_travellingto);
		// With no stored entry this is null, which the check below treats the same as a short
		// value.
		String locationDetails = sharedpreferences.getString("travelling_to", null);
		
		// A value such as "ab" (length 2) or a missing entry leaves the text view as the layout
		// defines it; "Rome" (length 4) is shown.
		if(locationDetails != null && locationDetails.length()>2)
			tv_travellingto.setText(locationDetails);
	}
	

}
