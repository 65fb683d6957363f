/*
 * Contract for a one-to-one call. setupView binds the far and self players. call and accept take a
 * target id, and cancel, refuse and hangup take only a callback. exit and clear tear down. Camera,
 * media type, audio and video switches and the recorder round it out, and events go to the
 * IXHVoipP2PManagerListener given to addListener.
 */
package com.selrobex.starrtcsdk.apiInterface;

import android.content.Context;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.IXHRecorder;

public interface IXHVoipP2PManager {
    void clear();

    void setRecorder(IXHRecorder recorder);

    void resetRecorder(IXHRecorder recorder);

    void setupView(StarPlayer farPlayer, StarPlayer selfPlayer, IXHResultCallback callback);

    void call(Context context, String targetID, IXHResultCallback callback);

    void accept(Context context, String targetID, IXHResultCallback callback);

    void cancel(IXHResultCallback callback);

    void hangup(IXHResultCallback callback);

    void refuse(IXHResultCallback callback);

    void exit();

    void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum type);

    void switchCamera();

    void switchCamera(int cameraId);

    void setVideoEnable(Boolean enable);

    void setAudioEnable(Boolean enable);

    void addListener(IXHVoipP2PManagerListener listener);
}
