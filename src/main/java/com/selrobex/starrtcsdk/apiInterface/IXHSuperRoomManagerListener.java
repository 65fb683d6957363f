/*
 * Super room events: the same set as IXHLiveManagerListener without the apply and invite
 * callbacks, and with errors reported through onSuperRoomError.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

public interface IXHSuperRoomManagerListener {
    void onActorJoined(String liveID, String actorID);

    void onActorLeft(String liveID, String actorID);

    void onCommandToStopPlay(String liveID);

    void onSuperRoomError(String liveID, String error);

    void onMembersUpdated(int number);

    void onSelfKicked();

    void onSelfMuted(int seconds);

    void onReceivedMessage(XHIMMessage message);

    void onReceivePrivateMessage(XHIMMessage message);

    void onReceiveRealtimeData(byte[] data, String upId);

    void onPushStreamError(String error);
}
