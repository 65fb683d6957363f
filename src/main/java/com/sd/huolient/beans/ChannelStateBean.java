/*
 * Holds count, level and percent_channel, all strings, so callers parse numbers themselves; read
 * only.
 */
package com.sd.huolient.beans;

public class ChannelStateBean {

    private String count;
    private String level;
    private String percent_channel;

    public String getCount() {
        return count;
    }

    public String getLevel() {
        return level;
    }

    public String getPercent_channel() {
        return percent_channel;
    }
}
