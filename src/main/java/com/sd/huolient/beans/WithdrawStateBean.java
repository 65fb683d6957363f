/*
 * Withdrawal summary held as two strings, a count and a money amount.
 */
package com.sd.huolient.beans;

public class WithdrawStateBean {

    private String count;
    private String money;

    public String getCount() {
        return count;
    }

    public String getMoney() {
        return money;
    }
}
