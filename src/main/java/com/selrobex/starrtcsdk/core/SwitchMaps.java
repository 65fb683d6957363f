/*
 * Builds, when the class is first initialized, one int array per XHConstants enum, each sized from
 * that enum's values() so its length matches the constant count.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.api.XHConstants;

/**
 * Switch maps of SelroBexCore: the case number of each constant is its position, from 1.
 */
public class SwitchMaps {
    /**
     * Indexed by a constant's ordinal, so a constant added to the enum gets the next case number
     * without editing this class.
     */
    public static final int[] AUDIO_SOURCE_CASES = caseNumbers(XHConstants.XHAudioSourceEnum.values().length);
    public static final int[] AUDIO_STREAM_TYPE_CASES = caseNumbers(XHConstants.XHAudioStreamTypeEnum.values().length);
    public static final int[] CROP_TYPE_CASES = caseNumbers(XHConstants.XHCropTypeEnum.values().length);
    public static final int[] RTC_MEDIA_TYPE_CASES = caseNumbers(XHConstants.XHRtcMediaTypeEnum.values().length);
    public static final int[] VIDEO_CODEC_CONFIG_CASES = caseNumbers(XHConstants.XHVideoCodecConfigEnum.values().length);

    /**
     * Fills positions 0..count-1 with 1..count, so count 3 gives {1, 2, 3} and count 0 gives an
     * empty array.
     */
    private static int[] caseNumbers(int count) {
        int[] cases = new int[count];
        for (int i = 0; i < count; i++) {
            cases[i] = i + 1;
        }
        return cases;
    }
}
