/*
 * Three unbounded queues carry frames between threads: split Y, U and V planes waiting for
 * rotation, then rotated frames and small frames, each read with a blocking take. Frame index and
 * timestamps are volatile, so a value set on one thread is seen by readers on others. Once release
 * has run, put and setRotatedFrame drop their input.
 */
package com.selrobex.starrtcsdk.core.pusher;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands frames between the capture side, the conversion thread and the encoder threads. release()
 * wakes every taker with an empty frame, which ends its loop.
 */
public class EncodeShareObject {
    private final BlockingQueue<WaitRotationData> waitRotation = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> smallFrames = new LinkedBlockingQueue<>();
    private volatile int frameIndex;
    private volatile int timestamp;
    private volatile int smallTimestamp;
    private volatile boolean released;

    public class WaitRotationData {
        private final byte[] y;
        private final byte[] u;
        private final byte[] v;

        public WaitRotationData(byte[] y, byte[] u, byte[] v) {
            this.y = y;
            this.u = u;
            this.v = v;
        }

        public byte[] getY() {
            return y;
        }

        public byte[] getU() {
            return u;
        }

        public byte[] getV() {
            return v;
        }
    }

    public void put(WaitRotationData data) {
        if (!released) {
            waitRotation.offer(data);
        }
    }

    public WaitRotationData takeWaitRotationData() {
        try {
            return waitRotation.take();
        } catch (InterruptedException e) {
            // Interruption returns the same shape release queues, an empty Y array with null U and
            // V. Callers must check for it before touching U or V.
            return new WaitRotationData(new byte[0], null, null);
        }
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public int getSmallTimestamp() {
        return smallTimestamp;
    }

    public void setRotatedFrame(byte[] frame) {
        if (!released) {
            frames.offer(frame);
        }
    }

    public byte[] takeFrame() {
        return take(frames);
    }

    public byte[] takeSmallFrame() {
        return take(smallFrames);
    }

    private byte[] take(BlockingQueue<byte[]> queue) {
        try {
            return queue.take();
        } catch (InterruptedException e) {
            // Interruption yields a zero-length array, the same value release queues, so a caller
            // cannot tell the two apart.
            return new byte[0];
        }
    }

    public void release() {
        // The flag is set before the markers are queued, so later put and setRotatedFrame calls
        // are dropped rather than landing behind a marker.
        released = true;
        // Each queue gets exactly one marker, so only one blocked taker per queue is woken by it.
        waitRotation.offer(new WaitRotationData(new byte[0], null, null));
        frames.offer(new byte[0]);
        smallFrames.offer(new byte[0]);
    }
}
