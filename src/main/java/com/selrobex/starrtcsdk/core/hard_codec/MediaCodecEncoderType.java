package com.selrobex.starrtcsdk.core.hard_codec;

/**
 * MIME types tried for the hardware encoder; an empty type means none is left to try.
 */
public class MediaCodecEncoderType {
    public static final String PRIMARY = "video/avc";
    public static final String SECONDARY = "video/hevc";
    public static final String FALLBACK = "";
}
