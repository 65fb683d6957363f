/*
 * Robolectric tests for ChatActivity, logged in as user 8 against the test backend. On its first
 * call, seed posts history through ApiService2 as users 12 and 10, and each send waits on a Result
 * observer. open logs in as 8, starts the chat through AppUtils.openChatSession from a bare
 * activity, and waits for the adapter to fill. The row helpers lay the RecyclerView out so view
 * holders exist. onServer reads the chat as stored on the server, and pick answers the media
 * picker's result by hand. Each test compares what the screen shows with the server's records and
 * the downloaded bytes.
 */
package com.sd.messageui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;
import com.sd.huolient.R;
import com.sd.huolient.beans.MessageBean;
import com.sd.huolient.beans.MessageItemBean;
import com.sd.huolient.beans.SendMessageBean;
import com.sd.huolient.interact.PersonalCenterActivity;
import com.sd.messageui.adapter.ChatAdapter;
import com.sd.messageui.widget.RecordButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppUtils;
import app.util.StoragePaths;
import chat.model.AudioContent;
import chat.model.CallbackWrapper;
import chat.model.FileContent;
import chat.model.MessageType;
import chat.model.SendStatus;
import testsupport.LogIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * The backend's root URL with a trailing slash, taken from the huolient.host system property;
     * media URLs for seeding and downloads are built from it.
     */
    private static String base;
    /**
     * Checked by seed so that the history is posted only once, although open calls seed for every
     * test.
     */
    private static boolean seeded;

    @BeforeClass
    public static void startBackend() {
        // The returned server is not kept; the URL comes from the system property instead.
        TestBackend.start();
        base = System.getProperty("huolient.host") + "/";
    }

    /** User 12 has written 35 lines to user 8; user 10 a text, a picture, a voice clip and a video. */
    private static void seed() throws Exception {
        if (seeded) {
            return;
        }
        seeded = true;
        LogIn.as("13800000012", "123456");
        // Posts 35 lines, more than the 30 rows of the first page, so a pull has older history
        // left to load.
        for (int i = 1; i <= 35; i++) {
            send("8", "第" + i + "条", "1");
        }
        LogIn.as("13800000010", "123456");
        send("8", "你好", "1");
        // The type argument pairs with the content: "1" text, "2" picture URL, "3" voice URL, "4"
        // video URL, which the send tests assert back from the server.
        send("8", base + "pic/chat.png", "2");
        send("8", base + "download/voice.amr", "3");
        send("8", base + "download/clip.mp4", "4");
    }

    /**
     * Turns an ApiService2 callback into state that can be polled: onSuccess stores the data and
     * sets done, which idleUntil waits on. onFailure raises an AssertionError carrying the
     * server's message.
     */
    private static class Result<T> extends LoadingObserver<T> {
        T data;
        boolean done;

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
            throw new AssertionError(msg, e);
        }
    }

    private static void send(String to, String msg, String type) throws Exception {
        Result<SendMessageBean> result = new Result<>();
        ApiService2.sendMessage(RuntimeEnvironment.getApplication(), to, msg, type, result);
        TestBackend.idleUntil(() -> result.done);
    }

    private static ChatAdapter adapter(Activity activity) {
        return (ChatAdapter) ((RecyclerView) activity.findViewById(R.id.rv_chat_list)).getAdapter();
    }

    private static ChatActivity open(String uid) throws Exception {
        seed();
        // User 8 is the local side of every chat, so rows sent by 8 are own messages and rows from
        // 10 or 12 are received.
        LogIn.as("13800000008", "123456");
        // The chat button of a profile screen.
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.openChatSession(profile, uid, "用户" + uid);
        // The intent that openChatSession started from the profile activity is passed to build
        // ChatActivity, so its extras, including EXTRA_SESSION_ID, reach the chat screen.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // History arrives asynchronously; the test waits until at least one row is bound.
        TestBackend.idleUntil(() -> adapter(activity).getItemCount() > 0);
        return activity;
    }

    /** The messages the server holds for this chat, oldest first. */
    private static List<MessageItemBean> onServer(Activity activity) throws Exception {
        Result<MessageBean> result = new Result<>();
        // Uses the chat's own session id from the activity's intent, so the server list covers the
        // same conversation the screen shows.
        ApiService2.loadMessages(activity, activity.getIntent().getStringExtra("EXTRA_SESSION_ID"), "", "0", "30", result);
        TestBackend.idleUntil(() -> result.done);
        return result.data.getList();
    }

    private static MessageItemBean lastOnServer(Activity activity) throws Exception {
        List<MessageItemBean> list = onServer(activity);
        // Since the list is oldest first, the last element is the newest message; an empty list
        // would throw here.
        return list.get(list.size() - 1);
    }

    private static View row(ChatActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_chat_list);
        // Robolectric does not lay views out by itself. Without the scroll, measure and layout at
        // 1080x1920, findViewHolderForAdapterPosition returns null and the following call fails.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the first row of the given type sent by user 10, as seeded, and fails the test if
     * there is none.
     */
    private static int find(ChatActivity activity, MessageType type) {
        List<CallbackWrapper> data = adapter(activity).getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getType() == type && "10".equals(data.get(i).getSenderId())) {
                return i;
            }
        }
        throw new AssertionError("no " + type + " row");
    }

    private static CallbackWrapper sent(ChatActivity activity) throws Exception {
        List<CallbackWrapper> data = adapter(activity).getData();
        // A freshly sent message is appended as the last row and carries user 8, the logged-in
        // sender.
        CallbackWrapper last = data.get(data.size() - 1);
        assertEquals("8", last.getSenderId());
        // Own messages use the send rows, which have the sending marks.
        assertTrue(row(activity, data.size() - 1).findViewById(R.id.chat_item_progress) != null);
        // The row exists before the upload or send completes; its status turns SENT afterwards,
        // and only then is the server copy checked.
        TestBackend.idleUntil(() -> last.getStatus() == SendStatus.SENT);
        return last;
    }

    private static File file(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Clicks the button that opens the picker, takes the started-for-result intent and replies
     * RESULT_OK with one LocalMedia under "extra_result_media", as if that file had been chosen.
     */
    private static void pick(Activity activity, int viewId, File chosen) {
        activity.findViewById(viewId).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<LocalMedia> media = new ArrayList<>();
        media.add(new LocalMedia(chosen.getPath()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_result_media", media));
    }

    private static String text(ChatActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.chat_item_content_text)).getText().toString();
    }

    @Test
    public void opensWithTheFirstPageOfHistory() throws Exception {
        ChatActivity activity = open("12");
        // User 12's chat holds 35 lines, and only the first page of 30 is shown on opening.
        assertEquals(30, adapter(activity).getItemCount());
        List<MessageItemBean> page = onServer(activity);
        // Rows 0 and 29 match the first and last entries of the server page, so the screen keeps
        // the server's order.
        assertEquals(page.get(0).getMsg(), text(activity, 0));
        assertEquals(page.get(29).getMsg(), text(activity, 29));
        // Received rows have no sending marks.
        assertTrue(row(activity, 0).findViewById(R.id.chat_item_progress) == null);
    }

    @Test
    public void pullLoadsTheRestOfTheHistory() throws Exception {
        ChatActivity activity = open("12");
        // onRefresh is what the pull gesture calls; the older lines arrive asynchronously, and the
        // last row then holds the 35th line sent.
        activity.onRefresh();
        TestBackend.idleUntil(() -> adapter(activity).getItemCount() > 30);
        int count = adapter(activity).getItemCount();
        assertEquals("第35条", text(activity, count - 1));
        // A second pull with nothing left: after a second of looper time the row count has not
        // changed.
        activity.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(count, adapter(activity).getItemCount());
    }

    @Test
    public void sendsText() throws Exception {
        ChatActivity activity = open("10");
        EditText input = activity.findViewById(R.id.et_content);
        input.setText("今晚见");
        activity.findViewById(R.id.btn_send).performClick();
        sent(activity);
        // The input box is cleared once the text has been sent.
        assertEquals("", input.getText().toString());
        assertEquals("今晚见", lastOnServer(activity).getMsg());
    }

    @Test
    public void sendsAPicture() throws Exception {
        ChatActivity activity = open("10");
        // A 40x30 bitmap saved as PNG gives the picker a real image file to upload.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(activity, R.id.rlPhoto, photo);
        // The remote URL set after upload must be what the server stores as the message, and
        // downloading it must return the file's exact bytes.
        String url = ((FileContent) sent(activity).getContent()).getRemoteUrl();
        MessageItemBean last = lastOnServer(activity);
        assertEquals("2", last.getType());
        assertEquals(url, last.getMsg());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get(url));
    }

    @Test
    public void recordsAndSendsVoice() throws Exception {
        ChatActivity activity = open("10");
        // ivAudio also appears in the message rows, so the lookup is scoped to bottom_layout to
        // reach the voice toggle.
        activity.findViewById(R.id.bottom_layout).findViewById(R.id.ivAudio).performClick();
        RecordButton button = activity.findViewById(R.id.btnAudio);
        assertEquals(View.VISIBLE, button.getVisibility());
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The host has no microphone: the recording's file is written here.
        java.lang.reflect.Field name = RecordButton.class.getDeclaredField("fileName");
        name.setAccessible(true);
        byte[] voice = "#!AMR\nvoice".getBytes();
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), (String) name.get(button)))) {
            out.write(voice);
        }
        // Advances the fake clock by three seconds between press and release, and the recorded
        // duration becomes 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        long up = SystemClock.uptimeMillis();
        // Reusing the press time as downTime makes this the release of the same gesture, which
        // ends the recording and sends it.
        button.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 10, 10, 0));
        AudioContent content = (AudioContent) sent(activity).getContent();
        assertEquals(3, content.getDuration());
        MessageItemBean last = lastOnServer(activity);
        assertEquals("3", last.getType());
        assertArrayEquals(voice, get(last.getMsg()));
    }

    @Test
    public void sendsAVideo() throws Exception {
        ChatActivity activity = open("10");
        // Only the bytes are compared, so a few bytes stand in for the video.
        File video = file("clip.mp4", "ftypmp42 video".getBytes());
        pick(activity, R.id.rlVideo, video);
        String url = ((FileContent) sent(activity).getContent()).getRemoteUrl();
        MessageItemBean last = lastOnServer(activity);
        assertEquals("4", last.getType());
        assertArrayEquals(Files.readAllBytes(video.toPath()), get(url));
    }

    @Test
    public void playsVoice() throws Exception {
        ChatActivity activity = open("10");
        // The voice is downloaded to this path before playing; registering a 2000 ms clip for the
        // path lets ShadowMediaPlayer prepare and play it.
        File local = new File(StoragePaths.MSG_AUDIO_DIR, "voice.amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        int position = find(activity, MessageType.AUDIO);
        View audio = row(activity, position).findViewById(R.id.rlAudio);
        ImageView icon = audio.findViewById(R.id.ivAudio);
        audio.performClick();
        // The icon's background turns into a running AnimationDrawable only once the download is
        // done and playback starts.
        TestBackend.idleUntil(() -> icon.getBackground() instanceof AnimationDrawable);
        assertTrue(((AnimationDrawable) icon.getBackground()).isRunning());
        assertArrayEquals(get(base + "download/voice.amr"), Files.readAllBytes(local.toPath()));
        // Three seconds pass the 2000 ms clip, so playback completes and the icon drops the
        // animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(!(icon.getBackground() instanceof AnimationDrawable));
    }

    @Test
    public void opensAPicture() throws Exception {
        ChatActivity activity = open("10");
        // Tapping the picture downloads it first and then starts PhotoActivity, so the test waits
        // for the started activity.
        row(activity, find(activity, MessageType.IMAGE)).findViewById(R.id.bivPic).performClick();
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), viewer.getComponent().getClassName());
        // The "images" extra holds local paths; the first one must hold the same bytes as the
        // server's picture.
        String path = ((ArrayList<String>) viewer.getSerializableExtra("images")).get(0);
        assertArrayEquals(get(base + "pic/chat.png"), Files.readAllBytes(new File(path).toPath()));
        // Starting the viewer with the produced intent checks that it accepts these extras.
        Robolectric.buildActivity(PhotoActivity.class, viewer).setup();
    }

    @Test
    public void playsAVideo() throws Exception {
        ChatActivity activity = open("10");
        row(activity, find(activity, MessageType.VIDEO)).findViewById(R.id.bivPic).performClick();
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The video is downloaded into MSG_VIDEO_DIR under the server's file name, and the player
        // gets that local path as "url".
        assertEquals(new File(StoragePaths.MSG_VIDEO_DIR, "clip.mp4").getPath(), player.getStringExtra("url"));
        assertTrue(new File(player.getStringExtra("url")).length() > 0);
        Robolectric.buildActivity(PlayerActivity.class, player).setup();
    }

    @Test
    public void copiesText() throws Exception {
        ChatActivity activity = open("10");
        // A long press on a text row copies its text, here the first line user 10 sent, to the
        // clipboard.
        row(activity, find(activity, MessageType.TEXT)).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void opensTheSendersProfile() throws Exception {
        ChatActivity activity = open("10");
        // Tapping the sender's avatar opens PersonalCenterActivity with that sender's uid as
        // "uid".
        row(activity, find(activity, MessageType.TEXT)).findViewById(R.id.chat_item_header).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("10", profile.getStringExtra("uid"));
    }

    @Test
    public void switchesBetweenKeyboardEmojiAddAndVoice() throws Exception {
        ChatActivity activity = open("10");
        View emotion = activity.findViewById(R.id.rlEmotion);
        View add = activity.findViewById(R.id.llAdd);
        EditText input = activity.findViewById(R.id.et_content);

        activity.findViewById(R.id.ivEmo).performClick();
        assertEquals(View.VISIBLE, emotion.getVisibility());
        View key = firstEmojiKey(activity);
        key.performClick();
        // One key inserts the emoji as a two-char surrogate pair, and the send button shows once
        // the input is non-empty.
        assertEquals("\uD83D\uDE00", input.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_send).getVisibility());
        RecyclerView page = (RecyclerView) key.getParent();
        // The page's last child acts as delete: one click removes the whole emoji, both chars, and
        // leaves the input empty.
        page.getChildAt(page.getChildCount() - 1).performClick();
        assertEquals("", input.getText().toString());

        // Opening the add panel hides the emoji panel, so at most one of them shows at a time.
        activity.findViewById(R.id.ivAdd).performClick();
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(View.GONE, emotion.getVisibility());

        // Voice mode swaps the input box for the record button and closes the add panel; a second
        // tap brings the input back.
        activity.findViewById(R.id.bottom_layout).findViewById(R.id.ivAudio).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAudio).getVisibility());
        assertEquals(View.GONE, input.getVisibility());
        assertEquals(View.GONE, add.getVisibility());
        activity.findViewById(R.id.bottom_layout).findViewById(R.id.ivAudio).performClick();
        assertEquals(View.VISIBLE, input.getVisibility());

        activity.findViewById(R.id.ivEmo).performClick();
        // A drag on the list.
        View list = activity.findViewById(R.id.rv_chat_list);
        long now = SystemClock.uptimeMillis();
        // A 190-pixel downward drag on the list closes the open emoji panel.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 5, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 5, 200, 0));
        assertEquals(View.GONE, emotion.getVisibility());
    }

    @Test
    public void anEmojiReplacesTextSelectedBackwards() throws Exception {
        ChatActivity activity = open("10");
        EditText input = activity.findViewById(R.id.et_content);
        input.setText("今晚见面");
        // Dragged from after 见 back to after 今.
        input.setSelection(3, 1);
        activity.findViewById(R.id.ivEmo).performClick();
        firstEmojiKey(activity).performClick();
        assertEquals("今\uD83D\uDE00面", input.getText().toString());
    }

    /** Lays the open emoji panel out, then returns its 😀 key. */
    private static View firstEmojiKey(ChatActivity activity) {
        View root = activity.getWindow().getDecorView();
        for (int pass = 0; pass < 2; pass++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ArrayList<View> keys = new ArrayList<>();
        activity.findViewById(R.id.rlEmotion).findViewsWithText(keys, "\uD83D\uDE00", View.FIND_VIEWS_WITH_TEXT);
        return keys.get(0);
    }
}
