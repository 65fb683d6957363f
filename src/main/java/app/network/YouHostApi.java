package app.network;

import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouHostListItemBean;
import com.sd.huolient.network.BaseBean;

import e.a.b0;

import k.s.o;

public interface YouHostApi {

    /**
     * This path starts with a slash, unlike the you_file path.
     */
    @o("/you_host/getList")
    b0<BaseBean<BaseListBean<YouHostListItemBean>>> fetchHostList();
}
