// Stand-in for the SDK's video player view: ready at once, keeps its stream slot, renders nothing.
package com.selrobex.starrtcsdk.core.player;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.player.gl_video.MediaGLSurfaceView;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;

public class StarPlayer extends FrameLayout {
    public View videoView;
    private int keepWatchId = -1;

    public StarPlayer(Context context) {
        super(context);
        videoView = SelroBexCore.openGLESEnable ? new MediaGLSurfaceView(context) : new TextureVideoView(context);
        addView(videoView);
    }

    public void addCallback(IStarVideoCallback callback) {
        callback.onReady();
    }

    public void setKeepWatchId(int keepWatchId) {
        this.keepWatchId = keepWatchId;
    }

    public int getKeepWatchId() {
        return keepWatchId;
    }

    /**
     * Nothing is laid out here; the video view keeps the size of each frame it gets.
     */
    public void setVideoSize(int width, int height) {
    }
}
