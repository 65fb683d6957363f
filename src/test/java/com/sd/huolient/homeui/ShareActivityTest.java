/*
 * Tests the two share screens against the test backend. The personal share page fills its code,
 * note and QR image from the /share/myInfo data, copies the share link to the clipboard and saves
 * a poster. The share-poster form of ShareKanActivity shows the configured share rules, copies the
 * download link with the user's id and saves its own poster. Each saved poster is confirmed
 * through the toast that names the written file.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.huolient.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import app.session.AppSession;
import testsupport.BackendSeed;
import testsupport.LogIn;
import testsupport.Screens;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /**
     * Reads the first item of the primary clip as text, which is what the copy_link buttons put
     * there.
     */
    private static String clip(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Waits for a toast that starts with the saved-image prefix, then takes the rest of its text
     * as a file path and requires that file to be non-empty. A missing file has length 0, so it
     * fails the check too.
     */
    private static void savedPoster() throws Exception {
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("图片保存为："));
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring("图片保存为：".length())).length() > 0);
    }

    @Test
    public void shareMyCodeAndTheSharePoster() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants storage write permission up front, so saving the poster does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LogIn.as("13800000008", "123456");
        // Fetches the same share info the screen will load, directly from the backend, to compare
        // the screen against.
        Map<String, Object> info = BackendSeed.post("/share/myInfo", "auth_code", AppSession.getAuthCode(app));

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // This click comes before the info has loaded. Only the later click, made after the code
        // is shown, is checked against the clipboard.
        share.findViewById(R.id.copy_link).performClick();
        TextView code = share.findViewById(R.id.share_code);
        TestBackend.idleUntil(() -> info.get("code").equals(code.getText().toString()));
        // The note is compared after trimming it and removing <br/> tags from the server text.
        assertEquals(info.get("note_1").toString().trim().replace("<br/>", ""), ((TextView) share.findViewById(R.id.note1)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) share.findViewById(R.id.qrcode)).getDrawable()).getBitmap());
        share.findViewById(R.id.copy_link).performClick();
        assertEquals(info.get("url"), clip(app));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.save_qrcode).performClick();
        savedPoster();

        Screens.loadConfig();
        // Clears the recorded toasts, so savedPoster cannot match the first poster's toast and
        // must wait for a new one.
        ShadowToast.reset();
        // Setting EXTRA_TYPE to TYPE_SHARE selects the share-poster form of ShareKanActivity.
        Intent intent = new Intent(app, ShareKanActivity.class).putExtra(ShareKanActivity.EXTRA_TYPE, ShareKanActivity.TYPE_SHARE);
        ShareKanActivity poster = Robolectric.buildActivity(ShareKanActivity.class, intent).setup().get();
        assertEquals("分享规则说明：\r\n" + AppSession.getConfig(app).getShare_note(), ((TextView) poster.findViewById(R.id.kan_qa)).getText().toString());
        poster.findViewById(R.id.copy_link).performClick();
        // The copied link is the configured download URL with type=2 and the logged-in user's uid,
        // which is 8 for this account.
        assertEquals(AppSession.getConfig(app).getApp_down_url() + "?type=2&uid=8", clip(app));
        poster.findViewById(R.id.save_qrcode).performClick();
        savedPoster();
    }
}
