package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sd.huolient.R;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.homeui.SettingsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.session.AppSession;
import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private static BackendServer backend;
    private final OkHttpClient http = new OkHttpClient();

    @BeforeClass
    public static void startBackend() {
        backend = TestBackend.start();
    }

    private byte[] get(String url) throws Exception {
        return http.newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stand-in's config as the server would publish it for build 11.
        JsonObject config = JsonParser.parseString(new String(get(backend.url() + "config/huolient"), "UTF-8"))
                .getAsJsonObject().getAsJsonObject("data");
        config.addProperty("new_version", "11");
        AppSession.setConfig(app, new Gson().fromJson(config, ConfigBean.class));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.version_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 V1.1", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        TestBackend.idleUntil(() -> true);

        // The system download service: fetch the file, then report it complete.
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        long id = 0;
        while (shadowOf(dm).getRequest(id) == null) id++;
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        File dest = new File(shadowOf(request).getDestination().getPath());
        dest.getParentFile().mkdirs();
        Files.write(dest.toPath(), get(shadowOf(request).getUri().toString()));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        TestBackend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.s4.huolient.filesprovider", install.getData().getAuthority());
        assertEquals("下载完成", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
    }
}
