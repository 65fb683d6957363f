/*
 * Drives the super-room manager singleton through create, join, mic and leave flows while peers
 * from the base class act as the other members. The listener added in setUp turns each callback
 * into a short string in heard; tests either wait for such a string or read the peer's next event
 * of a given type. The flows check an order the manager enforces: a member on the mic must lay it
 * down before leaving. After each test the online poll timer is cancelled, because the manager
 * instance outlives the test.
 */
package com.selrobex.starrtcsdk.api;

import android.app.Application;

import com.selrobex.starrtcsdk.RtcTestBase;
import com.selrobex.starrtcsdk.apiInterface.IXHSuperRoomManagerListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.pusher.XHCustomRecorder;
import com.selrobex.starrtcsdk.socket.StarSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XHSuperRoomManagerTest extends RtcTestBase {
    /**
     * Filled by the listener and polled by waitFor, so a copy-on-write list lets one side append
     * while the other iterates.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private XHSuperRoomManager room;

    @Before
    public void setUpRoom() {
        // getInstance returns the same manager for every test, so setUp sets its context and
        // recorder again each time.
        room = XHSuperRoomManager.getInstance();
        room.setContext(RuntimeEnvironment.getApplication());
        room.setRecorder(new XHCustomRecorder(640, 480, 0, false));
        room.addListener(new IXHSuperRoomManagerListener() {
            public void onActorJoined(String liveID, String actorID) { heard.add("joined " + actorID); }
            public void onActorLeft(String liveID, String actorID) { heard.add("left " + actorID); }
            public void onCommandToStopPlay(String liveID) { heard.add("stopPlay"); }
            public void onSuperRoomError(String liveID, String error) { heard.add("error " + error); }
            public void onMembersUpdated(int number) { heard.add("members " + number); }
            public void onSelfKicked() { heard.add("kicked"); }
            public void onSelfMuted(int seconds) { heard.add("muted " + seconds); }
            public void onReceivedMessage(XHIMMessage message) { heard.add("msg " + message.fromId + " " + message.contentData); }
            public void onReceivePrivateMessage(XHIMMessage message) { heard.add("private " + message.contentData); }
            public void onReceiveRealtimeData(byte[] data, String upId) { heard.add("data " + upId); }
            public void onPushStreamError(String error) { heard.add("pushError " + error); }
        });
    }

    /**
     * The online poll would otherwise go on into the next test, on that test's core.
     */
    @After
    public void stopPolling() {
        // Checked for null because a test can end without this timer having been set.
        if (room.onLineTimer != null) {
            room.onLineTimer.cancel();
        }
    }

    @Test
    public void createJoinTakeMicAndLeaveOnlyAfterLayingItDown() throws Exception {
        XHSuperRoomItem item = new XHSuperRoomItem();
        item.setSuperRoomName("club");
        item.setSuperRoomType(XHConstants.XHSuperRoomType.XHSuperRoomTypeGlobalPublic);
        Result created = new Result();
        room.createSuperRoom(item, created);
        // The new room's id comes back as the result data; the tests treat its first 16 characters
        // as the live channel id and the rest as the chat room id.
        String liveId = (String) created.await().data;
        Result joined = new Result();
        room.joinSuperRoom(liveId, joined);
        assertEquals(liveId, joined.await().data);

        Peer bob = peer("bob");
        // bob joins the chat room named by the id's tail and waits for the join event before
        // asking to download the channel named by its head.
        bob.socket.joinChatRoom(liveId.substring(16));
        bob.event("STAR_CHATROOM_EVENT_JION_OK");
        // The call has to return 0 for bob to be on the channel when alice picks up the mic.
        assertEquals(0, bob.socket.interface_starLiveApplyDownload(StarSocket.getLiveVdnHost(bob.socket),
                StarSocket.getLiveVdnPort(bob.socket), "app", "bob", "", liveId.substring(0, 16), 7));
        Result up = new Result();
        room.pickUpMic(up);
        assertNull(up.await().error);
        // This client's own id is alice, so picking up the mic is heard locally as joined alice
        // and by bob as an added uploader.
        waitFor(() -> heard.contains("joined alice"));
        assertEquals("alice", ((JSONObject) bob.event("STARLIVE_EVENT_LIVE_ADD_UPLOADER")).getString("userId"));

        Result refused = new Result();
        room.leaveSuperRoom(refused);
        // Leaving while still on the mic fails with exactly this message, and the member can still
        // leave once the mic is laid down.
        assertEquals("You must call 'layDownMic' before 'leaveSuperRoom'!", refused.await().error);
        Result down = new Result();
        room.layDownMic(down);
        assertNull(down.await().error);
        assertEquals("alice", ((JSONObject) bob.event("STARLIVE_EVENT_LIVE_REMOVE_UPLOADER")).getString("userId"));
        Result left = new Result();
        room.leaveSuperRoom(left);
        assertNull(left.await().error);
    }

    @Test
    public void joinOfMissingChannelOnlyRoomFails() {
        Result joined = new Result();
        // Sixteen characters give a channel part with an empty chat room part, and no such channel
        // was created, so the join reports an error.
        room.joinSuperRoom("0123456789abcdef", joined);
        assertNotNull(joined.await().error);
    }

    @Test
    public void micRefusedByTheChannelStillLetsTheMemberLeave() {
        Peer bob = peer("bob");
        Result joined = new Result();
        // Joining bob's broadcast succeeds, but this channel, set up with 1 where a later test
        // uses 3, turns down pickUpMic, and leaving still works without layDownMic.
        room.joinSuperRoom(bob.broadcast("bobshow", 1), joined);
        assertNull(joined.await().error);
        Result up = new Result();
        room.pickUpMic(up);
        assertNotNull(up.await().error);
        Result left = new Result();
        room.leaveSuperRoom(left);
        assertNull(left.await().error);
    }

    @Test
    public void memberChatsAndIsOrderedOffTheMic() {
        Peer bob = peer("bob");
        String liveId = bob.broadcast("bobclub", 3);
        Result joined = new Result();
        room.joinSuperRoom(liveId, joined);
        joined.await();
        // bob is already broadcasting, so joining alone raises onActorJoined for him.
        waitFor(() -> heard.contains("joined bob"));
        Result sent = new Result();
        room.sendMessage("hi all", sent);
        assertNull(sent.await().error);
        assertEquals("hi all", ((XHIMMessage) bob.event("STAR_CHATROOM_EVENT_REV_MSG")).contentData);

        Result up = new Result();
        room.pickUpMic(up);
        up.await();
        bob.event("STARLIVE_EVENT_LIVE_ADD_UPLOADER");
        // bob's code 2200 sent to alice is heard as onCommandToStopPlay.
        bob.sendCode("alice", 2200);
        waitFor(() -> heard.contains("stopPlay"));
        bob.event("STARLIVE_EVENT_LIVE_REMOVE_UPLOADER");
        room.commandToAudience("bob");
        // commandToAudience sends bob a control message that carries the same 2200 code.
        assertEquals(2200, ((XHIMMessage) bob.event("control")).code);
    }
}
