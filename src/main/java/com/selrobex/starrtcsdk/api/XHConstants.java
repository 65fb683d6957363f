/*
 * Holds codec defaults and the option enums, together with name arrays that match some enums by
 * ordinal. XHCropTypeEnumName, XHAudioCodecConfigEnumName, XHVideoCodecConfigEnumName,
 * XHAudioSourceEnumName and XHAudioStreamTypeEnumName each have one string per constant in the
 * same order, so a label is found as array[constant.ordinal()]. Reordering or adding a constant
 * without its array entry shifts every later label.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.KeepMe;

/**
 * The annotation is retained in the class file, where shrinker rules can see it.
 */
@KeepMe
public class XHConstants {
    /**
     * These are public and not final, so any code can change the defaults at run time.
     */
    public static int default_AudioCodecType = 0;
    public static int default_VideoCodecType = 0;

    public enum XHRtcMediaTypeEnum {
        STAR_RTC_MEDIA_TYPE_AUDIO_ONLY,
        STAR_RTC_MEDIA_TYPE_VIDEO_ONLY,
        STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO
    }

    /**
     * Big stream size, then small stream size; the order is the switch order in SelroBexCore.
     */
    public enum XHCropTypeEnum {
        /**
         * For example, ordinal 1 is labelled 大图：176*320 | 小图：88*160 in XHCropTypeEnumName.
         */
        STAR_VIDEO_CONFIG_176BW_320BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_176BW_320BH_88SW_160SH,
        STAR_VIDEO_CONFIG_240BW_320BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_240BW_320BH_120SW_160SH,
        STAR_VIDEO_CONFIG_480BW_480BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_480BW_480BH_120SW_120SH,
        STAR_VIDEO_CONFIG_480BW_480BH_240SW_240SH,
        STAR_VIDEO_CONFIG_360BW_640BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_360BW_640BH_90SW_160SH,
        STAR_VIDEO_CONFIG_360BW_640BH_180SW_320SH,
        STAR_VIDEO_CONFIG_480BW_640BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_480BW_640BH_120SW_160SH,
        STAR_VIDEO_CONFIG_480BW_640BH_240SW_320SH,
        STAR_VIDEO_CONFIG_640BW_640BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_640BW_640BH_160SW_160SH,
        STAR_VIDEO_CONFIG_640BW_640BH_320SW_320SH,
        STAR_VIDEO_CONFIG_720BW_1280BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_720BW_1280BH_90SW_160SH,
        STAR_VIDEO_CONFIG_720BW_1280BH_180SW_320SH,
        STAR_VIDEO_CONFIG_720BW_1280BH_360SW_640SH,
        STAR_VIDEO_CONFIG_1080BW_1920BH_SMALL_NONE,
        STAR_VIDEO_CONFIG_1080BW_1920BH_135SW_240SH,
        STAR_VIDEO_CONFIG_1080BW_1920BH_270SW_480SH,
        STAR_VIDEO_CONFIG_1080BW_1920BH_540SW_960SH,
        /**
         * The last constant, ordinal 24, pairs with 大图：不裁剪 | 小图：无, the one label without a fixed
         * big size.
         */
        STAR_VIDEO_CONFIG_BIG_NOCROP_SMALL_NONE
    }

    /**
     * Holds 25 labels, one for each XHCropTypeEnum constant and in the same order.
     */
    public static final String[] XHCropTypeEnumName = {
            "大图：176*320 | 小图：无", "大图：176*320 | 小图：88*160",
            "大图：240*320 | 小图：无", "大图：240*320 | 小图：120*160",
            "大图：480*480 | 小图：无", "大图：480*480 | 小图：120*120", "大图：480*480 | 小图：240*240",
            "大图：360*640 | 小图：无", "大图：360*640 | 小图：90*160", "大图：360*640 | 小图：180*320",
            "大图：480*640 | 小图：无", "大图：480*640 | 小图：120*160", "大图：480*640 | 小图：240*320",
            "大图：640*640 | 小图：无", "大图：640*640 | 小图：160*160", "大图：640*640 | 小图：320*320",
            "大图：720*1280 | 小图：无", "大图：720*1280 | 小图：90*160", "大图：720*1280 | 小图：180*320",
            "大图：720*1280 | 小图：360*640",
            "大图：1080*1920 | 小图：无", "大图：1080*1920 | 小图：135*240", "大图：1080*1920 | 小图：270*480",
            "大图：1080*1920 | 小图：540*960",
            "大图：不裁剪 | 小图：无"};

    public enum XHAudioCodecConfigEnum {
        STAR_AUDIO_CODEC_CONFIG_OPUS,
        STAR_AUDIO_CODEC_CONFIG_AAC,
        STAR_AUDIO_CODEC_CONFIG_PCM
    }

    /**
     * Three names, matching the OPUS, AAC and PCM constants in order.
     */
    public static final String[] XHAudioCodecConfigEnumName = {"OPUS", "AAC", "PCM"};

    public enum XHVideoCodecConfigEnum {
        STAR_VIDEO_CODEC_CONFIG_H264,
        STAR_VIDEO_CODEC_CONFIG_H265,
        STAR_VIDEO_CODEC_CONFIG_VP8
    }

    /**
     * Three names, matching the H264, H265 and VP8 constants in order.
     */
    public static final String[] XHVideoCodecConfigEnumName = {"H264", "H265", "VP8"};

    public enum XHAudioSourceEnum {
        XHAudioSourceEnum_Mic,
        XHAudioSourceEnum_Camcorder,
        XHAudioSourceEnum_VoiceCommunication
    }

    /**
     * Three names, matching the mic, camcorder and voice-communication constants by ordinal.
     */
    public static final String[] XHAudioSourceEnumName = {"MIC", "CAMCORDER", "VOICE_COMMUNICATION"};

    public enum XHAudioStreamTypeEnum {
        XHAudioStreamTypeEnum_Music,
        XHAudioStreamTypeEnum_VoiceCall
    }

    /**
     * Two names, one per XHAudioStreamTypeEnum constant.
     */
    public static final String[] XHAudioStreamTypeEnumName = {"STREAM_MUSIC", "STREAM_VOICE_CALL"};

    /**
     * XHLiveType, XHMeetingType and XHSuperRoomType list the same three kinds in the same order,
     * so their ordinals correspond.
     */
    public enum XHLiveType {
        XHLiveTypeGlobalPublic,
        XHLiveTypeLoginPublic,
        XHLiveTypeLoginSpecify
    }

    public enum XHMeetingType {
        XHMeetingTypeGlobalPublic,
        XHMeetingTypeLoginPublic,
        XHMeetingTypeLoginSpecify
    }

    public enum XHSuperRoomType {
        XHSuperRoomTypeGlobalPublic,
        XHSuperRoomTypeLoginPublic,
        XHSuperRoomTypeLoginSpecify
    }

    /**
     * Unlike the three room types above, chatrooms have no LoginSpecify kind.
     */
    public enum XHChatroomType {
        XHChatroomTypePublic,
        XHChatroomTypeLogin
    }

    public enum XHLiveJoinResult {
        XHLiveJoinResult_accept,
        XHLiveJoinResult_refuse
    }

    public enum PushModeType {
        PUSH_MODE_ALL,
        PUSH_MODE_NONE
    }
}
