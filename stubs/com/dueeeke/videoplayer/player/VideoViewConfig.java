// Stand-in for DKPlayer 3.0.x VideoViewConfig: global player settings (log switch, default decoder).
package com.dueeeke.videoplayer.player;

public class VideoViewConfig {

    public final boolean mIsEnableLog;
    public final PlayerFactory mPlayerFactory;

    private VideoViewConfig(Builder builder) {
        mIsEnableLog = builder.logEnabled;
        mPlayerFactory = builder.playerFactory;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean logEnabled;
        private PlayerFactory playerFactory;

        public Builder setLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder setPlayerFactory(PlayerFactory factory) {
            playerFactory = factory;
            return this;
        }

        public VideoViewConfig build() {
            return new VideoViewConfig(this);
        }
    }
}
