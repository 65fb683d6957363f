package app.network;

import com.sd.huolient.beans.UploadAudioBean;
import com.sd.huolient.beans.UploadImageBean;
import com.sd.huolient.beans.UploadVideoBean;
import com.sd.huolient.network.BaseBean;

import e.a.b0;

import h.y;

import java.util.List;
import java.util.Map;

public interface UploadApi {
    @k.s.o("/upload/audio")
    @k.s.l
    b0<BaseBean<UploadAudioBean>> uploadAudio(
            @k.s.q y.b_2 audio,
            @k.s.i_2("Cookie") String cookie);

    @k.s.o("/upload/image")
    @k.s.l
    b0<BaseBean<UploadImageBean>> uploadImageWithParams(
            @k.s.r Map<String, String> params,
            @k.s.q y.b_2 image);

    @k.s.o("/upload/video")
    @k.s.l
    b0<BaseBean<UploadVideoBean>> uploadVideo(
            @k.s.q y.b_2 video,
            @k.s.i_2("Cookie") String cookie);

    @k.s.o("/upload/image")
    @k.s.l
    b0<BaseBean<UploadImageBean>> uploadImageList(@k.s.q List<y.b_2> imageList);

    @k.s.o("/upload/audio")
    @k.s.l
    b0<BaseBean<UploadAudioBean>> uploadAudioList(@k.s.q List<y.b_2> audioList);

    @k.s.o("/upload/video")
    @k.s.l
    b0<BaseBean<UploadVideoBean>> uploadVideoList(@k.s.q List<y.b_2> videoList);

    @k.s.o("/upload/image")
    @k.s.l
    b0<BaseBean<UploadImageBean>> uploadImage(
            @k.s.q y.b_2 image,
            @k.s.i_2("Cookie") String cookie);
}
