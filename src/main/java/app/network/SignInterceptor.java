/*
 * An OkHttp interceptor that adds fields to outgoing requests. GET requests get a source=android
 * query parameter. Form and empty bodies are rebuilt as a form holding the original fields, a sign
 * digest of them, and fixed device_id, auth_code and pro_id fields. Other body types are sent
 * unchanged, and sign can also be called directly on any FormBody.
 */
package app.network;

import app.session.AppSession;
import app.util.DeviceIdentifier;
import app.util.FileUtils;

import okhttp3.Interceptor;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * api 请求拦截器 - 自动设置参数签名
 *
 * @see Request
 */
public class SignInterceptor implements Interceptor {

    /**
     * Return a signature string.
     */
    public static String sign(FormBody body) {
        // TreeMap orders fields by encoded name, so the signature does not depend on field order,
        // and a repeated name keeps only its last value.
        Map<String, Object> map = new TreeMap<>();
        for (int i = 0; i < body.size(); i++) {
            map.put(body.encodedName(i), body.encodedValue(i));
        }

        StringBuffer buffer = new StringBuffer();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Empty values and any existing sign or key fields are left out, so the fields b=2,
            // a=1, sign=x build a=1&b=2&key=KEY before digesting.
            boolean validParam = value != null && !"".equals(value)
                    && !"sign".equals(key) && !"key".equals(key);
            if (validParam) {
                buffer.append(key + "=" + value + "&");
            }
        }
        // 签名密钥
        String KEY = "YOUR_SIGN_KEY";
        buffer.append("key=" + KEY);
        String str = buffer.toString();
        String signStr = FileUtils.digest(str).toUpperCase();
        return signStr;
    }

    private static String toUtf8(String src) {
        return new String(src.getBytes(), StandardCharsets.UTF_8);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        if ("GET".equals(request.method())) {
            String url = request.url().newBuilder().addQueryParameter("source", "android").build().toString();
            Request.Builder builder2 = request.newBuilder();
            builder2.get().url(url);
            response = chain.proceed(builder2.build());
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            RequestBody body = request.body();
            if (body instanceof FormBody) {
                FormBody params = (FormBody) body;
                for (int i = 0; i < params.size(); i++) {
                    builder.add(params.encodedName(i), toUtf8(params.value(i)));
                }
                // The signature is computed before device_id, auth_code and pro_id are added, so
                // it covers only the request's own fields.
                builder.add("sign", sign(builder.build()));
                builder.add("device_id", DeviceIdentifier.getDeviceId());
                builder.add("auth_code", AppSession.getAuthCode(AppSession.application));
                builder.add("pro_id", "2");

            } else if (body == null || body.contentLength() == 0) {
                builder.add("sign", sign(builder.build()));
                builder.add("device_id", DeviceIdentifier.getDeviceId());
                builder.add("auth_code", AppSession.getAuthCode(AppSession.application));
                builder.add("pro_id", "2");
            } else {
                return chain.proceed(request);
            }
            request = request.newBuilder().url(request.url().toString()).method(request.method(), builder.build()).build();
            response = chain.proceed(request);
        }
        return response;
    }

}
