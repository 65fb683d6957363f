/*
 * Gives the socket of the core a player's GL surface view as the preview view for an oid and id
 * pair each time the player reports ready. Errors are ignored.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.player.gl_video.MediaGLSurfaceView;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;

/**
 * Hands the view's surface to the socket again whenever the view reports it ready.
 */
public class PreviewGLViewCallback implements IStarVideoCallback {
    public final SelroBexCore core;
    public final int oid;
    public final int id;
    public final StarPlayer player;

    public PreviewGLViewCallback(SelroBexCore core, int oid, int id, StarPlayer player) {
        this.core = core;
        this.oid = oid;
        this.id = id;
        this.player = player;
    }

    @Override
    public void onReady() {
        // The player's view must be a MediaGLSurfaceView, or this cast throws ClassCastException
        // on every ready call.
        SelroBexCore.getSocket(core).setPreviewGLView(oid, id, (MediaGLSurfaceView) player.videoView);
    }

    @Override
    public void onError(int code) {
    }
}
