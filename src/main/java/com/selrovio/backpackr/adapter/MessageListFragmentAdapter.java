package com.selrovio.backpackr.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.model.Message;
import com.selrovio.backpackr.profile.ProfileViewActivity;

import java.util.ArrayList;

/**
 * Builds one row per Message at the same position. The list is kept by reference, so later changes
 * to the caller's list appear after notifyDataSetChanged.
 */
public class MessageListFragmentAdapter extends BaseAdapter  {
    ArrayList<Message> messagesList = new ArrayList<>();
    Context context;

    public MessageListFragmentAdapter(Context _context, ArrayList<Message> MessageListAdapter) {
        context = _context;
        messagesList = MessageListAdapter;
    }

    // getCount() represents how many items are in the list
    @Override
    public int getCount() {
        return messagesList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder view_holder;

        // Rows are recycled. Only a fresh inflation creates a ViewHolder; a reused view already
        // carries its holder in its tag.
        if(convertView == null){

            LayoutInflater layout_inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layout_inflator.inflate(R.layout.template_mail, null);
            view_holder = intitViews(convertView);
            convertView.setTag(view_holder);
        } else {
            view_holder = (ViewHolder) convertView.getTag();
        }

        view_holder.tv_name.setText(messagesList.get(position).getUsername());

        // Type 1 shows the text and clears any icon left over from a recycled image row. Every
        // other type shows the image icon with the fixed label.
        if(messagesList.get(position).getType() == 1){
            view_holder.tv_message.setText(messagesList.get(position).getMessage());
            view_holder.tv_message.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            view_holder.tv_message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_image_icon, 0, 0, 0);
            view_holder.tv_message.setText("Image");
        }

        view_holder.tv_ago.setText(messagesList.get(position).getAgo());

        view_holder.iv_userFlag.setImageURI(Uri.parse(messagesList.get(position).getUserimage()));

        // The listener is replaced on every bind, so a recycled row opens the profile of its
        // current position, not the position it was first built for.
        view_holder.iv_userFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                // The user id goes inside a nested bundle stored under "profile", not as a
                // top-level extra.
                data.putString("user_id", messagesList.get(position).getUserid());
                Intent i = new Intent(context, ProfileViewActivity.class);
                i.putExtra("profile", data);
                context.startActivity(i);
            }
        });

        // If the sender is login_id, show sent icon
        if(messagesList.get(position).getSender_id().equalsIgnoreCase(HomeFragmentActivity.login_id)) {
            view_holder.iv_sentIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the row keeps the same layout whether or not the icon
            // shows.
            view_holder.iv_sentIcon.setVisibility(View.INVISIBLE);
        }

        // Highlight only when read status is "N" and message status is "1", both compared ignoring
        // case. Every other row is reset to black so a recycled row does not keep the highlight.
        if(messagesList.get(position).getRead_status().equalsIgnoreCase("N") && messagesList.get(position).getMsg_status().equalsIgnoreCase("1")) {
            view_holder.tv_name.setTextColor(Color.parseColor(context.getResources().getString(R.color.colorPrimary)));
            view_holder.tv_unreadCount.setVisibility(View.INVISIBLE);
            view_holder.tv_unreadCount.setText(messagesList.get(position).getUnread_count());
        } else {
            view_holder.tv_name.setTextColor(Color.BLACK);
            view_holder.tv_unreadCount.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Static, so it needs no adapter instance. It runs once per inflated row.
     */
    public static ViewHolder intitViews(View view){
        ViewHolder view_holder = new ViewHolder();
        view_holder.iv_sentIcon = (ImageView) view.findViewById(R.id.iv_sentIcon);
        view_holder.iv_userFlag = (ImageView) view.findViewById(R.id.iv_userFlag);
        view_holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        view_holder.tv_message = (TextView) view.findViewById(R.id.tv_message);
        view_holder.tv_ago = (TextView) view.findViewById(R.id.tv_ago);
        view_holder.tv_unreadCount = (TextView) view.findViewById(R.id.tv_unreadCount);

        return view_holder;
    }

    public static class ViewHolder {
        ImageView iv_sentIcon;
        ImageView iv_userFlag;
        TextView tv_name;
        TextView tv_message;
        TextView tv_ago;
        TextView tv_unreadCount;
    }
}
