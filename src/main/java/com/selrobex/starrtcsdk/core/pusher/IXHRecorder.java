/*
 * Recorder contract for one stream. StarVideoPusher calls init from setRecorder, then start and
 * stop, and encodeLevelDown with a reduced bitrate and frame rate.
 */
package com.selrobex.starrtcsdk.core.pusher;

import android.content.Context;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;

public interface IXHRecorder {
    void init(Context context, StarAudioConfig audioConfig, XHConstants.XHCropTypeEnum cropType, String pusherType,
              XHConstants.XHRtcMediaTypeEnum mediaType, int oid);

    boolean isWorking();

    void pause();

    void resume();

    void start();

    void stop();

    void encodeLevelDown(int bitRate, int fps);
}
