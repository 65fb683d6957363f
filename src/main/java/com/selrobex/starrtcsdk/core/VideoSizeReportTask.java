package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;

/**
 * Reports an index and its video size to the callback off the calling thread.
 */
public class VideoSizeReportTask implements Runnable {
    public final int index;
    public final int width;
    public final int height;
    public final IStarCallback callback;

    public VideoSizeReportTask(int index, int width, int height, IStarCallback callback) {
        this.index = index;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.callback(true, String.valueOf(index), width + "x" + height);
    }
}
