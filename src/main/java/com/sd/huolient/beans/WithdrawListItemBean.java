/*
 * One record of the kind held in WithDrawListBean's list, with a creation time, a money amount and
 * a zfb value, all strings that start null.
 */
package com.sd.huolient.beans;

public class WithdrawListItemBean {

    private String create_at;
    private String money;
    private String zfb;

    public String getCreate_at() {
        return create_at;
    }

    public String getMoney() {
        return money;
    }

    public String getZfb() {
        return zfb;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setZfb(String zfb) {
        this.zfb = zfb;
    }
}
