// Stand-in for the MediaCodec hardware encoder: this host has none, so every probe says unsupported.
package com.selrobex.starrtcsdk.core.hard_codec;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StarHardEncoder {
    public interface Callback {
        void onOutput(byte[] data, int index);
    }

    public BlockingQueue<Integer> indexQueue = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> output = new LinkedBlockingQueue<>();

    /**
     * Both constructors always throw IllegalStateException in this stub, so no instance can be
     * made; the real class configures a MediaCodec encoder from these settings.
     */
    public StarHardEncoder(int width, int height, int fps, int bitRate, Callback callback) {
        throw new IllegalStateException("no hardware encoder");
    }

    public StarHardEncoder(int width, int height, int fps, int bitRate, int gop) {
        throw new IllegalStateException("no hardware encoder");
    }

    /**
     * 0: no encoder for this type.
     */
    public static int getColorFormat(String mimeType) {
        return 0;
    }

    public byte[] getSps() {
        return null;
    }

    public byte[] getPps() {
        return null;
    }

    public void encodeFrame(byte[] data, int index) {
    }

    public byte[] takeOutput() {
        try {
            return output.take();
        } catch (InterruptedException e) {
            return new byte[0];
        }
    }

    public void setBitrateAndFps(int bitRate, int fps) {
    }

    public void release() {
        output.offer(new byte[0]);
    }
}
