package app.network;

import com.sd.huolient.beans.YouDownloadInfoBean;
import com.sd.huolient.network.BaseBean;

import e.a.b0;

import k.s.c_2;
import k.s.e_2;
import k.s.o;

/**
 * videoId is sent under the name video_id and formatId under format_id.
 */
public interface YouFileApi {

    @e_2
    @o("you_file/getInfo")
    b0<BaseBean<YouDownloadInfoBean>> fetchDownloadInfo(@c_2("video_id") String videoId,
                                                        @c_2("format_id") String formatId);
}
