/*
 * Started on its own thread by ControlMessageTask after an idle session claims an incoming call.
 * It tells the VoIP listener through onCalling, posting to the callback Handler when one exists
 * and otherwise calling on the worker thread.
 */
package com.selrobex.starrtcsdk.core;

import android.os.Handler;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * An incoming server-routed call taken while idle: the VoIP listener hears of it.
 */
public class IncomingServerCallTask implements Runnable {
    public final SelroBexCore.StarSocketCallback callback;
    public final XHIMMessage msg;

    public IncomingServerCallTask(SelroBexCore.StarSocketCallback callback, XHIMMessage msg) {
        this.callback = callback;
        this.msg = msg;
    }

    @Override
    public void run() {
        SelroBexCore core = callback.core;
        // The listener is looked up when the call runs, so a listener removed before then gets
        // nothing.
        Runnable tell = () -> {
            if (SelroBexCore.getVoipListener(core) != null) {
                SelroBexCore.getVoipListener(core).onCalling(msg);
            }
        };
        Handler handler = SelroBexCore.getCallbackHandler(core);
        if (handler != null) {
            handler.post(tell);
        } else {
            tell.run();
        }
    }
}
