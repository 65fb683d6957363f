/*
 * Runs the home screen: four tab fragments in a ViewPager, a bottom MagicIndicator tab bar,
 * toolbar widgets that change with the selected page, and a left navigation drawer with account
 * and feature entries. onCreate first assigns drawerLayout, rightView and navView, then builds the
 * toolbar and drawer listeners that use them, and only then the indicator and pager, because
 * initViewPager binds the pager to the indicator. The drawerSliding flag is shared by the drawer
 * listener, which sets it, and the content touch listener, which reads it. The selected tab is
 * saved in onDestroy and restored by initViewPager on the next launch. Scanner results come back
 * through onActivityResult.
 */
package com.sd.huolient.homeui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.agent.AgentCenterActivity;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.globalstatic.BaseFragment;
import com.sd.huolient.interact.PersonalCenterActivity;
import com.sd.huolient.longvideo.TaskFragment;
import com.sd.huolient.longvideo.YouFragment;
import com.sd.huolient.longvideo.YouMoreFragment;
import com.sd.huolient.longvideo.YouSearchActivity;
import com.sd.huolient.user.UserRegisterActivity;

import app.session.AppSession;
import app.util.AppPreferences;
import app.util.AppUtils;

import com.gyf.barlibrary.ImmersionBar;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the register screen launched from the drawer header; onActivityResult here
     * does not branch on it and only passes it to super.
     */
    private static final int REQUEST_LOGIN = 2;

    /**
     * No start call in this class uses this code; onActivityResult matches it for results
     * forwarded from the list fragments.
     */
    private static final int REQUEST_RESERVED = 1;
    private static final int REQUEST_SPARE = 3;
    /**
     * Request code for the QR scanner; onActivityResult reads the scan extras only for this code,
     * so it must differ from the other request codes.
     */
    private static final int REQUEST_SCAN = 4;

    /**
     * Indexed by tab position in onSelected, so its order and length must match the titles in
     * initMagicIndicator and the fragments in initViewPager.
     */
    private static final int[] TAB_ICONS_SELECTED = new int[]{
            R.mipmap.main_tab_beauty,
            R.mipmap.main_tab_you,
            R.mipmap.main_tab_more,
            R.mipmap.main_tab_task};

    /**
     * Gray icons for unselected tabs, used by onDeselected; same order and length as
     * TAB_ICONS_SELECTED.
     */
    private static final int[] TAB_ICONS_NORMAL = new int[]{
            R.mipmap.main_tab_beauty_gray,
            R.mipmap.main_tab_you_gray,
            R.mipmap.main_tab_more_gray,
            R.mipmap.main_tab_task_gray
    };

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ViewPager viewPager;

    private MainPagerAdapter pagerAdapter;
    private BeautyFragment beautyFragment;
    private SessionFragment sessionFragment;
    private YouFragment youFragment;
    private YouMoreFragment youMoreFragment;
    private TaskFragment taskFragment;
    private ImageView avatarView;
    private TextView nameText;

    private View rightView;
    private View navView;
    /**
     * Becomes true on the first slide callback and false only when the drawer is fully closed, so
     * it stays true while the drawer is open.
     */
    private boolean drawerSliding = false;
    private MagicIndicator magicIndicator;
    private CommonNavigatorAdapter navigatorAdapter;

    private RxPermissions rxPermissions = new RxPermissions(this);

    /**
     * Schedules a non-animated close 500 ms later on the drawer's message queue; the drawer
     * entries call it after starting a screen, so the drawer is already shut when the user comes
     * back.
     */
    private void postCloseDrawer() {
        drawerLayout.postDelayed(() -> closeDrawer(), 500);
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START, false);
    }

    /**
     * Receives one Permission from requestEach; only when the camera is granted are ZXing's
     * display settings initialised and the scanner started for REQUEST_SCAN. On denial nothing
     * happens and the drawer stays open.
     */
    private void onScanPermissionResult(Permission permission) throws Exception {
        if (permission.granted) {
            ZXingLibrary.initDisplayOpinion(getApplicationContext());
            startActivityForResult(new Intent(this, QrCodeActivity.class), REQUEST_SCAN);
            postCloseDrawer();
        }
    }

    private void initMagicIndicator() {
        final List<String> titles = new ArrayList<>();
        titles.add("美女");
        titles.add("视频");
        titles.add("更多");
        titles.add("福利");

        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);

        // Adjust mode splits the navigator's width evenly among the four titles instead of letting
        // them scroll.
        commonNavigator.setAdjustMode(true);
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each tab inflates main_bottom_item; the launcher icon shows only until the first
                // onSelected or onDeselected callback puts in the tab's own icon.
                final CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(MainActivity.this);
                commonPagerTitleView.setContentView(R.layout.main_bottom_item);
                final ImageView titleImage = (ImageView) commonPagerTitleView.findViewById(R.id.title_img);
                titleImage.setImageResource(R.mipmap.ic_launcher);
                final TextView titleText = (TextView) commonPagerTitleView.findViewById(R.id.title_text);
                titleText.setText(titles.get(index));
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onDeselected(int index, int totalCount) {
                        // The callback's index is the tab position, e.g. leaving tab 1 shows
                        // TAB_ICONS_NORMAL[1], the gray video icon.
                        titleImage.setImageResource(TAB_ICONS_NORMAL[index]);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {


                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleImage.setImageResource(TAB_ICONS_SELECTED[index]);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }
                });
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap only moves the pager; ViewPagerHelper.bind in initViewPager passes
                        // the page change back to the indicator, which then fires onSelected and
                        // onDeselected.
                        getViewPager(MainActivity.this).setCurrentItem(index);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator is drawn under the titles, so the selected tab is marked only by
                // its icon.
                return null;
            }
        };
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0);
        // View.setElevation exists only from API 21, so older devices skip this call.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
        }

        // The toggle draws the drawer icon in the toolbar and opens or closes the drawer when it
        // is tapped; syncState makes the icon match the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.mainTextColorGray));
        drawerToggle.syncState();

        // While the drawer slides, touches on the content are forwarded to the drawer view
        rightView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // When not sliding, returning false leaves the touch to the content's own
                // handling; while sliding, the drawer's dispatch result decides whether the touch
                // is consumed.
                if (isDrawerSliding(MainActivity.this))
                    return getNavView(MainActivity.this).dispatchTouchEvent(motionEvent);
                return false;
            }
        });

        // Each slide step scrolls the content by the drawer's right edge so it moves with the
        // drawer: a 280 px drawer half open has getRight() 140, and scrollTo(-140, 0) draws the
        // content 140 px to the right.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
                setDrawerSliding(MainActivity.this, true);
                ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                View rightView = getRightView(MainActivity.this);
                rightView.scrollTo(-getNavView(MainActivity.this).getRight(), 0);
            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {
                setDrawerSliding(MainActivity.this, false);
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
    }

    /**
     * Reads the cached user from the session; called from onResume, so the drawer header updates
     * after returning from the register or profile screens. A user with no avatar URL gets the
     * launcher image, and with no cached user the not-logged-in label is shown.
     */
    private void refreshUserInfo() {
        UserInfoBean userInfoBean = AppSession.getCachedUserInfo(getApplicationContext());
        if (userInfoBean != null) {
            if (!TextUtils.isEmpty(userInfoBean.getCdn_avatar()))
                AppUtils.loadImageCircle(getApplicationContext(), userInfoBean.getCdn_avatar(), avatarView);
            else
                AppUtils.loadResourceImage(getApplicationContext(), R.mipmap.launcher, avatarView);

            nameText.setText(userInfoBean.getUsername());
        } else {
            avatarView.setImageResource(R.mipmap.launcher);
            nameText.setText("未登录");
        }
    }

    /**
     * Fragment order sets page positions and must match the tab titles and both icon arrays.
     */
    private void initViewPager() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(beautyFragment = new BeautyFragment());
        fragments.add(youFragment = new YouFragment());
        fragments.add(youMoreFragment = new YouMoreFragment());
        fragments.add(taskFragment = new TaskFragment());
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With four pages a limit of 3 keeps every page alive once created: from page 0, pages 1
        // to 3 are all within 3.
        viewPager.setOffscreenPageLimit(3);
        // Bind needs the adapter set and magicIndicator already assigned, which is why onCreate
        // calls initMagicIndicator before this method.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Shows only the toolbar widget for the selected page: at position 3, top0 and
                // top1 become GONE and task_search_box VISIBLE. Page 2 has no widget
                // (getTopIndicatorView returns null), so selecting it hides all three.
                for (int i = 0; i < 4; i++) {
                    View ul = getTopIndicatorView(i);
                    if (ul != null) {
                        if (i == position) {
                            ul.setVisibility(View.VISIBLE);
                        } else {
                            ul.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Restores the tab index that onDestroy saved.
        viewPager.setCurrentItem(AppPreferences.getTabIndex(getApplicationContext()));
    }

    /**
     * Shows the notice only when the config holds a non-empty one; the text is rendered as HTML
     * and LinkMovementMethod makes its links tappable.
     */
    public void showNoticeDialog() {
        ConfigBean configBean = AppSession.getConfig(MainActivity.this);
        if (configBean != null && !TextUtils.isEmpty(configBean.getNotice())) {
            Dialog dialog = new Dialog(MainActivity.this, R.style.BottomPopupDialog);
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.popup_notice, null);
            view.findViewById(R.id.close).setOnClickListener((v -> dialog.dismiss()));
            TextView tv = view.findViewById(R.id.content);
            tv.setText(Html.fromHtml(configBean.getNotice()));
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            dialog.setContentView(view);
            dialog.show();
        }
    }

    /**
     * Static accessors to this activity's private fields, called by the drawer, touch and tab
     * listeners with MainActivity.this; setDrawerSliding returns the value it stored.
     */
    public static boolean isDrawerSliding(MainActivity mainActivity) {
        return mainActivity.drawerSliding;
    }

    public static boolean setDrawerSliding(MainActivity mainActivity, boolean drawerSliding) {
        return mainActivity.drawerSliding = drawerSliding;
    }

    public static View getNavView(MainActivity mainActivity) {
        return mainActivity.navView;
    }

    public static View getRightView(MainActivity mainActivity) {
        return mainActivity.rightView;
    }

    public static void closeDrawerDelayed(MainActivity mainActivity) {
        mainActivity.postCloseDrawer();
    }

    public static int[] getTabIconsSelected() {
        return TAB_ICONS_SELECTED;
    }

    public static int[] getTabIconsNormal() {
        return TAB_ICONS_NORMAL;
    }

    public static ViewPager getViewPager(MainActivity mainActivity) {
        return mainActivity.viewPager;
    }

    /**
     * Maps a page to its toolbar widget, searching inside the toolbar on every call; index 2 and
     * any index outside 0 to 3 give null, which onPageSelected skips.
     */
    public View getTopIndicatorView(int index) {
        if (index == 0) {
            return findViewById(R.id.toolbar).findViewById(R.id.magic_indicator_top0);
        } else if (index == 1) {
            return findViewById(R.id.toolbar).findViewById(R.id.magic_indicator_top1);
        } else if (index == 3) {
            return findViewById(R.id.toolbar).findViewById(R.id.task_search_box);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Scan results without data, or with data carrying no extras, are ignored.
        if (requestCode == REQUEST_SCAN && null != data) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // A result_type of 1 carries the scanned text: if some installed app handles it as a
            // URI, e.g. a web address, it opens there; otherwise the text is shown in a toast. A
            // result_type of 2 reports a failed decode.
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                Uri uri = Uri.parse(result);
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Checking resolveActivity first avoids the ActivityNotFoundException that
                    // startActivity throws when no app handles the intent.
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        showInfoToast("解析结果:" + result);
                    } else {
                        startActivity(intent);
                    }
                } else {
                    showInfoToast("解析结果:" + result);
                }
            } else if (bundle.getInt("result_type") == 2) {
                showInfoToast("解析二维码失败");
            }
        }
        // The list fragments forward the player's result when a favourite changed (bit 2): the
        // favourites list then reloads from page 1.
        if (requestCode == REQUEST_RESERVED && (resultCode & 0x2) == 0x2 && beautyFragment != null
                && BeautyFragment.getPagerAdapter(beautyFragment) != null) {
            ((BaseVideoListFragment) BeautyFragment.getPagerAdapter(beautyFragment).getItem(0)).loadPage(true);
        }
        // super runs for every request code, so FragmentActivity can still hand results of
        // fragment-started requests to those fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drawer_scan: {
                // requestEach emits one Permission per requested permission, handled by
                // onScanPermissionResult.
                rxPermissions.requestEach(Manifest.permission.CAMERA)
                        .subscribe(permission -> onScanPermissionResult(permission));
                break;
            }
            case R.id.drawer_message: {
                // request emits a single Boolean that is true only when the permission is granted;
                // the message screen opens only then, followed by the delayed drawer close.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean permission) throws Exception {
                                if (permission) {
                                    startActivity(new Intent(MainActivity.this, MessageActivity.class));
                                    closeDrawerDelayed(MainActivity.this);
                                }
                            }
                        });
                break;
            }
            case R.id.drawer_user_head:
            case R.id.drawer_user_name:
                // A logged-out user gets the register screen; a logged-in user gets their own
                // personal center. The drawer closes in both cases.
                if (!AppSession.isLoggedIn(this)) {
                    startActivityForResult(new Intent(this, UserRegisterActivity.class), REQUEST_LOGIN);
                } else {
                    PersonalCenterActivity.startForUid(this, AppSession.getUid(this));
                }
                postCloseDrawer();
                break;
            // The member, agent and wallet entries share one rule: when checkVipLevel returns
            // false the method returns at once, skipping postCloseDrawer, so the drawer stays
            // open.
            case R.id.drawer_member: {
                if (!AppUtils.checkVipLevel(MainActivity.this, "只有登录才能使用会员功能", 0))
                    return;
                startActivity(new Intent(this, MemberActivity.class));
                postCloseDrawer();
                break;
            }
            case R.id.drawer_collect: {
                if (!AppUtils.checkVipLevel(MainActivity.this, "只有登录才能使用代理功能", 0))
                    return;
                startActivity(new Intent(this, AgentCenterActivity.class));
                postCloseDrawer();
                break;
            }
            case R.id.drawer_wallet: {
                if (!AppUtils.checkVipLevel(MainActivity.this, "只有登录才能使用钱包功能", 0))
                    return;
                startActivity(new Intent(this, WalletActivity.class));
                postCloseDrawer();
                break;
            }
            case R.id.drawer_service: {
                // Opens the search screen with a null argument and, unlike the other entries, does
                // not close the drawer.
                YouSearchActivity.start(this, null);
                break;
            }
            case R.id.drawer_settings: {
                startActivity(new Intent(this, SettingsActivity.class));
                postCloseDrawer();
                break;
            }
            case R.id.drawer_share: {
                ShareActivity.start(this);
                postCloseDrawer();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        makeStatusBarTransparent();
        ImmersionBar.with(this).titleBar(R.id.toolbar).statusBarDarkFont(true, 0.2f).navigationBarColorInt(Color.WHITE).init();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        rightView = findViewById(R.id.right);
        navView = findViewById(R.id.nav_view);
        navView.findViewById(R.id.drawer_message).setOnClickListener(this);
        navView.findViewById(R.id.drawer_member).setOnClickListener(this);
        navView.findViewById(R.id.drawer_collect).setOnClickListener(this);
        navView.findViewById(R.id.drawer_wallet).setOnClickListener(this);
        navView.findViewById(R.id.drawer_service).setOnClickListener(this);
        navView.findViewById(R.id.drawer_settings).setOnClickListener(this);
        navView.findViewById(R.id.drawer_share).setOnClickListener(this);
        navView.findViewById(R.id.drawer_scan).setOnClickListener(this);
        avatarView = navView.findViewById(R.id.drawer_user_head);
        // Avatar and name share one onClick case, so tapping either opens the register or profile
        // screen.
        avatarView.setOnClickListener(this::onClick);
        nameText = navView.findViewById(R.id.drawer_user_name);
        nameText.setOnClickListener(this::onClick);
        // initToolbar uses drawerLayout, rightView and navView, so they must be assigned above
        // first.
        initToolbar();
        AppUtils.checkForUpdate(this);
        showNoticeDialog();
        // viewPager must be assigned before initMagicIndicator, since tab taps read it, and the
        // indicator must exist before initViewPager binds to it.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initMagicIndicator();
        initViewPager();
    }

    @Override
    public void onDestroy() {
        AppSession.clearItems(1);
        AppSession.clearItems(3);
        AppSession.clearItems(2);
        // Saves the current page for initViewPager to restore on the next launch; it is read
        // before super.onDestroy.
        AppPreferences.setTabIndex(getApplicationContext(), viewPager.getCurrentItem());
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // Syncs the toggle after state restoration so the toolbar icon matches a drawer that was
        // restored open.
        drawerToggle.syncState();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Same sync for the one-argument overload that the framework normally calls.
        drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the drawer header on every resume so login or profile changes show at once.
        refreshUserInfo();
    }
}
