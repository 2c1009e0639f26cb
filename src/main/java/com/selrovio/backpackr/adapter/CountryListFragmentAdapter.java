/*
 * Feeds a list view with one row per Country, showing the country's name and a flag image loaded
 * from its flag URL. The constructor keeps the caller's list and a layout inflater. getView
 * inflates a row only when no recycled row is offered, caches the row's child views in a
 * ViewHolder stored as the view's tag, and then rebinds those views from the Country at the given
 * position.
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
import com.selrovio.backpackr.model.Country;

import java.util.ArrayList;

public class CountryListFragmentAdapter extends BaseAdapter{
	
	Context context;
	LayoutInflater laytout_inflator;
	ArrayList<Country> countryListAdapter=new ArrayList<Country>();
	public CountryListFragmentAdapter(Context _context,ArrayList<Country> countryListAdapter) {
		
		context=_context;
		// The caller's list is kept by reference, not copied, so later changes to it show up once
		// the list view is told the data set changed.
		this.countryListAdapter=countryListAdapter;
		
		laytout_inflator=(LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return countryListAdapter.size();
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
	public View getView(int possition, View convertView, final ViewGroup parent) {
		
		 ViewHolder view_holder=new ViewHolder();

         // A null convertView means there is no row to reuse, so one is inflated and its looked-up
         // children are attached as its tag; a recycled row already carries that tag.
         if(convertView==null)
             {
             convertView=laytout_inflator.inflate(R.layout.template_country_list, null);
             view_holder=intitViews(convertView);
             convertView.setTag(view_holder);

             }
         else
         {
         view_holder=(ViewHolder)convertView.getTag();
         }
         
         view_holder.tv_countryName.setText(countryListAdapter.get(possition).getCountryName());
         // The flag URL string is parsed into a Uri, and the SimpleDraweeView fetches and shows
         // the image from it.
         view_holder.iv_countryFlag.setImageURI(Uri.parse(countryListAdapter.get(possition).getFlagURL()));
	
		return convertView;

	}
	
/**
 * Runs once per inflated row, so each row pays for findViewById only when it is first created.
 */
public ViewHolder intitViews(View view) {
		
		ViewHolder view_holder=new ViewHolder();
		
		view_holder.tv_countryName=(TextView)view.findViewById(R.id.tv_countryName);
		view_holder.iv_countryFlag=(SimpleDraweeView)view.findViewById(R.id.iv_countryFlag);
		
		return view_holder;
	}
	
	 public static class ViewHolder
     {
		 TextView tv_countryName;
		 SimpleDraweeView iv_countryFlag;
     }

}
