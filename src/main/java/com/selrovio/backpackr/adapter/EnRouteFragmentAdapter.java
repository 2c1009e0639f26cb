/*
 * Lists en-route entries, each row with a country flag, a location, a date and an en-route number.
 * Flags are loaded through Universal Image Loader's shared instance, which the constructor
 * initialises with a default configuration and pairs with display options. getView reuses rows
 * through a ViewHolder tag. It passes the entry's flag value through
 * CommonActions.getCountryFlagUrl before asking the loader to show the image.
 */
package com.selrovio.backpackr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.model.EnRouteDetails;
import com.selrovio.backpackr.utils.CommonActions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class EnRouteFragmentAdapter extends BaseAdapter{

	Context context;
	LayoutInflater laytout_inflator;
	ArrayList<EnRouteDetails> enRouteAdapter=new ArrayList<EnRouteDetails>();
	/**
	 * getInstance returns the process-wide loader, so the init call in the constructor sets up
	 * state shared with every other user of the loader.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	public EnRouteFragmentAdapter(Context _context,ArrayList<EnRouteDetails> enRouteAdapter)
	{
		context=_context;
		this.enRouteAdapter=enRouteAdapter;
		
laytout_inflator=(LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

imageLoader.init(ImageLoaderConfiguration.createDefault(context));

// A null or empty URI shows no_image, and no_image also fills the view while the download runs.
// RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, halving bitmap memory.
// Downloaded images are also cached on disc.
options = new DisplayImageOptions.Builder()

.showImageForEmptyUri(R.drawable.no_image)

.showStubImage(R.drawable.no_image)

.bitmapConfig(Bitmap.Config.RGB_565)

.cacheOnDisc()

.build();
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

         // A null convertView means a fresh row is inflated and tagged with its holder; a recycled
         // row gives back the holder it was tagged with.
         if(convertView==null)
             {
             convertView=laytout_inflator.inflate(R.layout.template_enroute, null);
             view_holder=intitViews(convertView);
             convertView.setTag(view_holder);

             }
         else
         {
         view_holder=(ViewHolder)convertView.getTag();
         }
         
         
         // The loader draws into this row's ImageView with the shared options; the listener is an
         // empty subclass, so loading callbacks do nothing.
         imageLoader.displayImage(CommonActions.getCountryFlagUrl(context,enRouteAdapter.get(possition).getFlagUrl()),
					view_holder.iv_userFlag, options,
					new SimpleImageLoadingListener() {

					});
         
         view_holder.tv_routeLocation.setText(enRouteAdapter.get(possition).getRouteLocation());
         view_holder.tv_routedate.setText(enRouteAdapter.get(possition).getRoputeDate());
         view_holder.tv_enrouteNo.setText(enRouteAdapter.get(possition).getEnrouteNumber());

		return convertView;
	}

	/**
	 * Called once per inflated row, so later binds of a recycled row skip the findViewById
	 * lookups.
	 */
	public ViewHolder intitViews(View view) {
		
		ViewHolder view_holder=new ViewHolder();
		
		view_holder.tv_routeLocation=(TextView)view.findViewById(R.id.tv_routeLocation);
		view_holder.tv_routedate=(TextView)view.findViewById(R.id.tv_routedate);
		view_holder.tv_enrouteNo=(TextView)view.findViewById(R.id.tv_enrouteNo);
		view_holder.tv_backpackerEnRoute=(TextView)view.findViewById(R.id.tv_backpackerEnRoute);
		view_holder.iv_userFlag=(ImageView)view.findViewById(R.id.iv_userFlag);
	
		return view_holder;
	}

	 public static class ViewHolder
	 {
		 TextView tv_routeLocation,tv_routedate,tv_enrouteNo,tv_backpackerEnRoute;
		 ImageView iv_userFlag;
	 }

}
