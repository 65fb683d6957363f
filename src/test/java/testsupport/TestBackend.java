package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import app.network.LoadingObserver;
import backend.BackendServer;

/**
 * The backend stand-in for one test class (surefire gives each class its own JVM), with the hosts
 * pointed at it, a request made and answered, and a wait on the main looper whose clock moves on
 * while it waits.
 */
public final class TestBackend {

    private static BackendServer server;

    public static synchronized BackendServer start() {
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("huolient.host", server.url().replaceAll("/$", ""));
        }
        return server;
    }

    /** Starts the stand-in on an edited copy of its catalogue.json, named by backend.catalogue as the README says. */
    public static BackendServer start(Consumer<JsonObject> edit) throws IOException {
        JsonObject catalogue = JsonParser.parseReader(new InputStreamReader(BackendServer.class.getResourceAsStream("catalogue.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(catalogue);
        Path file = Files.createTempFile("catalogue", ".json");
        Files.writeString(file, catalogue.toString());
        System.setProperty("backend.catalogue", file.toString());
        return start();
    }

    /** Makes one of the app's requests with an observer that keeps its answer, waits for it and returns it (null on failure). */
    public static <T> T call(Consumer<LoadingObserver<T>> request) throws Exception {
        Object[] result = new Object[2];
        request.accept(new LoadingObserver<T>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(T t) {
                result[0] = t;
                result[1] = true;
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                result[1] = true;
            }
        });
        idleUntil(() -> result[1] != null);
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
