package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.api.XHConstants;

/**
 * Switch maps of SelroBexCore: the case number of each constant is its position, from 1.
 */
public class SwitchMaps {
    public static final int[] $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHAudioSourceEnum = caseNumbers(XHConstants.XHAudioSourceEnum.values().length);
    public static final int[] $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHAudioStreamTypeEnum = caseNumbers(XHConstants.XHAudioStreamTypeEnum.values().length);
    public static final int[] $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHCropTypeEnum = caseNumbers(XHConstants.XHCropTypeEnum.values().length);
    public static final int[] $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHRtcMediaTypeEnum = caseNumbers(XHConstants.XHRtcMediaTypeEnum.values().length);
    public static final int[] $SwitchMap$com$selrobex$starrtcsdk$api$XHConstants$XHVideoCodecConfigEnum = caseNumbers(XHConstants.XHVideoCodecConfigEnum.values().length);

    private static int[] caseNumbers(int count) {
        int[] cases = new int[count];
        for (int i = 0; i < count; i++) {
            cases[i] = i + 1;
        }
        return cases;
    }
}
