package com.selrobex.starrtcsdk.core;

/**
 * Closes the direct link to the far side.
 */
public class SelroBexCore$21 implements Runnable {
    public final SelroBexCore core;

    public SelroBexCore$21(SelroBexCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        SelroBexCore.getSocket(core).interface_closeFarVoip();
    }
}
