package app.network;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * The text shown for a request that failed before the server's envelope could be read.
 */
public class ErrorHelper {

    public static String getMessage(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "网络连接失败";
        } else if (e instanceof HttpException) {
            return "服务器错误" + ((HttpException) e).code();
        } else if (e instanceof JsonParseException) {
            return "数据解析错误";
        }
        return "网络异常";
    }
}
