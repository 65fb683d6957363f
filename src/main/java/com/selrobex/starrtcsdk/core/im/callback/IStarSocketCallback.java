package com.selrobex.starrtcsdk.core.im.callback;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * What the socket layer reports: parsed messages by kind, and every other event by name.
 */
public interface IStarSocketCallback {
    void onError(int errorCode);

    void onP2PControlMessage(XHIMMessage msg);

    void onControlMessage(XHIMMessage msg);

    void onC2CMessage(XHIMMessage msg);

    void onSystemMessage(XHIMMessage msg);

    void onGroupMessage(XHIMMessage msg);

    void onSocketEvent(String event, Object data);
}
