package com.selrobex.starrtcsdk.core;

import android.os.Handler;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;

import java.util.TimerTask;

/**
 * Fails a user-count request still unanswered after five seconds.
 */
public class SelroBexCore$14 extends TimerTask {
    public final SelroBexCore core;

    public SelroBexCore$14(SelroBexCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        Runnable timeout = () -> {
            IXHResultCallback callback = SelroBexCore.getLiveUserNumCallback(core);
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
