/*
 * Receives GCM intents passed on by a wakeful broadcast receiver and routes each data message by
 * its "tag" extra. Each route records ids, flags or counters in the user-details preferences, then
 * posts a system notification whose tap opens the matching screen. onHandleIntent does the routing
 * on the IntentService worker thread, sendNotification builds and posts the notification, and
 * getProperNotificationIcon and randomNotificationId supply its icon and id. The editor field is
 * re-created for each intent, so staged edits never carry over between messages. The wake lock is
 * released after routing, including for empty or ignored messages.
 */
package com.selrovio.backpackr.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.commonroom.CommentListActivity;
import com.selrovio.backpackr.exclusives.ExclusiveDetailActivity;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.mail.ChatActivity;
import com.selrovio.backpackr.profile.ProfileViewActivity;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.util.Random;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    /**
     * Shared by every branch of onHandleIntent; each branch stages its edits here and commits or
     * applies them before notifying.
     */
    SharedPreferences.Editor editor;
    /**
     * Holds the most recently built notification; it is overwritten on each sendNotification call.
     */
    Notification notification;

    /**
     * IntentService uses this name for its single worker thread, which handles queued intents one
     * at a time.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Looked up again on every sendNotification call rather than once per service.
     */
    private NotificationManager mNotificationManager;

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        // The same preferences file stores every tag's counters and ids, so different message
        // types can overwrite shared keys such as pref_user_id.
        SharedPreferences settings = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        editor = settings.edit();
        // An empty bundle skips all routing but still reaches completeWakefulIntent below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely
             * that GCM
             * will be extended in the future with new message types, just
             * ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // Tags are tested in order, so the visible-chat "message" branch must stay ahead
                // of the general "message" branch.
                if (extras.getString("tag") != null && extras.getString("tag").equals("room_comment")) {


                    Log.d("tsets_gcm", "common_room_id" + extras.getString("id") + extras.getInt("post_type") + "=" + extras.getString("post_type"));
                    editor = settings.edit();
                    editor.putString("common_room_id", extras.getString("id"));
                    editor.putString("post_type", extras.getString("post_type"));
                    editor.putBoolean(AppConfig.NEW_COMMENT_NOTIFICATION, true);
                    // Running count: on the first comment the stored 0 becomes 1 and the product
                    // text is shown; on the next, 1 becomes 2 and the text reads "2 people
                    // commented on your post".
                    int nearByCount = settings.getInt("pref_comment_count", 0);
                    editor.putInt("pref_comment_count", (nearByCount + 1));
                    // apply writes asynchronously here, while the other branches use commit, which
                    // blocks this worker thread until written.
                    editor.apply();
                    Intent notificationIntent = new Intent(this, CommentListActivity.class);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    // add stack for back press navigation
                    stackBuilder.addParentStack(CommentListActivity.class);
                    stackBuilder.addNextIntent(notificationIntent);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing
                    // PendingIntent and replaces its extras. Because the notification id is fixed,
                    // each new comment replaces the earlier notification, which is why the text
                    // carries the running total.
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    if (nearByCount > 0)
                        sendNotification(((nearByCount + 1 + " people commented on your post")), resultPendingIntent, AppConfig.NOTIFICATION_ID_ROOM_COMMENT);
                    else
                        sendNotification((extras.getString("product")), resultPendingIntent, AppConfig.NOTIFICATION_ID_ROOM_COMMENT);


                } else if (extras.getString("tag") != null && extras.getString("tag").equals("nearby_exclusive")) {

                    // The exclusive id goes into preferences, not onto the notification intent.
                    editor.putString("excl_id", extras.getString("id"));
                    editor.putString("excl_id", extras.getString("id"));
                    editor.putBoolean(AppConfig.NEW_EXCLUSIVE_NOTIFICATION, true);
                    int nearByCount = settings.getInt("pref_nearby_exclusive_count", 0);
                    editor.putInt("pref_nearby_exclusive_count", (nearByCount + 1));
                    editor.commit();
                    Intent notificationIntent = new Intent(this, ExclusiveDetailActivity.class);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    // add stack for back press navigation
                    stackBuilder.addParentStack(ExclusiveDetailActivity.class);
                    stackBuilder.addNextIntent(notificationIntent);
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    if (nearByCount > 0)
                        sendNotification((("There are " + (nearByCount + 1) + " exclusives nearby you")), resultPendingIntent, AppConfig.NOTIFICATION_ID_NEARBY_EXCLUSIVE);
                    else
                        sendNotification((extras.getString("product")), resultPendingIntent, AppConfig.NOTIFICATION_ID_NEARBY_EXCLUSIVE);


                } else if (extras.getString("tag") != null && extras.getString("tag").equals("nearby_friend")) {
                    // The friend's id is saved under the same key the chat branch uses, so
                    // whichever message arrives last wins. Unlike the two branches above, no NEW_
                    // flag is set.
                    editor.putString("pref_user_id", extras.getString("id"));

                    int nearByCount = settings.getInt("pref_nearby_notification_count", 0);
                    editor.putInt("pref_nearby_notification_count", (nearByCount + 1));
                    editor.commit();
                    Intent notificationIntent = new Intent(this, ProfileViewActivity.class);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    // add stack for back press navigation
                    stackBuilder.addParentStack(ProfileViewActivity.class);
                    stackBuilder.addNextIntent(notificationIntent);
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    if (nearByCount > 0)
                        sendNotification(((nearByCount + 1 + " of your friends are nearby")), resultPendingIntent, AppConfig.NOTIFICATION_ID_NEARBY_FRIEND);
                    else
                        sendNotification((extras.getString("product")), resultPendingIntent, AppConfig.NOTIFICATION_ID_NEARBY_FRIEND);


                } else if (extras.getString("tag") != null && extras.getString("tag").equals("message") && ChatActivity.chatActivityIsVisible) {
                    // When the chat screen is showing, nothing is posted and preferences stay
                    // unchanged; only an empty "chat_receiver" broadcast is sent.
                    updateMyActivity(this, "");
                } else if (extras.getString("tag") != null && extras.getString("tag").equals("message")) {

                    // Stores the sender's user_id for the chat screen. The "from" value read next
                    // is only logged.
                    editor.putString("pref_user_id", extras.getString("user_id"));
                    String user_id = extras.getString("from");
                    Log.e("message", extras.getString("from") + extras.getString("user_id") + "ma re=" + user_id);

                    editor.commit();
                    Intent notificationIntent = new Intent(this, ChatActivity.class);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    // add stack for back press navigation
                    stackBuilder.addParentStack(ProfileViewActivity.class);
                    stackBuilder.addNextIntent(notificationIntent);
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    // With a fixed id, each new chat message replaces the previous chat
                    // notification instead of stacking.
                    sendNotification((extras.getString("product")), resultPendingIntent, AppConfig.NOTIFICATION_ID_MESSAGE);
                } else if (extras.getString("tag") != null && extras.getString("tag").equals("nearby_commonroom")) {
                    editor.putBoolean("pref_nearby_notification", true);
                    editor.commit();
                    // Opens the home activity directly, with no synthetic back stack and flags 0.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                            new Intent(this, HomeFragmentActivity.class), 0);
                    sendNotification(extras.getString("product"), contentIntent, AppConfig.NOTIFICATION_ID_NEARBY_COMMON_ROOM);
                } else {
                    editor.commit();
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                            new Intent(this, HomeFragmentActivity.class), 0);
                    // Unknown or missing tags get a random id, so such notifications usually
                    // appear separately, though two can share an id and replace each other.
                    sendNotification(extras.getString("product"), contentIntent, randomNotificationId());
                }


                // Logs the whole bundle for every data message, after whichever branch ran.
                Log.e("Received: ",
                        (extras.toString()));


            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, PendingIntent contentIntent, int notificationId) {
        // Builds the notification from msg and posts it under notificationId; a later post with
        // the same id replaces it.
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // BigTextStyle lets long text expand beyond one line. Auto-cancel removes the notification
        // once tapped.
        notification = new NotificationCompat.Builder(this).setContentTitle("Backpackr").setContentText(msg).setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setTicker("Backpackr").setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent).setDefaults(1).setAutoCancel(true).setColor(Color.parseColor("#79C64F")).setSmallIcon(getProperNotificationIcon()).build();
        mNotificationManager.notify(notificationId, notification);
    }

    /**
     * Sends an implicit broadcast with the "chat_receiver" action. Any receiver registered for
     * that action gets the content extra.
     */
    static void updateMyActivity(Context context, String content) {

        Intent intent = new Intent("chat_receiver");
        intent.putExtra("content", content);
        context.sendBroadcast(intent);
    }

    public static int randomNotificationId() {

        // Creates a fresh Random on every call and returns a value from 0 to 99 inclusive.
        return new Random().nextInt(100);
    }

    /**
     * Returns the Lollipop-specific drawable when CommonActions.isLollipop() is true, otherwise
     * the launcher icon.
     */
    public int getProperNotificationIcon() {
        if (CommonActions.isLollipop()) {
            return R.drawable.ic_notification_lollipop;
        }
        return R.drawable.ic_launcher;
    }
}
