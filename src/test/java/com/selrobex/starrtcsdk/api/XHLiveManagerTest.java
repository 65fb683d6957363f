/*
 * Drives `XHLiveManager` as "alice" against the local RTC server, with `Peer` sockets acting as
 * "bob". Every listener callback is recorded in `heard` as a short string, so tests wait for
 * outcomes such as "joined bob" or "muted 60". Tests cover the create-and-start and watch paths,
 * video frames in both directions, chat and private messages, realtime data, and the mute, kick
 * and ban flows. They also cover apply and invite handshakes, list storage, RTMP relay, and
 * rejection of bad live ids and refused logins. Live ids are 32 characters: a 16-character channel
 * id followed by a 16-character chat room id, and a channel-only 16-character id is also accepted.
 * The manager's online poll timer is cancelled after each test.
 */
package com.selrobex.starrtcsdk.api;

import android.app.Application;

import com.selrobex.starrtcsdk.RtcTestBase;
import com.selrobex.starrtcsdk.apiInterface.IXHLiveManagerListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;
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

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XHLiveManagerTest extends RtcTestBase {
    /**
     * A copy-on-write list, so adds from callbacks do not disturb streams and `contains` checks
     * running during `waitFor` polls.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private XHLiveManager live;

    @Before
    public void setUpLive() {
        // The manager is a singleton; the base class clears it after each test, so each test
        // registers a fresh listener here.
        live = XHLiveManager.getInstance();
        live.setContext(RuntimeEnvironment.getApplication());
        live.addListener(new IXHLiveManagerListener() {
            public void onActorJoined(String liveID, String actorID) { heard.add("joined " + actorID); }
            public void onActorLeft(String liveID, String actorID) { heard.add("left " + actorID); }
            public void onApplyBroadcast(String liveID, String applyUserID) { heard.add("apply " + applyUserID); }
            public void onApplyResponsed(String liveID, XHConstants.XHLiveJoinResult result) { heard.add("applyAnswer " + result); }
            public void onInviteBroadcast(String liveID, String applyUserID) { heard.add("invite " + applyUserID); }
            public void onInviteResponsed(String liveID, XHConstants.XHLiveJoinResult result) { heard.add("inviteAnswer " + result); }
            public void onCommandToStopPlay(String liveID) { heard.add("stopPlay"); }
            public void onLiveError(String liveID, String error) { heard.add("error " + error); }
            public void onMembersUpdated(int number) { heard.add("members " + number); }
            public void onSelfKicked() { heard.add("kicked"); }
            public void onSelfMuted(int seconds) { heard.add("muted " + seconds); }
            public void onReceivedMessage(XHIMMessage message) { heard.add("msg " + message.fromId + " " + message.contentData); }
            public void onReceivePrivateMessage(XHIMMessage message) { heard.add("private " + message.fromId + " " + message.contentData); }
            public void onReceiveRealtimeData(byte[] data, String upId) { heard.add("data " + upId + " " + new String(data)); }
            public void onPushStreamError(String error) { heard.add("pushError " + error); }
        });
    }

    private String createAndStart(XHCustomRecorder recorder) {
        // The recorder must be set before starting, since starting uploads from it.
        live.setRecorder(recorder);
        XHLiveItem item = new XHLiveItem();
        item.setLiveName("news");
        item.setLiveType(XHConstants.XHLiveType.XHLiveTypeGlobalPublic);
        Result created = new Result();
        live.createLive(item, created);
        String liveId = (String) created.await().data;
        // The created id covers both channel and room, hence 32 characters.
        assertEquals(32, liveId.length());
        Result started = new Result();
        live.startLive(liveId, started);
        assertNull(started.await().error);
        return liveId;
    }

    private String watch(Peer bob, String liveId) {
        Result watched = new Result();
        // Success data is the id that was watched, which the caller gets back.
        live.watchLive(liveId, watched);
        assertEquals(liveId, watched.await().data);
        // Watching is complete once bob, the broadcaster, is reported as joined.
        waitFor(() -> heard.contains("joined " + bob.userId));
        return liveId;
    }

    /**
     * The viewer joins the room and the channel on its own socket, as another device would.
     */
    private void joinAsViewer(Peer bob, String liveId) {
        // Joins the room part of the id, then requests the download of the channel part from the
        // peer socket's VDN host and port; the test expects 0 back.
        bob.socket.joinChatRoom(liveId.substring(16));
        bob.event("STAR_CHATROOM_EVENT_JION_OK");
        assertEquals(0, bob.socket.interface_starLiveApplyDownload(StarSocket.getLiveVdnHost(bob.socket),
                StarSocket.getLiveVdnPort(bob.socket), "app", bob.userId, "", liveId.substring(0, 16), 7));
    }

    /**
     * The online poll would otherwise go on into the next test, on that test's core.
     */
    @After
    public void stopPolling() {
        if (live.onLineTimer != null) {
            live.onLineTimer.cancel();
        }
    }

    @Test
    public void broadcasterStreamsCameraFramesToViewerAndLeaves() throws Exception {
        // Camera frames of 640x480.
        XHCustomRecorder recorder = new XHCustomRecorder(640, 480, 0, false);
        String liveId = createAndStart(recorder);
        // Starting a live reports the broadcaster itself as joined.
        assertTrue(heard.contains("joined alice"));
        StarPlayer self = new StarPlayer(RuntimeEnvironment.getApplication());
        // Attaches alice's own picture so local preview frames can be counted.
        live.attachPlayerView("alice", self, true);

        Peer bob = peer("bob");
        joinAsViewer(bob, liveId);
        assertEquals("alice", ((JSONObject) bob.event("STARLIVE_EVENT_LIVE_ADD_UPLOADER")).getString("userId"));
        // 640*480*3/2 = 460800 bytes, one NV21 frame at the recorder size.
        recorder.fillData_NV21(new byte[640 * 480 * 3 / 2]);
        // the viewer's default download config takes the small stream: 180x320 after the 270° turn
        JSONObject resize = (JSONObject) bob.event("STARVIDEO_EVENT_VIDEO_RESIZE");
        assertEquals(180, resize.getInt("videoWidth"));
        assertEquals(320, resize.getInt("videoHeight"));
        TextureVideoView ownView = (TextureVideoView) self.videoView;
        // The local preview renders the frame with a width of 360.
        waitFor(() -> ownView.frameCount == 1);
        assertEquals(360, ownView.frameWidth);

        Result left = new Result();
        live.leaveLive(left);
        assertNull(left.await().error);
        // Leaving removes alice as an uploader on bob's side.
        assertEquals("alice", ((JSONObject) bob.event("STARLIVE_EVENT_LIVE_REMOVE_UPLOADER")).getString("userId"));
    }

    @Test
    public void viewerSeesBroadcasterSizedInItsPlayer() {
        Peer bob = peer("bob");
        // Type 1 gives an ordinary live room; alice watches bob's full 32-character id.
        String liveId = watch(bob, bob.broadcast("bobshow", 1));
        StarPlayer player = new StarPlayer(RuntimeEnvironment.getApplication());
        live.attachPlayerView("bob", player, true);

        // A 360x640 frame sent at rotation 90 shows in alice's player at 360x640.
        bob.sendFrame(90);
        TextureVideoView view = (TextureVideoView) player.videoView;
        waitFor(() -> view.frameCount == 1);
        assertEquals(360, view.frameWidth);
        assertEquals(640, view.frameHeight);
        waitFor(() -> heard.contains("members 2"));
        // After null video is set, bob's next frame must not render. His chat message is sent
        // after that frame, so its arrival shows the frame was already handled, while `frameCount`
        // stays 1.
        live.setNullVideo(true);
        bob.sendFrame(90);
        bob.say("after the frame");
        waitFor(() -> heard.contains("msg bob after the frame"));
        assertEquals(1, view.frameCount);

        Result left = new Result();
        live.leaveLive(left);
        assertNull(left.await().error);
        // After alice leaves, bob's message is sent and two send-success events are consumed
        // before checking that alice heard nothing of it; the live id serves as the failure
        // message.
        bob.say("anyone?");
        bob.event("SOCK_SEND_MSG_SUCESS");
        bob.event("SOCK_SEND_MSG_SUCESS");
        assertTrue(liveId, heard.stream().noneMatch(h -> h.contains("anyone?")));
    }

    @Test
    public void videoSwitchedOffStopsFramesToViewerUntilSwitchedOn() {
        XHCustomRecorder recorder = new XHCustomRecorder(640, 480, 0, false);
        String liveId = createAndStart(recorder);
        StarPlayer self = new StarPlayer(RuntimeEnvironment.getApplication());
        live.attachPlayerView("alice", self, true);
        Peer bob = peer("bob");
        joinAsViewer(bob, liveId);
        TextureVideoView bobsView = new TextureVideoView(RuntimeEnvironment.getApplication());
        bob.socket.setTextureVideoView(7, 0, bobsView);

        // With video off, the two frames still reach the local preview, as shown by its count of
        // 2.
        live.setVideoEnable(false);
        recorder.fillData_NV21(new byte[640 * 480 * 3 / 2]);
        recorder.fillData_NV21(new byte[640 * 480 * 3 / 2]);
        TextureVideoView ownView = (TextureVideoView) self.videoView;
        waitFor(() -> ownView.frameCount == 2);
        // sent after the first frame was done with: had that frame gone out, bob would have it first
        live.sendMessage("camera off", new Result());
        // The chat message is sent after both frames, so its arrival at bob comes after any frame
        // that was sent; bob's view still has 0.
        bob.event("STAR_CHATROOM_EVENT_REV_MSG");
        assertEquals(0, bobsView.frameCount);

        live.setVideoEnable(true);
        recorder.fillData_NV21(new byte[640 * 480 * 3 / 2]);
        // Turning video back on lets the next frame reach bob's view.
        waitFor(() -> bobsView.frameCount == 1);
    }

    @Test
    public void refusedLoginGetsNoFurtherService() {
        // An empty token is refused with "authentication failed"; a later create call then brings
        // a fatal status, and its callback never fires.
        core.login("");
        waitFor(() -> status.contains("loginFailed authentication failed"));
        XHLiveItem item = new XHLiveItem();
        item.setLiveName("news");
        item.setLiveType(XHConstants.XHLiveType.XHLiveTypeGlobalPublic);
        Result created = new Result();
        live.createLive(item, created);
        waitFor(() -> status.contains("fatal"));
        assertFalse(created.done);
    }

    @Test
    public void liveIdOfWrongLengthIsRefused() {
        live.setRecorder(new XHCustomRecorder(640, 480, 0, false));
        Result started = new Result();
        // A 10-character and a 17-character id are both rejected with "liveID invalid".
        live.startLive("0123456789", started);
        assertEquals("liveID invalid", started.await().error);
        Result watched = new Result();
        live.watchLive("0123456789abcdef0", watched);
        assertEquals("liveID invalid", watched.await().error);
    }

    @Test
    public void chatInRoomReachesBothSides() throws Exception {
        Peer bob = peer("bob");
        watch(bob, bob.broadcast("bobshow", 1));
        Result sent = new Result();
        // The message is returned at once; on success the callback's data is its `msgIndex`.
        XHIMMessage msg = live.sendMessage("hello", sent);
        assertEquals(msg.msgIndex, sent.await().data);
        assertEquals("hello", ((XHIMMessage) bob.event("STAR_CHATROOM_EVENT_REV_MSG")).contentData);
        Result whispered = new Result();
        live.sendPrivateMessage("psst", "bob", whispered);
        assertNull(whispered.await().error);
        assertEquals("psst", ((XHIMMessage) bob.event("STAR_CHATROOM_EVENT_REV_PRIVATE_MSG")).contentData);

        bob.say("hi alice");
        waitFor(() -> heard.contains("msg bob hi alice"));
    }

    @Test
    public void bannedSenderIsToldAndItsMessageFails() {
        Peer bob = peer("bob");
        watch(bob, bob.broadcast("bobshow", 1));
        // Bob, as owner, bans alice for 60 seconds; his confirmation payload is "alice:60" and
        // alice hears "muted 60".
        bob.socket.banToSendMsg("alice", 60);
        assertEquals("alice:60", bob.event("STAR_CHATROOM_EVENT_BAN_USER_OK"));
        waitFor(() -> heard.contains("muted 60"));
        Result sent = new Result();
        XHIMMessage msg = live.sendMessage("let me speak", sent);
        // While banned, the send fails and the error carries the message's `msgIndex` as a string.
        assertEquals(String.valueOf(msg.msgIndex), sent.await().error);
        assertTrue(heard.stream().noneMatch(h -> h.startsWith("msg")));
    }

    @Test
    public void ownerMutesUnmutesAndKicksMembers() {
        createAndStart(new XHCustomRecorder(640, 480, 0, false));
        Peer bob = peer("bob");
        Result kickStranger = new Result();
        // Kicking a user who never joined fails with "user is not in the room".
        live.kickMember("carol", kickStranger);
        assertEquals("user is not in the room", kickStranger.await().error);

        // Bob joins using the room id the manager holds, with no download request.
        bob.socket.joinChatRoom(live.theChatroomID);
        bob.event("STAR_CHATROOM_EVENT_JION_OK");
        Result muted = new Result();
        // Mute success data is the seconds (30), which bob also receives; unmute reports 0, and
        // bob can send again.
        live.muteMember("bob", 30, muted);
        assertEquals(30, muted.await().data);
        assertEquals(30, bob.event("STAR_CHATROOM_EVENT_SELF_BANNED"));
        Result unmuted = new Result();
        live.unMuteMember("bob", unmuted);
        assertEquals(0, unmuted.await().data);
        bob.say("free again");
        bob.event("SOCK_SEND_MSG_SUCESS");

        Result kicked = new Result();
        live.kickMember("bob", kicked);
        // A kick's success data is the kicked user id.
        assertEquals("bob", kicked.await().data);
        bob.event("STAR_CHATROOM_EVENT_SELF_KICKED");
    }

    @Test
    public void audienceAppliesBecomesBroadcasterAndBothCoHostsSeeEachOther() throws Exception {
        Peer bob = peer("bob");
        String liveId = watch(bob, bob.broadcast("bobshow", 1));
        StarPlayer bobsPicture = new StarPlayer(RuntimeEnvironment.getApplication());
        live.attachPlayerView("bob", bobsPicture, true);
        XHCustomRecorder recorder = new XHCustomRecorder(640, 480, 0, false);
        live.setRecorder(recorder);
        live.applyToBroadcaster("bob");
        XHIMMessage apply = (XHIMMessage) bob.event("control");
        // An apply request reaches bob as a control message with code 2000. Bob marks alice as an
        // uploader and answers with code 2002, which alice hears as an accept.
        assertEquals(2000, apply.code);
        bob.socket.interface_setUploader("alice");
        bob.sendCode("alice", 2002);
        waitFor(() -> heard.contains("applyAnswer XHLiveJoinResult_accept"));

        Result changed = new Result();
        live.changeToBroadcaster(changed);
        // Changing to broadcaster returns the channel part of the live id.
        assertEquals(liveId.substring(0, 16), changed.await().data);
        JSONObject coHost = (JSONObject) bob.event("STARLIVE_EVENT_LIVE_ADD_UPLOADER");
        assertEquals("alice", coHost.getString("userId"));
        // after the change only the uploaders announced again stay: bob is one of them
        waitFor(() -> live.matchTimer != null && !live.needMatch);
        assertTrue(heard.stream().noneMatch(h -> h.startsWith("left")));

        TextureVideoView aliceOnBobsSide = new TextureVideoView(RuntimeEnvironment.getApplication());
        // Bob binds a view to alice's `upId` from the add-uploader payload, and then frames must
        // flow both ways.
        bob.socket.setTextureVideoView(90, coHost.getInt("upId"), aliceOnBobsSide);
        recorder.fillData_NV21(new byte[640 * 480 * 3 / 2]);
        waitFor(() -> aliceOnBobsSide.frameCount == 1);
        bob.sendFrame(90);
        waitFor(() -> ((TextureVideoView) bobsPicture.videoView).frameCount == 1);
    }

    @Test
    public void liveIsListedAndRemovedFromList() {
        String liveId = createAndStart(new XHCustomRecorder(640, 480, 0, false));
        Result saved = new Result();
        live.saveToList("rooms", 1, liveId, "news", saved);
        // Saving to a list returns the chat room part of the id.
        assertEquals(liveId.substring(16), saved.await().data);
        Result listed = new Result();
        live.queryList("rooms", "", listed);
        // The query returns the saved names as a string array.
        assertArrayEquals(new String[]{"news"}, (String[]) listed.await().data);
        Result deleted = new Result();
        live.deleteFromList("rooms", 1, liveId, deleted);
        assertNull(deleted.await().error);
        Result empty = new Result();
        live.queryList("rooms", "", empty);
        // Once the only entry is deleted, the query fails with "LIST_EMPTY".
        assertEquals("LIST_EMPTY", empty.await().error);
    }

    @Test
    public void broadcasterRelaysToRtmpAndStops() {
        createAndStart(new XHCustomRecorder(640, 480, 0, false));
        Result bad = new Result();
        // A non-RTMP URL fails with the URL itself as the error; an RTMP URL succeeds and stopping
        // returns it.
        live.pushRtmp("http://cdn.invalid/live", bad);
        assertEquals("http://cdn.invalid/live", bad.await().error);
        Result pushed = new Result();
        live.pushRtmp("rtmp://cdn.invalid/live", pushed);
        assertEquals("rtmp://cdn.invalid/live", pushed.await().data);
        Result stopped = new Result();
        live.stopPushRtmp(stopped);
        assertEquals("rtmp://cdn.invalid/live", stopped.await().data);
    }

    @Test
    public void realtimeDataGoesBothWays() throws Exception {
        Peer bob = peer("bob");
        watch(bob, bob.broadcast("bobshow", 1));
        // Bob inserts four bytes, heard as "data bob ping"; alice's reply reaches bob with `upId`
        // "alice".
        bob.socket.interface_insertRealtimeData(90, "ping".getBytes(), 4);
        waitFor(() -> heard.contains("data bob ping"));
        live.sendRealtimeData("pong".getBytes());
        JSONObject data = (JSONObject) bob.event("STARVIDEO_EVENT_SRC_GET_REALTIME_DATA");
        assertEquals("pong", new String((byte[]) data.get("data")));
        assertEquals("alice", data.getString("upId"));
    }

    @Test
    public void channelOnlyLiveIdIsWatchedWithoutChatroom() {
        Peer bob = peer("bob");
        // Only the 16-character channel part is watched, without joining the chat room.
        String channelId = bob.broadcast("bobshow", 1).substring(0, 16);
        assertEquals(channelId, watch(bob, channelId));
    }

    @Test
    public void leavingWithoutCallbackIsNoError() {
        Peer bob = peer("bob");
        watch(bob, bob.broadcast("bobshow", 1).substring(0, 16));
        // Leaving with a null callback; the wait ends when the channel is cleared or any error is
        // heard, and only the first must happen.
        live.leaveLive(null);
        waitFor(() -> live.theChannelID == null || heard.stream().anyMatch(s -> s.startsWith("error")));
        assertFalse(heard.stream().anyMatch(s -> s.startsWith("error")));
    }

    @Test
    public void viewerKickedByOwnerLeavesAndIsTold() {
        Peer bob = peer("bob");
        watch(bob, bob.broadcast("bobshow", 1));
        // Bob kicks alice; she hears "kicked", and bob's later message does not reach her.
        bob.socket.kickOutUser("alice");
        assertEquals("alice", bob.event("STAR_CHATROOM_EVENT_KICK_OUT_OK"));
        waitFor(() -> heard.contains("kicked"));
        bob.say("still there?");
        bob.event("SOCK_SEND_MSG_SUCESS");
        assertTrue(heard.stream().noneMatch(h -> h.startsWith("msg")));
    }

    @Test
    public void broadcasterInvitesAudienceWhoMayThenUpload() throws Exception {
        String liveId = createAndStart(new XHCustomRecorder(640, 480, 0, false));
        Peer bob = peer("bob");
        joinAsViewer(bob, liveId);
        live.inviteToBroadcaster("bob");
        // An invite reaches bob as code 2100. His answer 2102 is heard as an accept, after which
        // alice sends him 2104. Bob's upload request then succeeds, and alice hears him join.
        assertEquals(2100, ((XHIMMessage) bob.event("control")).code);
        bob.sendCode("alice", 2102);
        waitFor(() -> heard.contains("inviteAnswer XHLiveJoinResult_accept"));
        assertEquals(2104, ((XHIMMessage) bob.event("control")).code);
        bob.socket.sendDirectMessage(90, liveId.substring(0, 16), 0);
        bob.event("STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK");
        waitFor(() -> heard.contains("joined bob"));
    }
}
