/*
 * Tests the mail list in one long scenario. Eleven writers each send two messages to a user who
 * has a single friend. The list shows conversations newest first, ten at a time, and a pull to
 * refresh brings in a new one. A conversation is deleted through the swipe menu after a
 * confirmation. A conversation started from the friend list then rises to the top. The row and
 * text helpers read rows straight from the adapter.
 */
package com.selrovio.backpackr.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.friends.PeopleHost;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.profile.FriendListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mail lists conversations (pages, refresh), deletes one by swipe, and starts a new one. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        PeopleHost.resetStatics();
    }

    @Test
    public void conversationsPageRefreshDeleteAndNewMessage() throws Exception {
        String ana = AppHost.unique("ana");
        String anaId = PeopleHost.person(ana);
        String bea = AppHost.unique("bea");
        String beaId = PeopleHost.person(bea);
        // bea is the only friend, so the friend list opened later holds exactly one entry.
        PeopleHost.befriend(anaId, beaId);
        for (int i = 1; i <= 11; i++) {
            String writer = PeopleHost.person(AppHost.unique("w" + i));
            // Each writer sends two messages: the later one becomes the preview, and together they
            // give an unread count of 2.
            PeopleHost.send(writer, anaId, "hello " + i);
            PeopleHost.send(writer, anaId, "still there? " + i);
        }

        HomeFragmentActivity home = AppHost.launchAs(anaId, ana, "secret1");
        AppHost.click(home.findViewById(R.id.ll_mail));
        SwipeMenuListView mail = (SwipeMenuListView) home.findViewById(R.id.lv_messageList);
        // The first page holds 10 of the 11 conversations, with the newest writer, w11, first.
        AppHost.waitFor(() -> mail.getAdapter() != null && mail.getCount() == 10);
        assertEquals("still there? 11", text(mail, 0, R.id.tv_message));
        assertEquals("2", text(mail, 0, R.id.tv_unreadCount));

        // Scrolling to the end loads the next page, bringing the count to 11 with the oldest
        // writer, w1, last.
        PeopleHost.scrollToEnd(mail);
        AppHost.waitFor(() -> mail.getCount() == 11);
        assertEquals("still there? 1", text(mail, 10, R.id.tv_message));

        String carl = AppHost.unique("carl");
        PeopleHost.send(PeopleHost.person(carl), anaId, "new here");
        // carl's message is newer than all the others, so after the refresh his conversation is
        // expected in row 0.
        PeopleHost.pullToRefresh((SwipeRefreshLayout) home.findViewById(R.id.swipe_container));
        AppHost.waitFor(() -> carl.equals(text(mail, 0, R.id.tv_name)));

        // Fires the first swipe-menu action on carl's row, and the confirmation dialog it raises
        // is read next.
        mail.performMenuItemClick(0, 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure want to delete this conversation ?", shadowOf(confirm).getMessage().toString());
        AppHost.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // Once carl's conversation is deleted, row 0 falls back to w11's.
        AppHost.waitFor(() -> !carl.equals(text(mail, 0, R.id.tv_name)));
        assertEquals("still there? 11", text(mail, 0, R.id.tv_message));

        // PeopleHost.away wraps the steps taken on other screens while home stays underneath. What
        // the mail list shows is checked after it returns.
        PeopleHost.away(home, () -> {
            AppHost.click(home.findViewById(R.id.fab_add));
            Activity friends = AppHost.follow(home);
            assertTrue(friends instanceof FriendListActivity);
            ListView list = (ListView) friends.findViewById(R.id.lv_friendList);
            AppHost.waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
            assertTrue(list.performItemClick(PeopleHost.show(list, 0), 0, 0));
            Activity chat = AppHost.follow(friends);
            assertTrue(chat instanceof ChatActivity);
            ((EditText) chat.findViewById(R.id.et_message)).setText("Hi Bea, lunch?");
            AppHost.click(chat.findViewById(R.id.btn_send));
            ListView thread = (ListView) chat.findViewById(R.id.lv_chat);
            AppHost.waitFor(() -> thread.getCount() == 1);
        });

        // Sending to bea makes hers the newest conversation. The sent icon marks that its last
        // message came from this user.
        AppHost.waitFor(() -> bea.equals(text(mail, 0, R.id.tv_name)));
        assertEquals("Hi Bea, lunch?", text(mail, 0, R.id.tv_message));
        assertEquals(View.VISIBLE, row(mail, 0).findViewById(R.id.iv_sentIcon).getVisibility());
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the text of a TextView by id from a freshly built row.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
