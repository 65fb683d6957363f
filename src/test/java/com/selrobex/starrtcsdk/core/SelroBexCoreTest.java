/*
 * Tests the core client directly: login checks and the user count, the static video and audio
 * settings, one-to-one and group messaging, and VoIP calls routed through the server. Listeners
 * added inside a test write short strings into heard, which waitFor polls, while a peer named bob
 * acts as the other user and shows through event what reached him. The crop and rate settings are
 * static fields on SelroBexCore, so a setter's effect is read straight from them. callBob
 * registers the VoIP listener and starts the call, so the VoIP tests create bob before it and read
 * his control message after.
 */
package com.selrobex.starrtcsdk.core;

import android.app.Application;

import com.selrobex.starrtcsdk.RtcTestBase;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMC2CListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMGroupListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.pusher.XHCustomRecorder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelroBexCoreTest extends RtcTestBase {
    /**
     * Shared by the listeners each test adds and read by waitFor.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Test
    public void loginIsCheckedCountedAndTakenOverByASecondDevice() {
        Result count = new Result();
        core.getLiveUserNum(count);
        // The count is taken before any peer logs in, and it comes back as 1.
        assertEquals(1, count.await().data);
        // A peer logging in as alice, the id this client already uses, makes the base class's
        // status log record a duplicate.
        peer("alice");
        waitFor(() -> status.contains("duplicate"));
        // Logging in again with this argument is reported in the same log as an authentication
        // failure.
        core.login("");
        waitFor(() -> status.contains("loginFailed authentication failed"));
    }

    @Test
    public void cropTypeAndRatesFollowTheirRules() {
        assertFalse(SelroBexCore.applyCropType(XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE));
        // applyCropType returns false for the no-crop setting and true for the 480/640 with
        // 240/320 setting, which also sets the big and small widths to 480 and 240.
        assertTrue(SelroBexCore.applyCropType(XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_640BH_240SW_320SH));
        assertEquals(480, SelroBexCore.bigVideoW);
        assertEquals(240, SelroBexCore.smallVideoW);
        assertFalse(SelroBexCore.hardEncode);
        // Values outside the allowed range are clamped, not rejected: for the big stream 45 fps
        // becomes 30 and a bitrate of 0 becomes 1.
        core.setBigFpsAndBitrate(45, 0);
        assertEquals(30, SelroBexCore.fpsBig);
        assertEquals(1, SelroBexCore.bitRateBig);
        // For the small stream 0 fps becomes 1 and a bitrate of 500 becomes 200.
        core.setSmallFpsAndBitrate(0, 500);
        assertEquals(1, SelroBexCore.fpsSmall);
        assertEquals(200, SelroBexCore.bitRateSmall);
        // An audio rate of 3 is stored as 6.
        core.setAudioBitRate(3);
        assertEquals(6, SelroBexCore.audioBitRate);
    }

    @Test
    public void directAndGroupMessagesGoThrough() throws Exception {
        core.addC2CListener(new IStarIMC2CListener() {
            public void onReceivedMessage(XHIMMessage msg) { heard.add("c2c " + msg.fromId + " " + msg.contentData); }
            public void onReceivedSystemMessage(XHIMMessage msg) { heard.add("system " + msg.code); }
        });
        core.addGroupListener(new IStarIMGroupListener() {
            public void onCreateGroupSuccess(String groupID) { heard.add("created " + groupID); }
            public void onCreateGroupFailed(String errMsg) { heard.add("createFailed " + errMsg); }
            public void onDeleteGroupSuccess(String groupID) { heard.add("deleted " + groupID); }
            public void onDeleteGroupFailed(String errMsg) { heard.add("deleteFailed " + errMsg); }
            public void onAddUserSuccess(String groupID) { heard.add("added " + groupID); }
            public void onAddUserFailed(String errMsg) { heard.add("addFailed " + errMsg); }
            public void onRemoveUserSuccess(String groupID) { heard.add("removed " + groupID); }
            public void onRemoveUserFailed(String errMsg) { heard.add("removeFailed " + errMsg); }
            public void onQueryGroupListSuccess(JSONArray groups) { heard.add("groups " + groups.length()); }
            public void onQueryGroupListFailed(String errMsg) { heard.add("groupsFailed"); }
            public void onQueryGroupMemberListSuccess(JSONObject members) { heard.add("members " + members.optString("userIdList")); }
            public void onQueryGroupMemberListFailed(String errMsg) { heard.add("membersFailed"); }
            public void onSendGroupMessageSuccess(int msgIndex) { heard.add("sent " + msgIndex); }
            public void onSendGroupMessageFailed(int msgIndex) { heard.add("sendFailed " + msgIndex); }
            public void onSetPushModeSuccess(String mode) { heard.add("mode " + mode); }
            public void onSetPushModeFailed(String errMsg) { heard.add("modeFailed"); }
            public void onReceivedGroupMessage(XHIMMessage msg) { heard.add("group " + msg.contentData); }
        });
        Peer bob = peer("bob");
        // bob's message, with sender bob and receiver alice, arrives through the C2C listener as
        // c2c bob yo.
        bob.socket.sendMessage(StarIMMessageBuilder.buildMessage("bob", "alice", "yo"));
        waitFor(() -> heard.contains("c2c bob yo"));
        core.sendMessage("bob", "back");
        assertEquals("back", ((XHIMMessage) bob.event("c2c")).contentData);

        core.createGroup("friends");
        waitFor(() -> heard.contains("created friends"));
        // Creating the same group name a second time fails through onCreateGroupFailed with
        // GROUP_EXISTS.
        core.createGroup("friends");
        waitFor(() -> heard.contains("createFailed GROUP_EXISTS"));
        core.addUserToGroup("friends", "bob");
        waitFor(() -> heard.contains("added friends"));
        // sendGroupMessage returns the message at once, and its msgIndex is the one the later
        // success callback carries, which ties the callback to this send.
        XHIMMessage msg = core.sendGroupMessage("chat", "friends", "all of us");
        waitFor(() -> heard.contains("sent " + msg.msgIndex));
        assertEquals("all of us", ((XHIMMessage) bob.event("group")).contentData);
        // bob, added to the group above, posts back to it and the group listener hears the post.
        bob.socket.sendGroupMessage("friends", StarIMMessageBuilder.buildGroupMessage("bob", "chat", "friends", "hey"));
        waitFor(() -> heard.contains("group hey"));
    }

    /**
     * Registers the VoIP listener before starting, so callbacks from this call reach heard. It
     * then builds a video-and-audio VoIP pusher from an audio config of 32, the current static
     * crop type and the business index for bob, and starts the call under the pusher's own id.
     */
    private StarVideoPusher callBob() {
        core.addVoipListener(new IStarVoipListener() {
            public void onCalling(XHIMMessage msg) { heard.add("calling " + msg.fromId); }
            public void onMissedCall(XHIMMessage msg) { heard.add("missed " + msg.fromId); }
            public void onHangup(XHIMMessage msg) { heard.add("hangup " + msg.fromId); }
            public void onRefused(XHIMMessage msg) { heard.add("refused " + msg.fromId); }
            public void onBusy(XHIMMessage msg) { heard.add("busy " + msg.fromId); }
            public void onConnected(XHIMMessage msg) { heard.add("connected " + msg.fromId); }
            public void onError(String errMsg) { heard.add("error " + errMsg); }
            public void onCallingSuccess(String info) { heard.add("callingOk " + info); }
            public void onCallingFailed(String errMsg) { heard.add("callingFailed " + errMsg); }
            public void onResponseSuccess(String info) { heard.add("responseOk " + info); }
            public void onResponseFailed(String errMsg) { heard.add("responseFailed " + errMsg); }
            public void onStopped(String info) { heard.add("stopped"); }
            public void onTransStateChanged(int state) { heard.add("state " + state); }
            public void onRealtimeData(byte[] data) { heard.add("data"); }
        });
        StarVideoPusher pusher = new StarVideoPusher(RuntimeEnvironment.getApplication(), new StarAudioConfig(32),
                SelroBexCore.cropTypeEnum, "PUSHER_TYPE_VOIP", XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO,
                BusinessIndexUtils.getIndex("bob"));
        pusher.setRecorder(new XHCustomRecorder(640, 480, 0, false));
        core.startVoipWithPusher(pusher.getId(), "bob", pusher);
        return pusher;
    }

    @Test
    public void serverCallNobodyAnswersIsReported() {
        Peer bob = peer("bob");
        callBob();
        // The call reaches bob as a control message with code 1000.
        assertEquals(1000, ((XHIMMessage) bob.event("control")).code);
        // bob never replies, so the call ends with onError carrying this fixed message, onStopped,
        // and a cleared session flag.
        waitFor(() -> heard.contains("error \u65e0\u4eba\u63a5\u542c"));
        assertTrue(heard.contains("stopped"));
        assertFalse(SelroBexCore.getSessionActive().get());
    }

    @Test
    public void serverCallIsAnsweredThenHungUp() {
        Peer bob = peer("bob");
        callBob();
        XHIMMessage invite = (XHIMMessage) bob.event("control");
        // bob answers the invite's sender with 1004, which raises both onConnected and
        // onCallingSuccess.
        bob.socket.sendOnlineMessage(StarIMMessageBuilder.buildVoipMessage("bob", invite.fromId, 1004, null));
        waitFor(() -> heard.contains("connected bob") && heard.contains("callingOk bob"));
        // A 1001 from bob ends the call and raises onHangup and onStopped.
        bob.socket.sendOnlineMessage(StarIMMessageBuilder.buildVoipMessage("bob", "alice", 1001, null));
        waitFor(() -> heard.contains("hangup bob") && heard.contains("stopped"));
    }
}
