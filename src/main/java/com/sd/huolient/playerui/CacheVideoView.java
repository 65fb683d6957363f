package com.sd.huolient.playerui;

import android.content.Context;

import com.dueeeke.videoplayer.player.VideoView;

import app.comment.ProxyCacheHolder;

import java.util.Map;

/**
 * A video view that plays through the local video cache when it is enabled.
 */
public class CacheVideoView extends VideoView {

    public CacheVideoView(Context context) {
        super(context);
    }

    @Override
    public void setUrl(String url, Map<String, String> headers) {
        if (url != null && ProxyCacheHolder.isEnabled(getContext())) {
            url = ProxyCacheHolder.getProxy(getContext()).getProxyUrl(url);
        }
        super.setUrl(url, headers);
    }

    /** Whether the video set last is already in the cache. */
    public boolean isCached() {
        return mUrl != null && ProxyCacheHolder.isCached(getContext(), mUrl);
    }
}
