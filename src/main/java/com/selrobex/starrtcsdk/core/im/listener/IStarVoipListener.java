/*
 * Call listener in which call events carry the XHIMMessage that signalled them. Request and
 * response results, stop, transfer state and realtime data come as plain strings, ints or bytes.
 */
package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

public interface IStarVoipListener {
    void onCalling(XHIMMessage msg);

    void onMissedCall(XHIMMessage msg);

    void onHangup(XHIMMessage msg);

    void onRefused(XHIMMessage msg);

    void onBusy(XHIMMessage msg);

    void onConnected(XHIMMessage msg);

    void onError(String errMsg);

    void onCallingSuccess(String info);

    void onCallingFailed(String errMsg);

    void onResponseSuccess(String info);

    void onResponseFailed(String errMsg);

    void onStopped(String info);

    void onTransStateChanged(int state);

    void onRealtimeData(byte[] data);
}
