// Stand-in for DKPlayer 3.0.x VideoViewManager: holds the global config.
package com.dueeeke.videoplayer.player;

public class VideoViewManager {

    private static VideoViewConfig config;
    private static final VideoViewManager INSTANCE = new VideoViewManager();
    private boolean playOnMobileNetwork;

    public static void setConfig(VideoViewConfig viewConfig) {
        config = viewConfig;
    }

    public static VideoViewConfig getConfig() {
        if (config == null) {
            config = VideoViewConfig.newBuilder().build();
        }
        return config;
    }

    public static VideoViewManager instance() {
        return INSTANCE;
    }

    /** The stand-in never asks before playing on a mobile network; the switch is only kept. */
    public void setPlayOnMobileNetwork(boolean play) {
        playOnMobileNetwork = play;
    }

    public boolean playOnMobileNetwork() {
        return playOnMobileNetwork;
    }
}
