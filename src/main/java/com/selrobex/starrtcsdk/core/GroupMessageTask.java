/*
 * Runnable that hands one received group message to the core's group listener through
 * onReceivedGroupMessage, and does nothing when no listener is set.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

public class GroupMessageTask implements Runnable {
    public final SelroBexCore.StarSocketCallback callback;
    public final XHIMMessage msg;

    public GroupMessageTask(SelroBexCore.StarSocketCallback callback, XHIMMessage msg) {
        this.callback = callback;
        this.msg = msg;
    }

    @Override
    public void run() {
        if (SelroBexCore.getGroupListener(callback.core) != null) {
            SelroBexCore.getGroupListener(callback.core).onReceivedGroupMessage(msg);
        }
    }
}
