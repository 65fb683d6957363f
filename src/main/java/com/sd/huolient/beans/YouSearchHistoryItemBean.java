/*
 * One search-history entry with a number, a time and the searched words, all stored as strings; no
 * is text, so ordering by it needs parsing.
 */
package com.sd.huolient.beans;

public class YouSearchHistoryItemBean {

    private String no;
    private String time;
    private String words;

    public String getNo() {
        return no;
    }

    public String getTime() {
        return time;
    }

    public String getWords() {
        return words;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setWords(String words) {
        this.words = words;
    }
}
