/*
 * Fetches the host list with a bodiless POST, and the leading slash resolves the path from the
 * base URL's host root.
 */
package app.network;

import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouHostListItemBean;
import com.sd.huolient.network.BaseBean;

import io.reactivex.Observable;

import retrofit2.http.POST;

public interface YouHostApi {

    @POST("/you_host/getList")
    Observable<BaseBean<BaseListBean<YouHostListItemBean>>> fetchHostList();
}
