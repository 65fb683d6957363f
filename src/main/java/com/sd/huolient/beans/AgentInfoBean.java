/*
 * Holds balance, two percent fields and today_invite_count, all as strings, so callers parse any
 * numbers themselves; nothing in the class assigns them.
 */
package com.sd.huolient.beans;

public class AgentInfoBean {

    private String balance;
    private String percent_channel;
    private String percent_self;
    private String today_invite_count;

    public String getBalance() {
        return balance;
    }

    public String getPercent_channel() {
        return percent_channel;
    }

    public String getPercent_self() {
        return percent_self;
    }

    public String getToday_invite_count() {
        return today_invite_count;
    }
}
