/*
 * Logs each request, its round-trip time and status code, and the full response body. It then
 * returns a copy of the response whose body is rebuilt from the logged text.
 */
package app.network;

import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Locale;

public class LoggingInterceptor implements Interceptor {

    private String logTag = "okhttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Log.i(logTag,"request:"+request.toString());

        long t1 = System.nanoTime();
        Response response = chain.proceed(chain.request());
        long t2 = System.nanoTime();

        // Dividing nanoseconds by 1e6 gives milliseconds, so 12,345,678 ns logs as "12.3ms", with
        // the decimal sign set by the default locale.
        Log.i(logTag, String.format(Locale.getDefault(),"Received response for %s in %.1fms%n%s",
                response.request().url(), (t2 - t1) / 1e6d, response.code()));

        // The content type is saved before the body is consumed so the rebuilt body keeps it;
        // string() loads the whole body into memory.
        MediaType mediaType = response.body().contentType();

        //读取响应体内容（响应体只能读取一次）
        String content = response.body().string();

        Log.i(logTag,"response body:"+content);

        //根据content创建body，返回新的response
        return response.newBuilder().body(
                ResponseBody.create(mediaType, content)).build();
    }
}
