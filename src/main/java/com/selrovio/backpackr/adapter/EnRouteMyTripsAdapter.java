/*
 * Lists the user's trips, each row showing a flag for the trip's country, the location name, the
 * date and a count. Rows reuse their views through a ViewHolder stored as the row's tag. The flag
 * URL is built from the trip's country id by CommonActions.getCountryFlagUrl, then parsed into a
 * Uri that the SimpleDraweeView loads.
 */
package com.selrovio.backpackr.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.model.MyTrips;
import com.selrovio.backpackr.utils.CommonActions;

import java.util.ArrayList;

public class EnRouteMyTripsAdapter extends BaseAdapter{

	Context context;
	LayoutInflater laytout_inflator;
	/**
	 * After construction this holds the caller's list rather than the empty list created here.
	 */
	ArrayList<MyTrips> enRouteAdapter=new ArrayList<MyTrips>();
	
	public EnRouteMyTripsAdapter(Context _context,ArrayList<MyTrips> enRouteAdapter)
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

         // A new row is inflated only when none is offered for reuse; its holder goes into the tag
         // so recycled rows skip the lookups.
         if(convertView==null)
             {
             convertView=laytout_inflator.inflate(R.layout.template_my_trips, null);
             view_holder=intitViews(convertView);
             convertView.setTag(view_holder);

             }
         else
         {
         view_holder=(ViewHolder)convertView.getTag();
         }
         
	      // The trip stores a country id, not an image address, so the flag URL is built from that
	      // id before being parsed and loaded.
	      view_holder.iv_flagLogo.setImageURI(Uri.parse(CommonActions.getCountryFlagUrl(context,enRouteAdapter.get(possition).getCountry_id())));
         view_holder.tv_locationName.setText(enRouteAdapter.get(possition).getLocationName());
         view_holder.tv_tripDate.setText(enRouteAdapter.get(possition).getDate());
         view_holder.tv_backpackrCpunt.setText(enRouteAdapter.get(possition).getCount());

		return convertView;
	}
	
	/**
	 * Finds the row's child views once, right after inflation, for getView to rebind on every
	 * later use.
	 */
	public ViewHolder intitViews(View view) {
		
		ViewHolder view_holder=new ViewHolder();
		
		view_holder.tv_locationName=(TextView)view.findViewById(R.id.tv_locationName);
		view_holder.tv_tripDate=(TextView)view.findViewById(R.id.tv_tripDate);
		view_holder.tv_backpackrCpunt = (TextView) view
				.findViewById(R.id.tv_backpackrCpunt);
		view_holder.tv_backpackerEnRoute = (TextView) view
				.findViewById(R.id.tv_backpackerEnRoute);
		view_holder.iv_flagLogo=(SimpleDraweeView)view.findViewById(R.id.iv_flagLogo);
	
		return view_holder;
	}
	
	 public static class ViewHolder
     {
		 SimpleDraweeView iv_flagLogo;
		 TextView tv_locationName,tv_tripDate,tv_backpackrCpunt,tv_backpackerEnRoute;
   
     }

}
