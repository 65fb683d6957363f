/*
 * Carries the audio bit rate that StarVideoPusher passes to recorder init.
 */
package com.selrobex.starrtcsdk.core.live;

public class StarAudioConfig {
    public int audioBitRate;

    public StarAudioConfig(int audioBitRate) {
        this.audioBitRate = audioBitRate;
    }
}
