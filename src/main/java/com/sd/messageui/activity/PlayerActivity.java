/*
 * Plays one video from the url extra full screen, either as a live stream or as a looping clip, as
 * chosen by the isLive extra. onCreate sets up the VideoView's controller, looping, url, state
 * listener and player factory, then starts playback. When the url does not start with http, it
 * saves the global play-on-mobile-network setting and switches it on. onDestroy releases the
 * player and puts the saved value back, so the change lasts only while this screen exists.
 */
package com.sd.messageui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.dueeeke.videoplayer.util.L;
import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

import com.gyf.barlibrary.ImmersionBar;

public class PlayerActivity extends BaseActivity {

    private boolean isLive = false;
    private VideoView videoView;
    /**
     * Boxed so that null means the shared setting was never changed here; onDestroy restores it
     * only when it is non-null.
     */
    private Boolean playOnMobileNetworkBefore;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isLive = intent.getBooleanExtra("isLive", false);
        // A live stream locks the screen to landscape before the layout is inflated.
        if (isLive) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_player);
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).navigationBarColorInt(Color.WHITE).init();
        videoView = (VideoView) findViewById(R.id.player);
        StandardVideoController controller = new StandardVideoController(this);
        if (isLive) {
            controller.setLive();
        } else {
            videoView.setLooping(true);
        }
        videoView.setVideoController(controller);
        videoView.setBackgroundColor(Color.WHITE);
        videoView.setAutoRotate(false);
        String url = intent.getStringExtra("url");
        videoView.setUrl(url);
        // Local files may be played without the mobile network prompt
        if (!url.startsWith("http")) {
            // The current value is read before it is overridden, so onDestroy can restore whatever
            // it was.
            playOnMobileNetworkBefore = VideoViewManager.instance().playOnMobileNetwork();
            VideoViewManager.instance().setPlayOnMobileNetwork(true);
        }
        videoView.addOnVideoViewStateChangeListener(stateChangeListener);
        videoView.setPlayerFactory(IjkPlayerFactory.create(this));

        // Only live streams get screen scale 1; other videos keep whatever scale the view already
        // has.
        if (isLive) videoView.setScreenScale(1);
        videoView.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.release();
        if (playOnMobileNetworkBefore != null) VideoViewManager.instance().setPlayOnMobileNetwork(playOnMobileNetworkBefore);
    }

    private OnVideoViewStateChangeListener stateChangeListener = new OnVideoViewStateChangeListener() {
        @Override
        public void onPlayerStateChanged(int playerState) {

        }

        @Override
        public void onPlayStateChanged(int playState) {
            // The video dimensions are read only for play state 2; size[0] is logged as the width
            // and size[1] as the height.
            if (playState == 2) {
                int[] size = getVideoView().getVideoSize();
                L.d("视频宽：" + size[0]);
                L.d("视频高：" + size[1]);
            }
        }
    };

    private VideoView getVideoView(){
        return videoView;
    }
}
