/*
 * Tests one conversation from start to end. One person sends an escaped message, and the recipient
 * opens it from the mail list and replies. A push then makes the open chat reload, and the
 * recipient blocks the sender. Before each test, setUp calls AppHost.reset and
 * PeopleHost.resetStatics.
 */
package com.selrovio.backpackr.mail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.friends.PeopleHost;
import com.selrovio.backpackr.gcm.GcmIntentService;
import com.selrovio.backpackr.home.HomeFragmentActivity;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A chat shows the conversation, sends a message, and reloads on a push while open. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        PeopleHost.resetStatics();
    }

    @Test
    public void chatShowsTextSendsReloadsOnPushAndBlocks() throws Exception {
        String ana = AppHost.unique("ana"), bea = AppHost.unique("bea");
        String anaId = PeopleHost.person(ana), beaId = PeopleHost.person(bea);
        // The greeting holds quotes and a line break. It is sent escaped with escapeJava but must
        // show unescaped in the chat row, so the app has to undo the escaping.
        String greeting = "Hi \"Ana\",\nsee you in Lyon";
        PeopleHost.send(beaId, anaId, StringEscapeUtils.escapeJava(greeting));

        HomeFragmentActivity home = AppHost.launchAs(anaId, ana, "secret1");
        AppHost.click(home.findViewById(R.id.ll_mail));
        ListView mail = (ListView) home.findViewById(R.id.lv_messageList);
        AppHost.waitFor(() -> mail.getAdapter() != null && mail.getCount() == 1);
        // performItemClick needs a row view, which PeopleHost.show supplies for position 0.
        assertTrue(mail.performItemClick(PeopleHost.show(mail, 0), 0, 0));
        Activity chat = AppHost.follow(home);
        assertTrue(chat instanceof ChatActivity);
        ListView thread = (ListView) chat.findViewById(R.id.lv_chat);
        AppHost.waitFor(() -> thread.getCount() == 1);

        View text = row(thread, 0);
        // An incoming message uses the sender layout: rl_sender is shown and rl_mine is gone.
        assertEquals(View.VISIBLE, text.findViewById(R.id.rl_sender).getVisibility());
        assertEquals(View.GONE, text.findViewById(R.id.rl_mine).getVisibility());
        assertEquals(greeting, ((TextView) text.findViewById(R.id.tv_senderMessage)).getText().toString());

        // The reply mixes non-ASCII text and a backslash to check that it comes back unchanged,
        // and the input must be empty once it is sent.
        String reply = "Ça va? Yes \\o/";
        ((EditText) chat.findViewById(R.id.et_message)).setText(reply);
        AppHost.click(chat.findViewById(R.id.btn_send));
        AppHost.waitFor(() -> thread.getCount() == 2);
        View mine = row(thread, 1);
        assertEquals(View.GONE, mine.findViewById(R.id.rl_sender).getVisibility());
        assertEquals(reply, ((TextView) mine.findViewById(R.id.tv_mineMessage)).getText().toString());
        assertEquals("", ((EditText) chat.findViewById(R.id.et_message)).getText().toString());

        PeopleHost.send(beaId, anaId, "Great!");
        // Fakes a message push: the intent carries tag, sender id, sender name and text, and is
        // handed straight to GcmIntentService. The open chat is expected to reload to three rows.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("tag", "message")
                .putExtra("user_id", beaId).putExtra("from", bea).putExtra("product", bea + ": Great!");
        Robolectric.buildService(GcmIntentService.class, push).create().startCommand(0, 1);
        AppHost.waitFor(() -> thread.getCount() == 3);
        assertEquals("Great!", ((TextView) row(thread, 2).findViewById(R.id.tv_senderMessage)).getText().toString());

        // Blocking from the menu is checked only by some snackbar text appearing.
        assertTrue(shadowOf(chat).clickMenuItem(R.id.action_block));
        AppHost.waitFor(() -> !AppHost.snack(chat).isEmpty());
    }

    /**
     * Builds a fresh row through the adapter with no recycled view, so any position can be checked
     * without layout or scrolling.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
