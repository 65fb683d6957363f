/*
 * Shows one user's profile page, chosen by the "uid" intent extra, and compares that uid with the
 * session uid to tell the signed-in user's own page from someone else's. Each resume reloads a
 * HomeInfoBean through ApiService2, and bindProfile copies it into the header views, while
 * relation decides which follow, edit, call and upload controls appear. The app bar's collapse
 * distance is kept in scrollY and drives the toolbar's transparency, icon set, small avatar and
 * status bar font. On the own page, a picked video goes through trimming, two OssUploader uploads
 * and a server call, and a picked image becomes the page cover.
 */
package com.sd.huolient.interact;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.marvhong.videoeditor.ui.activity.TrimVideoActivity;
import com.gyf.barlibrary.ImmersionBar;
import com.sd.huolient.FireEntApplication;
import com.sd.huolient.R;
import com.sd.huolient.base.MySwipeLayout2;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.HomeInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.homeui.HomePagerAdapter;
import com.sd.huolient.user.UserInfoActivity;

import app.common.CommonUtils;
import app.session.AppSession;
import app.personalcenter.PersonalCenterDialogClickListener;
import app.network.LoadingObserver;
import app.network.ApiService2;
import app.util.UploadCallback;
import app.util.DisplayUtils;
import app.util.AppUtils;
import app.util.OssUploader;
import app.util.LocationHelper;
import app.util.FileUtils;
import app.personalcenter.PersonalCenterViewClickListener;
import chat.ui.PictureSelectorHelper;
import chat.ui.ChatLog;
import chat.model.CallbackWrapper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Page state lives in fields shared by the lifecycle callbacks, the click lambdas and the
 * anonymous network and upload callbacks. The static helpers near the end read and write those
 * fields on behalf of the callbacks.
 */
public class PersonalCenterActivity extends BaseActivity {
    /**
     * Values stored in relation. ROLE_SELF is chosen in onCreate when the uid matches the session
     * uid, and bindProfile leaves it in place. The other two are set by the follow actions and
     * recomputed from is_follow on every profile load.
     */
    private static final int ROLE_SELF = 1;
    public static final int ROLE_FOLLOWING = 2;
    public static final int ROLE_NOT_FOLLOWING = 3;
    /**
     * Request codes passed to the picture selector and matched in onActivityResult.
     * REQUEST_IMAGE_PICK is derived from the video code (1111 + 1 = 1112), so the two cannot be
     * equal.
     */
    public static final int REQUEST_VIDEO_PICK = 1111;
    public static final int REQUEST_IMAGE_PICK = REQUEST_VIDEO_PICK + 1;

    /**
     * Fraction of the 125 dp pull range that must be passed before the refresh animation starts to
     * move; see onPull.
     */
    private static final float REFRESH_OFFSET_RATIO = 0.3f;
    /**
     * These pixel sizes are computed once, when the class is initialised, from
     * FireEntApplication.instance, so that instance must already be set when this class is first
     * used. COLLAPSED_HEIGHT is 107 dp converted to pixels.
     */
    private static final int COLLAPSED_HEIGHT = DisplayUtils.dpToPx(FireEntApplication.instance, 107f);
    private static final int COVER_HEIGHT = FireEntApplication.instance.getResources().getDimensionPixelSize(R.dimen.cover_height);

    /**
     * Scroll depth, before toolbarHeight is subtracted, at which the small toolbar avatar fades
     * in. It is 207 dp in pixels.
     */
    private static final int AVATAR_THRESHOLD = DisplayUtils.dpToPx(FireEntApplication.instance, 207f);

    private View wxQqView;
    private View videoPageView;
    private View albumPageView;

    private View titleSelfView;
    private View titleOtherView;

    private AppBarLayout appBarLayout;

    private TextView fansCountView;
    private TextView attentionCountView;

    private View fansLayout;
    private View attentionLayout;

    private ImageView headCoverViewImage;

    /**
     * Latest profile from loadHomeInfo. It is assigned only in that method's onSuccess, so it
     * stays null until the first load succeeds and keeps its old value when a reload fails.
     */
    private HomeInfoBean homeInfo;

    private TextView videoCountView;
    private TextView videoDescView;

    private TextView albumCountView;
    private TextView albumDescView;

    private TextView userNameView;
    private TextView genderView;
    private TextView ageView;
    private TextView cityView;
    private TextView onlineStatusView;
    private View onlineDotView;

    private TextView tag1View;
    private TextView tag2View;
    private TextView tag3View;

    private View attentionButton;
    private View cancelAttentionButton;
    private View editButton;

    private TextView introView;

    private ImageView headImage;

    /**
     * Uid whose profile is shown, read once from the intent at the start of onCreate. Comparing it
     * with AppSession.getUid decides the own-page case.
     */
    private String userId;

    private ImageView toolbarHeadImage;

    /**
     * Starts as the theme's action bar size and is replaced by the toolbar's measured height once
     * the toolbar has been laid out. Every scroll threshold below subtracts it.
     */
    private int toolbarHeight = 0;

    private ViewPager viewPager;
    private View setCoverButton;
    private HomePagerAdapter pagerAdapter;
    private Toolbar toolbar;
    private ImageView toolbarRightIcon;
    private Dialog moreMenuDialog;
    private AppBarLayout.Behavior appBarBehavior;
    private View contentView;
    /**
     * Set by the public/private choice in the publish popup before the video picker opens, and
     * read much later in sendVideoMessage as is_public. The whole pick, trim and upload chain
     * therefore uses the choice made at its start.
     */
    private boolean isPublicVideo;
    private Dialog publishPopupDialog;
    private MySwipeLayout2 swipeLayout;
    private ShootRefreshView shootRefreshView;
    private PersonalPublicVideoFragment publicVideoFragment;
    private PersonalPrivateVideoFragment privateVideoFragment;
    private View scrolledView;
    private View placeHolderView;
    private View selfActionView;

    /**
     * scrollY is the app bar's collapse distance in pixels, the negation of AppBarLayout's
     * verticalOffset, so 0 means fully expanded. prevScrollY holds the value from before the
     * latest offset change.
     */
    private int prevScrollY = 0;
    private int scrollY = 0;
    /**
     * These state fields start at 1 and record which look was last applied. The update methods
     * therefore repeat an expensive step, such as ImmersionBar init or invalidateOptionsMenu, only
     * when a threshold is crossed; the fading band in updateTitleAlpha is the exception.
     */
    private int titleBarState = 1;
    private int statusBarState = 1;
    private int navIconState = 1;
    private View actionView;
    /**
     * Starts as ROLE_FOLLOWING for every page. onCreate switches it to ROLE_SELF for the own uid,
     * and bindProfile overwrites it from is_follow for other users.
     */
    private int relation = ROLE_FOLLOWING;
    private int avatarState = 1;
    private int toolbarStyleState = 1;
    /**
     * Alpha given to the toolbar icons. onPrepareOptionsMenu applies it to the menu icon, which is
     * why each change is followed by invalidateOptionsMenu.
     */
    private int toolbarAlpha = 255;
    private Dialog wxQqDialog;
    /**
     * Built in the field initializer with this activity, so it exists before onCreate issues its
     * permission requests.
     */
    private RxPermissions permissionHelper = new RxPermissions(this);
    /**
     * Obtained only on the own page, after location permission is granted. onDestroy stops its
     * updates when it has been set.
     */
    private LocationHelper rtcManager;


    /**
     * Every non-OK result, including a cancelled picker, returns before data is read. Picker
     * results fan out into a separate follow-up screen for each selected file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_VIDEO_PICK:
                // The trimming screen is started once for each selected video, so picking several
                // videos opens several trim screens in turn.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia media : selectList) {
                    ChatLog.debug("获取视频路径成功:" + media.getPath());
                    TrimVideoActivity.startActivity(this,
                            media.getPath());
                }
                break;
            case REQUEST_IMAGE_PICK:
                List<LocalMedia> resultPhotos = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia resultPhoto : resultPhotos) {
                    ChatLog.debug("获取视频路径成功:" + resultPhoto.getPath());
                    // Each picked image is passed to ImageCutActivity together with its local
                    // path.
                    ImageCutActivity.startImageCut(this, 2, resultPhoto.getPath());
                }
                break;
            case 101:
                // trimmed video: local video path and its cover image path
                uploadVideo(data.getStringExtra(TrimVideoActivity.d_4),
                data.getStringExtra(TrimVideoActivity.e_4));
                break;
            case 121:
                // The cut image path stored under ImageCutActivity.RESULT_IMAGE_PATH_KEY is
                // uploaded and then saved as the page cover by uploadHomeImage.
                uploadHomeImage(data.getStringExtra(ImageCutActivity.RESULT_IMAGE_PATH_KEY));
                break;
            default:
                break;
        }
    }

    /**
     * The setup order matters. userId is read first because initTitleViews, the own-page check and
     * setupViewPager all use it. initTitleViews runs before updateActionVisibility because the
     * own-page case of the latter uses albumPageView. relation is settled before setupViewPager
     * decides whether to add the private list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_center_header);

        readUidFromIntent(getIntent());

        swipeLayout = findViewById(R.id.swipe_refresh);
        shootRefreshView = findViewById(R.id.shoot_view);

        // The pull listener drives the shoot view. onPull shows it and reports progress, onRefresh
        // starts the animation and the reload, and onCancel resets and hides it.
        swipeLayout.setOnPullRefreshListener(new MySwipeLayout2.PullRefreshListener() {
            @Override
            public void onPull(int distance) {
                // distance is scaled by a 125 dp range, then the first 30% is removed and the rest
                // stretched to 0..1. At a pull of 62.5 dp, pullDistance is 0.5 and pullRatio is
                // (0.5 - 0.3) / 0.7, about 0.29. Below 37.5 dp the ratio is negative.
                float pullDistance = (float) distance / DisplayUtils.dpToPx(getApplicationContext(), 125f);
                float pullRatio = (pullDistance - REFRESH_OFFSET_RATIO) / (1 - REFRESH_OFFSET_RATIO);
                // The shoot view is hidden after each cancel or finished refresh, so the first
                // pull event of a new gesture shows it again.
                if (PersonalCenterActivity.getShootRefreshView(PersonalCenterActivity.this).getVisibility() == View.GONE) {
                    PersonalCenterActivity.getShootRefreshView(PersonalCenterActivity.this).setVisibility(View.VISIBLE);
                }
                PersonalCenterActivity.getShootRefreshView(PersonalCenterActivity.this).pullProgress(0, pullRatio);
            }

            @Override
            public void onRefresh() {
                // Starts the refreshing animation and reloads with refreshing set to true. That
                // makes loadHomeInfo release the swipe layout when the request ends, whether it
                // succeeds or fails.
                PersonalCenterActivity.getShootRefreshView(PersonalCenterActivity.this).refreshing();
                loadHomeInfo(true);
            }

            @Override
            public void onCancel() {
                PersonalCenterActivity.getShootRefreshView(PersonalCenterActivity.this).reset();
                PersonalCenterActivity.getShootRefreshView(PersonalCenterActivity.this).setVisibility(View.GONE);
            }
        });

        // Theme value used until measureToolbarHeight replaces it after layout.
        toolbarHeight = getActionBarHeight(this);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout);
        // Height the collapsing layout keeps when fully collapsed: the status bar height
        // plus the toolbar height plus 3 px.
        collapsingToolbarLayout.setMinimumHeight(ImmersionBar.getStatusBarHeight(this) + toolbarHeight + 3);

        viewPager = findViewById(R.id.viewpager);
        appBarLayout = findViewById(R.id.app_bar);

        toolbar = findViewById(R.id.toolbar);
        toolbarHeadImage = toolbar.findViewById(R.id.toolbar_head);
        toolbarHeadImage.setOnClickListener(new PersonalCenterViewClickListener(this));
        // the real toolbar height is known only after layout
        toolbar.post(() -> measureToolbarHeight());


        fansCountView = findViewById(R.id.fans_count);
        attentionCountView = findViewById(R.id.attention_count);
        fansLayout = findViewById(R.id.fans_layout);
        fansLayout.setOnClickListener(v -> openFansList(v));
        attentionLayout = findViewById(R.id.attention_layout);
        attentionLayout.setOnClickListener(v -> openAttentionList(v));

        userNameView = findViewById(R.id.user_name);

        genderView = findViewById(R.id.gender);
        ageView = findViewById(R.id.age);
        cityView = findViewById(R.id.city);
        onlineStatusView = findViewById(R.id.online);
        onlineDotView = findViewById(R.id.dot);

        tag1View = findViewById(R.id.tag1);
        tag2View = findViewById(R.id.tag2);
        tag3View = findViewById(R.id.tag3);

        attentionButton = findViewById(R.id.attention);
        attentionButton.setOnClickListener(v -> requestAttention());

        cancelAttentionButton = findViewById(R.id.cancel_attention);
        cancelAttentionButton.setOnClickListener(v -> requestCancelAttention());


        editButton = findViewById(R.id.edit);
        editButton.setOnClickListener(v -> onEditClick(v));


        setCoverButton = findViewById(R.id.set_cover_btn);
        setCoverButton.setOnClickListener(v -> onSetCoverClick(v));

        introView = findViewById(R.id.intro);

        headImage = findViewById(R.id.head);
        headImage.setOnClickListener(v -> onHeadClick(v));
        headCoverViewImage = findViewById(R.id.head_cover);
        toolbarRightIcon = toolbar.findViewById(R.id.toolbar_right);
        // Opens a chat with this user and reads the username from homeInfo, so it depends on a
        // profile having been loaded.
        toolbarRightIcon.setOnClickListener(v -> AppUtils.openChatSession(this, userId, homeInfo.getUsername()));
        actionView = findViewById(R.id.action);
        // These first listeners show the raw QQ or WeChat value in a copy dialog. bindProfile
        // replaces them with the VIP-checked handlers whenever the value is non-empty.
        actionView.findViewById(R.id.action_qq).setOnClickListener(v -> showCopyDialog(homeInfo.getQq()));
        actionView.findViewById(R.id.action_wx).setOnClickListener(v -> showCopyDialog(homeInfo.getVx()));
        actionView.findViewById(R.id.action_video).setOnClickListener(v -> startCall(true));
        actionView.findViewById(R.id.action_audio).setOnClickListener(v -> startCall(false));

        selfActionView = findViewById(R.id.action_self);
        selfActionView.setOnClickListener(v -> onUploadVideoClick(v));

        contentView = findViewById(R.id.content);


        // The toolbar becomes the action bar, so onCreateOptionsMenu and onPrepareOptionsMenu
        // place the more-menu item on it. The default title text is turned off.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // From here on, each app bar offset change updates scrollY and the toolbar look.
        setupOffsetListener();

        tintProfileViews();
        initTitleViews();

        // Registers the toolbar as the ImmersionBar title bar with a dark status bar font, which
        // matches the initial statusBarState of 1. -1 is the ARGB int for opaque white, used for
        // the navigation bar.
        ImmersionBar.with(this).titleBar(R.id.toolbar).fitsSystemWindows(true).statusBarDarkFont(true, 0.2F).navigationBarColorInt(-1).init();

        bindBackButton();
        permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                }
            }
        });

        // Own-page setup: relation becomes ROLE_SELF and the own controls are shown at once,
        // without waiting for the profile load.
        if (userId.equals(AppSession.getUid(getApplicationContext()))) {
            relation = ROLE_SELF;
            updateActionVisibility();
            // Location permission is requested only on the own page. RxPermissions emits one
            // combined boolean for the request, so the LocationHelper instance is fetched only
            // when both location permissions are granted.
            permissionHelper.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        rtcManager = LocationHelper.getInstance(PersonalCenterActivity.this);

                    }
                }
            });
        }

        // Runs after relation is final for this page, so the private list fragment is added only
        // on the own page.
        setupViewPager();

        scrolledView = findViewById(R.id.scrolled);
        placeHolderView = findViewById(R.id.placeHolder);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_personal_center_toolbar, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Only the own page can have obtained rtcManager, so the stop call is limited to that case
        // and to a non-null instance.
        if (relation == ROLE_SELF) {
            if (rtcManager != null) {
                rtcManager.stopUpdates();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // toolbar_download is the only item handled here; it opens the bottom more-menu dialog.
        int i = item.getItemId();
        switch (i) {
            case R.id.toolbar_download:
                showMoreMenu();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call from the scroll updates. navIconState
        // picks one of two icons, and toolbarAlpha fades that icon along with the rest of the
        // toolbar.
        MenuItem menuShare = menu.findItem(R.id.toolbar_download);
        if (navIconState == 1) {
            menuShare.setIcon(R.mipmap.personal_center_more);
        } else if (navIconState == 2) {
            menuShare.setIcon(R.mipmap.service_list_more);
        }
        menuShare.getIcon().setAlpha(toolbarAlpha);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the profile each time the page returns to the foreground, so changes made in
        // screens opened from here show up without a manual refresh.
        refreshData();
    }

    @Override
    public int getTopOffset() {
        // Reports the app bar's current offset as a non-positive value, with the same sign as
        // AppBarLayout's verticalOffset.
        return -scrollY;
    }

    /**
     * Sets the background colors of the buttons and info chips through AppUtils.setGradientColor.
     * bindProfile colors the tag chips again, one color per tag position.
     */
    private void tintProfileViews() {
        AppUtils.setGradientColor(setCoverButton, 0x4C000000);

        AppUtils.setGradientColor(attentionButton, 0xFFFF5000);
        AppUtils.setGradientColor(cancelAttentionButton, 0xFFE7E7E7);

        AppUtils.setGradientColor(genderView, 0xFFF7F7F5);
        AppUtils.setGradientColor(ageView, 0xFFF7F7F5);
        AppUtils.setGradientColor(cityView, 0xFFF7F7F5);
        AppUtils.setGradientColor(onlineStatusView, 0xFFF7F7F5);

        AppUtils.setGradientColor(tag1View, 0xFFF7F7F5);
        AppUtils.setGradientColor(tag2View, 0xFFF7F7F5);
        AppUtils.setGradientColor(tag3View, 0xFFF7F7F5);
    }

    /**
     * The own page gets a two-tab header, public videos and the private album, each with its own
     * count and label. Other users get a single header, and albumPageView, albumCountView and
     * albumDescView are assigned only in the own-page branch. The uid check repeats the one in
     * onCreate because this runs before relation is set.
     */
    private void initTitleViews() {
        titleSelfView = findViewById(R.id.title_self);
        titleOtherView = findViewById(R.id.title_other);

        if (userId.equals(AppSession.getUid(getApplicationContext()))) {
            titleOtherView.setVisibility(View.GONE);
            videoPageView = findViewById(R.id.video_page);
            videoCountView = videoPageView.findViewById(R.id.video_count);
            videoDescView = videoPageView.findViewById(R.id.video_desc);
            albumPageView = findViewById(R.id.album_page);
            albumCountView = albumPageView.findViewById(R.id.album_count);
            albumDescView = albumPageView.findViewById(R.id.album_desc);

            videoPageView.setOnClickListener(v -> onVideoTabClick(v));
            albumPageView.setOnClickListener(v -> onAlbumTabClick(v));
        } else {
            titleSelfView.setVisibility(View.GONE);
            // The single header is stored in the video fields, so bindProfile can write the feed
            // count without checking which header is shown.
            videoPageView = titleOtherView;
            videoCountView = videoPageView.findViewById(R.id.video_count_other);
            videoDescView = videoPageView.findViewById(R.id.video_desc_other);
        }
    }

    /**
     * Both fragments receive the same uid argument. Position 0 is always the public list, and
     * position 1, present only on the own page, is the private list; these are the indexes that
     * onVideoTabClick and onAlbumTabClick select.
     */
    private void setupViewPager() {
        Bundle arguments = new Bundle();
        arguments.putString("uid", userId);

        ArrayList<BasePersonalVideoFragment> fragments = new ArrayList<>();
        publicVideoFragment = new PersonalPublicVideoFragment();
        publicVideoFragment.setArguments(arguments);
        fragments.add(publicVideoFragment);
        if (relation == ROLE_SELF) {
            privateVideoFragment = new PersonalPrivateVideoFragment();
            privateVideoFragment.setArguments(arguments);
            fragments.add(privateVideoFragment);
        }
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }


    /**
     * refreshing is true only from the pull-to-refresh listener. onResume, follow changes and
     * uploads pass false, and then the swipe layout is left untouched.
     */
    public void loadHomeInfo(boolean refreshing) {
        ApiService2.loadHomeInfo(getApplicationContext(), userId, new LoadingObserver<HomeInfoBean>(getApplicationContext()) {

            @Override
            public void onSuccess(HomeInfoBean value) {
                // Only the pull-to-refresh path passes true. The shoot view is reset at once; 500
                // ms later the swipe layout is released and the shoot view is reset and hidden.
                if (refreshing) {
                    PersonalCenterActivity.getShootRefreshView(PersonalCenterActivity.this).reset();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PersonalCenterActivity.getSwipeLayout(PersonalCenterActivity.this).stopRefresh();
                            PersonalCenterActivity.getShootRefreshView(PersonalCenterActivity.this).reset();
                            PersonalCenterActivity.getShootRefreshView(PersonalCenterActivity.this).setVisibility(View.GONE);
                        }
                    }, 500);
                }

                // homeInfo is replaced before the views are rebound, so click handlers that read
                // it afterwards see the new values.
                homeInfo = value;
                refreshProfileViews(PersonalCenterActivity.this);
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                // Failure ends the refresh animation the same way success does, but homeInfo keeps
                // its previous value and the views are not rebound.
                if (refreshing) {
                    PersonalCenterActivity.getShootRefreshView(PersonalCenterActivity.this).reset();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PersonalCenterActivity.getSwipeLayout(PersonalCenterActivity.this).stopRefresh();
                            PersonalCenterActivity.getShootRefreshView(PersonalCenterActivity.this).reset();
                            PersonalCenterActivity.getShootRefreshView(PersonalCenterActivity.this).setVisibility(View.GONE);
                        }
                    }, 500);
                }
                CommonUtils.logError("onError: e:", e, " msg:", msg, "mamz");
            }
        });
    }

    public void expandAppBar() {
        appBarLayout.setExpanded(true);
    }

    /**
     * verticalOffset is 0 when the app bar is fully expanded and negative while it collapses, so
     * scrollY grows from 0 as the header scrolls away. The four updates after it all read the new
     * scrollY.
     */
    private void setupOffsetListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The old scrollY is copied into prevScrollY before it is overwritten.
                setPrevScrollY(PersonalCenterActivity.this, getScrollY(PersonalCenterActivity.this));
                setScrollY(PersonalCenterActivity.this, -verticalOffset);
                PersonalCenterActivity.updateTitleBar(PersonalCenterActivity.this);
                refreshAvatarVisibility(PersonalCenterActivity.this);
                refreshToolbarIcons(PersonalCenterActivity.this);
                refreshStatusBar(PersonalCenterActivity.this);

            }
        });
    }

    public void onExpandButtonClick(View view) {
        expandAppBar();
    }

    public boolean isSelfProfile() {
        return ROLE_SELF == relation;
    }

    public void refreshData() {
        loadHomeInfo(false);
    }

    /**
     * Reloads the header and both list fragments from their first page. It relies on
     * setupViewPager having built the private fragment, which happens only on the own page.
     */
    public void refreshVideoLists() {
        loadHomeInfo(false);
        publicVideoFragment.loadPage(true);
        privateVideoFragment.loadPage(true);
    }

    public void onCopyConfirmed(String text, DialogInterface dialog, int which) {
        AppUtils.copyToClipboard(this, text);
    }

    /**
     * On success, relation is set to following immediately, and the profile reload then settles
     * it. bindProfile recomputes relation from is_follow and calls updateActionVisibility, which
     * swaps the follow and unfollow buttons.
     */
    private void requestAttention() {
        ApiService2.follow(getApplicationContext(), userId, new LoadingObserver<Object>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "mamz");
            }

            @Override
            public void onSuccess(Object value) {
                PersonalCenterActivity.setRelation(PersonalCenterActivity.this, ROLE_FOLLOWING);
                refreshData();
            }
        });
    }

    /**
     * Mirror of requestAttention. The button swap again happens only after the reload rebinds the
     * profile.
     */
    private void requestCancelAttention() {
        ApiService2.unfollow(getApplicationContext(), userId, new LoadingObserver<Object>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logError("onError: e:", e, " msg:", msg, "mamz");
            }

            @Override
            public void onSuccess(Object value) {
                PersonalCenterActivity.setRelation(PersonalCenterActivity.this, ROLE_NOT_FOLLOWING);
                refreshData();
            }
        });
    }

    private void onCallConfirmed(boolean isVideo, DialogInterface dialog, int which) {
        performCall(isVideo);
    }

    /**
     * Moves the pager to the public list and colors its count and label 0xFFD95812, with the album
     * pair in 0xFF373735. onAlbumTabClick does the reverse. Both are wired only on the own page,
     * where the album views exist.
     */
    private void onVideoTabClick(View view) {
        viewPager.setCurrentItem(0);
        videoCountView.setTextColor(0xFFD95812);
        videoDescView.setTextColor(0xFFD95812);
        albumCountView.setTextColor(0xFF373735);
        albumDescView.setTextColor(0xFF373735);
    }

    private void onAlbumTabClick(View view) {
        viewPager.setCurrentItem(1);
        videoCountView.setTextColor(0xFF373735);
        videoDescView.setTextColor(0xFF373735);
        albumCountView.setTextColor(0xFFD95812);
        albumDescView.setTextColor(0xFFD95812);
    }

    /**
     * The fans list, the attention list and the head-tap editor open only from the own page; on
     * other pages these taps do nothing.
     */
    private void openFansList(View view) {
        if (relation == ROLE_SELF) {
            startActivity(new Intent(PersonalCenterActivity.this, FansListActivity.class));
        }
    }

    private void openAttentionList(View view) {
        if (relation == ROLE_SELF) {
            startActivity(new Intent(PersonalCenterActivity.this, AttentionListActivity.class));
        }
    }

    private void onHeadClick(View view) {
        if (relation == ROLE_SELF) {
            startActivity(new Intent(PersonalCenterActivity.this, UserInfoActivity.class));
        }
    }

    /**
     * This has no relation check. The edit button is made visible only by the ROLE_SELF case of
     * updateActionVisibility.
     */
    private void onEditClick(View view) {
        startActivity(new Intent(PersonalCenterActivity.this, UserInfoActivity.class));
    }

    /**
     * Runs through toolbar.post so the height is read after layout; until then toolbarHeight holds
     * the theme value.
     */
    private void measureToolbarHeight() {
        toolbarHeight = toolbar.getHeight();
    }

    /**
     * The uid comes only from the "uid" extra, the same key that startForUid writes.
     */
    private void readUidFromIntent(Intent intent) {
        userId = intent.getStringExtra("uid");
    }

    /**
     * Opens the profile of the given uid, the user's own or another user's.
     */
    public static void startForUid(Context context, String userId) {
        Intent intent = new Intent(context, PersonalCenterActivity.class);
        intent.putExtra("uid", userId);
        context.startActivity(intent);
    }

    private void onAttentionClick(View view) {
        requestAttention();
    }

    private void onCancelAttentionClick(View view) {
        requestCancelAttention();
    }

    private void onSetCoverClick(View view) {
        startImagePick();
    }

    private void onShareClick(View view) {
        AppUtils.openChatSession(this, userId, homeInfo.getUsername());
    }

    /**
     * Non-VIP users get the prompt from AppUtils.checkVipLevel and no popup. VIP users see the
     * WeChat contact in the bottom popup. onQqClick follows the same pattern.
     */
    private void onWxClick(View view) {
        if (!AppSession.isVip(getApplicationContext())) {
            AppUtils.checkVipLevel(this,
                    "只有会员才能查看对方微信", 1);
            return;
        }
        showContactPopup("微信：", homeInfo.getVx());
    }

    private void onQqClick(View view) {
        if (!AppSession.isVip(getApplicationContext())) {
            AppUtils.checkVipLevel(this,
                    "只有会员才能查看对方QQ", 1);
            return;
        }
        showContactPopup("QQ：", homeInfo.getQq());
    }

    /**
     * The dialog and its view are built on first use and reused afterwards. The copy listener is
     * rebound on every call so it captures the contact shown now, not the one from the first call.
     */
    private void showContactPopup(String title, String contact) {
        if (wxQqDialog == null) {
            wxQqDialog = AppUtils.createBottomDialog(this);
            wxQqView = LayoutInflater.from(this).inflate(R.layout.popup_wxqq, null);
            wxQqDialog.setContentView(wxQqView);
        }

        TextView contactReal = wxQqView.findViewById(R.id.withdraw_record);
        contactReal.setText(title + contact);

        View vCancel = wxQqView.findViewById(R.id.cancel);
        vCancel.setOnClickListener(v -> copyAndToast(contact, v));

        wxQqDialog.show();
    }


    /**
     * The picker's result comes back in onActivityResult under REQUEST_VIDEO_PICK, and
     * startImagePick's under REQUEST_IMAGE_PICK.
     */
    private void startVideoPick() {
        PictureSelectorHelper.startVideoPickerOptions(this, REQUEST_VIDEO_PICK, false);
    }

    private void startImagePick() {
        PictureSelectorHelper.startImagePickerOptions(this, REQUEST_IMAGE_PICK, false);
    }

    /**
     * Built once and reused. Each option starts its target and then dismisses the dialog; cancel
     * only dismisses.
     */
    private void showMoreMenu() {
        if (moreMenuDialog == null) {
            moreMenuDialog = AppUtils.createBottomDialog(this);
            View wxQqView = LayoutInflater.from(this).inflate(R.layout.personal_popup_more_menu, null);
            wxQqView.findViewById(R.id.withdraw_record).setOnClickListener(v -> onWithdrawRecordClick(v));
            wxQqView.findViewById(R.id.customer_service).setOnClickListener(v -> onCustomerServiceClick(v));
            wxQqView.findViewById(R.id.feedback).setOnClickListener(v -> onFeedbackClick(v));
            wxQqView.findViewById(R.id.cancel).setOnClickListener(v -> dismissMoreMenu(v));
            moreMenuDialog.setContentView(wxQqView);
        }
        moreMenuDialog.show();
    }

    private void onFeedbackClick(View v) {
        AppUtils.openFeedbackChat(this);
        moreMenuDialog.dismiss();
    }

    private void onCustomerServiceClick(View v) {
        AppUtils.openCollabChat(this);
        moreMenuDialog.dismiss();
    }

    private void onWithdrawRecordClick(View v) {
        AppUtils.openOfficialService(this);
        moreMenuDialog.dismiss();
    }

    private void dismissMoreMenu(View v) {
        moreMenuDialog.dismiss();
    }

    /**
     * Here the boolean returned by checkVipLevel gates the flow: when it is false, the publish
     * popup is not shown.
     */
    private void onUploadVideoClick(View v) {
        if (!AppUtils.checkVipLevel(this, "只有会员才能上传视频", 1)) {
            return;
        }
        showPublishPopup();

    }

    /**
     * Built once and reused like the other bottom dialogs. Choosing public or private records
     * isPublicVideo, opens the video picker and closes the popup.
     */
    private void showPublishPopup() {
        if (publishPopupDialog == null) {
            publishPopupDialog = AppUtils.createBottomDialog(this);
            View publishView = LayoutInflater.from(this).inflate(R.layout.popup_video_public_private, null);
            publishView.findViewById(R.id.public_video).setOnClickListener(v -> onPublicVideoClick(v));
            publishView.findViewById(R.id.private_video).setOnClickListener(v -> onPrivateVideoClick(v));
            publishView.findViewById(R.id.cancel).setOnClickListener(v -> onPopupCancelClick(v));
            publishPopupDialog.setContentView(publishView);
        }
        publishPopupDialog.show();
    }

    private void onPrivateVideoClick(View v) {
        isPublicVideo = false;
        startVideoPick();
        publishPopupDialog.dismiss();
    }

    private void onPopupCancelClick(View v) {
        publishPopupDialog.dismiss();
    }

    private void onPublicVideoClick(View v) {
        isPublicVideo = true;
        startVideoPick();
        publishPopupDialog.dismiss();
    }

    private void onCallVideoClickAlt(View v) {
        startCall(true);
    }

    /**
     * Checks run in a fixed order and the first match wins. A non-VIP user gets a VIP prompt.
     * Otherwise a toast is shown for do-not-disturb (is_wu_rao "1"), offline (is_online "0") or
     * busy (is_online "2"). A paid call (is_free_callme "0") needs a confirm dialog. Any other
     * case goes straight to performCall.
     */
    private void startCall(boolean isVideo) {
        if (!AppSession.isVip(getApplicationContext())) {
            AppUtils.checkVipLevel(this, isVideo ? "只有会员才能视频通话" : "只有会员才能语音通话", 1);
        } else {
            if ("1".equals(homeInfo.getIs_wu_rao())) {
                showToast("对方已开启勿扰模式");
            } else if ("0".equals(homeInfo.getIs_online())) {
                showToast("对方离线");
            } else if ("2".equals(homeInfo.getIs_online())) {
                showToast("对方通话中");
            } else if ("0".equals(homeInfo.getIs_free_callme())) {
                String msg = "";
                if (isVideo) {
                    // The price shown comes from the per-minute field that matches the call type,
                    // video or voice.
                    msg = CommonUtils.format("与对方视频通话需要付费，价格是每分钟", homeInfo.getVideo_per_minute(), "火币,是否确认拨打？");
                } else {
                    msg = CommonUtils.format("与对方语音通话需要付费，价格是每分钟",
                            homeInfo.getVoice_per_minute(), "火币,是否确认拨打？");
                }

                // Confirming goes through onCallConfirmed to performCall with the same isVideo
                // flag; the negative button only closes the dialog.
                AlertDialog alert = new AlertDialog.Builder(this).setMessage(msg)
                        .setPositiveButton("确定",
                                (dialog, which) -> onCallConfirmed(isVideo, dialog,
                                        which)).
                                setNegativeButton("取消", (dialog, which) -> {
                                }).create();
                AppUtils.showColoredDialog(alert);
            } else {
                performCall(isVideo);
            }
        }
    }

    private void performCall(boolean isVideo) {
    }

    private void onCallAudioClickAlt(View v) {
        startCall(false);
    }

    private void onQqClickAlt(View v) {
        showCopyDialog(homeInfo.getQq());
    }

    private void onWxClickAlt(View v) {
        showCopyDialog(homeInfo.getVx());
    }

    /**
     * The value itself is the dialog message. The copy button is handled by
     * PersonalCenterDialogClickListener, which receives the same string.
     */
    private void showCopyDialog(String s) {
        AlertDialog alert = new AlertDialog.Builder(this).setMessage(s).setPositiveButton("复制",
                new PersonalCenterDialogClickListener(this, s)).
                setNegativeButton("取消", (dialog, which) -> {
                }).create();
        AppUtils.showColoredDialog(alert);
    }

    /**
     * Copies the contact, shows a toast and closes the contact popup in one step.
     */
    private void copyAndToast(String content, View v) {
        AppUtils.copyToClipboard(this, content);
        showInfoToast("已经复制到系统剪切板");
        wxQqDialog.dismiss();
    }

    /**
     * Switches the status bar font at the midpoint of the cover's collapsible part, shifted by the
     * space below the toolbar. With COVER_HEIGHT 600, COLLAPSED_HEIGHT 300 and toolbarHeight 150
     * px, center is 150 + 150 = 300, so scrollY 301 or more gives the dark font and 300 or less
     * the non-dark font. The state check means ImmersionBar is reinitialised only when the line is
     * crossed.
     */
    private void updateStatusBar() {
        int center = (COVER_HEIGHT - COLLAPSED_HEIGHT) / 2 + (COLLAPSED_HEIGHT - toolbarHeight);
        if (scrollY > center && statusBarState != 1) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
            statusBarState = 1;
        } else if (scrollY <= center && statusBarState != 2) {
            ImmersionBar.with(this).statusBarDarkFont(false).init();
            statusBarState = 2;
        }
    }

    /**
     * Shows the controls for the current relation. Other users get the follow or unfollow button,
     * the contact and call row, and the message icon. The own page gets edit, upload, cover and
     * album controls, and the message icon is hidden. Views a case does not name keep their
     * current visibility.
     */
    private void updateActionVisibility() {
        switch (relation) {

            case ROLE_FOLLOWING:
                cancelAttentionButton.setVisibility(View.VISIBLE);
                attentionButton.setVisibility(View.GONE);
                actionView.setVisibility(View.VISIBLE);
                toolbarRightIcon.setVisibility(View.VISIBLE);
                break;
            case ROLE_NOT_FOLLOWING:
                attentionButton.setVisibility(View.VISIBLE);
                cancelAttentionButton.setVisibility(View.GONE);
                actionView.setVisibility(View.VISIBLE);
                toolbarRightIcon.setVisibility(View.VISIBLE);
                break;
            case ROLE_SELF:
                editButton.setVisibility(View.VISIBLE);
                selfActionView.setVisibility(View.VISIBLE);
                setCoverButton.setVisibility(View.VISIBLE);
                albumPageView.setVisibility(View.VISIBLE);
                toolbarRightIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Uses the same switch point as updateStatusBar, computed the same way. With the example sizes
     * there, scrollY below 300 keeps the first icon set and 300 or more shows the second, one
     * pixel before the status bar flips. invalidateOptionsMenu lets the menu icon follow
     * navIconState.
     */
    private void updateToolbarStyle() {
        int collapseLow = COLLAPSED_HEIGHT - toolbarHeight;
        int collapseHigh = collapseLow + (COVER_HEIGHT - COLLAPSED_HEIGHT) / 2;
        if (scrollY < collapseHigh && navIconState != 1) {
            navIconState = 1;
            toolbar.setNavigationIcon(R.mipmap.personal_center_back);
            toolbarRightIcon.setImageResource(R.mipmap.personal_toolbar_msg_white);
            invalidateOptionsMenu();
        }
        if (scrollY >= collapseHigh && navIconState != 2) {
            navIconState = 2;
            toolbar.setNavigationIcon(R.mipmap.personal_back);
            toolbarRightIcon.setImageResource(R.mipmap.personal_toolbar_msg_black);
            invalidateOptionsMenu();
        }
    }

    /**
     * Three bands. Below COLLAPSED_HEIGHT - toolbarHeight, the toolbar is transparent and the
     * icons are at full alpha. At or beyond COVER_HEIGHT - toolbarHeight, it is opaque white with
     * full alpha. In between, the background fades in while the icon alpha dips and recovers, and
     * this middle branch runs on every offset change inside the band.
     */
    private void updateTitleAlpha() {
        int targetBelowY = COLLAPSED_HEIGHT - toolbarHeight;
        int targetAtY = COVER_HEIGHT - toolbarHeight;

        if (scrollY < targetBelowY && titleBarState != 1) {
            toolbar.setBackgroundColor(0x00FFFFFF);
            titleBarState = 1;
            toolbarAlpha = 255;
            invalidateOptionsMenu();
            toolbar.getNavigationIcon().setAlpha(toolbarAlpha);
            toolbarRightIcon.setAlpha(toolbarAlpha);

        } else if (scrollY >= targetBelowY && scrollY < targetAtY) {
            // num maps the position in the band to 0..255. With targetBelowY 150 and targetAtY
            // 450, scrollY 300 gives num 150 * 256 / 300 = 128, so the icon alpha is |128 - 128| *
            // 224 / 128 + 32 = 32. scrollY 225 gives num 64 and an icon alpha of 64 * 224 / 128 +
            // 32 = 144.
            int num = (scrollY - targetBelowY) * 256 / (targetAtY - targetBelowY);
            toolbarAlpha = Math.abs(num - 128) * 224 / 128 + 32;
            invalidateOptionsMenu();
            toolbar.getNavigationIcon().setAlpha(toolbarAlpha);
            toolbarRightIcon.setAlpha(toolbarAlpha);
            // Multiplying by 256 three times moves num into the top byte, the alpha of an ARGB
            // int, over white RGB; num 128 gives 0x80FFFFFF, half-transparent white. For num above
            // 127 the int arithmetic overflows, but the bit pattern is still the intended color.
            toolbar.setBackgroundColor(0x00FFFFFF + num * 256 * 256 * 256);
            titleBarState = 2;

        } else if (scrollY >= targetAtY && titleBarState != 3) {
            toolbar.setBackgroundColor(0xFFFFFFFF);
            titleBarState = 3;
            toolbarAlpha = 255;
            invalidateOptionsMenu();
            toolbar.getNavigationIcon().setAlpha(toolbarAlpha);
            toolbarRightIcon.setAlpha(toolbarAlpha);
        }
    }

    /**
     * Fades the small toolbar avatar in once scrollY reaches AVATAR_THRESHOLD minus toolbarHeight,
     * and out again below that. Since avatarState starts at 1, no fade runs until the threshold is
     * first reached.
     */
    private void updateAvatarVisibility() {
        int thresholdY = AVATAR_THRESHOLD - toolbarHeight;

        if (scrollY < thresholdY && avatarState != 1) {
            AppUtils.fadeOutView(toolbarHeadImage);
            avatarState = 1;
        } else if (scrollY >= thresholdY && avatarState != 2) {
            AppUtils.fadeInView(toolbarHeadImage);
            avatarState = 2;
        }
    }


    /**
     * Static accessors that take the activity as a parameter. The anonymous listeners and network
     * callbacks above reach private fields and methods through them.
     */
    public static ImageView getHeadCoverView(PersonalCenterActivity activity) {
        return activity.headCoverViewImage;
    }

    public static void refreshProfileViews(PersonalCenterActivity activity) {
        activity.bindProfile();
    }

    public static void updateTitleBar(PersonalCenterActivity activity) {
        activity.updateTitleAlpha();
    }

    public static void refreshAvatarVisibility(PersonalCenterActivity activity) {
        activity.updateAvatarVisibility();
    }

    public static void refreshToolbarIcons(PersonalCenterActivity activity) {
        activity.updateToolbarStyle();
    }

    public static void refreshStatusBar(PersonalCenterActivity activity) {
        activity.updateStatusBar();
    }

    /**
     * Copies homeInfo into the header, and for other users also settles relation and the action
     * buttons. Null optional fields leave their views as they were.
     */
    private void bindProfile() {
        fansCountView.setText(homeInfo.getFans_count());
        attentionCountView.setText(homeInfo.getFollow_count());
        userNameView.setText(homeInfo.getUsername());
        introView.setText(homeInfo.getIntro());
        // Sex "0" and any other unlisted value leave the gender chip untouched; "1" and "2" show
        // it with text and a left drawable.
        switch (homeInfo.getSex()) {
            case "0":
                break;
            case "1":
                //男生
                genderView.setVisibility(View.VISIBLE);
                genderView.setText("男");
                genderView.setCompoundDrawables(AppUtils.getDrawableWithBounds(this, R.mipmap.male), null, null, null);
                break;
            case "2":
                genderView.setVisibility(View.VISIBLE);
                genderView.setText("女");
                genderView.setCompoundDrawables(AppUtils.getDrawableWithBounds(this, R.mipmap.female), null, null, null);
                break;
        }

        // Age and location are shown only when present. The location is shown when either province
        // or city is set, joined by AppUtils.joinLocation.
        if (homeInfo.getAge() != null) {
            ageView.setVisibility(View.VISIBLE);
            ageView.setText(homeInfo.getAge());
        }
        if (homeInfo.getProvince() != null || homeInfo.getCity() != null) {
            cityView.setVisibility(View.VISIBLE);
            cityView.setText(AppUtils.joinLocation(homeInfo.getProvince(), homeInfo.getCity()));

        }
        // This first pass sets the text from is_online "1". The relation-specific switch below
        // then overrides both text and visibility.
        if (homeInfo.getIs_online() != null) {
            onlineStatusView.setVisibility(View.VISIBLE);
            onlineStatusView.setText(homeInfo.getIs_online().equals("1") ? "在线" : "离线");
        }
        // String.valueOf turns a null is_online into "null", which falls to the default case and
        // hides the status.
        if (relation == ROLE_SELF) {
            onlineDotView.setVisibility(View.GONE);
            switch (String.valueOf(homeInfo.getIs_online())) {
                case "0":
                    onlineStatusView.setText("离线");
                    onlineStatusView.setVisibility(View.VISIBLE);
                    onlineStatusView.setVisibility(View.GONE);
                    break;
                case "1":
                    onlineStatusView.setVisibility(View.VISIBLE);
                    onlineStatusView.setText("在线");
                    break;
                case "2":
                    onlineStatusView.setVisibility(View.VISIBLE);
                    onlineStatusView.setText("忙碌");
                    break;
                default:
                    onlineStatusView.setVisibility(View.GONE);
                    break;
            }
        } else {
            // For other users, a colored dot accompanies online (the weChatGreen color) and busy
            // (0xFFF39800). Offline and unknown values hide both the dot and the text.
            switch (String.valueOf(homeInfo.getIs_online())) {
                case "0":
                    onlineStatusView.setText("离线");
                    onlineDotView.setVisibility(View.GONE);
                    onlineStatusView.setVisibility(View.VISIBLE);
                    onlineStatusView.setVisibility(View.GONE);
                    onlineDotView.setVisibility(View.GONE);
                    break;
                case "1":
                    onlineDotView.setVisibility(View.VISIBLE);
                    onlineStatusView.setVisibility(View.VISIBLE);
                    AppUtils.setGradientColor(onlineDotView, getResources().getColor(R.color.weChatGreen));
                    onlineStatusView.setText("在线");
                    break;
                case "2":
                    onlineDotView.setVisibility(View.VISIBLE);
                    onlineStatusView.setVisibility(View.VISIBLE);
                    AppUtils.setGradientColor(onlineDotView, 0xFFF39800);
                    onlineStatusView.setText("忙碌");
                    break;
                default:
                    onlineStatusView.setVisibility(View.GONE);
                    onlineDotView.setVisibility(View.GONE);
                    break;
            }
        }
        // Only one to three tags are displayed. An empty list, or a list of more than three,
        // matches no case and leaves the tag views as they were.
        if (homeInfo.getTags() != null) {
            switch (homeInfo.getTags().size()) {
                case 1:
                    tag1View.setText(homeInfo.getTags().get(0));
                    tag1View.setVisibility(View.VISIBLE);
                    tag2View.setVisibility(View.GONE);
                    tag3View.setVisibility(View.GONE);
                    AppUtils.setGradientColor(tag1View, 0xFFF3BB3E);
                    break;
                case 2:
                    tag1View.setText(homeInfo.getTags().get(0));
                    tag2View.setText(homeInfo.getTags().get(1));
                    tag1View.setVisibility(View.VISIBLE);
                    tag2View.setVisibility(View.VISIBLE);
                    tag3View.setVisibility(View.GONE);
                    AppUtils.setGradientColor(tag1View, 0xFFF3BB3E);
                    AppUtils.setGradientColor(tag2View, 0xFF65C4B9);
                    break;
                case 3:
                    tag1View.setText(homeInfo.getTags().get(0));
                    tag2View.setText(homeInfo.getTags().get(1));
                    tag3View.setText(homeInfo.getTags().get(2));
                    tag1View.setVisibility(View.VISIBLE);
                    tag2View.setVisibility(View.VISIBLE);
                    tag3View.setVisibility(View.VISIBLE);
                    AppUtils.setGradientColor(tag1View, 0xFFF3BB3E);
                    AppUtils.setGradientColor(tag2View, 0xFF65C4B9);
                    AppUtils.setGradientColor(tag3View, 0xFFAC6CF9);
                    break;
            }
        }

        // The same avatar URL is loaded into both the toolbar head and the large header head.
        if (!TextUtils.isEmpty(homeInfo.getAvatar())) {
            AppUtils.loadImage(getApplicationContext(), homeInfo.getAvatar(), toolbarHeadImage);
            AppUtils.loadImage(getApplicationContext(), homeInfo.getAvatar(), headImage);
        }

        if (!TextUtils.isEmpty(homeInfo.getHome_img())) {
            AppUtils.loadImageInto(getApplicationContext(), homeInfo.getHome_img(), headCoverViewImage);
        }

        // For other users, relation is recomputed from is_follow here, which is how a follow or
        // unfollow result reaches the buttons. The own page instead fills in the private album
        // count.
        videoCountView.setText(homeInfo.getFeeds_count());
        if (relation != ROLE_SELF) {
            if (homeInfo.getIs_follow().equals("1")) {
                relation = ROLE_FOLLOWING;
            } else {
                relation = ROLE_NOT_FOLLOWING;
            }
            updateActionVisibility();
        } else {
            albumCountView.setText(homeInfo.getPrivate_feeds_count());
        }

        // A non-empty QQ or WeChat value makes its button visible and replaces the earlier
        // copy-dialog listener with the VIP-checked handler.
        if (!TextUtils.isEmpty(homeInfo.getQq())) {
            findViewById(R.id.action_qq).setVisibility(View.VISIBLE);
            findViewById(R.id.action_qq).setOnClickListener(v -> onQqClick(v));
        }
        if (!TextUtils.isEmpty(homeInfo.getVx())) {
            findViewById(R.id.action_wx).setVisibility(View.VISIBLE);
            findViewById(R.id.action_wx).setOnClickListener(v -> onWxClick(v));
        }
    }

    /**
     * First step of the upload chain. The trimmed local video is uploaded, and on success the
     * returned directory string is passed to uploadCover as the video's remote location. Failure
     * shows a toast and stops the chain.
     */
    private void uploadVideo(final String localPath, final String coverPath) {
        OssUploader.upload(getApplicationContext(), null, localPath, new UploadCallback() {
            @Override
            public void onSuccess(final PutObjectRequest request,
                                                   PutObjectResult result,
                                                   String directory,
                                                   CallbackWrapper extObject) {
                Log.e("mamz", "upload video path=" + directory);
                Log.e("mamz", "upload video path=" + result.getServerCallbackReturnBody());
                // Hands the video location on through the static onVideoUploaded, which calls
                // uploadCover on this activity.
                PersonalCenterActivity.onVideoUploaded(PersonalCenterActivity.this, localPath, coverPath, directory);
            }

            @Override
            public void onFailure(PutObjectRequest request1,
                                                   ClientException clientExcepion,
                                                   ServiceException serviceException,
                                                   CallbackWrapper extObject) {
                Log.e("mamz", "upload video clientExcepion=" + clientExcepion + " serviceException=" + serviceException);
                showInfoToast("上传视频失败");
            }

            @Override
            public void onProgress( PutObjectRequest request, long currentSize, long totalSize, CallbackWrapper extObject) {
            }
        });
    }

    public static void onVideoUploaded(PersonalCenterActivity activity, String localPath, String coverPath,
                                       String path) {
        activity.uploadCover(localPath, coverPath, path);
    }

    /**
     * Second step. It uploads the cover image, then passes the video location, the cover location
     * and the local video path to sendVideoMessage, arriving there as src, path and filePath.
     */
    private void uploadCover(final String localPath, final String coverPath, final String videorPath) {
        OssUploader.upload(getApplicationContext(), null, coverPath,
                new UploadCallback() {
                    @Override
                    public void onSuccess(final PutObjectRequest request,
                                                       PutObjectResult result,
                                                       String coverUrl,
                                                       CallbackWrapper extObject) {
                        PersonalCenterActivity.onCoverUploaded(PersonalCenterActivity.this, videorPath,
                                 coverUrl, localPath);
                        Log.e("mamz", "upload cover path=" + coverUrl);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request,
                                                       ClientException clientExcepion,
                                                       ServiceException serviceException,
                                                       CallbackWrapper extObject) {
                        showInfoToast("上传封面失败");
                        Log.e("mamz", "upload cover clientExcepion=" + clientExcepion + " serviceException=" + serviceException);
                    }

                    @Override
                    public void onProgress( PutObjectRequest request, long currentSize, long totalSize, CallbackWrapper object) {
                    }
                });
    }

    /**
     * Argument order matters: src is the uploaded video, path is the uploaded cover, and filePath
     * is the local video that key, size and metadata are read from.
     */
    public static void onCoverUploaded(PersonalCenterActivity activity, String src, String path, String filePath) {
        activity.sendVideoMessage(src, path, filePath);
    }

    /**
     * Uploads the cut cover image. saveHomeImage then stores the returned location on the server,
     * and the header image changes only after that second call succeeds.
     */
    private void uploadHomeImage(final String localPath) {
        OssUploader.upload(getApplicationContext(), null, localPath,
                new UploadCallback() {
                    @Override
                    public void onSuccess(final PutObjectRequest request,
                                                       PutObjectResult result,
                                                       String coverUrl,
                                                       CallbackWrapper extObject) {
                        PersonalCenterActivity.onHomeImageUploaded(PersonalCenterActivity.this, coverUrl);
                        Log.e("mamz", "directory=" + coverUrl);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request,
                                                       ClientException clientExcepion,
                                                       ServiceException serviceException,
                                                       CallbackWrapper extObject) {
                        showInfoToast("上传图片失败");
                        Log.e("mamz", "upload cover clientExcepion=" + clientExcepion + " serviceException=" + serviceException);
                    }

                    @Override
                    public void onProgress( PutObjectRequest request, long currentSize, long totalSize, CallbackWrapper object) {
                    }
                });
    }

    public static void onHomeImageUploaded(PersonalCenterActivity activity, String path) {
        activity.saveHomeImage(path);
    }

    /**
     * Sends a single home_img field. On success the new image is loaded straight from dir, without
     * a full profile reload.
     */
    private void saveHomeImage(final String dir) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("home_img", dir);
        ApiService2.updateHomeImage(getApplicationContext(), maps,
                new LoadingObserver<Object>(getApplicationContext()) {
                    @Override
                    public void onSuccess(Object value) {
                        AppUtils.loadImageInto(PersonalCenterActivity.this, dir,
                                PersonalCenterActivity.getHeadCoverView(PersonalCenterActivity.this));
                    }

                    @Override
                    public void onFailure(Throwable e, String msg) {
                        CommonUtils.logError("onError: e:", e, " msg:", msg, "mamz");
                    }
                });
    }

    /**
     * Key, size and metadata come from the local file, not from the upload. Any exception here,
     * such as a missing duration in the metadata, is caught, logged and shown as a toast, and no
     * message is sent.
     */
    private void sendVideoMessage(String src, final String path, final String filePath) {
        // Created before the try block so that finally can release it on every path, including
        // exceptions.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            final File videoFile = new File(filePath);
            // Key and size come from the local file before its metadata is read.
            final String key = FileUtils.computeFileKey(videoFile);

            final String size = String.valueOf(videoFile.length());
            // Width and height stay as the metadata strings; extractMetadata returns null for a
            // key the file does not have.
            retr.setDataSource(filePath);
            String mVideoWidth = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            final String width = mVideoWidth;
            String mVideoHeight = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            final String height = mVideoHeight;
            String mDuration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Metadata duration is in milliseconds, and integer division truncates to whole
            // seconds: "12345" becomes "12".
            final String durationSecond = String.valueOf(Integer.valueOf(mDuration) / 1000);
            // The public flag is the choice stored in isPublicVideo when the publish popup was
            // used.
            final String is_public = isPublicVideo ? "1" : "0";

            Log.e("mamz", "sendVideoMessage startkey=" + key + "pic=" + path + "src=" + src + "size=" + size + "width="
                    + width + "height=" + height + "durationSecond=" + durationSecond + "is_public=" + is_public);

            // Registers the video with the server using both remote locations, the local file's
            // key and byte size, width, height, duration in seconds and the public flag.
            ApiService2.uploadVideoMessage(getApplicationContext(), key, path, src, size, width, height, durationSecond,
                    is_public, new LoadingObserver<Object>(getApplicationContext()) {
                        @Override
                        public void onSuccess(Object value) {
                            Log.e("mamz", "sendVideoMessage onSuccess: e:" + "key=" + key +
                                    "pic=" + path + "src=" + src + "size=" + size +
                                    "width=" + width + "height=" + height + "durationSecond=" + durationSecond
                                    + "is_public=" + is_public);
                            // refresh current fragment
                            pagerAdapter.getItem(viewPager.getCurrentItem()).loadPage(true);
                            // After the visible list reloads, refreshData updates the header
                            // counts through loadHomeInfo(false).
                            showInfoToast("发送视频成功");
                            refreshData();
                        }

                        @Override
                        public void onFailure(Throwable e, String msg) {
                            CommonUtils.logError("sendVideoMessage onError: e:", e, " msg:", msg, "mamz");
                        }
                    });
        } catch (Exception e) {
            // Failures while reading the file or its metadata, which happen before the request is
            // sent, end here. Failures of the request itself arrive in onFailure above and are
            // only logged.
            e.printStackTrace();
            Log.e("mamz", e.getMessage());
            showInfoToast("发送视频失败");
        } finally {
            // Any exception from release is swallowed, so it cannot replace the outcome of the try
            // block.
            try {
                retr.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static int getScrollY(PersonalCenterActivity activity) {
        return activity.scrollY;
    }

    public static ViewPager getViewPager(PersonalCenterActivity activity) {
        return activity.viewPager;
    }

    public static HomePagerAdapter getPagerAdapter(PersonalCenterActivity activity) {
        return activity.pagerAdapter;
    }

    /**
     * Each of these setters returns the value it stores.
     */
    public static int setPrevScrollY(PersonalCenterActivity activity, int prevScrollY) {
        activity.prevScrollY = prevScrollY;
        return prevScrollY;
    }

    public static int setScrollY(PersonalCenterActivity activity, int scrollY) {
        activity.scrollY = scrollY;
        return scrollY;
    }

    public static int setRelation(PersonalCenterActivity activity, int relation) {
        activity.relation = relation;
        return relation;
    }

    public static ShootRefreshView getShootRefreshView(PersonalCenterActivity activity) {
        return activity.shootRefreshView;
    }

    public static MySwipeLayout2 getSwipeLayout(PersonalCenterActivity activity) {
        return activity.swipeLayout;
    }

    public static LocationHelper setRtcManager(PersonalCenterActivity activity, LocationHelper rtcManager) {
        activity.rtcManager = rtcManager;
        return rtcManager;
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels for the context's display metrics. It
     * returns 0 when the theme does not define the attribute.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    public static HomeInfoBean setHomeInfo(PersonalCenterActivity activity, HomeInfoBean homeInfo) {
        activity.homeInfo = homeInfo;
        return homeInfo;
    }

}
