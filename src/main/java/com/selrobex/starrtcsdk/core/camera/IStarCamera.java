/*
 * Camera contract that StarCameraManager calls through, choosing StarCamera or StarCamera2 on each
 * call from a global flag, so callers never depend on which camera API is active.
 */
package com.selrobex.starrtcsdk.core.camera;

import android.content.Context;

import com.selrobex.starrtcsdk.core.pusher.EncodeShareObject;

/**
 * What StarCamera (Camera API) and StarCamera2 (camera2 API) share.
 */
public interface IStarCamera {
    int getCameraIndex();

    int getFrameRotation(Context context);

    void setFps(int fps);

    /**
     * pauseCamera, resumeCamera and stopCamera each take an EncodeShareObject, as startCamera
     * does.
     */
    void startCamera(Context context, EncodeShareObject pusher, StarCameraConfig config, boolean timerDriven);

    void pauseCamera(EncodeShareObject pusher);

    void resumeCamera(EncodeShareObject pusher);

    void stopCamera(EncodeShareObject pusher);

    void switchCamera();

    /**
     * Unlike the no-argument overload, this one takes the index of the camera to use.
     */
    void switchCamera(int cameraIndex);

    boolean selectPreviewSize(int width, int height);

    int getCameraFacing();

    int computeRotation(Context context);

    boolean isEnabled();

    StarCameraConfig getConfig();
}
