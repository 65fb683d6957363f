/*
 * Holds only the mid string, exposed through a single getter.
 */
package com.sd.huolient.beans;

public class SendMessageBean {

    private String mid;

    public String getMid() {
        return mid;
    }
}
