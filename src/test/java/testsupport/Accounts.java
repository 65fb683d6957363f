package testsupport;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sd.huolient.beans.UserBean;
import com.sd.huolient.beans.UserInfoBean;

import org.robolectric.RuntimeEnvironment;

import app.session.AppSession;
import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Direct calls to the backend stand-in that set up a test: logging a user in, acting as that user.
 */
public final class Accounts {

    /** Posts a form to the stand-in and returns the reply's data. */
    public static JsonObject post(BackendServer backend, String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder().url(backend.url() + path.substring(1)).post(body.build()).build();
        String reply = new OkHttpClient().newCall(request).execute().body().string();
        JsonObject json = new Gson().fromJson(reply, JsonObject.class);
        return json.has("data") && json.get("data").isJsonObject() ? json.getAsJsonObject("data") : json;
    }

    /** Logs the account in on the stand-in and stores it and its info as the app's user, as the login screen does. */
    public static UserBean login(BackendServer backend, String mobile, String password) throws Exception {
        UserBean user = new Gson().fromJson(post(backend, "/user/login", "mobile", mobile, "password", password), UserBean.class);
        AppSession.setUser(RuntimeEnvironment.getApplication(), user);
        AppSession.setUserInfo(RuntimeEnvironment.getApplication(),
                new Gson().fromJson(post(backend, "/user/getInfo", "auth_code", user.getAuth_code()), UserInfoBean.class));
        return user;
    }
}
