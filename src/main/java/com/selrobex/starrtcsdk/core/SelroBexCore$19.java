package com.selrobex.starrtcsdk.core;

/**
 * Stops the streams of one index off the calling thread.
 */
public class SelroBexCore$19 implements Runnable {
    public final int index;

    public SelroBexCore$19(int index) {
        this.index = index;
    }

    @Override
    public void run() {
        SelroBexCore.getInstance().setPeerState(1, index);
    }
}
