/*
 * Shows a vertically paged list of videos, one per screen, taken from the list AppSession keeps
 * for the chosen data source and extended in pages of 30 from the server. Each time a page
 * settles, one looping main VideoView is moved into that page's container and started. A second,
 * muted player is attached at 1x1 pixel to buffer the next item. The actions on the current item
 * include collect, download, share as a QR poster, fire value, profile links, privacy and delete,
 * and a bottom popup of reusable comment snippets that are saved on destroy. Outcomes reach the
 * caller through setResult bit flags.
 */
package com.sd.huolient.playerui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;
import com.dueeeke.videoplayer.player.VideoView;
import com.sd.huolient.R;
import com.sd.huolient.beans.AddFireValueBean;
import com.sd.huolient.homeui.FireActivity;
import com.sd.huolient.beans.AliVideoUrlBean;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.HotVideoListItemBean;
import com.sd.huolient.beans.ShareInfoBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;

import app.session.AppSession;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.comment.ActivityClickListener;
import app.comment.CommentAdapter;
import app.comment.SwipeActionListener;
import app.core.main.share.ShareItem;
import app.core.main.share.ShareItemAdapter;
import app.core.main.share.ShareUtils;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.ApkUpdater;
import app.util.DisplayUtils;
import app.util.StoragePaths;
import app.core.support.ActivityRegistry;
import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：仿抖音短视频列表，使用RecyclerView + ViewPagerLayoutManager实现上下滑动切换视频
 */
public class TikTokActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys written by the two launch helpers and read back in readIntentExtras; an absent extra
     * falls back to position 0, the HOT source and no edit menu.
     */
    private static final String EXTRA_POSITION_KEY = "EXTRA_POSITION";
    private static final String EXTRA_DATA_SOURCE_KEY = "EXTRA_DATA_SOURCE";
    private static final String EXTRA_CAN_MODIFY_KEY = "EXTRA_CAN_MODIFY";

    private static final String TAG = "TikTokActivity";

    /**
     * A data source id picks both the cached list from AppSession and the paging endpoint in
     * loadVideoList; readIntentExtras and showMenuPopup also test the literal 5, which has no
     * constant here.
     */
    public static final int DATA_SOURCE_HOT = 1;
    public static final int DATA_SOURCE_FAVORITE = 2;
    public static final int DATA_SOURCE_RANDOM = 3;
    public static final int DATA_SOURCE_PROFILE = 4;

    /**
     * Result flags are powers of two so they can be ORed into resultFlags; a loaded page plus a
     * collect toggle gives 1 | 2 = 3. Delete and privacy changes instead set the result to 4 on
     * its own and finish.
     */
    public static final int RESULT_FLAG_LIST_LOADED = 1;
    public static final int RESULT_FLAG_COLLECT_CHANGED = 2;
    public static final int RESULT_FLAG_DELETED = 4;

    /**
     * Page shown first; onResume scrolls to it once, and hasScrolled keeps later resumes from
     * jumping back.
     */
    private int initialPosition = 0;
    private boolean hasScrolled = false;

    private VideoView mainPlayer;
    // second, muted player used to buffer the next video in advance
    private VideoView preloadPlayer;
    /**
     * The main and preload players each get their own controller; the main controller's thumbnail
     * view receives the cover image in playVideoAt.
     */
    private TikTokController mainController;
    private TikTokController preloadController;
    /**
     * Index of the page now playing; it is set by the swipe listener and read by every action on
     * the current video.
     */
    private int currentPosition;

    private ImageView collectIcon;
    private View moreButton;
    private ListView commentList;
    private EditText commentEditText;

    /**
     * Set to true by the list-load and collect callbacks respectively.
     */
    private boolean hotListLoaded = false;
    private boolean collectChanged = false;
    private int dataSource = 0;
    // bit flags handed back to the caller through setResult
    private int resultFlags = 0;
    private Dialog fireDialog;
    private Dialog commentDialog;
    private Dialog menuDialog;
    private Dialog shareDialog;
    private RecyclerView recyclerView;
    private TextView fireCountText;
    private TikTokAdapter adapter;
    private List<HotVideoListItemBean> videoList;
    /**
     * Comments always hold the system snippets first, then the user's; CommentAdapter gets the
     * system count, and onDestroy saves only the tail after that block.
     */
    private List<String> systemComments = new ArrayList<>();
    private List<String> comments = new ArrayList<>();
    private CommentAdapter commentAdapter;
    /**
     * -1 means the next submit appends a new snippet; any other value is the index that submit
     * replaces.
     */
    private int editIndex = -1;
    /**
     * Built in onCreate from the config URL and the cached user id; it stays empty when no config
     * is cached.
     */
    private String appDownloadUrl = "";
    private TextView statusText;

    /**
     * Starts the player for a result, so the flags set here come back to the fragment with
     * requestCode; without the modify extra the more menu stays hidden.
     */
    public static void launchFromFragment(Fragment fragment, int requestCode, int source, int position) {
        Intent intent = new Intent(fragment.getActivity(), TikTokActivity.class);
        intent.putExtra(EXTRA_POSITION_KEY, position);
        intent.putExtra(EXTRA_DATA_SOURCE_KEY, source);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as launchFromFragment, but canEdit true makes readIntentExtras show the more button and
     * its menu.
     */
    public static void launchFromFragmentModifiable(Fragment fragment, int requestCode, int source, int position, boolean canEdit) {
        Intent intent = new Intent(fragment.getActivity(), TikTokActivity.class);
        intent.putExtra(EXTRA_POSITION_KEY, position);
        intent.putExtra(EXTRA_DATA_SOURCE_KEY, source);
        intent.putExtra(EXTRA_CAN_MODIFY_KEY, canEdit);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Sources other than HOT, RANDOM and FAVORITE have no paging endpoint, so load-more for them
     * ends at once.
     */
    private void loadVideoList() {
        String apiEndpoint;
        if (dataSource == DATA_SOURCE_HOT) {
            apiEndpoint = "/hot_video/getList";
        } else if (dataSource == DATA_SOURCE_RANDOM) {
            apiEndpoint = "/hot_video/getRandList";
        } else if (dataSource == DATA_SOURCE_FAVORITE) {
            apiEndpoint = "/fav/getList";
        } else {
            this.adapter.loadMoreEnd(true);
            return;
        }

        // The page requested is AppSession's page count for this source plus one, sent as a string
        // with page size "30"; a count of 2 asks for page "3".
        ApiService2.getHotVideoList(getApplicationContext(), apiEndpoint, new StringBuilder().append(AppSession.getPageCount(this.dataSource) + 1).toString(), "30", new LoadingObserver<BaseListBean<HotVideoListItemBean>>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable th, String msg) {
                Log.e("appdebug", "onError: e:" + th + " msg:" + msg);
                TikTokActivity.getVideoAdapter(TikTokActivity.this).loadMoreFail();
            }

            @Override
            public void onSuccess(BaseListBean<HotVideoListItemBean> listBean) {
                TikTokActivity.setHotListLoaded(TikTokActivity.this, true);
                // Adds flag 1 and republishes the whole flag set, so a collect flag set earlier is
                // kept in the result.
                TikTokActivity.addResultFlag(TikTokActivity.this, 1);
                TikTokActivity.this.setResult(TikTokActivity.getResultFlags(TikTokActivity.this));
                TikTokActivity.getVideoAdapter(TikTokActivity.this).addData(listBean.getList());
                // A full page of 30 means more may follow, so load-more stays open; 12 items ends
                // it. A last page of exactly 30 leads to one more request, which returns fewer
                // items and then ends.
                if (listBean.getList().size() == 30) {
                    TikTokActivity.getVideoAdapter(TikTokActivity.this).loadMoreComplete();
                } else {
                    TikTokActivity.getVideoAdapter(TikTokActivity.this).loadMoreEnd(true);
                }
            }
        });
    }

    /**
     * Builds the adapter over the cached list, wires load-more and the pager listener; the
     * listener, not this method, starts playback.
     */
    private void setupPager() {
        this.adapter = new TikTokAdapter(this, this.videoList);
        this.adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                TikTokActivity.requestLoadMore(TikTokActivity.this);
            }
        }, this.recyclerView);
        // A cached size that is not a multiple of 30 means the last page fetched was short, so
        // there is nothing more; 45 leaves 15 and ends load-more. An empty list gives 0 and keeps
        // load-more open.
        if (this.videoList.size() % 30 > 0) {
            this.adapter.loadMoreEnd(true);
        }

        // Vertical one-page-per-screen layout whose listener reports settled pages, pages leaving
        // and the first layout.
        ViewPagerLayoutManager viewPagerLayoutManager = new ViewPagerLayoutManager(this, RecyclerView.VERTICAL);
        this.recyclerView.setLayoutManager(viewPagerLayoutManager);
        this.recyclerView.setAdapter(this.adapter);
        viewPagerLayoutManager.setOnViewPagerListener(new SwipeActionListener() {
            @Override
            public void onSwipeStateChanged(int position, boolean swipedUp) {
                // Only a change of page restarts playback, so settling again on the same page
                // keeps the video running.
                if (TikTokActivity.getCurrentPosition(TikTokActivity.this) != position) {
                    TikTokActivity.requestPlayAt(TikTokActivity.this, position);
                    // currentPosition is set after playback starts but before the icon refresh,
                    // because updateCollectIcon reads the field, while playVideoAt uses only its
                    // argument.
                    TikTokActivity.setCurrentPosition(TikTokActivity.this, position);
                    TikTokActivity.refreshCollectIcon(TikTokActivity.this);
                }
            }

            @Override
            public void onSwipeResult(boolean swipedUp, int position) {
                // Releases the main player only when the reported page is the one now playing.
                if (TikTokActivity.getCurrentPosition(TikTokActivity.this) == position) {
                    TikTokActivity.getMainPlayer(TikTokActivity.this).release();
                }
            }

            @Override
            public void onSwipeReset() {
                // First layout: plays initialPosition and shows its collect state, since no page
                // change has been reported yet.
                Log.e("appdebug", "onInitComplete");
                TikTokActivity.setCurrentPosition(TikTokActivity.this, TikTokActivity.getInitialPosition(TikTokActivity.this));
                TikTokActivity.requestPlayAt(TikTokActivity.this, TikTokActivity.getCurrentPosition(TikTokActivity.this));
                TikTokActivity.refreshCollectIcon(TikTokActivity.this);
            }
        });
    }

    private void showCommentPopup() {
        // Created once and reused; commentEditText exists only after this first call, which is why
        // commentButton checks it for null.
        if (this.commentDialog == null) {
            this.commentDialog = AppUtils.createBottomDialog(this);
            View popupView = LayoutInflater.from(this).inflate(R.layout.popup_comment, null);
            this.commentEditText = (EditText) popupView.findViewById(R.id.comment_edit_text);
            popupView.findViewById(R.id.ok).setOnClickListener(v -> submitComment(v));
            String[] emojis = getResources().getStringArray(R.array.emoji);
            ArrayAdapter<String> emojiAdapter = new ArrayAdapter<>(this, R.layout.emoji_item, R.id.emoji, emojis);
            GridView emojiGrid = (GridView) popupView.findViewById(R.id.emojis);
            emojiGrid.setAdapter(emojiAdapter);
            // Tapping an emoji inserts its string from the emoji array at the cursor.
            emojiGrid.setOnItemClickListener((parent, view, position, id) -> insertEmoji(emojis, parent, view, position, id));
            this.commentDialog.setContentView(popupView);
        }
        this.commentDialog.show();
    }

    /**
     * On first open it loads the snippets, system ones before the user's; comments is filled only
     * here, so before this popup opens, it stays empty.
     */
    private void showFirePopup() {
        if (this.fireDialog == null) {
            this.fireDialog = AppUtils.createBottomDialog(this);
            View firePopup = LayoutInflater.from(this).inflate(R.layout.popup_fire, null);
            firePopup.findViewById(R.id.add_comment).setOnClickListener(new ActivityClickListener(this));

            firePopup.findViewById(R.id.help).setOnClickListener(v -> startActivity(new Intent(this, FireActivity.class)));
            firePopup.findViewById(R.id.contribute).setOnClickListener(v -> onClick(v));
            String[] systemCommentArray = getResources().getStringArray(R.array.system_comments);
            for (String comment : systemCommentArray) {
                this.systemComments.add(comment);
            }

            // This order is relied on: the adapter treats the first systemCommentArray.length rows
            // as system rows, and onDestroy cuts the list at the same count.
            this.comments.addAll(this.systemComments);
            this.comments.addAll(AppPreferences.getUserComments(getApplicationContext()));
            // Rows span the screen minus the popup padding on both sides; a 1080 px screen with 32
            // px padding gives 1080 - 64 = 1016 px.
            int itemWidth = DisplayUtils.getScreenWidth(this) - (getResources().getDimensionPixelSize(R.dimen.bottom_popup_dialog_padding) * 2);
            this.commentAdapter = new CommentAdapter(this, R.layout.popup_fire_item, this.comments, systemCommentArray.length, itemWidth);
            this.commentList = (ListView) firePopup.findViewById(R.id.list_view);
            this.commentList.setAdapter(this.commentAdapter);
            this.fireDialog.setContentView(firePopup);
        }
        this.fireDialog.show();
    }

    /**
     * The dialog is built once, so its label and the isPublic value captured by the lambda are
     * fixed for this activity. Source 5 offers "make public" (true), and every other source offers
     * "make private" (false).
     */
    private void showMenuPopup() {
        if (this.menuDialog == null) {
            this.menuDialog = AppUtils.createBottomDialog(this);
            View menuContent = LayoutInflater.from(this).inflate(R.layout.popup_player_menu, null);
            TextView privacyText = (TextView) menuContent.findViewById(R.id.public_private);
            boolean isPublic;
            if (dataSource == 5) {
                privacyText.setText("设为公开");
                isPublic = true;
            } else {
                privacyText.setText("设为私密");
                isPublic = false;
            }

            privacyText.setOnClickListener(v -> {
                setVideoPublic(isPublic);
                menuDialog.dismiss();
            });
            menuContent.findViewById(R.id.delete).setOnClickListener(v -> {
                deleteVideo();
                menuDialog.dismiss();
            });
            menuContent.findViewById(R.id.cancel).setOnClickListener(v -> menuDialog.dismiss());
            menuDialog.setContentView(menuContent);
        }
        menuDialog.show();
    }

    /**
     * Opens the comment popup in add mode with an empty field, the same as commentButton(1, -1).
     */
    public void showCommentSection(View view) {
        commentButton(1, -1);
    }

    /**
     * Each target first asks for external storage write permission, since the QR poster is saved
     * to the gallery before sharing; a denial does nothing.
     */
    private void showSharePopup() {
        if (this.shareDialog == null) {
            this.shareDialog = AppUtils.createBottomDialog(this);
            View shareContent = LayoutInflater.from(this).inflate(R.layout.popup_share1, null);
            GridView shareGrid = (GridView) shareContent.findViewById(R.id.share_grid);
            final ShareItemAdapter shareAdapter = new ShareItemAdapter(this, buildShareItems());
            shareGrid.setAdapter(shareAdapter);
            shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final ShareItem item = shareAdapter.getItem(position);
                    new RxPermissions(TikTokActivity.this).requestEach("android.permission.WRITE_EXTERNAL_STORAGE").subscribe(permission -> {
                        if (permission.granted) {
                            TikTokActivity.shareItemFrom(TikTokActivity.this, item);
                        }
                    });
                }
            });
            shareContent.findViewById(R.id.cancel).setOnClickListener(v -> shareDialog.dismiss());
            this.shareDialog.setContentView(shareContent);
        }
        this.shareDialog.show();
    }

    /**
     * collectIcon is assigned only here, and updateCollectIcon draws on it; the fire button opens
     * its popup directly rather than through onClick.
     */
    private void bindClickListeners() {
        findViewById(R.id.player_home).setOnClickListener(v -> onClick(v));
        findViewById(R.id.player_download).setOnClickListener(v -> onClick(v));
        this.collectIcon = (ImageView) findViewById(R.id.player_collect);
        this.collectIcon.setOnClickListener(v -> onClick(v));
        findViewById(R.id.player_share).setOnClickListener(v -> onClick(v));
        findViewById(R.id.player_fire).setOnClickListener(v -> showFirePopup());
    }

    /**
     * videoList is the list AppSession returns for this source, and the adapter is later built
     * over it; moreButton must already be found, which onCreate does before calling this.
     */
    private void readIntentExtras(Intent intent) {
        this.initialPosition = intent.getIntExtra(EXTRA_POSITION_KEY, 0);
        this.dataSource = intent.getIntExtra(EXTRA_DATA_SOURCE_KEY, DATA_SOURCE_HOT);
        this.videoList = AppSession.getItemList(this.dataSource);

        if (intent.getBooleanExtra(EXTRA_CAN_MODIFY_KEY, false)) {
            this.moreButton.setVisibility(View.VISIBLE);
            this.moreButton.setOnClickListener(v -> showMenuPopup());
        }

        // Sources 4 and 5 hide the action view.
        if (this.dataSource == DATA_SOURCE_PROFILE || this.dataSource == 5) {
            findViewById(R.id.action).setVisibility(View.GONE);
        }
    }

    private void onMoreClicked(View v) {
        showMenuPopup();
    }

    /**
     * When permission is granted, it downloads the current item's source URL into the video
     * directory, named after the URL's file name; a denial does nothing.
     */
    private void downloadVideo(Permission permission) throws Exception {
        if (permission.granted) {
            String videoUrl = this.adapter.getSrc(this.currentPosition);
            String fileName = AppUtils.extractFileNameFromUrl(videoUrl);
            new ApkUpdater(this, videoUrl, fileName, StoragePaths.VIDEO_DIR).requestPermissionAndDownload(0, false);
        }
    }

    /**
     * A negative editIndex appends the text; otherwise remove then add at the same index replaces
     * the entry in place. With editIndex 3, entry 3 changes and the others keep their positions.
     * Empty text is stored too.
     */
    private void submitComment(View v) {
        String text = this.commentEditText.getText().toString();
        Log.e("appdebug", "text: " + text);
        if (this.editIndex < 0) {
            this.comments.add(text);
        } else {
            this.comments.remove(this.editIndex);
            this.comments.add(this.editIndex, text);
        }

        this.commentAdapter.notifyDataSetChanged();
        this.commentDialog.dismiss();
    }

    private void insertEmoji(String[] emojis, AdapterView parent, View view, int position, long id) {
        // Inserting at the selection start keeps any selected text and puts the emoji before it.
        int cursorPos = this.commentEditText.getSelectionStart();
        this.commentEditText.getText().insert(cursorPos, emojis[position]);
    }

    private void onAddCommentClick(View v) {
        commentButton(1, -1);
    }

    private void onPublicChoice(boolean isPublic, View v) {
        setVideoPublic(isPublic);
        this.menuDialog.dismiss();
    }

    private void onDeleteClick(View v) {
        deleteVideo();
        this.menuDialog.dismiss();
    }

    private void onCancelMenu(View v) {
        this.menuDialog.dismiss();
    }

    private void onCancelShare(View v) {
        this.shareDialog.dismiss();
    }

    /**
     * Five share targets, each with a label, an app name used by ShareUtils, an icon, and the
     * package and activity that ShareUtils aims the share at.
     */
    private static List<ShareItem> buildShareItems() {
        List<ShareItem> items = new ArrayList<>();

        ShareItem wechat = new ShareItem();
        wechat.setLabel("微信");
        wechat.setAppName("微信");
        wechat.setIconRes(R.mipmap.wx);
        wechat.setPackageName("com.tencent.mm");
        wechat.setActivityName("com.tencent.mm.ui.tools.ShareImgUI");
        items.add(wechat);

        ShareItem wechatMoments = new ShareItem();
        wechatMoments.setLabel("微信朋友圈");
        wechatMoments.setAppName("微信");
        wechatMoments.setIconRes(R.mipmap.pyq);
        wechatMoments.setPackageName("com.tencent.mm");
        wechatMoments.setActivityName("com.tencent.mm.ui.tools.ShareToTimeLineUI");
        items.add(wechatMoments);

        ShareItem qq = new ShareItem();
        qq.setLabel("QQ好友");
        qq.setAppName("QQ");
        qq.setIconRes(R.mipmap.qq);
        qq.setPackageName("com.tencent.mobileqq");
        qq.setActivityName("com.tencent.mobileqq.activity.JumpActivity");
        items.add(qq);

        ShareItem qzone = new ShareItem();
        qzone.setLabel("QQ空间");
        qzone.setAppName("QQ空间");
        qzone.setIconRes(R.mipmap.qqkj);
        qzone.setPackageName("com.qzone");
        qzone.setActivityName("com.qzonex.module.operation.ui.QZonePublishMoodActivity");
        items.add(qzone);

        ShareItem weibo = new ShareItem();
        weibo.setLabel("新浪微博");
        weibo.setAppName("新浪微博");
        weibo.setIconRes(R.mipmap.wb);
        weibo.setPackageName("com.sina.weibo");
        weibo.setActivityName("com.sina.weibo.composerinde.ComposerDispatchActivity");
        items.add(weibo);

        return items;
    }

    /**
     * Asks the server for the share link and then builds the QR poster for the chosen target; a
     * failure is only logged.
     */
    private void fetchShareInfo(ShareItem item) {
        ApiService2.getShareInfo(getApplicationContext(), new LoadingObserver<ShareInfoBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable th, String msg) {
                Log.e("appdebug", "onFailure: ");
            }

            @Override
            public void onSuccess(ShareInfoBean shareInfo) {
                TikTokActivity.shareUrlFrom(TikTokActivity.this, shareInfo.getUrl(), R.mipmap.share_bg, item);
            }
        });
    }

    /**
     * Runs the building work on the io scheduler and the share on the main thread.
     */
    private void shareQrCode(String link, int imageResId, ShareItem item) {
        // QR poster is built and saved off the main thread, then shared on the main thread
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The QR code is square at the qrcode_size dimension, with the launcher icon drawn
                // in it; the icon bitmap is recycled right after, since only the QR bitmap is used
                // later.
                int qrSize = TikTokActivity.this.getResources().getDimensionPixelSize(R.dimen.qrcode_size);
                Bitmap launcher = BitmapFactory.decodeResource(TikTokActivity.this.getResources(), R.mipmap.launcher);
                Bitmap qrBitmap = CodeUtils.createImage(link, qrSize, qrSize, launcher);
                launcher.recycle();
                Bitmap poster = AppUtils.buildQrPosterBitmap(TikTokActivity.this.getApplicationContext(), qrBitmap);
                // The saved image's path is emitted and becomes the file shared along with the
                // link.
                emitter.onNext(AppUtils.saveBitmapToGallery(TikTokActivity.this, poster));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String path) {
                ShareUtils.shareToApp(TikTokActivity.this, path, link, item.getPackageName(), item.getActivityName(), item.getAppName());
            }

            @Override
            public void onError(Throwable th) {
                // Any exception while drawing or saving the poster ends here as a failure toast.
                TikTokActivity.this.showInfoToast("分享失败");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Static forwarders like this one let the listener and callback classes reach private members.
     */
    public static void requestPlayAt(TikTokActivity activity, int position) {
        activity.playVideoAt(position);
    }

    private void playVideoAt(int position) {
        // Activity.isDestroyed exists only from API 17, so older devices skip this check; it stops
        // late callbacks, such as a fetched URL, from attaching players to a destroyed screen.
        if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
            return;
        }

        // Both players are released before being moved, so neither keeps playing the previous
        // item.
        this.preloadPlayer.release();
        this.mainPlayer.release();
        // Uses the RecyclerView's first attached child as the page to play in.
        FrameLayout container = (FrameLayout) this.recyclerView.getChildAt(0).findViewById(R.id.container);

        Glide.with(this).load(this.adapter.getPic(position)).into(this.mainController.getThumb());
        // A view can have only one parent, so both players are detached from the old page;
        // otherwise addView would throw IllegalStateException.
        ViewParent parent = this.mainPlayer.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(this.mainPlayer);
            ((FrameLayout) parent).removeView(this.preloadPlayer);
        }

        container.addView(this.mainPlayer);
        // The preload player sits in the page at 1x1 pixel, so it can buffer without being seen.
        container.addView(this.preloadPlayer, 1, 1);
        this.mainPlayer.setUrl(this.adapter.getSrc(position), AppUtils.buildCommonParams(getApplicationContext()));
        this.mainPlayer.setScreenScale(0);
        this.mainPlayer.start();

        // Preloads only when a next item exists and has a source; on the last index,
        // getItemCount() - 1, nothing is preloaded.
        if (position < this.adapter.getItemCount() - 1 && !TextUtils.isEmpty(this.adapter.getSrc(position + 1))) {
            this.preloadPlayer.setUrl(this.adapter.getSrc(position + 1), AppUtils.buildCommonParams(getApplicationContext()));
            // An item that CacheVideoView already reports as cached is not buffered again;
            // otherwise the player is re-attached and started.
            if (!((CacheVideoView) this.preloadPlayer).isCached()) {
                ViewParent preloadParent = this.preloadPlayer.getParent();
                if (preloadParent instanceof FrameLayout) {
                    ((FrameLayout) preloadParent).removeView(this.preloadPlayer);
                }

                container.addView(this.preloadPlayer, 1, 1);

                this.preloadPlayer.setScreenScale(0);
                this.preloadPlayer.start();
                // Muted so only the main player is heard; both players have parallel play enabled
                // in onCreate.
                this.preloadPlayer.setMute(true);
            }
        }
    }

    public static VideoView getMainPlayer(TikTokActivity activity) {
        return activity.mainPlayer;
    }

    /**
     * Sends the current item's id as a string and stores the returned fire value on the item at
     * currentPosition as read when the reply arrives.
     */
    private void addFireValue() {
        ApiService2.addFireValue(getApplicationContext(), new StringBuilder().append(TikTokActivity.this.adapter.getVideoId(TikTokActivity.this.currentPosition)).toString(), new LoadingObserver<AddFireValueBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable th, String msg) {
                Log.e("appdebug", "onError: e:" + th + " msg:" + msg);
            }

            @Override
            public void onSuccess(AddFireValueBean fireValueBean) {
                TikTokActivity.getVideoAdapter(TikTokActivity.this).setFireValue(TikTokActivity.getCurrentPosition(TikTokActivity.this), fireValueBean.getFire_value());
            }
        });
    }

    /**
     * An isFav of "0" adds a collect, and any other value removes it. The position is captured up
     * front, so the reply marks the item the user acted on even after a swipe. It then sets flag 2
     * and redraws the icon.
     */
    private void toggleCollect() {
        final int position = this.currentPosition;
        if ("0".equals(this.adapter.getIsFav(this.currentPosition))) {
            ApiService2.addCollect(getApplicationContext(), new StringBuilder().append(TikTokActivity.this.adapter.getVideoId(TikTokActivity.this.currentPosition)).toString(), new LoadingObserver<Object>(getApplicationContext()) {
                @Override
                public void onFailure(Throwable th, String msg) {
                    Log.e("appdebug", "onError: e:" + th + " msg:" + msg);
                }

                @Override
                public void onSuccess(Object result) {
                    TikTokActivity.setCollectChanged(TikTokActivity.this, true);
                    TikTokActivity.getVideoAdapter(TikTokActivity.this).setIsFav(position, "1");
                    TikTokActivity.addResultFlag(TikTokActivity.this, 2);
                    TikTokActivity.this.setResult(TikTokActivity.getResultFlags(TikTokActivity.this));
                    TikTokActivity.refreshCollectIcon(TikTokActivity.this);
                }
            });
        } else {
            ApiService2.removeCollect(getApplicationContext(), new StringBuilder().append(TikTokActivity.this.adapter.getVideoId(TikTokActivity.this.currentPosition)).toString(), new LoadingObserver<Object>(getApplicationContext()) {
                @Override
                public void onFailure(Throwable th, String msg) {
                    Log.e("appdebug", "onError: e:" + th + " msg:" + msg);
                }

                @Override
                public void onSuccess(Object result) {
                    TikTokActivity.setCollectChanged(TikTokActivity.this, true);
                    TikTokActivity.getVideoAdapter(TikTokActivity.this).setIsFav(position, "0");
                    TikTokActivity.addResultFlag(TikTokActivity.this, 2);
                    TikTokActivity.this.setResult(TikTokActivity.getResultFlags(TikTokActivity.this));
                    TikTokActivity.refreshCollectIcon(TikTokActivity.this);
                }
            });
        }
    }

    /**
     * "0" draws the plain icon and "1" the highlighted one; any other value leaves the icon as it
     * was.
     */
    private void updateCollectIcon() {
        if ("0".equals(this.adapter.getIsFav(this.currentPosition))) {
            this.collectIcon.setImageResource(R.mipmap.player_collect);
        } else if ("1".equals(this.adapter.getIsFav(this.currentPosition))) {
            this.collectIcon.setImageResource(R.mipmap.player_collect_highlight);
        }
    }

    private void fetchVideoUrl() {
        // The position is captured so the new URL is stored on the item that failed, even if the
        // user has moved on.
        final int position = this.currentPosition;
        ApiService2.fetchVideoUrl(getApplicationContext(), this.adapter.getVideoId(position), new LoadingObserver<AliVideoUrlBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable th, String msg) {
                Log.e("appdebug", "onError: e:" + th + " msg:" + msg);
            }

            @Override
            public void onSuccess(AliVideoUrlBean videoUrlBean) {
                // Stores the new address on the item and replays it if it is still shown; this is
                // the retry path after a playback error.
                TikTokActivity.getVideoAdapter(TikTokActivity.this).setSrc(position, videoUrlBean.getSrc());
                if (TikTokActivity.getCurrentPosition(TikTokActivity.this) == position) {
                    TikTokActivity.requestPlayAt(TikTokActivity.this, position);
                }
            }
        });
    }

    /**
     * On success the result becomes 4 alone, replacing any earlier flags, and the player closes.
     */
    private void deleteVideo() {
        ApiService2.deleteVideo(getApplicationContext(), this.adapter.getVideoId(this.currentPosition), new LoadingObserver<Object>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable th, String msg) {
                Log.e("appdebug", "onError: e:" + th + " msg:" + msg);
            }

            @Override
            public void onSuccess(Object result) {
                TikTokActivity.this.setResult(4);
                TikTokActivity.this.finish();
            }
        });
    }

    /**
     * Sends the visibility chosen in the menu for the current item; on success it reports 4 and
     * closes, like a delete.
     */
    private void setVideoPublic(boolean isPublic) {
        ApiService2.setVideoPublic(getApplicationContext(), this.adapter.getVideoId(this.currentPosition), isPublic, new LoadingObserver<Object>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable th, String msg) {
                Log.e("appdebug", "onError: e:" + th + " msg:" + msg);
            }

            @Override
            public void onSuccess(Object result) {
                TikTokActivity.this.setResult(4);
                TikTokActivity.this.finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mainPlayer.release();
        this.preloadPlayer.release();
        // Persists only the comments after the system block, so system comments are never stored
        // as user ones. Without the fire popup the comments were never loaded, and nothing is saved.
        if (this.commentAdapter != null) AppPreferences.setUserComments(getApplicationContext(), this.comments.subList(this.systemComments.size(), this.comments.size()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the main player is paused; onResume resumes it.
        this.mainPlayer.pause();
    }

    @Override
    public void onResume() {
        // The first resume scrolls to initialPosition, which leads to the pager's first-layout
        // callback that starts playback; later resumes continue the paused video.
        Log.e("appdebug", "resumed");
        super.onResume();
        if (!this.hasScrolled) {
            this.recyclerView.scrollToPosition(this.initialPosition);
            this.hasScrolled = true;
        } else {
            this.mainPlayer.resume();
        }
    }

    /**
     * Mode 1 adds, 2 edits the snippet at index, 3 deletes it, 4 copies it; other modes do
     * nothing. Modes 2 to 4 need a valid index.
     */
    public void commentButton(int mode, int index) {
        switch (mode) {
            case 1:
                if (this.commentEditText != null) {
                    this.commentEditText.setText("");
                }
                showCommentPopup();
                this.editIndex = -1;
                return;
            case 2:
                // The popup is shown before the text is set, because the edit field is created on
                // the popup's first show.
                showCommentPopup();
                if (this.commentEditText != null) {
                    this.commentEditText.setText(this.comments.get(index));
                }
                this.editIndex = index;
                return;
            case 3:
                // Removing shifts later snippets down by one; editIndex is not changed here.
                this.comments.remove(index);
                this.commentAdapter.notifyDataSetChanged();
                return;
            case 4:
                AppUtils.copyToClipboard(this, this.comments.get(index));
                showInfoToast("复制成功");
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                this.shareDialog.dismiss();
                break;
            case R.id.contribute:
                // Builds a profile deep link from the current item's uid and photo id; if no
                // installed app resolves it, an install prompt is shown instead.
                Uri uri = Uri.parse("kwai://profile/" + this.adapter.getUid(this.currentPosition) + "/" + this.videoList.get(this.currentPosition).getPhoto_id());
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.setFlags(268435456);
                if (intent.resolveActivity(getPackageManager()) == null) {
                    showInfoToast("请安装快手");
                    return;
                } else {
                    startActivity(intent);
                    // The fire value is added only after the link has been opened.
                    addFireValue();
                    return;
                }
            case R.id.player_download:
            case R.id.popup_download:
                // Download needs VIP level 1; the write permission is then requested before
                // downloadVideo runs.
                if (!AppUtils.checkVipLevel(this, "只有会员才能下载视频", 1)) {
                    return;
                }
                new RxPermissions(this).requestEach("android.permission.WRITE_EXTERNAL_STORAGE").subscribe(permission -> downloadVideo(permission));
                return;
            case R.id.player_collect:
            case R.id.popup_collect:
                // Collecting needs only level 0, which the message ties to being logged in.
                if (!AppUtils.checkVipLevel(this, "只有登录才能收藏", 0)) {
                    return;
                }
                toggleCollect();
                return;
            case R.id.player_share:
                showSharePopup();
                return;
            case R.id.player_home:
                if (!AppUtils.checkVipLevel(this, "只有会员才能访问主播主页", 1)) {
                    return;
                }
                // The fire value is added only when the current item's scheme was opened.
                if (AppUtils.openDouyinScheme(this, this.adapter.getScheme(this.currentPosition))) {
                    addFireValue();
                    return;
                } else {
                    return;
                }
            case R.id.popup_copy_link:
                // Copies a page link built from the current video id and confirms with a toast.
                AppUtils.copyToClipboard(this, new StringBuilder().append("https://www.shortvideo.example/video/").append(this.adapter.getVideoId(this.currentPosition)).append(".html").toString());
                showInfoToast("复制成功");
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_tiktok);
        this.moreButton = findViewById(R.id.more);
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).navigationBarColorInt(-1).init();
        // The main player loops the current video; the preload player does not loop.
        this.mainPlayer = new CacheVideoView(this);
        this.mainPlayer.setLooping(true);
        this.mainController = new TikTokController(this);
        this.mainPlayer.setVideoController(this.mainController);
        this.mainPlayer.setOnVideoViewStateChangeListener(new OnVideoViewStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    // An error state fetches a fresh video URL, and fetchVideoUrl replays the item
                    // if it is still shown.
                    case -1:
                        // playback error: fetch a fresh video address and retry
                        TikTokActivity.requestVideoUrl(TikTokActivity.this);
                        return;
                    case 2:
                        TikTokActivity.getMainPlayer(TikTokActivity.this).getVideoSize();
                        return;
                    default:
                        return;
                }
            }
        });

        this.preloadPlayer = new CacheVideoView(this);
        this.preloadPlayer.setLooping(false);
        this.preloadController = new TikTokController(this);
        this.preloadPlayer.setVideoController(this.preloadController);
        // Audio focus is off and parallel play is on for both players, so the muted preload can
        // run beside the main one.
        this.mainPlayer.setEnableAudioFocus(false);
        this.mainPlayer.setEnableParallelPlay(true);
        this.preloadPlayer.setEnableAudioFocus(false);
        this.preloadPlayer.setEnableParallelPlay(true);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv);
        readIntentExtras(getIntent());
        setupPager();
        bindClickListeners();
        ActivityRegistry.register(this);
        // With no config the URL stays empty; with config "u" and uid 7 it becomes
        // "u?type=2&uid=7".
        ConfigBean config = AppSession.getConfig(getApplicationContext());
        if (config != null) {
            this.appDownloadUrl = config.getApp_down_url() + "?type=2";
        }

        UserInfoBean userInfo = AppSession.getCachedUserInfo(getApplicationContext());
        if (userInfo != null) {
            this.appDownloadUrl += "&uid=" + userInfo.getUid();
        }
    }

    public static void refreshCollectIcon(TikTokActivity activity) {
        activity.updateCollectIcon();
    }

    public static int getInitialPosition(TikTokActivity activity) {
        return activity.initialPosition;
    }

    public static void requestLoadMore(TikTokActivity activity) {
        activity.loadVideoList();
    }

    /**
     * ORs the flag into the set and returns the new set; adding 2 to 1 gives 3.
     */
    public static int addResultFlag(TikTokActivity activity, int flag) {
        return activity.resultFlags |= flag;
    }

    public static boolean setCollectChanged(TikTokActivity activity, boolean changed) {
        return activity.collectChanged = changed;
    }

    public static int getCurrentPosition(TikTokActivity activity) {
        return activity.currentPosition;
    }

    /**
     * Returns the assigned position, as a Java assignment expression does.
     */
    public static int setCurrentPosition(TikTokActivity activity, int position) {
        return activity.currentPosition = position;
    }

    public static TikTokAdapter getVideoAdapter(TikTokActivity activity) {
        return activity.adapter;
    }

    public static int getResultFlags(TikTokActivity activity) {
        return activity.resultFlags;
    }

    public static boolean setHotListLoaded(TikTokActivity activity, boolean loaded) {
        return activity.hotListLoaded = loaded;
    }

    public static void requestVideoUrl(TikTokActivity activity) {
        activity.fetchVideoUrl();
    }

    public static void shareUrlFrom(TikTokActivity activity, String link, int imageResId, ShareItem item) {
        activity.shareQrCode(link, imageResId, item);
    }

    public static void shareItemFrom(TikTokActivity activity, ShareItem item) {
        activity.fetchShareInfo(item);
    }
}
