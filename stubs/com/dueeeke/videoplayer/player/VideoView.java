// Stand-in for DKPlayer 3.0.x VideoView: keeps its source, reads its length from the MP4 header (moov/mvhd) and reports play states by the clock, decoding nothing.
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

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    protected String mUrl;
    protected Map<String, String> mHeaders;
    protected BaseVideoController mVideoController;
    protected int mCurrentPlayState = STATE_IDLE;
    protected float mSpeed = 1f;

    private final List<OnVideoViewStateChangeListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long playedMs;
    private long playingSince;
    private long durationMs;
    /** Counts the sources opened, so an answer for a released one is dropped. */
    private int opened;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
        setUrl(url, null);
    }

    public void setUrl(String url, Map<String, String> headers) {
        mUrl = url;
        mHeaders = headers;
    }

    /** Nothing is decoded: the decoder chosen changes nothing. */
    public void setPlayerFactory(PlayerFactory playerFactory) {
    }

    public void setVideoController(BaseVideoController controller) {
        if (mVideoController != null) {
            removeView(mVideoController);
        }
        mVideoController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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
        final int source = ++opened;
        final String url = mUrl;
        final Map<String, String> headers = mHeaders;
        Thread prepare = new Thread(() -> {
            long length;
            try {
                length = readLength(url, headers);
            } catch (IOException | IllegalArgumentException e) {
                length = -1;
            }
            final long result = length;
            handler.post(() -> prepared(source, result));
        }, "VideoView prepare");
        prepare.setDaemon(true);
        prepare.start();
    }

    /** On the main thread: the source opened (length in ms, 0 when its header gives none) or failed (-1). */
    private void prepared(int source, long length) {
        if (source != opened) {
            return;
        }
        if (length < 0) {
            setPlayState(STATE_ERROR);
            return;
        }
        durationMs = length;
        if (mCurrentPlayState == STATE_PREPARING) {
            setPlayState(STATE_PREPARED);
            startClock();
        }
    }

    /** Opens an http(s) URL, a file:// URI or a file path and reads the length from its moov/mvhd box. */
    private static long readLength(String url, Map<String, String> headers) throws IOException {
        InputStream in;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(url.startsWith("file:") ? URI.create(url).getPath() : url);
        }
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(in))) {
            while (true) {
                long size = data.readInt() & 0xffffffffL;
                byte[] type = new byte[4];
                data.readFully(type);
                long header = 8;
                if (size == 1) {
                    size = data.readLong();
                    header = 16;
                }
                String name = new String(type, StandardCharsets.ISO_8859_1);
                if (name.equals("moov")) {
                    continue;
                }
                if (name.equals("mvhd")) {
                    int version = data.readInt() >>> 24;
                    data.skipBytes(version == 1 ? 16 : 8);
                    long timescale = data.readInt() & 0xffffffffL;
                    long duration = version == 1 ? data.readLong() : data.readInt() & 0xffffffffL;
                    return timescale == 0 ? 0 : duration * 1000 / timescale;
                }
                if (size < header) {
                    return 0;
                }
                for (long left = size - header; left > 0; left--) {
                    if (data.read() < 0) {
                        return 0;
                    }
                }
            }
        } catch (EOFException e) {
            return 0;
        }
    }

    public void pause() {
        if (mCurrentPlayState == STATE_PLAYING || mCurrentPlayState == STATE_PREPARING
                || mCurrentPlayState == STATE_PREPARED) {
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
        opened++;
        playingSince = 0;
        playedMs = 0;
        durationMs = 0;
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

    /** The length read from the source's header; 0 until it is prepared or when the header gives none. */
    public long getDuration() {
        return durationMs;
    }

    public int[] getVideoSize() {
        // Always reports a 0 by 0 size because nothing is decoded; DKPlayer's VideoView returns
        // the width and height that its decoder reports.
        return new int[]{0, 0};
    }

    // Nothing is decoded, drawn or played to an end: looping, mute, scale, rotation, audio focus and
    // parallel play change nothing.

    public void setLooping(boolean looping) {
    }

    public void setSpeed(float speed) {
        stopClock();
        if (isPlaying()) {
            playingSince = SystemClock.elapsedRealtime();
        }
        mSpeed = speed;
    }

    public void setMute(boolean mute) {
    }

    public void setScreenScale(int screenScale) {
    }

    public void setAutoRotate(boolean autoRotate) {
    }

    public void setEnableAudioFocus(boolean enable) {
    }

    public void setEnableParallelPlay(boolean enable) {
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
            // Only play states reach listeners here, and onPlayerStateChanged is never called;
            // DKPlayer's VideoView calls it when the view enters or leaves full screen or a tiny
            // window.
            listener.onPlayStateChanged(playState);
        }
    }
}
