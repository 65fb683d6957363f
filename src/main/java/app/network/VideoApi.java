/*
 * Declares form POST calls that fetch video lists for channels, playlists, related videos and
 * searches, plus one video's formats and search suggestions. Each list has a getList call and a
 * getNextList call that also forwards continuation fields such as itct, page_cl and checksum
 * tokens as plain strings.
 */
package app.network;

import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.VideoFormatBean;
import com.sd.huolient.beans.YouChannelListBean;
import com.sd.huolient.beans.YouListBean;
import com.sd.huolient.network.BaseBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface VideoApi {

    /**
     * Fields declared in an interface are implicitly public static final, so these codes and the
     * key strings below are compile-time constants available to every user of VideoApi.
     */
    int CODE_4 = 4;
    int CODE_3 = 3;
    int CODE_2 = 2;
    int CODE_1 = 1;

    String keyD = "CAESAhAB";
    String keyC = "CAMSAhAB";
    String keyB = "CAISAhAB";
    String keyA = "CAASAhAB";

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL including its
     * path. /you_format/getList below starts with a slash and resolves from the host root instead.
     */
    @FormUrlEncoded
    @POST("you_channel/getList")
    Observable<BaseBean<YouChannelListBean>> getChannelVideos(
            @Field("channel_id") String channelId
    );

    /**
     * Each continuation value is passed through as given; a null one is left out of the form
     * rather than sent empty.
     */
    @FormUrlEncoded
    @POST("you_channel/getNextList")
    Observable<BaseBean<YouListBean>> getChannelNextList(
            @Field("channel_id") String channelId,
            @Field("continuation") String continuation,
            @Field("itct") String itct,
            @Field("checksum") String checksum,
            @Field("page_cl") String page_cl
    );

    @FormUrlEncoded
    @POST("/you_format/getList")
    Observable<BaseBean<VideoFormatBean>> getVideoFormats(
            @Field("video_id") String videoId
    );
    @FormUrlEncoded
    @POST("you_play_list/getList")
    Observable<BaseBean<YouListBean>> getPlayList(
            @Field("id") String id
    );

    @FormUrlEncoded
    @POST("you_play_list/getNextList")
    Observable<BaseBean<YouListBean>> getPlayListNext(
            @Field("id") String id,
            @Field("itct") String itct,
            @Field("token") String token,
            @Field("id_token") String id_token,
            @Field("page_cl") String page_cl,
            @Field("variants_checksum") String variants_checksum
    );

    @FormUrlEncoded
    @POST("you_relate/getList")
    Observable<BaseBean<YouListBean>> getRelatedVideos(
            @Field("video_id") String videoId
    );

    @FormUrlEncoded
    @POST("you_relate/getNextList")
    Observable<BaseBean<YouListBean>> getRelatedNextList(
            @Field("video_id") String videoId,
            @Field("continuation") String continuation,
            @Field("itct") String itct,
            @Field("id_token") String id_token,
            @Field("page_cl") String page_cl,
            @Field("checksum") String checksum
    );


    @FormUrlEncoded
    @POST("you_search/getList")
    Observable<BaseBean<YouListBean>> searchVideos(
            @Field("words") String words,
            @Field("sp") String sp
    );

    /**
     * Besides words and sp, this forwards six token fields, including xsrf_token, which no other
     * next-page call here sends.
     */
    @FormUrlEncoded
    @POST("you_search/getNextList")
    Observable<BaseBean<YouListBean>> getSearchNextList(
            @Field("words") String words,
            @Field("sp") String sp,
            @Field("itct") String itct,
            @Field("token") String token,
            @Field("id_token") String id_token,
            @Field("page_cl") String page_cl,
            @Field("variants_checksum") String variants_checksum,
            @Field("xsrf_token") String xsrf_token
    );

    /**
     * Suggestions come back as a BaseListBean of plain strings rather than item beans.
     */
    @FormUrlEncoded
    @POST("you_search/getSuggestList")
    Observable<BaseBean<BaseListBean<String>>> getSuggestList(@Field("words") String words);
}
