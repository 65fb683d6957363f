/*
 * Events that a live manager delivers to its listeners: actors joining and leaving, apply and
 * invite requests and their XHLiveJoinResult answers, stop-play commands, errors, member counts,
 * being kicked or muted, public and private messages, realtime bytes with the sender's id, and
 * push-stream errors.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

public interface IXHLiveManagerListener {
    void onActorJoined(String liveID, String actorID);

    void onActorLeft(String liveID, String actorID);

    void onApplyBroadcast(String liveID, String applyUserID);

    void onApplyResponsed(String liveID, XHConstants.XHLiveJoinResult result);

    void onInviteBroadcast(String liveID, String applyUserID);

    void onInviteResponsed(String liveID, XHConstants.XHLiveJoinResult result);

    void onCommandToStopPlay(String liveID);

    void onLiveError(String liveID, String error);

    void onMembersUpdated(int number);

    void onSelfKicked();

    void onSelfMuted(int seconds);

    void onReceivedMessage(XHIMMessage message);

    void onReceivePrivateMessage(XHIMMessage message);

    void onReceiveRealtimeData(byte[] data, String upId);

    void onPushStreamError(String error);
}
