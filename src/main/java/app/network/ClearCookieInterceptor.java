/*
 * Adds an empty Cookie header to each request before passing it on. addHeader appends rather than
 * replaces, so any existing Cookie header stays alongside it.
 */
package app.network;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class ClearCookieInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        builder.addHeader("Cookie", "");
        request = builder.build();
        return chain.proceed(request);
    }
}
