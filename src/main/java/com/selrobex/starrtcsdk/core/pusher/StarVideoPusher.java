/*
 * Owns one outgoing stream's settings and the recorder that produces it. setRecorder initializes a
 * recorder with those settings. start and stop are guarded by a started flag, so repeating either
 * call does nothing, and resetRecorder swaps recorders while keeping the running state. Quality
 * drops arrive with a session id and apply only when it matches this pusher's id.
 */
package com.selrobex.starrtcsdk.core.pusher;

import android.content.Context;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.utils.StarLog;

/**
 * One outgoing stream: drives its recorder (init with the stream's settings, start, stop).
 */
public class StarVideoPusher {
    private final Context context;
    private final StarAudioConfig audioConfig;
    private final XHConstants.XHCropTypeEnum cropType;
    private final String pusherType;
    private final XHConstants.XHRtcMediaTypeEnum mediaType;
    private final int id;
    private IXHRecorder recorder;
    /**
     * Tracks whether the current recorder was started, so start and stop each reach the recorder
     * only once per change of state.
     */
    private boolean started;

    public StarVideoPusher(Context context, StarAudioConfig audioConfig, XHConstants.XHCropTypeEnum cropType,
                           String pusherType, XHConstants.XHRtcMediaTypeEnum mediaType, int id) {
        this.context = context;
        this.audioConfig = audioConfig;
        this.cropType = cropType;
        this.pusherType = pusherType;
        this.mediaType = mediaType;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
        // init runs at once, so the recorder is initialized even if start is never called. A null
        // recorder throws NullPointerException here.
        recorder.init(context, audioConfig, cropType, pusherType, mediaType, id);
    }

    public void resetRecorder(IXHRecorder recorder) {
        boolean wasStarted = started;
        // The old recorder is stopped before it is replaced so it is not left running; the new one
        // is started only if the old one had been.
        stop();
        setRecorder(recorder);
        if (wasStarted) {
            start();
        }
    }

    public void start() {
        // Without a recorder this does nothing, and the request is not remembered for a later
        // setRecorder.
        if (recorder != null && !started) {
            started = true;
            StarLog.d("StarVideoPusher", "start " + pusherType + " " + id);
            recorder.start();
        }
    }

    public void stop() {
        if (recorder != null && started) {
            started = false;
            recorder.stop();
        }
    }

    /**
     * ctrl is the number of steps down from the configured big stream: each step halves the
     * bitrate and the frame rate.
     */
    public void encodeLevelDown(int sessionId, int ctrl) {
        if (sessionId != id || recorder == null) {
            return;
        }
        // ctrl is clamped to 0..4. For example, ctrl 2 with bitRateBig 800000 and fpsBig 20 gives
        // 200000 and 5, and ctrl 9 acts as 4, giving an fps of 1. Math.max keeps both values at
        // least 1.
        int step = Math.max(0, Math.min(ctrl, 4));
        recorder.encodeLevelDown(Math.max(1, SelroBexCore.bitRateBig >> step), Math.max(1, SelroBexCore.fpsBig >> step));
    }
}
