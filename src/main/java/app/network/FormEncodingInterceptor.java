package app.network;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import java.io.IOException;
import java.net.URLDecoder;

public class FormEncodingInterceptor implements Interceptor {
    /**
     * Writes the body into a fresh buffer and reads it back as UTF-8. A missing body gives an
     * empty string, so a request without a body still leaves this interceptor as a POST with an
     * empty form.
     */
    private static String bodyToString(final RequestBody request){
        try {
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();
            if(copy != null) {
                copy.writeTo(buffer);
            } else {
                return "";
            }

            return buffer.readUtf8();
        }
        catch (final IOException e) {
            return "did not work";
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        String post_content = bodyToString(original.body());
        // URLDecoder turns '+' into a space and throws IllegalArgumentException on a malformed
        // percent escape, which then propagates out of intercept.
        post_content = URLDecoder.decode(post_content,"UTF-8");

        //用解码后的内容重新构造一个post提交，表单提交
        Request.Builder requestBuilder = original.newBuilder()
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), post_content));

        // The rebuilt request is always a POST with the form content type, whatever the original
        // method and type were.
        return chain.proceed(requestBuilder.build());
    }
}
