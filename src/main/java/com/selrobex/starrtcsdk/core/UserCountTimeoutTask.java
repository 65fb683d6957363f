/*
 * Timer task that, when fired, takes the core's pending live-user-count callback, clears it and
 * reports TIMEOUT through it, on the core's callback handler when one exists.
 */
package com.selrobex.starrtcsdk.core;

import android.os.Handler;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;

import java.util.TimerTask;

/**
 * Fails a user-count request still unanswered after five seconds.
 */
public class UserCountTimeoutTask extends TimerTask {
    public final SelroBexCore core;

    public UserCountTimeoutTask(SelroBexCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        Runnable timeout = () -> {
            IXHResultCallback callback = SelroBexCore.getLiveUserNumCallback(core);
            // Clearing before failed() means a second run of this task finds null and reports
            // nothing again.
            if (callback != null) {
                SelroBexCore.setLiveUserNumCallback(core, null);
                callback.failed("TIMEOUT");
            }
        };
        Handler handler = SelroBexCore.getCallbackHandler(core);
        if (handler != null) {
            handler.post(timeout);
        } else {
            timeout.run();
        }
    }
}
