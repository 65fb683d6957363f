package com.selrobex.starrtcsdk.core.pusher;

/**
 * Marks the managers that choose a video source through setRecorder.
 */
public interface IVideoSrcChooser {
}
