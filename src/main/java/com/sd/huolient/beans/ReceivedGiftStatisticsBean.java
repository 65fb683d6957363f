/*
 * Received-gift totals as strings; the record screen shows count and num above its list.
 */
package com.sd.huolient.beans;

public class ReceivedGiftStatisticsBean {

    private String count;
    private String num;

    public String getCount() {
        return count;
    }

    public String getNum() {
        return num;
    }
}
