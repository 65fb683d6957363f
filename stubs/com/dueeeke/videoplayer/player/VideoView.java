// Stand-in for DKPlayer 3.0.x VideoView: a renderer stand-in that keeps its source and reports play states by the clock, decoding nothing.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoView extends FrameLayout {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    public static final int PLAYER_NORMAL = 10;

    protected String mUrl;
    protected Map<String, String> mHeaders;
    protected PlayerFactory mPlayerFactory;
    protected BaseVideoController mVideoController;
    protected int mCurrentPlayState = STATE_IDLE;
    protected boolean mIsLooping;
    protected boolean mIsMute;
    protected float mSpeed = 1f;
    protected int mScreenScale;
    protected boolean mAutoRotate;
    protected boolean mEnableAudioFocus = true;
    protected boolean mEnableParallelPlay;

    private final List<OnVideoViewStateChangeListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long playedMs;
    private long playingSince;

    private final Runnable prepared = new Runnable() {
        @Override
        public void run() {
            if (mCurrentPlayState == STATE_PREPARING) {
                setPlayState(STATE_PREPARED);
                startClock();
            }
        }
    };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlayerFactory = VideoViewManager.getConfig().mPlayerFactory;
    }

    public void setUrl(String url) {
        setUrl(url, null);
    }

    public void setUrl(String url, Map<String, String> headers) {
        mUrl = url;
        mHeaders = headers;
    }

    public void setPlayerFactory(PlayerFactory playerFactory) {
        mPlayerFactory = playerFactory;
    }

    public void setVideoController(BaseVideoController controller) {
        if (mVideoController != null) {
            removeView(mVideoController);
        }
        mVideoController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setPlayerState(PLAYER_NORMAL);
            controller.setPlayState(mCurrentPlayState);
        }
    }

    public void start() {
        if (mCurrentPlayState == STATE_PAUSED) {
            resume();
            return;
        }
        if (mCurrentPlayState != STATE_IDLE && mCurrentPlayState != STATE_ERROR) {
            return;
        }
        if (TextUtils.isEmpty(mUrl)) {
            setPlayState(STATE_ERROR);
            return;
        }
        playedMs = 0;
        setPlayState(STATE_PREPARING);
        handler.post(prepared);
    }

    public void pause() {
        if (mCurrentPlayState == STATE_PLAYING || mCurrentPlayState == STATE_PREPARING
                || mCurrentPlayState == STATE_PREPARED) {
            handler.removeCallbacks(prepared);
            stopClock();
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (mCurrentPlayState == STATE_PAUSED) {
            startClock();
        }
    }

    public void release() {
        handler.removeCallbacks(prepared);
        playingSince = 0;
        playedMs = 0;
        if (mCurrentPlayState != STATE_IDLE) {
            setPlayState(STATE_IDLE);
        }
    }

    private void startClock() {
        playingSince = SystemClock.elapsedRealtime();
        setPlayState(STATE_PLAYING);
    }

    private void stopClock() {
        if (mCurrentPlayState == STATE_PLAYING) {
            playedMs += (long) ((SystemClock.elapsedRealtime() - playingSince) * mSpeed);
        }
    }

    public boolean isPlaying() {
        return mCurrentPlayState == STATE_PLAYING;
    }

    /** Milliseconds played so far, counted by the clock while playing. */
    public long getCurrentPosition() {
        long now = isPlaying() ? (long) ((SystemClock.elapsedRealtime() - playingSince) * mSpeed) : 0;
        return playedMs + now;
    }

    /** Nothing is decoded, so the length of the media is unknown (0). */
    public long getDuration() {
        return 0;
    }

    public int[] getVideoSize() {
        return new int[]{0, 0};
    }

    public void setLooping(boolean looping) {
        mIsLooping = looping;
    }

    public void setSpeed(float speed) {
        stopClock();
        if (isPlaying()) {
            playingSince = SystemClock.elapsedRealtime();
        }
        mSpeed = speed;
    }

    public void setMute(boolean mute) {
        mIsMute = mute;
    }

    public void setScreenScale(int screenScale) {
        mScreenScale = screenScale;
    }

    public void setAutoRotate(boolean autoRotate) {
        mAutoRotate = autoRotate;
    }

    public void setEnableAudioFocus(boolean enable) {
        mEnableAudioFocus = enable;
    }

    public void setEnableParallelPlay(boolean enable) {
        mEnableParallelPlay = enable;
    }

    public void setOnVideoViewStateChangeListener(OnVideoViewStateChangeListener listener) {
        listeners.clear();
        addOnVideoViewStateChangeListener(listener);
    }

    public void addOnVideoViewStateChangeListener(OnVideoViewStateChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    protected void setPlayState(int playState) {
        mCurrentPlayState = playState;
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
        for (OnVideoViewStateChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPlayStateChanged(playState);
        }
    }
}
