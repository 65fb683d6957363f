/*
 * Default timeouts, base hosts and request paths for the network layer; timeouts are seconds, as
 * RetrofitFactory applies them with TimeUnit.SECONDS.
 */
package app.network;

public class ApiConstants {

    public static final int TIMEOUT_SHORT = 4;

    /**
     * 15 × 60 = 900 seconds, the long timeout used for uploads.
     */
    public static final int TIMEOUT_LONG = 15 * 60;

    /**
     * Read once at class initialization, so setting the huolient.host property afterwards has no
     * effect.
     */
    public static final String API_HOST = System.getProperty("huolient.host", "http://gateway.mediahub.example");

    public static final String UPLOAD_HOST = "http://upload.mediahub.example";

    public static final String YOU_HOST = "http://data.gateway.openstream.example:82";

    public static final String DOWN_HOST = "http://v5.media.openstream.example:82";

    public static final String PLAY_HOST = "http://v5.media.openstream.example:82";

    public static final String API_HOST_ALT = "http://gateway.mediahub.example";

    /**
     * Falls back first to huolient.host, then to the default, so setting huolient.host alone moves
     * API_HOST, FULI_HOST and CN_HOST but none of the other hosts.
     */
    public static final String FULI_HOST = System.getProperty("huolient.fuli_host", System.getProperty("huolient.host", "http://gateway3.bonusfeed.example"));

    public static final String CN_HOST = System.getProperty("huolient.cn_host", System.getProperty("huolient.host", "http://gateway3.mediahub-cn.example"));

    public static final String PATH_FAV_LIST = "/fav/getList";

    public static final String PATH_HOT_VIDEO_LIST = "/hot_video/getList";

    public static final String PATH_HOT_VIDEO_RAND_LIST = "/hot_video/getRandList";

    public static final String PATH_FEEDS_PUBLIC_LIST = "/feeds/getPublicList";

    public static final String PATH_FEEDS_PRIVATE_LIST = "/feeds/getPrivateList";

    public static final String PATH_FANS_LIST = "/fans/getList";

    public static final String PATH_FOLLOW_LIST = "/follow/getList";

    public static final String PATH_YOU_NEW_FAV = "/you_new_fav";

    public static final String PATH_YOU_NEW_PLAY = "/you_new_play";

    public static final String PATH_YOU_NEW_DOWN = "/you_new_down";

    public static final String PATH_YOU_NEW_SUB = "/you_new_sub";
}
