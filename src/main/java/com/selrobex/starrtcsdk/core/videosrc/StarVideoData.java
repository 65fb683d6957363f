/*
 * Frame holder for the video source callback. The index, data buffer, length and dimensions are
 * set through setters, but only the data buffer can be read back.
 */
package com.selrobex.starrtcsdk.core.videosrc;

public class StarVideoData {
    private long index;
    private byte[] data;
    private int dataLength;
    private int width;
    private int height;

    public void setIndex(long index) {
        this.index = index;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
