/*
 * Holds one day string; nothing in the class assigns it.
 */
package com.sd.huolient.beans;

public class ExchangeVipDayBean {

    private String day;

    public String getDay() {
        return day;
    }
}
