package testsupport;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Other users of the app acting on the backend stand-in (plain form posts).
 */
public final class BackendSeed {

    /** Posts a form to the stand-in and returns the reply's data; fails unless code is 0. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> post(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("huolient.host") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        Map<String, Object> reply = new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), Map.class);
        assertEquals(String.valueOf(reply.get("msg")), 0.0, reply.get("code"));
        return (Map<String, Object>) reply.get("data");
    }

    /** Registers a new user with the code the stand-in issued and returns its auth_code. */
    public static String register(String mobile) throws Exception {
        post("/user/sendVerifyCode", "type", "1", "mobile", mobile);
        String code = TestBackend.start().verificationCode(mobile);
        return (String) post("/user/reg", "mobile", mobile, "code", code, "password", "123456").get("auth_code");
    }
}
