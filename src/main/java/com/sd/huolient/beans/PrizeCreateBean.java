/*
 * Holds a single prize_id string, which is read through its one getter.
 */
package com.sd.huolient.beans;

public class PrizeCreateBean {

    private String prize_id;

    public String getPrize_id() {
        return prize_id;
    }
}
