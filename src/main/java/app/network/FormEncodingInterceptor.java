/*
 * Rewrites each outgoing request as a form POST. The new body is the original body read as UTF-8
 * and run through decodeFormValues, which undoes percent escapes except for the characters that
 * carry form syntax.
 */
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
     * Returns "" when there is no body, and the fixed text "did not work" if writing the body
     * fails; intercept sends whichever string comes back as the new body.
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

    /**
     * Decodes each name and value of a form body on its own, keeping the characters that carry
     * form syntax escaped so that names and values stay as they were.
     */
    private static String decodeFormValues(final String body) throws IOException {
        final StringBuilder out = new StringBuilder();
        // The -1 limit keeps trailing empty pairs, so "a=1&" comes back as "a=1&" and an empty
        // body stays empty.
        final String[] pairs = body.split("&", -1);
        for (int i = 0; i < pairs.length; i++) {
            if (i > 0) {
                out.append('&');
            }
            final int eq = pairs[i].indexOf('=');
            if (eq < 0) {
                out.append(decodeFormPart(pairs[i]));
            } else {
                out.append(decodeFormPart(pairs[i].substring(0, eq))).append('=')
                        .append(decodeFormPart(pairs[i].substring(eq + 1)));
            }
        }
        return out.toString();
    }

    private static String decodeFormPart(final String part) throws IOException {
        // % is escaped first so the %26, %3D and %2B added afterwards are not escaped again, and
        // spaces become + last so they are not turned into %2B. For example, "a%2Bb%C3%A9" decodes
        // to "a+bé" and goes out as "a%2Bbé".
        return URLDecoder.decode(part, "UTF-8").replace("%", "%25").replace("&", "%26")
                .replace("=", "%3D").replace("+", "%2B").replace(" ", "+");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        String post_content = bodyToString(original.body());
        // URLDecoder throws IllegalArgumentException on a malformed percent escape, which then
        // propagates out of intercept.
        post_content = decodeFormValues(post_content);

        //用解码后的内容重新构造一个post提交，表单提交
        Request.Builder requestBuilder = original.newBuilder()
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), post_content));

        // The rebuilt request is always a POST with the form content type, whatever the original
        // method was.
        return chain.proceed(requestBuilder.build());
    }
}
