/*
 * Holds a key id, a key secret, a security token, an endpoint and a bucket as strings. The
 * capitalised field names stand as they are, and nothing in the class assigns them.
 */
package com.sd.huolient.beans;

public class AliYunStsInfoBean {
    private String AccessKeyId;
    private String AccessKeySecret;
    private String SecurityToken;
    private String endpoint;
    private String bucket;

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucket() {
        return bucket;
    }
}
