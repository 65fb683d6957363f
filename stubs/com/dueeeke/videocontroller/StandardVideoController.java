// Stand-in for the app's modified DKPlayer 3.0.x StandardVideoController: cover image, tap to pause/resume, progress ticks.
package com.dueeeke.videocontroller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.VideoView;

public class StandardVideoController extends BaseVideoController {

    private final ImageView thumb;
    private boolean live;
    private OnProgressListener progressListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                if (progressListener != null && !live) {
                    progressListener.onProgress((int) mMediaPlayer.getCurrentPosition(),
                            (int) mMediaPlayer.getDuration());
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    public StandardVideoController(Context context) {
        super(context);
        thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (mMediaPlayer == null) {
                return;
            }
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            } else {
                mMediaPlayer.resume();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Returns no layout, so nothing is inflated and the controller shows only the cover image;
        // DKPlayer's StandardVideoController inflates its own layout of playback controls.
        return 0;
    }

    /** A live stream has no progress to report. */
    public void setLive() {
        live = true;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void setPlayState(int playState) {
        handler.removeCallbacks(tick);
        if (playState == VideoView.STATE_PLAYING) {
            thumb.setVisibility(View.GONE);
            handler.postDelayed(tick, 1000);
        } else if (playState == VideoView.STATE_IDLE) {
            thumb.setVisibility(View.VISIBLE);
        }
    }

    /** App-specific: told the position and the length (ms) once a second while playing. */
    public interface OnProgressListener {
        void onProgress(int currentPosition, int duration);
    }
}
