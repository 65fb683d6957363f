/*
 * Tests the personal profile screen across its flows. On one's own profile, videos sit in public
 * and private tabs and can be made public or deleted from the player. On another user's profile
 * the account can follow, unfollow and chat. A member can upload a video while a non-member is
 * sent to membership, the profile cover can be set through the picker and crop screens, and a
 * pull-down reloads the profile. Activity results are fed back by hand with receiveResult. Each
 * step builds the screen the app would have launched and then returns its result to the profile.
 */
package com.sd.huolient.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.beans.HomeInfoBean;
import com.sd.huolient.homeui.HomePagerAdapter;
import com.sd.huolient.homeui.MemberActivity;
import com.sd.huolient.playerui.TikTokActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.sd.messageui.activity.ChatActivity;
import com.sd.messageui.activity.ChatActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import app.network.ApiService2;
import app.network.LoadingObserver;
import backend.BackendServer;
import testsupport.LogIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    /**
     * Kept so a test can change server-side data, such as a user's VIP level, before logging in.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        backend = TestBackend.start();
    }

    /**
     * Opens the profile the way the app does: startForUid on a throwaway host builds the intent,
     * which then builds PersonalCenterActivity. Returns once the user name is filled in, meaning
     * the profile has loaded.
     */
    private static Activity open(String uid) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalCenterActivity.startForUid(host, uid);
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
        TestBackend.idleUntil(() -> ((TextView) activity.findViewById(R.id.user_name)).getText().length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gets the fragment at a pager position from the HomePagerAdapter; the tests use position 0 as
     * the public tab and 1 as the private tab.
     */
    private static BasePersonalVideoFragment tab(Activity activity, int position) {
        return ((HomePagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter()).getItem(position);
    }

    @Test
    public void ownProfileWithItsVideoTabsSetPublicAndDelete() throws Exception {
        LogIn.as("13800000012", "123456");
        Activity activity = open("12");
        // The fans count of 2 is this profile's seeded value. The edit button is shown because the
        // profile belongs to the logged-in account.
        assertEquals("橘子汽水", text(activity, R.id.user_name));
        assertEquals("2", text(activity, R.id.fans_count));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit).getVisibility());

        // album_page moves to the private tab, which holds one video for this user.
        activity.findViewById(R.id.album_page).performClick();
        BasePersonalVideoFragment privateTab = tab(activity, 1);
        TestBackend.idleUntil(() -> privateTab.adapter.getData().size() == 1);
        privateTab.videoGrid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The grid starts the player for a result, so the profile can react to what happened in
        // the player.
        Intent play = shadowOf(activity).getNextStartedActivityForResult().intent;

        Activity player = Robolectric.buildActivity(TikTokActivity.class, play).setup().get();
        player.findViewById(R.id.more).performClick();
        TextView publicPrivate = ShadowDialog.getLatestDialog().findViewById(R.id.public_private);
        // On a private video, the more menu offers making it public; clicking it sends the change
        // and finishes the player.
        assertEquals("设为公开", publicPrivate.getText().toString());
        publicPrivate.performClick();
        TestBackend.idleUntil(player::isFinishing);

        // Returns the player's result code to the profile. The private tab then empties, the
        // public tab gets the video and the video count becomes 1.
        shadowOf(activity).receiveResult(play, shadowOf(player).getResultCode(), null);
        BasePersonalVideoFragment publicTab = tab(activity, 0);
        TestBackend.idleUntil(() -> privateTab.adapter.getData().isEmpty() && publicTab.adapter.getData().size() == 1);
        TestBackend.idleUntil(() -> "1".equals(text(activity, R.id.video_count)));

        publicTab.videoGrid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent playPublic = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity publicPlayer = Robolectric.buildActivity(TikTokActivity.class, playPublic).setup().get();
        publicPlayer.findViewById(R.id.more).performClick();
        // Deleting from the public player also finishes it; passing its result back empties the
        // public tab and sets the count to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        TestBackend.idleUntil(publicPlayer::isFinishing);
        shadowOf(activity).receiveResult(playPublic, shadowOf(publicPlayer).getResultCode(), null);
        TestBackend.idleUntil(() -> publicTab.adapter.getData().isEmpty() && "0".equals(text(activity, R.id.video_count)));
    }

    @Test
    public void anotherUsersProfileFollowUnfollowAndChat() throws Exception {
        LogIn.as("13800000010", "123456");
        Activity activity = open("12");
        // Someone else's profile shows a single tab. The unfollow button is visible because this
        // account follows the owner at the start.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel_attention).getVisibility());

        // Unfollowing swaps the buttons and drops the fans count from 2 to 1; following restores
        // both.
        activity.findViewById(R.id.cancel_attention).performClick();
        TestBackend.idleUntil(() -> activity.findViewById(R.id.attention).getVisibility() == View.VISIBLE
                && "1".equals(text(activity, R.id.fans_count)));
        activity.findViewById(R.id.attention).performClick();
        TestBackend.idleUntil(() -> activity.findViewById(R.id.cancel_attention).getVisibility() == View.VISIBLE
                && "2".equals(text(activity, R.id.fans_count)));

        // The toolbar's right button opens ChatActivity.
        activity.findViewById(R.id.toolbar_right).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void uploadAVideo() throws Exception {
        // Gives user 8 VIP level 1 on the server before logging in, so the upload is allowed,
        // unlike for the non-member in uploadingNeedsMembership.
        backend.setVipLevel("8", "1");
        LogIn.as("13800000008", "123456");
        Activity activity = open("8");
        assertEquals("1", text(activity, R.id.video_count));
        activity.findViewById(R.id.action_self).performClick();
        // The public_video entry in the action_self dialog starts the media picker for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.public_video).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;

        // Writes a 2048-byte zero-filled clip and a 32x48 PNG cover into the cache dir, so the
        // upload has real files to send.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File video = new File(dir, "clip.mp4");
        File cover = new File(dir, "clip.png");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the device's decoder: what it would read from the clip
        DataSource source = DataSource.toDataSource(video.getPath());
        // Registers a width of 320, a height of 480 and a duration of 5000 ms for that path with
        // the shadow retriever. MediaMetadataRetriever then returns these values for the
        // zero-filled file.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");

        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(new LocalMedia(video.getPath()));
        // Returns the chosen file under the picker's "extra_result_media" extra; the profile then
        // starts a trim screen for a result.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_result_media", chosen));
        Intent trim = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The trim result supplies the final video and cover paths. The upload then runs, the
        // video count goes from 1 to 2 and the public tab shows both videos.
        shadowOf(activity).receiveResult(trim, Activity.RESULT_OK,
                new Intent().putExtra("video_path", video.getPath()).putExtra("cover_path", cover.getPath()));
        TestBackend.idleUntil(() -> "2".equals(text(activity, R.id.video_count)));
        TestBackend.idleUntil(() -> tab(activity, 0).adapter.getData().size() == 2);
    }

    @Test
    public void uploadingNeedsMembership() throws Exception {
        LogIn.as("13800000010", "123456");
        Activity activity = open("10");
        activity.findViewById(R.id.action_self).performClick();
        Dialog charge = ShadowDialog.getLatestDialog();
        // Without membership, action_self opens a charge dialog with this message. Its ok button
        // opens MemberActivity with EXTRA_MEMBER_TYPE_KEY set to 1.
        assertEquals("只有会员才能上传视频", ((TextView) charge.findViewById(R.id.content)).getText().toString());
        charge.findViewById(R.id.ok).performClick();
        Intent member = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), member.getComponent().getClassName());
        assertEquals(1, member.getIntExtra(MemberActivity.EXTRA_MEMBER_TYPE_KEY, 0));
    }

    @Test
    public void setTheProfileCover() throws Exception {
        LogIn.as("13800000010", "123456");
        Activity activity = open("10");
        activity.findViewById(R.id.set_cover_btn).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A 300x200 PNG is written to stand as the photo chosen in the picker the cover button
        // opened.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(new LocalMedia(photo.getPath()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_result_media", chosen));

        Intent cut = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker result leads to ImageCutActivity with the crop type CROP_TYPE_PORTRAIT.
        assertEquals(ImageCutActivity.CROP_TYPE_PORTRAIT, cut.getIntExtra("type", 0));
        Activity cutActivity = Robolectric.buildActivity(ImageCutActivity.class, cut).setup().get();
        // The toolbar_download menu item finishes the cut screen with a result intent. That intent
        // is handed to the profile, which sends the cover to the server.
        shadowOf(cutActivity).clickMenuItem(R.id.toolbar_download);
        TestBackend.idleUntil(cutActivity::isFinishing);
        shadowOf(activity).receiveResult(cut, Activity.RESULT_OK, shadowOf(cutActivity).getResultIntent());

        // the profile as the server now has it, asked again until the cover arrives
        String[] homeImg = {"", null};
        TestBackend.idleUntil(() -> {
            if (homeImg[1] == null) {
                homeImg[1] = "asked";
                ApiService2.loadHomeInfo(activity, "10", new LoadingObserver<HomeInfoBean>(activity) {
                    @Override
                    public void onSuccess(HomeInfoBean info) {
                        homeImg[0] = info.getHome_img();
                        homeImg[1] = null;
                    }

                    @Override
                    public void onFailure(Throwable e, String msg) {
                        homeImg[1] = null;
                    }
                });
            }
            // The wait ends once a response carries a non-empty home image. A failure clears the
            // flag, so the next poll asks again.
            return !homeImg[0].isEmpty();
        });
        // Downloads the cover from the URL the server returned and requires it to be non-empty,
        // showing the uploaded file was stored.
        try (InputStream in = new URL(homeImg[0]).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void pullDownReloadsTheProfile() throws Exception {
        LogIn.as("13800000010", "123456");
        Activity activity = open("12");
        View swipe = activity.findViewById(R.id.swipe_refresh);
        View content = activity.findViewById(R.id.content);
        // One base time t serves the whole gesture, so the event times rise: down at t, moves from
        // t+150 to t+900, up at t+1000.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Moves the finger from y 150 to y 900 in steps of 50, an 800 px drag from the down at
        // 100.
        for (int y = 150; y <= 900; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // During the drag, the content is pulled down and the shoot view appears.
        assertTrue(content.getTranslationY() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shoot_view).getVisibility());
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        // held open while the profile reloads; a pull too short to refresh springs back at once
        assertTrue(content.getTranslationY() > 0);
        // Once the reload is done, the content's translation returns to 0 and the shoot view is
        // hidden again.
        TestBackend.idleUntil(() -> content.getTranslationY() == 0 && activity.findViewById(R.id.shoot_view).getVisibility() == View.GONE);
    }
}
