/*
 * Binds a list of Backpackr entries to rows built from the template_backpackr_home layout for an
 * AdapterView. The constructor keeps the caller's list and fetches a LayoutInflater, and getCount
 * reports that list's size. getView inflates a row only when no recycled view is passed in,
 * caching its child views in a ViewHolder stored as the row's tag. Every call then fills the row's
 * distance text, flag and user image URIs, and online indicator from the entry at that position.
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
import com.selrovio.backpackr.model.Backpackr;

import java.util.ArrayList;

public class BackpackrListFragmentAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor argument rather than filled, so the adapter reads whatever the
     * caller's list holds at each getCount and getView call.
     */
    ArrayList<Backpackr> BackpackrListAdapter = new ArrayList<Backpackr>();
    Context context;
    LayoutInflater laytout_inflator;

    public BackpackrListFragmentAdapter(Context _context, ArrayList<Backpackr> BackpackrListAdapter) {
        this.context = _context;
        this.BackpackrListAdapter = BackpackrListAdapter;
        // Inflater is obtained once here and reused for every row that has to be inflated.
        laytout_inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return BackpackrListAdapter.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder view_holder = new ViewHolder();

        // A recycled row already carries its ViewHolder as its tag, so findViewById runs only once
        // per inflated row.
        if (convertView == null) {
            convertView = laytout_inflator.inflate(R.layout.template_backpackr_home, null);
            view_holder = intitViews(convertView);
            convertView.setTag(view_holder);
        } else {
            view_holder = (ViewHolder) convertView.getTag();
        }


        // Every field is rebound on each call, because a recycled row still shows the previous
        // entry's data.
        Backpackr temp = BackpackrListAdapter.get(position);
        view_holder.tv_distance.setText(temp.getDistance());

        //load images of flag
        Uri uri = Uri.parse(BackpackrListAdapter.get(position).getFlagURL());
        view_holder.iv_userFlag.setImageURI(uri);

        //load images of logo
        uri = Uri.parse(BackpackrListAdapter.get(position).getUserimage());
        view_holder.iv_userLogo.setImageURI(uri);

        //show on_line stuff
        if(BackpackrListAdapter.get(position).isOnline()){
            view_holder.iv_online.setVisibility(View.VISIBLE);
        }else{
            view_holder.iv_online.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Caches child view references so binding a row does not repeat the id lookups.
     */
    public static class ViewHolder{
        ImageView iv_online;
        TextView tv_distance;
        SimpleDraweeView iv_userLogo,iv_userFlag;
    }
    /**
     * Looks up the four child views by id in the inflated template; a missing id leaves that field
     * null.
     */
    public ViewHolder intitViews(View v){
        ViewHolder view_holder = new ViewHolder();
        view_holder.iv_online = (ImageView)v.findViewById(R.id.iv_online);
        view_holder.tv_distance = (TextView)v.findViewById(R.id.tv_distance);

        view_holder.iv_userLogo = (SimpleDraweeView)v.findViewById(R.id.iv_userLogo);
        view_holder.iv_userFlag = (SimpleDraweeView)v.findViewById(R.id.iv_userFlag);

        return view_holder;
    }

}
