/*
 * Holds one vip_end string; nothing in the class assigns it.
 */
package com.sd.huolient.beans;

public class ExpireDateBean {

    private String vip_end;

    public String getVip_end() {
        return vip_end;
    }
}
