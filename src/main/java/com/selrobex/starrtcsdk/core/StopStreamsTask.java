package com.selrobex.starrtcsdk.core;

/**
 * Stops the streams of one index off the calling thread.
 */
public class StopStreamsTask implements Runnable {
    public final int index;

    public StopStreamsTask(int index) {
        this.index = index;
    }

    @Override
    public void run() {
        SelroBexCore.getInstance().setPeerState(1, index);
    }
}
