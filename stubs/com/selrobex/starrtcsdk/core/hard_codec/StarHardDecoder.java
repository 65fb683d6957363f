// Stand-in for the MediaCodec hardware decoder: nothing is decoded on this host.
package com.selrobex.starrtcsdk.core.hard_codec;

public class StarHardDecoder {
    public void decodeFrame(byte[] data, int index) {
    }

    public void release() {
    }
}
