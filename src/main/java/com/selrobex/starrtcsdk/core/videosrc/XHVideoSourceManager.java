package com.selrobex.starrtcsdk.core.videosrc;

/**
 * Holds a frame processor; nothing sets one, so recorders convert frames themselves.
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
}
