// Stand-in for DKPlayer 3.0.x OnVideoViewStateChangeListener: play state and screen state changes of a VideoView.
package com.dueeeke.videoplayer.listener;

public interface OnVideoViewStateChangeListener {

    void onPlayerStateChanged(int playerState);

    void onPlayStateChanged(int playState);
}
