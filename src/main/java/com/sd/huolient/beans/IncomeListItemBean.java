/*
 * Holds one income row: create_at, two user names, income, percent and price. All are strings, so
 * amounts need parsing before any arithmetic; they are read only through getters.
 */
package com.sd.huolient.beans;

public class IncomeListItemBean {

    private String create_at;
    private String from_username;
    private String income;
    private String percent;
    private String price;
    private String username;

    public String getCreate_at() {
        return create_at;
    }

    public String getFrom_username() {
        return from_username;
    }

    public String getIncome() {
        return income;
    }

    public String getPercent() {
        return percent;
    }

    public String getPrice() {
        return price;
    }

    public String getUsername() {
        return username;
    }
}
