/*
 * Runs ApiService2 calls against a local HttpServer that records the last form body it got and
 * answers every request with the JSON held in reply. Before any test runs, the server's address
 * becomes the huolient.host property, and huolient.fuli_host points at a port that was free and is
 * closed again, so nothing listens there. Each test sets reply, makes a call through a Result
 * observer, idles until the observer reports, and checks what the observer and the recorded form
 * hold.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.UserBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.session.AppSession;
import app.util.FileUtils;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ApiService2Test {

    private static HttpServer server;
    /**
     * Volatile because the server thread reads what the test thread writes.
     */
    private static volatile String reply;
    /**
     * Guarded by its own lock, because the server thread rewrites it on each request while tests
     * read it.
     */
    private static final Map<String, String> lastForm = new HashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (lastForm) {
                lastForm.clear();
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    // Each pair is split only at its first '=', so "a=b=c" gives key a the value
                    // "b=c", and a pair with no '=' maps to an empty string.
                    lastForm.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("huolient.host", "http://127.0.0.1:" + server.getAddress().getPort());
        // The socket closes when the block ends, which leaves its port unused.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("huolient.fuli_host", "http://127.0.0.1:" + free.getLocalPort());
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Records which callback ran and what it got. done is volatile and set after the other fields,
     * so a test that sees it true also sees them.
     */
    private static class Result<T> extends LoadingObserver<T> {
        volatile boolean done;
        T data;
        Throwable error;
        String msg;

        Result() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onSuccess(T t) {
            data = t;
            done = true;
        }

        @Override
        public void onFailure(Throwable e, String msg) {
            error = e;
            this.msg = msg;
            done = true;
        }
    }

    /**
     * Sets AppSession.application, then logs in with a fixed number and password and waits until
     * the observer reports.
     */
    private Result<UserBean> login() throws Exception {
        AppSession.application = RuntimeEnvironment.getApplication();
        Result<UserBean> result = new Result<>();
        ApiService2.login(RuntimeEnvironment.getApplication(), "13800000000", "secret", result);
        TestBackend.idleUntil(() -> result.done);
        return result;
    }

    @Test
    public void signedFormReachesServerAndDataReachesOnSuccess() throws Exception {
        reply = "{\"code\":0,\"msg\":\"\",\"data\":{\"uid\":\"7\",\"auth_code\":\"token7\"}}";
        Result<UserBean> result = login();

        assertEquals("7", result.data.getUid());
        assertEquals("token7", result.data.getAuth_code());
        synchronized (lastForm) {
            assertEquals("13800000000", lastForm.get("mobile"));
            // The expected sign is the uppercased FileUtils digest of mobile, password and the key
            // joined as a query string.
            String expected = FileUtils.digest("mobile=13800000000&password=secret&key=YOUR_SIGN_KEY").toUpperCase();
            assertEquals(expected, lastForm.get("sign"));
            // Before login, the auth_code field is sent as NotLogin.
            assertEquals("NotLogin", lastForm.get("auth_code"));
            assertEquals("2", lastForm.get("pro_id"));
            assertTrue(lastForm.get("device_id").length() > 0);
        }
    }

    @Test
    public void nonZeroCodeReachesOnFailureWithItsMessage() throws Exception {
        reply = "{\"code\":1,\"msg\":\"密码错误\",\"data\":null}";
        Result<UserBean> result = login();

        // A non-zero code counts as a failure without an exception: error stays null and msg
        // carries the server's msg text.
        assertNull(result.error);
        assertEquals("密码错误", result.msg);
        assertNull(result.data);
    }

    @Test
    public void deadHostReachesOnFailure() throws Exception {
        AppSession.application = RuntimeEnvironment.getApplication();
        Result<ConfigBean> result = new Result<>();
        ApiService2.getConfigBackup(RuntimeEnvironment.getApplication(), result);
        TestBackend.idleUntil(() -> result.done);

        // A failed connection gives a non-null error along with the same message the no-network
        // case gets.
        assertTrue(result.error != null);
        assertEquals("网络连接失败", result.msg);
    }

    @Test
    public void withNoNetworkTheRequestIsNotSentAndReachesOnFailure() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request is never sent, which the empty lastForm proves; it is
        // cleared first so that a form left by an earlier test can't remain.
        shadowOf(manager).setActiveNetworkInfo(null);
        reply = "{\"code\":0,\"msg\":\"\",\"data\":{\"uid\":\"7\",\"auth_code\":\"token7\"}}";
        synchronized (lastForm) {
            lastForm.clear();
        }
        Result<UserBean> result = login();

        assertNull(result.data);
        assertEquals("网络连接失败", result.msg);
        synchronized (lastForm) {
            assertTrue(lastForm.isEmpty());
        }
    }
}
