/*
 * Call events keyed by the other party's id, plus a string error code and raw realtime bytes that
 * carry no sender id.
 */
package com.selrobex.starrtcsdk.apiInterface;

public interface IXHVoipP2PManagerListener {
    void onCalling(String fromID);

    void onAudioCalling(String fromID);

    void onRefused(String fromID);

    void onHangup(String fromID);

    void onBusy(String fromID);

    void onConnected(String fromID);

    void onError(String errorCode);

    void onReceiveRealtimeData(byte[] data);
}
