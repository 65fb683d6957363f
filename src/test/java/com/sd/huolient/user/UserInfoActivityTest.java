/*
 * Tests the profile editor: text fields, gender, birthday, tags, avatar and call prices. Each test
 * logs in, builds UserInfoActivity, clicks a row to open its dialog and waits until the screen or
 * the cached user info shows the saved value. editRow runs the open, type, ok and wait steps for
 * plain text rows. The birthday picker's wheels are the second child of its ok label's
 * grandparent, in year, month, day order.
 */
package com.sd.huolient.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;
import com.sd.huolient.R;
import com.sd.huolient.interact.ImageCutActivity;
import com.sd.messageui.activity.ChatActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import app.session.AppSession;
import testsupport.LogIn;
import testsupport.Screens;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits on the value view rather than on the dialog, so a row counts as saved only once the
     * screen shows the new text.
     */
    private static void editRow(Activity activity, int rowId, int valueId, String value) throws Exception {
        activity.findViewById(rowId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.use_info_edit_text)).setText(value);
        dialog.findViewById(R.id.ok).performClick();
        TestBackend.idleUntil(() -> value.equals(text(activity, valueId)));
    }

    @Test
    public void editTheProfile() throws Exception {
        LogIn.as("13800000012", "123456");
        Activity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The nickname is shown in the view with id user_avatar; the test waits for the seeded
        // nickname before editing.
        TestBackend.idleUntil(() -> "橘子汽水".equals(text(activity, R.id.user_avatar)));

        editRow(activity, R.id.modify_username, R.id.user_avatar, "橙子");
        editRow(activity, R.id.modify_intro, R.id.intro, "每天跳舞");
        editRow(activity, R.id.modify_wx, R.id.wx, "wx_orange");
        editRow(activity, R.id.modify_qq, R.id.qq, "10086");

        activity.findViewById(R.id.modify_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.male_layout).performClick();
        TestBackend.idleUntil(() -> "男".equals(text(activity, R.id.gender)));

        activity.findViewById(R.id.modify_birthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The wheels are found from the ok label: its grandparent's second child holds the year,
        // month and day pickers in that order.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) Screens.findText(picker.getWindow().getDecorView(), "确定").getParent().getParent()).getChildAt(1);
        ((NumberPicker) wheels.getChildAt(0)).setValue(1996);
        ((NumberPicker) wheels.getChildAt(1)).setValue(5);
        ((NumberPicker) wheels.getChildAt(2)).setValue(14);
        Screens.findText(picker.getWindow().getDecorView(), "确定").performClick();
        // Month 5 and day 14 are shown zero-padded, as 1996-05-14.
        TestBackend.idleUntil(() -> "1996-05-14".equals(text(activity, R.id.birthday)));

        activity.findViewById(R.id.modify_tag).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.tag1)).setText("街舞");
        ((EditText) tags.findViewById(R.id.tag2)).setText("");
        ((EditText) tags.findViewById(R.id.tag3)).setText("");
        // The button with id cancel still submits the tags here; the two blank fields are dropped,
        // so the cached info holds one tag.
        tags.findViewById(R.id.cancel).performClick();
        TestBackend.idleUntil(() -> "街舞".equals(text(activity, R.id.tag1)));
        assertEquals(1, AppSession.getCachedUserInfo(activity).getTags().size());
    }

    /** Types a value into a wheel's text field and presses done, as a user does. */
    private static void type(NumberPicker wheel, String value) {
        // The picker's first child is its text field. Pressing done makes the picker take the
        // typed value, while setValue does not call its value-change listener.
        EditText input = (EditText) wheel.getChildAt(0);
        input.requestFocus();
        input.setText(value);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void aShorterMonthKeepsTheBirthdayInThatMonth() throws Exception {
        LogIn.as("13800000010", "123456");
        Activity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        activity.findViewById(R.id.modify_birthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup wheels = (ViewGroup) ((ViewGroup) Screens.findText(picker.getWindow().getDecorView(), "确定").getParent().getParent()).getChildAt(1);
        type((NumberPicker) wheels.getChildAt(0), "1997");
        type((NumberPicker) wheels.getChildAt(1), "1");
        ((NumberPicker) wheels.getChildAt(2)).setValue(31);
        // Changing the month to 2 after day 31 was set must bring the day down to 28, as 1997 is
        // not a leap year.
        type((NumberPicker) wheels.getChildAt(1), "2");
        Screens.findText(picker.getWindow().getDecorView(), "确定").performClick();
        TestBackend.idleUntil(() -> "1997-02-28".equals(text(activity, R.id.birthday)));
    }

    @Test
    public void changeTheAvatarThroughCropAndUpload() throws Exception {
        LogIn.as("13800000008", "123456");
        Activity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        activity.findViewById(R.id.user_head_layout).performClick();
        // The avatar row starts a picker for a result; the test answers it with one 200x300 PNG in
        // the extra that the picker library returns.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(new LocalMedia(photo.getPath()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_result_media", chosen));

        // Receiving the picked image starts the crop screen, which is built here from that intent.
        Intent cut = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity cutActivity = Robolectric.buildActivity(ImageCutActivity.class, cut).setup().get();
        // The crop screen's toolbar_download item saves the crop and finishes with the cropped
        // file's path in its result.
        shadowOf(cutActivity).clickMenuItem(R.id.toolbar_download);
        TestBackend.idleUntil(cutActivity::isFinishing);
        Intent cropped = shadowOf(cutActivity).getResultIntent();
        assertTrue(new File(cropped.getStringExtra(ImageCutActivity.RESULT_IMAGE_PATH_KEY)).exists());

        // The old avatar URL is kept so the wait can see when the cache holds a new one.
        String before = AppSession.getCachedUserInfo(activity).getAvatar();
        shadowOf(activity).receiveResult(cut, Activity.RESULT_OK, cropped);
        TestBackend.idleUntil(() -> !before.equals(AppSession.getCachedUserInfo(activity).getAvatar()));
        File saved = new File(cropped.getStringExtra(ImageCutActivity.RESULT_IMAGE_PATH_KEY));
        // The new avatar URL is fetched, and it must return exactly the bytes of the cropped file.
        try (InputStream in = new URL(AppSession.getCachedUserInfo(activity).getAvatar()).openStream()) {
            assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void aPriceAboveFiftyOrEmptyIsRefused() throws Exception {
        LogIn.as("13800000010", "123456");
        Activity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        activity.findViewById(R.id.is_free_layout).performClick();
        Dialog price = ShadowDialog.getLatestDialog();
        ((EditText) price.findViewById(R.id.video_price)).setText("60");
        ((EditText) price.findViewById(R.id.voice_price)).setText("10");
        // A video price of 60 is above the limit of 50, so ok shows the toast and leaves the
        // dialog open.
        price.findViewById(R.id.ok).performClick();
        assertEquals("价格不能大于50火币/分钟", ShadowToast.getTextOfLatestToast());
        assertTrue(price.isShowing());

        ((EditText) price.findViewById(R.id.video_price)).setText("");
        // An empty video price is refused the same way, with its own toast.
        price.findViewById(R.id.ok).performClick();
        assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
        assertTrue(price.isShowing());
    }
}
