/*
 * Waits until the player has reported ready count times. On that call it builds a video-and-audio
 * preview pusher, stores and registers it on the core, binds the local player to it and starts it.
 * Any later ready call does nothing.
 */
package com.selrobex.starrtcsdk.core;

import android.content.Context;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;

/**
 * Once the local player is ready, builds the preview pusher, binds the player and starts it.
 */
public class PreviewReadyCallback implements IStarVideoCallback {
    public final SelroBexCore core;
    public final int count;
    public final StarPlayer localPlayer;
    public final Context context;
    public final StarAudioConfig config;
    /**
     * Counts every onReady call, including those after the start.
     */
    private int ready;
    private boolean started;

    public PreviewReadyCallback(SelroBexCore core, int count, StarPlayer localPlayer, Context context, StarAudioConfig config) {
        this.core = core;
        this.count = count;
        this.localPlayer = localPlayer;
        this.context = context;
        this.config = config;
    }

    @Override
    public void onReady() {
        // With count 2, the first call makes ready 1 and returns, and the second makes it 2 and
        // goes on. A third call returns because started is set. A count of 0 or 1 starts on the
        // first call.
        if (++ready < count || started) {
            return;
        }
        started = true;
        int index = BusinessIndexUtils.getIndex("preview");
        StarVideoPusher pusher = new StarVideoPusher(context, config, SelroBexCore.cropTypeEnum, "PUSHER_TYPE_PREVIEW",
                XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO, index);
        SelroBexCore.setPreviewPusher(core, pusher);
        SelroBexCore.addPusherOf(core, pusher);
        // With no local player the pusher still starts, but no view is bound.
        if (localPlayer != null) {
            core.setPreviewVideoView(index, 0, localPlayer);
        }
        pusher.start();
    }

    @Override
    public void onError(int code) {
    }
}
