/*
 * Drives the update path from start to end: the test backend offers a newer version, the splash
 * runs, the activity it starts is built, and the update dialog is found by its title and
 * confirmed. The test then plays the part of DownloadManager: it fetches the requested URI, saves
 * the file at the requested destination and broadcasts completion. Last, it checks that an install
 * view intent for an APK is started through the app's file provider and that the dialog text has
 * changed.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.homeui.MainActivity;
import com.sd.huolient.homeui.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private final OkHttpClient http = new OkHttpClient();

    /** The stand-in offers build 11 as the README says: an edited copy of catalogue.json named by backend.catalogue. */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start(catalogue -> catalogue.getAsJsonObject("app").addProperty("version", "11"));
    }

    private byte[] get(String url) throws Exception {
        return http.newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The splash loads the config and hands on to the main screen, which checks for an update.
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestBackend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Dialog dialog = null;
        // Every shown dialog is searched because others may be open; the last one with the
        // matching title wins.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView title = shown.findViewById(R.id.title);
            if (title != null && title.getText().toString().equals("发现新版本 V1.1")) dialog = shown;
        }
        assertNotNull(dialog);
        dialog.findViewById(R.id.ok).performClick();
        TestBackend.idleUntil(() -> true);

        // The system download service: fetch the file, then report it complete.
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // Download ids aren't known in advance, so the loop scans up from 0 to the first id that
        // holds a request; the count check above makes that the only one.
        long id = 0;
        while (shadowOf(dm).getRequest(id) == null) id++;
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        File dest = new File(shadowOf(request).getDestination().getPath());
        dest.getParentFile().mkdirs();
        // The file is fetched over HTTP with OkHttp from the request's URI and written where the
        // app asked, as the real service would do.
        Files.write(dest.toPath(), get(shadowOf(request).getUri().toString()));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries the id that was found, so the app can match it to the download it
        // queued.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        TestBackend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.s4.huolient.filesprovider", install.getData().getAuthority());
        assertEquals("下载完成", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
    }
}
