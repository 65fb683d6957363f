/*
 * Multipart upload endpoints on the upload host, reached through RetrofitFactory.getUploadService
 * and its long-timeout client. Each path has a single-file method and a list method, and image
 * also has a variant with extra text fields.
 */
package app.network;

import com.sd.huolient.beans.UploadAudioBean;
import com.sd.huolient.beans.UploadImageBean;
import com.sd.huolient.beans.UploadVideoBean;
import com.sd.huolient.network.BaseBean;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import java.util.List;
import java.util.Map;

public interface UploadApi {
    @POST("/upload/audio")
    @Multipart
    Observable<BaseBean<UploadAudioBean>> uploadAudio(
            @Part MultipartBody.Part audio,
            @Header("Cookie") String cookie);

    /**
     * Each map entry is sent as its own text part named by its key, ahead of the image part.
     */
    @POST("/upload/image")
    @Multipart
    Observable<BaseBean<UploadImageBean>> uploadImageWithParams(
            @PartMap Map<String, String> params,
            @Part MultipartBody.Part image);

    @POST("/upload/video")
    @Multipart
    Observable<BaseBean<UploadVideoBean>> uploadVideo(
            @Part MultipartBody.Part video,
            @Header("Cookie") String cookie);

    @POST("/upload/image")
    @Multipart
    Observable<BaseBean<UploadImageBean>> uploadImageList(@Part List<MultipartBody.Part> imageList);

    @POST("/upload/audio")
    @Multipart
    Observable<BaseBean<UploadAudioBean>> uploadAudioList(@Part List<MultipartBody.Part> audioList);

    @POST("/upload/video")
    @Multipart
    Observable<BaseBean<UploadVideoBean>> uploadVideoList(@Part List<MultipartBody.Part> videoList);

    @POST("/upload/image")
    @Multipart
    Observable<BaseBean<UploadImageBean>> uploadImage(
            @Part MultipartBody.Part image,
            @Header("Cookie") String cookie);
}
