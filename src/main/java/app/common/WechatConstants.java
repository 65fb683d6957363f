/*
 * Holds one application identifier string as a public constant.
 */
package app.common;

public class WechatConstants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
