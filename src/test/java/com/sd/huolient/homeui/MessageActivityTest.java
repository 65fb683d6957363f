/*
 * Seeds 31 senders who each message user 10, then opens MessageActivity as that user. It checks
 * that sessions arrive newest first in pages of 30 and that the last one loads on scroll. Clicking
 * an unread row opens ChatActivity with that session's id. After the session is read and answered
 * through the backend, a pause/resume reloads only that row in place. Its text changes and its red
 * dot disappears, while its position, the other rows and the list size stay the same.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.messageui.activity.ChatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.session.AppSession;
import testsupport.BackendSeed;
import testsupport.LogIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /**
     * Returns null when the row is not laid out yet, so idleUntil can poll it without a
     * NullPointerException.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void sessionsPageOpenAChatAndRefreshTheRowOnReturn() throws Exception {
        // Sender i sends the message 消息i, so 消息30 is the newest and 消息0 the oldest.
        for (int i = 0; i < 31; i++) {
            String sender = BackendSeed.register(String.format("139000001%02d", i));
            BackendSeed.post("/msg/send", "auth_code", sender, "target_uid", "10", "msg", "消息" + i);
        }
        LogIn.as("13800000010", "123456");
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.message_type_list);
        MessageActivity.SessionAdapter adapter = (MessageActivity.SessionAdapter) list.getAdapter();
        // The first page holds 30 sessions, newest first, so index 0 is 消息30.
        TestBackend.idleUntil(() -> adapter.getData().size() == 30);
        assertEquals("消息30", adapter.getData().get(0).getNew_msg());

        // Scrolling to the end of the first page loads the 31st session, 消息0.
        list.scrollToPosition(29);
        TestBackend.idleUntil(() -> adapter.getData().size() == 31);
        assertEquals("消息0", adapter.getData().get(30).getNew_msg());

        list.scrollToPosition(0);
        // Row 2 is 30 - 2 = 28, so it shows 消息28. Its red dot is visible because that session is
        // unread.
        TestBackend.idleUntil(() -> "消息28".equals(rowText(list, 2, R.id.last_msg)));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.corner_red_dot).getVisibility());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String sid = adapter.getData().get(2).getSid();
        assertEquals(sid, chat.getStringExtra("EXTRA_SESSION_ID"));

        // In the chat the user reads the message and answers; back on the list that row is reloaded in place.
        String me = AppSession.getAuthCode(activity);
        // Fetching the session's messages stands for the chat screen reading them.
        BackendSeed.post("/msg/getList", "auth_code", me, "sid", sid, "mid", "", "type", "0", "limit", "30");
        // Replies to the other party of that session, so its last message becomes the reply.
        String target = adapter.getData().get(2).getTarget().getUid();
        BackendSeed.post("/msg/send", "auth_code", me, "target_uid", target, "msg", "收到");

        // Resuming the list triggers the row refresh. The assertions below expect row 2 updated
        // where it was, not moved or duplicated, with the total still 31.
        controller.pause().resume();
        TestBackend.idleUntil(() -> "收到".equals(rowText(list, 2, R.id.last_msg)));
        assertEquals(sid, adapter.getData().get(2).getSid());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.corner_red_dot).getVisibility());
        assertEquals("消息30", rowText(list, 0, R.id.last_msg));
        assertEquals(31, adapter.getData().size());
    }
}
