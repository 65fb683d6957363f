package com.selrobex.starrtcsdk.core.camera;

public class StarCameraConfig {
    public int width;
    public int height;
    public int fps;
    /**
     * Milliseconds between timer-driven frames, 1000 / fps.
     */
    public int frameInterval;
}
