// Stand-in for the SDK's OpenGL video view: it counts the frames handed to it and draws nothing.
package com.selrobex.starrtcsdk.core.player.gl_video;

import android.content.Context;
import android.view.View;

import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;

public class MediaGLSurfaceView extends View {
    public int frameCount;
    public int frameWidth;
    public int frameHeight;

    public MediaGLSurfaceView(Context context) {
        super(context);
    }

    /**
     * The surface is ready as soon as the view exists.
     */
    public void setVideoCallback(IStarVideoCallback callback) {
        callback.onReady();
    }

    public void onFrame(byte[] nv12, int width, int height) {
        frameCount++;
        frameWidth = width;
        frameHeight = height;
    }
}
