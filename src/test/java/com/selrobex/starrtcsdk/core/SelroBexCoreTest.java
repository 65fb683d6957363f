package com.selrobex.starrtcsdk.core;

import android.app.Application;

import com.selrobex.starrtcsdk.RtcTestBase;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMC2CListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMGroupListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelroBexCoreTest extends RtcTestBase {
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Test
    public void loginIsCheckedCountedAndTakenOverByASecondDevice() {
        Result count = new Result();
        core.getLiveUserNum(count);
        assertEquals(1, count.await().data);
        peer("alice");
        waitFor(() -> status.contains("duplicate"));
        core.login("");
        waitFor(() -> status.contains("loginFailed authentication failed"));
    }

    @Test
    public void cropTypeAndRatesFollowTheirRules() {
        assertFalse(SelroBexCore.applyCropType(XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE));
        assertTrue(SelroBexCore.applyCropType(XHConstants.XHCropTypeEnum.STAR_VIDEO_CONFIG_480BW_640BH_240SW_320SH));
        assertEquals(480, SelroBexCore.bigVideoW);
        assertEquals(240, SelroBexCore.smallVideoW);
        assertFalse(SelroBexCore.hardEncode);
        core.setBigFpsAndBitrate(45, 0);
        assertEquals(30, SelroBexCore.fpsBig);
        assertEquals(1, SelroBexCore.bitRateBig);
        core.setSmallFpsAndBitrate(0, 500);
        assertEquals(1, SelroBexCore.fpsSmall);
        assertEquals(200, SelroBexCore.bitRateSmall);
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
        bob.socket.sendMessage(StarIMMessageBuilder.buildMessage("bob", "alice", "yo"));
        waitFor(() -> heard.contains("c2c bob yo"));
        core.sendMessage("bob", "back");
        assertEquals("back", ((XHIMMessage) bob.event("c2c")).contentData);

        core.createGroup("friends");
        waitFor(() -> heard.contains("created friends"));
        core.createGroup("friends");
        waitFor(() -> heard.contains("createFailed GROUP_EXISTS"));
        core.addUserToGroup("friends", "bob");
        waitFor(() -> heard.contains("added friends"));
        XHIMMessage msg = core.sendGroupMessage("chat", "friends", "all of us");
        waitFor(() -> heard.contains("sent " + msg.msgIndex));
        assertEquals("all of us", ((XHIMMessage) bob.event("group")).contentData);
        bob.socket.sendGroupMessage("friends", StarIMMessageBuilder.buildGroupMessage("bob", "chat", "friends", "hey"));
        waitFor(() -> heard.contains("group hey"));
    }
}
