/*
 * Holds eight strings named by term, month1 to year3 plus forever; ConfigBean exposes it as price.
 * Every value is a string, so any arithmetic needs parsing first.
 */
package com.sd.huolient.beans;

public class ConfigMemberInfoBean {

    private String forever;
    private String month1;
    private String month2;
    private String month3;
    private String month6;
    private String year1;
    private String year2;
    private String year3;

    public String getForever() {
        return forever;
    }

    public String getMonth1() {
        return month1;
    }

    public String getMonth2() {
        return month2;
    }

    public String getMonth3() {
        return month3;
    }

    public String getMonth6() {
        return month6;
    }

    public String getYear1() {
        return year1;
    }

    public String getYear2() {
        return year2;
    }

    public String getYear3() {
        return year3;
    }
}
