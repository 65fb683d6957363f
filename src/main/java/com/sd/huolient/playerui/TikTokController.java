/*
 * Builds its view in code rather than from a layout. The constructor places a center-cropped thumb
 * over the whole controller and adds a tap listener, and setPlayState drives the thumb's
 * visibility.
 */
package com.sd.huolient.playerui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.VideoView;

/**
 * Full-page controller of the swipe player: the cover shows until the video plays, and a tap
 * pauses or resumes.
 */
public class TikTokController extends BaseVideoController {
    private final ImageView thumb;

    public TikTokController(Context context) {
        super(context);
        thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            // A tap that comes before any player is attached is ignored.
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
        // No layout id is given because the thumb added in the constructor is the whole view.
        return 0;
    }

    /**
     * Callers load the cover into this view; the controller itself never sets an image on it.
     */
    public ImageView getThumb() {
        return thumb;
    }

    @Override
    public void setPlayState(int playState) {
        if (playState == VideoView.STATE_PLAYING) {
            thumb.setVisibility(View.GONE);
        } else if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_PREPARING) {
            thumb.setVisibility(View.VISIBLE);
        }
    }
}
