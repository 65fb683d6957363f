package com.selrobex.starrtcsdk.core.videosrc;

/**
 * Holds the caller's frame processor; with none set, recorders convert frames themselves.
 */
public class XHVideoSourceManager {
    private static XHVideoSourceManager instance;
    private XHVideoSourceCallback videoSourceCallback;

    public static synchronized XHVideoSourceManager getInstance() {
        if (instance == null) {
            instance = new XHVideoSourceManager();
        }
        return instance;
    }

    public XHVideoSourceCallback getVideoSourceCallback() {
        return videoSourceCallback;
    }

    public void setVideoSourceCallback(XHVideoSourceCallback callback) {
        this.videoSourceCallback = callback;
    }
}
