/*
 * When the timer fires, this TimerTask calls onError("TIMEOUT") on the core's P2P listener. It
 * uses the core's callback Handler when one exists.
 */
package com.selrobex.starrtcsdk.core;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Five minutes after an accepted call without its end: the call is reported failed.
 */
public class AcceptedCallTimeoutTask extends TimerTask {
    public final SelroBexCore core;

    public AcceptedCallTimeoutTask(SelroBexCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        Runnable report = () -> {
            // The listener is looked up when the report runs, not when the task is built, so one
            // cleared in between gets no call.
            if (SelroBexCore.getVoipP2PListener(core) != null) {
                SelroBexCore.getVoipP2PListener(core).onError("TIMEOUT");
            }
        };
        // Posting moves the listener call onto the Handler's thread; without a Handler, the report
        // runs on the Timer's own thread.
        Handler handler = SelroBexCore.getCallbackHandler(core);
        if (handler != null) {
            handler.post(report);
        } else {
            report.run();
        }
    }
}
