/*
 * Dispatches camera calls to StarCamera2 when SelroBexCore.isCamera2Enable is true and to
 * StarCamera otherwise, re-reading the flag on every call so a change applies from the next call
 * on.
 */
package com.selrobex.starrtcsdk.core.camera;

import android.content.Context;

import com.selrobex.starrtcsdk.core.SelroBexCore;

import java.util.List;

/**
 * Picks the camera implementation from SelroBexCore.isCamera2Enable.
 */
public class StarCameraManager {
    private static StarCameraManager instance;

    /**
     * Lazily creates the one manager; synchronized so concurrent first calls build only one
     * instance.
     */
    public static synchronized StarCameraManager getInstance() {
        if (instance == null) {
            instance = new StarCameraManager();
        }
        return instance;
    }

    private static IStarCamera camera() {
        // A null flag counts as false, and the null check comes first because unboxing a null
        // Boolean throws NullPointerException.
        if (SelroBexCore.isCamera2Enable != null && SelroBexCore.isCamera2Enable) {
            return StarCamera2.getInstance();
        }
        return StarCamera.getInstance();
    }

    public void switchCamera() {
        camera().switchCamera();
    }

    public void switchCamera(int cameraIndex) {
        camera().switchCamera(cameraIndex);
    }

    /**
     * One size list per camera, in the order the chosen implementation sorts them.
     */
    public static List getPreviewSizes(Context context) {
        // Same test as camera(), but the lists come from static methods: the camera2 path needs a
        // Context, the older one does not.
        if (SelroBexCore.isCamera2Enable != null && SelroBexCore.isCamera2Enable) {
            return StarCamera2.listPreviewSizes(context);
        }
        return StarCamera.getPreviewSizeLists();
    }

    public static boolean isCameraEnabled() {
        return camera().isEnabled();
    }
}
