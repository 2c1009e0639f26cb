/*
 * Follows the push-notification path from GCM delivery to the screen a tap opens. Each push is
 * broadcast to the app's GCM receiver, and the intent service that the receiver starts is built
 * and run. The test then polls the notification-manager shadow until the expected text shows under
 * the expected id. A tap sends the notification's content intent, rebuilds every activity that
 * intent started in start order, and checks that the top screen removed its own notification.
 * Pushes and taps run in turn, because each tap reads the notification its push waited for.
 */
package com.selrovio.backpackr.gcm;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.commonroom.CommentListActivity;
import com.selrovio.backpackr.commonroom.CommonRoomHomeFragment;
import com.selrovio.backpackr.exclusives.ExclusiveDetailActivity;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.mail.ChatActivity;
import com.selrovio.backpackr.profile.ProfileHomeFragment;
import com.selrovio.backpackr.profile.ProfileViewActivity;
import com.selrovio.backpackr.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.selrovio.backpackr.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    /**
     * Shadow of the app's notification manager; every test reads the posted notifications through
     * it.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // The flag is static and decides whether a message push posts a notification or only
        // reloads the chat, so it is cleared before each test.
        ChatActivity.chatActivityIsVisible = false;
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Each tag's push posts its notification under its id, and a tap opens its screen. */
    @Test
    public void eachPushPostsItsNotificationAndOpensItsScreen() throws Exception {
        String name = AppHost.unique("ida");
        String id = AppHost.register(name, "secret1", "FR", "France");
        // Signs the user in so the screens opened by taps can load; the returned home screen is
        // not used.
        AppHost.launchAs(id, name, "secret1");

        // Extras are key, value pairs; the "tag" value chooses which id the notification is posted
        // under and which screen its tap opens.
        push(AppConfig.NOTIFICATION_ID_NEARBY_COMMON_ROOM, "New posts nearby", "tag", "nearby_commonroom", "product", "New posts nearby");
        Activity home = tap(AppConfig.NOTIFICATION_ID_NEARBY_COMMON_ROOM);
        assertTrue(((HomeFragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.frame_container) instanceof CommonRoomHomeFragment);

        push(AppConfig.NOTIFICATION_ID_ROOM_COMMENT, "Bo commented on your post",
                "tag", "room_comment", "id", "41", "post_type", "2", "product", "Bo commented on your post");
        // The post id and post type from the push are already in preferences at delivery, before
        // any tap.
        assertEquals("41", AppHost.prefs().getString("common_room_id", ""));
        assertEquals("2", AppHost.prefs().getString("post_type", ""));
        assertEquals(CommentListActivity.class, tap(AppConfig.NOTIFICATION_ID_ROOM_COMMENT).getClass());

        push(AppConfig.NOTIFICATION_ID_NEARBY_EXCLUSIVE, "Half-price drinks nearby",
                "tag", "nearby_exclusive", "id", "52", "product", "Half-price drinks nearby");
        assertEquals("52", AppHost.prefs().getString(AppConfig.PREF_NOTIFICATION_EXCLUSIVE_ID, ""));
        assertEquals(ExclusiveDetailActivity.class, tap(AppConfig.NOTIFICATION_ID_NEARBY_EXCLUSIVE).getClass());

        push(AppConfig.NOTIFICATION_ID_NEARBY_FRIEND, "Bo is nearby", "tag", "nearby_friend", "id", "63", "product", "Bo is nearby");
        // The nearby-friend push and the message push both write pref_user_id, so each value is
        // checked right after its own push.
        assertEquals("63", AppHost.prefs().getString("pref_user_id", ""));
        assertEquals(ProfileViewActivity.class, tap(AppConfig.NOTIFICATION_ID_NEARBY_FRIEND).getClass());

        push(AppConfig.NOTIFICATION_ID_MESSAGE, "Bo: hello", "tag", "message", "user_id", "74", "from", "Bo", "product", "Bo: hello");
        assertEquals("74", AppHost.prefs().getString("pref_user_id", ""));
        assertEquals(ChatActivity.class, tap(AppConfig.NOTIFICATION_ID_MESSAGE).getClass());
        // The screens' back stacks took the comment and exclusive flags: a later Home shows the profile.
        assertTrue(Robolectric.buildActivity(HomeFragmentActivity.class).setup().get().getSupportFragmentManager()
                .findFragmentById(R.id.frame_container) instanceof ProfileHomeFragment);

        // A push with no tag still posts a notification, and its tap opens the home screen.
        deliver("product", "Welcome to Backpackr");
        // A size of 1 holds only because each earlier tap removed its own notification, which tap
        // asserts.
        waitFor(() -> notifications.size() == 1);
        Notification untagged = notifications.getAllNotifications().get(0);
        assertEquals("Welcome to Backpackr", untagged.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(HomeFragmentActivity.class.getName(),
                shadowOf(untagged.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Repeats count up under their own id: comments and exclusives no longer replace other alerts. */
    @Test
    public void repeatedPushesCountUpUnderTheirOwnId() throws Exception {
        // Two pushes go to each id: the second one updates the first, with text that counts the
        // repeats, so four pushes leave two notifications.
        push(AppConfig.NOTIFICATION_ID_ROOM_COMMENT, "Bo commented on your post",
                "tag", "room_comment", "id", "41", "post_type", "1", "product", "Bo commented on your post");
        push(AppConfig.NOTIFICATION_ID_ROOM_COMMENT, "2 people commented on your post",
                "tag", "room_comment", "id", "41", "post_type", "1", "product", "Cy commented on your post");
        push(AppConfig.NOTIFICATION_ID_NEARBY_EXCLUSIVE, "Hostel deal nearby",
                "tag", "nearby_exclusive", "id", "52", "product", "Hostel deal nearby");
        push(AppConfig.NOTIFICATION_ID_NEARBY_EXCLUSIVE, "There are 2 exclusives nearby you",
                "tag", "nearby_exclusive", "id", "53", "product", "Free tour nearby");

        assertEquals(2, notifications.size());
        // Neither the comment pushes nor the exclusive pushes posted under the nearby-friend id.
        assertNull(notifications.getNotification(AppConfig.NOTIFICATION_ID_NEARBY_FRIEND));
    }

    /** A message for the chat on screen only asks it to reload; no notification is posted. */
    @Test
    public void messageForTheOpenChatOnlyReloadsIt() throws Exception {
        // With the chat marked as on screen, a message push should broadcast "chat_receiver"
        // instead of posting.
        ChatActivity.chatActivityIsVisible = true;
        // Heard as ChatActivity hears it: the service's thread sends, the main thread receives.
        AtomicBoolean reload = new AtomicBoolean();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reload.set(true);
            }
        }, new IntentFilter("chat_receiver"));
        GcmIntentService service = deliver("tag", "message", "user_id", "74", "from", "Bo", "product", "Bo: hello");

        // Both the broadcast and the service's own stop are awaited, so the zero count below is
        // read after the service has finished.
        waitFor(() -> reload.get() && shadowOf(service).isStoppedBySelf());
        assertEquals(0, notifications.size());
    }

    /** Sends a GCM push with the given extras and runs the service the receiver starts; returns it. */
    private GcmIntentService deliver(String... extras) {
        Bundle data = new Bundle();
        // Extras must come in key, value pairs; an odd length throws
        // ArrayIndexOutOfBoundsException on extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            data.putString(extras[i], extras[i + 1]);
        }
        // As Google Play services delivers it: to this package's receiver, under the SEND permission.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setComponent(new ComponentName(app, GcmBroadcastReceiver.class)).putExtras(data);
        app.sendBroadcast(push, "com.google.android.c2dm.permission.SEND");
        // Idling the main looper runs the receiver, which starts the service; its intent is then
        // taken from the app's shadow instead of being run by the system.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // startCommand(0, 1) delivers the push intent with no flags and start id 1.
        return Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1).get();
    }

    /** Delivers a push and waits for the notification with the given id to show the given text. */
    private void push(int notificationId, String shown, String... extras) throws InterruptedException {
        deliver(extras);
        // Waits for this id to show this exact text, not just any notification, because a repeat
        // under the same id changes only the text.
        waitFor(() -> {
            Notification notification = notifications.getNotification(notificationId);
            return notification != null && shown.equals(notification.extras.getString(Notification.EXTRA_TEXT));
        });
    }

    /**
     * Taps the notification with the given id: opens what its intent starts (the back stack beneath
     * first, as Back would show it), which clears it; returns the top screen.
     */
    private Activity tap(int notificationId) throws Exception {
        Notification notification = notifications.getNotification(notificationId);
        assertFalse(notification.contentIntent == null);
        // Under Robolectric, sending the pending intent records the activities it starts instead
        // of launching them.
        notification.contentIntent.send();
        List<Intent> stack = new ArrayList<>();
        // Each popped intent is put at the front of the list, so the list ends up in start order;
        // the loop below builds the bottom screen first and the top screen last.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            stack.add(0, next); // the top comes first
        }
        // Stays null if the intent started no activity.
        Activity screen = null;
        for (Intent opened : stack) {
            screen = Robolectric.buildActivity(
                    Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        }
        AppHost.idle(300);
        assertNull("the screen clears its own notification", notifications.getNotification(notificationId));
        return screen;
    }
}
