/*
 * Runnable that hands one received system message to the same C2C listener as C2CMessageTask,
 * through onReceivedSystemMessage, and does nothing when no listener is set.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

public class C2CSystemMessageTask implements Runnable {
    public final SelroBexCore.StarSocketCallback callback;
    public final XHIMMessage msg;

    public C2CSystemMessageTask(SelroBexCore.StarSocketCallback callback, XHIMMessage msg) {
        this.callback = callback;
        this.msg = msg;
    }

    @Override
    public void run() {
        if (SelroBexCore.getC2CListener(callback.core) != null) {
            SelroBexCore.getC2CListener(callback.core).onReceivedSystemMessage(msg);
        }
    }
}
