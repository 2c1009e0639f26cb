/*
 * Binds a list of Photo objects to grid cells, showing each photo's getOtherImage URI in a Fresco
 * SimpleDraweeView. getView inflates a cell only when no recycled view is offered, and stores a
 * ViewHolder as the view's tag so later binds reuse it.
 */
package com.selrovio.backpackr.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.model.Photo;

import java.util.ArrayList;

public class PhotoGridFragmentAdapter  extends BaseAdapter {

    ArrayList<Photo> PhotoListAdapter = new ArrayList<>();
    Context context;
    LayoutInflater laytout_inflator;

    public PhotoGridFragmentAdapter(Context _context, ArrayList<Photo> PhotoListAdapter) {
        context = _context;
        // The caller's list is kept by reference, so changes to it show up after
        // notifyDataSetChanged.
        this.PhotoListAdapter = PhotoListAdapter;
        laytout_inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // getCount() represents how many items are in the list
    @Override
    public int getCount() {
        return PhotoListAdapter.size();
    }

    // items are not exposed through the adapter
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int possition, View convertView, ViewGroup parent) {

        ViewHolder view_holder = new ViewHolder();

        if (convertView == null) {

            // The holder built here is attached as the tag, which is what lets the else branch
            // recover it from a recycled view.
            convertView = laytout_inflator.inflate(R.layout.template_photo_grid, null);
            view_holder = intitViews(convertView);
            convertView.setTag(view_holder);
        } else {
            view_holder = (ViewHolder) convertView.getTag();
        }

        // The position must be a valid index into the list; the string from getOtherImage is
        // parsed into a Uri that the drawee loads.
        view_holder.iv_photo.setImageURI(Uri.parse(PhotoListAdapter.get(possition).getOtherImage()));

        return convertView;
    }


    /**
     * Looks up the image view once per inflated cell, so recycled cells skip findViewById.
     */
    public ViewHolder intitViews(View view) {
        ViewHolder view_holder = new ViewHolder();

        view_holder.iv_photo = (SimpleDraweeView) view.findViewById(R.id.iv_photo);

        return view_holder;
    }

    /**
     * Being static, the holder keeps no reference to the adapter and only caches the cell's child
     * view.
     */
    public static class ViewHolder {
        SimpleDraweeView iv_photo;
    }
}
