package com.selrobex.starrtcsdk.core;

/**
 * Closes the direct link to the far side.
 */
public class CloseDirectLinkTask implements Runnable {
    public final SelroBexCore core;

    public CloseDirectLinkTask(SelroBexCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        SelroBexCore.getSocket(core).interface_closeFarVoip();
    }
}
