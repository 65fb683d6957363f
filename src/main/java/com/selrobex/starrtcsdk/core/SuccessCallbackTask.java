/*
 * Wraps a success report to one IStarCallback, with two empty strings, as a Runnable that can be
 * posted and run later.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;

public class SuccessCallbackTask implements Runnable {
    public final IStarCallback callback;

    public SuccessCallbackTask(IStarCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.callback(true, "", "");
    }
}
