/*
 * Listener handed one XHIMMessage per call, for ordinary and for system messages.
 */
package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

public interface IStarIMC2CListener {
    void onReceivedMessage(XHIMMessage msg);

    void onReceivedSystemMessage(XHIMMessage msg);
}
