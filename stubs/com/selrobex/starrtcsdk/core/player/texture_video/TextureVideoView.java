// Stand-in for the SDK's TextureView video view: it counts the frames handed to it and draws nothing.
package com.selrobex.starrtcsdk.core.player.texture_video;

import android.content.Context;
import android.view.View;

import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;

public class TextureVideoView extends View {
    public int frameCount;
    public int frameWidth;
    public int frameHeight;

    public TextureVideoView(Context context) {
        super(context);
    }

    /**
     * What the socket draws into; here the view itself.
     */
    public Object getVideoSurface() {
        return this;
    }

    public void setVideoCallback(IStarVideoCallback callback) {
        callback.onReady();
    }

    public void onFrame(byte[] nv12, int width, int height) {
        frameCount++;
        frameWidth = width;
        frameHeight = height;
    }
}
