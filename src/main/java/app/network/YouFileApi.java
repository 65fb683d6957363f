/*
 * Retrofit endpoint that posts video_id and format_id as a form and emits the download info
 * wrapped in BaseBean. Because it is a form, SignInterceptor signs it.
 */
package app.network;

import com.sd.huolient.beans.YouDownloadInfoBean;
import com.sd.huolient.network.BaseBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface YouFileApi {

    @FormUrlEncoded
    @POST("you_file/getInfo")
    Observable<BaseBean<YouDownloadInfoBean>> fetchDownloadInfo(@Field("video_id") String videoId,
                                                        @Field("format_id") String formatId);
}
