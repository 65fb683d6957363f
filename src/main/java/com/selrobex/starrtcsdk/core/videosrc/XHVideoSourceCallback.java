/*
 * Frame hook that receives a StarVideoData and returns a StarVideoData.
 */
package com.selrobex.starrtcsdk.core.videosrc;

public interface XHVideoSourceCallback {
    StarVideoData onVideoFrame(StarVideoData videoData);
}
