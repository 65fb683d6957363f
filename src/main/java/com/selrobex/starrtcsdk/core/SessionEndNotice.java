package com.selrobex.starrtcsdk.core;

/**
 * Tells the P2P listener that the session has ended.
 */
public class SessionEndNotice implements Runnable {
    public final SelroBexCore core;

    public SessionEndNotice(SelroBexCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        if (SelroBexCore.getVoipP2PListener(core) != null) {
            SelroBexCore.getVoipP2PListener(core).onHangupFinished("");
        }
    }
}
