/*
 * Fetches the app configuration from one endpoint, either plainly or with an install value sent as
 * a query parameter instead of a form field.
 */
package app.network;

import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.network.BaseBean;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ConfigService {
    @POST("/config/huolient")
    Observable<BaseBean<ConfigBean>> getConfigForInstall(@Query("install") String install);

    @POST("/config/huolient")
    Observable<BaseBean<ConfigBean>> getConfig();
}
