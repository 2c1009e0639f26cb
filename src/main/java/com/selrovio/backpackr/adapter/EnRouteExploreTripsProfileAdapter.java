/*
 * Lists trip profiles, each row showing a user image, name, trip date and up to ten "down to"
 * icons. Rows are recycled through a ViewHolder kept in the row's tag. On each bind every icon is
 * hidden first. Then, for each digit 0 to 9 found in the profile's down-to value, the matching
 * icon is shown, so digit d controls iv_downTo(d+1).
 */
package com.selrovio.backpackr.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.model.MyTripsProfile;

import java.util.ArrayList;

public class EnRouteExploreTripsProfileAdapter extends BaseAdapter{
	
	Context context;
	LayoutInflater laytout_inflator;
	/**
	 * After construction this holds the caller's list rather than the empty list created here.
	 */
	ArrayList<MyTripsProfile> enRouteAdapter=new ArrayList<MyTripsProfile>();
	
	public EnRouteExploreTripsProfileAdapter(Context _context,ArrayList<MyTripsProfile> enRouteAdapter)
	{
context=_context;
this.enRouteAdapter=enRouteAdapter;

laytout_inflator=(LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return enRouteAdapter.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int possition, View convertView, ViewGroup parent) {

		 ViewHolder view_holder=new ViewHolder();

         // With no row to recycle, a new one is inflated and its looked-up children are stored as
         // its tag; otherwise the tag from an earlier bind is reused.
         if(convertView==null)
             {
             convertView=laytout_inflator.inflate(R.layout.template_my_trips_profile, null);
             view_holder=intitViews(convertView);
             convertView.setTag(view_holder);

             }
         else
         {
         view_holder=(ViewHolder)convertView.getTag();
         }
         
         // The user image string is parsed into a Uri for the SimpleDraweeView to load.
         view_holder.iv_userLogo.setImageURI(Uri.parse(enRouteAdapter.get(possition).getUserLogo()));
         view_holder.tv_userName.setText(enRouteAdapter.get(possition).getUserName());
         view_holder.tv_tripDate.setText(enRouteAdapter.get(possition).getTripDate());
         
         // A recycled row keeps the icons of its earlier traveller, so all start hidden.
         for (View icon : new View[]{view_holder.iv_downTo1, view_holder.iv_downTo2, view_holder.iv_downTo3,
                 view_holder.iv_downTo4, view_holder.iv_downTo5, view_holder.iv_downTo6, view_holder.iv_downTo7,
                 view_holder.iv_downTo8, view_holder.iv_downTo9, view_holder.iv_downTo10})
        	 icon.setVisibility(View.GONE);

         // Digit "0" maps to iv_downTo1, and each check stands alone, so a value containing "0",
         // "3" and "7" shows iv_downTo1, iv_downTo4 and iv_downTo8 and leaves the other seven
         // hidden.
         if(enRouteAdapter.get(possition).getDownTo().contains("0"))
         {
        	  view_holder.iv_downTo1.setVisibility(View.VISIBLE);
         }
         if(enRouteAdapter.get(possition).getDownTo().contains("1"))
         {
        	  view_holder.iv_downTo2.setVisibility(View.VISIBLE);
         }
         
         if(enRouteAdapter.get(possition).getDownTo().contains("2"))
         {
        	  view_holder.iv_downTo3.setVisibility(View.VISIBLE);
         }
         
         if(enRouteAdapter.get(possition).getDownTo().contains("3"))
         {
        	  view_holder.iv_downTo4.setVisibility(View.VISIBLE);
         }
         
         if(enRouteAdapter.get(possition).getDownTo().contains("4"))
         {
        	  view_holder.iv_downTo5.setVisibility(View.VISIBLE);
         }
         
         // Digit "5" maps to iv_downTo6: the icon number is always the digit plus one.
         if(enRouteAdapter.get(possition).getDownTo().contains("5"))
         {
        	  view_holder.iv_downTo6.setVisibility(View.VISIBLE);
         }
         
         if(enRouteAdapter.get(possition).getDownTo().contains("6"))
         {
        	  view_holder.iv_downTo7.setVisibility(View.VISIBLE);
         }
         if(enRouteAdapter.get(possition).getDownTo().contains("7"))
         {
        	  view_holder.iv_downTo8.setVisibility(View.VISIBLE);
         }
         
         if(enRouteAdapter.get(possition).getDownTo().contains("8"))
         {
        	  view_holder.iv_downTo9.setVisibility(View.VISIBLE);
         }
         
         // Digit "9" maps to the last icon, iv_downTo10; other characters in the value match none
         // of these checks.
         if(enRouteAdapter.get(possition).getDownTo().contains("9"))
         {
        	  view_holder.iv_downTo10.setVisibility(View.VISIBLE);
         }
         
         
		
		return convertView;
	}
	
	/**
	 * Looks up all thirteen child views once per inflated row; getView needs every icon field set
	 * here, because its hiding loop touches all ten.
	 */
	public ViewHolder intitViews(View view) {
		
		ViewHolder view_holder=new ViewHolder();
		
		view_holder.tv_userName=(TextView)view.findViewById(R.id.tv_userName);
		view_holder.tv_tripDate=(TextView)view.findViewById(R.id.tv_tripDate);
		view_holder.iv_downTo1=(ImageView)view.findViewById(R.id.iv_downTo1);
		view_holder.iv_downTo2=(ImageView)view.findViewById(R.id.iv_downTo2);
		view_holder.iv_downTo3=(ImageView)view.findViewById(R.id.iv_downTo3);
		view_holder.iv_downTo4=(ImageView)view.findViewById(R.id.iv_downTo4);
		view_holder.iv_downTo5=(ImageView)view.findViewById(R.id.iv_downTo5);
		view_holder.iv_downTo6=(ImageView)view.findViewById(R.id.iv_downTo6);
		view_holder.iv_downTo7=(ImageView)view.findViewById(R.id.iv_downTo7);
		view_holder.iv_downTo8=(ImageView)view.findViewById(R.id.iv_downTo8);
		view_holder.iv_downTo9=(ImageView)view.findViewById(R.id.iv_downTo9);
		view_holder.iv_downTo10=(ImageView)view.findViewById(R.id.iv_downTo10);
		view_holder.iv_userLogo=(SimpleDraweeView)view.findViewById(R.id.iv_userLogo);
		return view_holder;
	}
	
	 public static class ViewHolder
     {
         SimpleDraweeView iv_userLogo;
         TextView tv_userName,tv_tripDate;
         /**
          * The icons are numbered in digit order, iv_downTo1 for "0" through iv_downTo10 for "9".
          */
         ImageView iv_downTo1,iv_downTo2,iv_downTo3,iv_downTo4,iv_downTo5,iv_downTo6,iv_downTo7,iv_downTo8,iv_downTo9,iv_downTo10;
   
     }

}
