/*
 * Carries the string parameters that go with a page of results, such as channel and video ids,
 * search words, checksums, a continuation value and several tokens, each behind its own getter and
 * setter. All fields are strings that start null, and nothing here ties them together or checks
 * them, so a caller has to set whichever ones a request needs.
 */
package com.sd.huolient.beans;

public class YouPageParamsBean {

    private String channel_id;
    private String checksum;
    private String continuation;
    private String id;
    private String id_token;
    private String itct;
    private String page_cl;
    private String sp;
    private String token;
    private String variants_checksum;

    /**
     * These accessors sit between field declarations, but where they are placed has no effect on
     * how they behave.
     */
    public String getVariants_checksum() {
        return variants_checksum;
    }

    public void setVariants_checksum(String variants_checksum) {
        this.variants_checksum = variants_checksum;
    }

    /**
     * video_id, words and xsrf_token are ordinary fields like the rest, with their accessors
     * further down.
     */
    private String video_id;
    private String words;
    private String xsrf_token;


    public String getChannel_id() {
        return channel_id;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getContinuation() {
        return continuation;
    }

    public String getId() {
        return id;
    }

    public String getId_token() {
        return id_token;
    }

    public String getItct() {
        return itct;
    }

    public String getPage_cl() {
        return page_cl;
    }

    public String getSp() {
        return sp;
    }

    public String getToken() {
        return token;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getWords() {
        return words;
    }

    public String getXsrf_token() {
        return xsrf_token;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setContinuation(String continuation) {
        this.continuation = continuation;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setId_token(String id_token) {
        this.id_token = id_token;
    }

    public void setItct(String itct) {
        this.itct = itct;
    }

    public void setPage_cl(String page_cl) {
        this.page_cl = page_cl;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public void setXsrf_token(String xsrf_token) {
        this.xsrf_token = xsrf_token;
    }
}
