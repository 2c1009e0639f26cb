/*
 * Renders chat messages as rows, each showing either the other party's bubble or the local user's
 * bubble, chosen by comparing the message sender id with the user id passed to the constructor.
 * getView reuses rows through a ViewHolder tag, plays a slide-up animation on the newest message
 * when it is flagged new, and fills the time, avatar and content of the visible side. Type 1
 * messages show text, and type 2 messages show an image. An image comes from an in-memory Bitmap,
 * which a tap opens in a full-screen dialog, or else from an image name loaded as a URI through
 * loadImage.
 */
package com.selrovio.backpackr.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.mail.ChatActivity;
import com.selrovio.backpackr.model.Message;
import com.selrovio.backpackr.profile.ProfileViewActivity;

import java.util.ArrayList;

public class ChatViewFragmentAdapter extends BaseAdapter {

    /**
     * Values passed as loadImage's whichType to tell avatar loads from message-image loads;
     * loadImage handles both the same way.
     */
    public static int NORMAL_IMAGE = 0;
    public static int MSG_IMAGE = 1;

    ArrayList<Message> messageList = new ArrayList<Message>();
    Context context;
    LayoutInflater laytout_inflator;
    String user_id;

    /**
     * Loaded once in the constructor and shared by every row that animates.
     */
    Animation bottomUp;

    /**
     * userID identifies the local user; messages whose sender id equals it, ignoring case, are
     * drawn in the "mine" layout.
     */
    public ChatViewFragmentAdapter(Context _context, ArrayList<Message> MessageListAdapter,String userID) {
        this.context = _context;
        this.messageList = MessageListAdapter;
        laytout_inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.user_id = userID;

        //animation
        bottomUp = AnimationUtils.loadAnimation(context,
                R.anim.bottom_up);




    }

    @Override
    public int getCount() {
        return messageList.size();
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

        if (convertView == null) {
            convertView = laytout_inflator.inflate(R.layout.template_chat, null);
            view_holder = intitViews(convertView);
            convertView.setTag(view_holder);
        } else {
            view_holder = (ViewHolder) convertView.getTag();
        }

        //animating only the latest message
        if(messageList.get(position).isNew_message()){
                // Only the last row animates, e.g. with 5 messages only position 4 does, so older
                // rows flagged new do not replay the animation when scrolled back into view.
                if(position==getCount()-1){
                    convertView.startAnimation(bottomUp);
                }
        }

        // Case-insensitive, so sender ids "AB12" and "ab12" both count as the local user;
        // getSender_id must be non-null because the comparison is called on it.
        if (!messageList.get(position).getSender_id().equalsIgnoreCase(user_id)) {



            //sender view

            view_holder.rl_sender.setVisibility(View.VISIBLE);
            // Both layouts are set on every bind because a recycled row may still show the other
            // side.
            view_holder.rl_mine.setVisibility(View.GONE);

            //set time
            view_holder.tv_senderTime.setText(messageList.get(position).getAgo());


            //set image
            loadImage(view_holder.iv_senderLogo_rounded, ChatActivity.sender_image,NORMAL_IMAGE);

            // A tap opens ProfileViewActivity with a Bundle under the extra "profile" that holds
            // this message's sender id as "user_id".
            view_holder.iv_senderLogo_rounded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bundle data = new Bundle();
                    data.putString("user_id", messageList.get(position).getSender_id());

                    Intent i = new Intent(context, ProfileViewActivity.class);
                    i.putExtra("profile", data);
                    context.startActivity(i);
                }
            });

            //set message or image
            if (messageList.get(position).getType() == 1) {
                //text message
                view_holder.tv_senderMessage.setVisibility(View.VISIBLE);
                // Image views are hidden for text messages so a recycled image row does not show
                // its old picture under the text.
                view_holder.iv_senderImageMsg.setVisibility(View.GONE);
                view_holder.iv_senderImageMsgHover.setVisibility(View.GONE);
                view_holder.tv_senderMessage.setText(messageList.get(position).getMessage());
                Log.d("manus2", messageList.get(position).getImageMsg() + " adsad");
            } else if (messageList.get(position).getType() == 2) {
                //image message

                view_holder.tv_senderMessage.setVisibility(View.GONE);
                view_holder.iv_senderImageMsg.setVisibility(View.VISIBLE);
                view_holder.iv_senderImageMsgHover.setVisibility(View.VISIBLE);
                // A held Bitmap takes priority over the image name; when both are null only the
                // visibility changes and the view keeps its prior image.
                if (messageList.get(position).getImageMsg() != null) {
                    view_holder.iv_senderImageMsg.setImageBitmap(messageList.get(position).getImageMsg());

                    view_holder.iv_senderImageMsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showFullScreenUserImageDialog(messageList.get(position).getImageMsg());
                            Log.d("manus2", messageList.get(position).getImageMsg() + " adsad");
                        }
                    });
                } else if (messageList.get(position).getImg_name() != null) {

                    Log.e("sender loading image", messageList.get(position).getImg_name());
                    // The listener is cleared because a recycled row may still carry a full-screen
                    // listener from a Bitmap message; name-loaded images get no tap action.
                    view_holder.iv_senderImageMsg.setOnClickListener(null);
                    loadImage(view_holder.iv_senderImageMsg, messageList.get(position).getImg_name(), MSG_IMAGE);
                    Log.d("manus", messageList.get(position).getImg_name() + "dadadsa");
                }

            }

        } else {

            //my view

            view_holder.rl_sender.setVisibility(View.GONE);
            // Same rule as the sender branch: set both layouts because the row may have been
            // showing an incoming message.
            view_holder.rl_mine.setVisibility(View.VISIBLE);

            //set time
            view_holder.tv_mineTime.setText(messageList.get(position).getAgo());

            //set image
            loadImage(view_holder.iv_mineLogo_rounded, ChatActivity.mine_image,NORMAL_IMAGE);

            //set message or image
            if (messageList.get(position).getType() == 1) {
                //text message

                view_holder.tv_mineMessage.setText(messageList.get(position).getMessage());
                // Text is shown and both image views are hidden so a reused image row cannot leak
                // its picture.
                view_holder.tv_mineMessage.setVisibility(View.VISIBLE);
                view_holder.iv_mineImageMsg.setVisibility(View.GONE);
                view_holder.iv_mineImageMsgHover.setVisibility(View.GONE);
            } else if (messageList.get(position).getType() == 2) {
                //image message

                view_holder.tv_mineMessage.setVisibility(View.GONE);
                view_holder.iv_mineImageMsg.setVisibility(View.VISIBLE);
                view_holder.iv_mineImageMsgHover.setVisibility(View.VISIBLE);

                // Same order as the sender side: in-memory Bitmap first, then the image name as a
                // URI.
                if (messageList.get(position).getImageMsg() != null) {
                    view_holder.iv_mineImageMsg.setImageBitmap(messageList.get(position).getImageMsg());

                    view_holder.iv_mineImageMsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showFullScreenUserImageDialog(messageList.get(position).getImageMsg());
                        }
                    });
                } else if (messageList.get(position).getImg_name() != null) {

                    Log.e("sender loading image", messageList.get(position).getImg_name());
                    // Clears any listener left from an earlier Bitmap message on this recycled
                    // view.
                    view_holder.iv_mineImageMsg.setOnClickListener(null);
                    loadImage(view_holder.iv_mineImageMsg, messageList.get(position).getImg_name(), MSG_IMAGE);
                }

            }

        }

        return convertView;
    }


    /**
     * Holds the views for both sides, because a single template layout contains both bubbles and
     * getView toggles between them.
     */
    public static class ViewHolder {
        SimpleDraweeView iv_senderLogo_rounded,
                iv_mineLogo_rounded, iv_senderImageMsg, iv_mineImageMsg;

        TextView tv_mineTime, tv_senderTime, tv_mineMessage, tv_senderMessage;
        RelativeLayout rl_sender, rl_mine;

        ImageView iv_senderImageMsgHover,iv_mineImageMsgHover;
    }

    /**
     * Called only for a freshly inflated row; the result is stored as that row's tag.
     */
    public ViewHolder intitViews(View v) {
        ViewHolder view_holder = new ViewHolder();
        view_holder.iv_mineLogo_rounded = (SimpleDraweeView) v.findViewById(R.id.iv_mineLogo_rounded);
        view_holder.iv_senderLogo_rounded = (SimpleDraweeView) v.findViewById(R.id.iv_senderLogo_rounded);
        view_holder.iv_senderImageMsg = (SimpleDraweeView) v.findViewById(R.id.iv_senderImageMsg);
        view_holder.iv_mineImageMsg = (SimpleDraweeView) v.findViewById(R.id.iv_mineImageMsg);

        view_holder.iv_senderImageMsgHover = (ImageView)v.findViewById(R.id.iv_senderImageMsgHover);
        view_holder.iv_mineImageMsgHover = (ImageView)v.findViewById(R.id.iv_mineImageMsgHover);


        view_holder.rl_mine = (RelativeLayout) v.findViewById(R.id.rl_mine);
        view_holder.rl_sender = (RelativeLayout) v.findViewById(R.id.rl_sender);

        view_holder.tv_mineTime = (TextView) v.findViewById(R.id.tv_mineTime);
        view_holder.tv_senderTime = (TextView) v.findViewById(R.id.tv_senderTime);
        view_holder.tv_senderMessage = (TextView) v.findViewById(R.id.tv_senderMessage);
        view_holder.tv_mineMessage = (TextView) v.findViewById(R.id.tv_mineMessage);
        return view_holder;
    }

    /**
     * Parses the string into a Uri and hands it to the view's setImageURI; whichType does not
     * change how the image is loaded.
     */
    public void loadImage(final ImageView iv, String url, int whichType) {

        Uri uri = Uri.parse(url);
        iv.setImageURI(uri);


    }

    /**
     * Shows the bitmap in a full-screen, no-title dialog built from the alert_imageview layout;
     * tapping the image cancels the dialog.
     */
    public void showFullScreenUserImageDialog(Bitmap bmp) {
        final Dialog builder = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);


        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.alert_imageview, null);
        ImageView iv_large = (ImageView) view.findViewById(R.id.iv_large);

        iv_large.setImageBitmap(bmp);
        iv_large.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
            }
        });

        builder.setContentView(view);

        builder.show();
    }

}
