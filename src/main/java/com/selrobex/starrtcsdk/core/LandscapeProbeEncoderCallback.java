package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.hard_codec.StarHardEncoder;

/**
 * The probe encoders' output is not used.
 */
public class LandscapeProbeEncoderCallback implements StarHardEncoder.Callback {
    @Override
    public void onOutput(byte[] data, int index) {
    }
}
