/*
 * Peer-to-peer call listener in which peer events name the peer by user id string and failures
 * pass an error message. onSetupViewResult takes a boxed Boolean, which can be null.
 */
package com.selrobex.starrtcsdk.core.im.listener;

public interface IStarVoipP2PListener {
    void onCallSucceeded();

    void onSetupViewResult(Boolean result);

    void onCallFailed(String errMsg);

    void onReceiveRealtimeData(byte[] data);

    void onAcceptSucceeded();

    void onAcceptFailed(String errMsg);

    void onCallAccepted();

    void onCalling(String userID);

    void onCallNotConnected();

    void onAudioCalling(String userID);

    void onRefused(String userID);

    void onHangup(String userID);

    void onBusy(String userID);

    void onConnected(String userID);

    void onError(String errMsg);

    void onHangupFinished(String userID);
}
