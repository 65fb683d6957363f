/*
 * Shows a user's page with two swipeable tabs, one for the user's collected items and one for
 * subscriptions, titled with counts fetched from the server. onCreate reads the uid and avatar
 * extras, builds the tab indicator, then the ViewPager with one fragment per tab, then requests
 * the user's info. That order matters because the fetch callback overwrites the two placeholder
 * titles the indicator step adds, and then refreshes its adapter. The indicator and pager are
 * linked so swiping moves the tab highlight, and tapping a tab either switches pages or, if it is
 * already selected, scrolls that page to the top. Static accessors expose the activity's private
 * views and state to callers given an instance.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.beans.YouSubBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.globalstatic.BaseFragment;
import com.sd.huolient.homeui.MainPagerAdapter;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.DisplayUtils;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class YouHomePageActivity extends BaseActivity {
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private YouSubCollectFragment collectFragment;
    private YouSubSubFragment subFragment;
    private MainPagerAdapter pagerAdapter;
    private TextView titleView;
    private String userName;
    private String avatar;
    private String uid;
    /**
     * Set only when the user-info request succeeds, so it stays null until then or if the request
     * fails.
     */
    private YouSubBean userBean;
    private CommonNavigatorAdapter navigatorAdapter;
    /**
     * Tab labels, one per page; index 0 is the collection tab and index 1 the subscription tab,
     * matching the fragment order in initViewPager.
     */
    public List<String> titles = new ArrayList<>();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.you_home_page_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the custom toolbar_title TextView shows the
        // username instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.personal_back);
        titleView = (TextView)toolbar.findViewById(R.id.toolbar_title);
        titleView.getPaint().setFakeBoldText(true);
        setDefaultStatusBarColor();
        bindBackButton();
        toolbar.setBackgroundColor(Color.WHITE);
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        avatar = intent.getStringExtra("avatar");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        // Must run before loadUserInfo: it fills titles with two entries and creates
        // navigatorAdapter, which the fetch callback indexes and refreshes.
        initIndicator();
        // Binds the pager to the indicator configured just above.
        initViewPager();
        loadUserInfo();
    }

    /**
     * Launches this activity, passing the user details as string extras keyed "uid", "userName"
     * and "avatar".
     */
    public static void start(Context context, String uid, String userName, String avatar) {
        // 配置跳转目标Activity
        Intent target = new Intent(context, YouHomePageActivity.class);
        target.putExtra("uid", uid);
        target.putExtra("userName", userName);
        target.putExtra("avatar", avatar);
        // 启动目标Activity
        context.startActivity(target);
    }

    /**
     * Requests the user's info for uid; on success it sets the toolbar title to the username and
     * rewrites both tab labels with their counts. The "0" and "1" arguments are passed through
     * unchanged.
     */
    public void loadUserInfo() {
        ApiService2.fetchYouSub(getApplicationContext(), uid, "0", "1", new LoadingObserver<YouSubBean>(getApplicationContext()) {

            @Override
            public void onFailure(Throwable e, String msg) {
                // Failures are only logged, so the tabs keep their zero-count placeholder labels.
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            }

            @Override
            public void onSuccess(YouSubBean rep) {
                userBean = rep;
                titleView.setText(userBean.getUsername());
                // For example, a you_fav count of 12 yields the label "12收藏"; set rather than add
                // keeps the list at two entries, matching the two pages.
                titles.set(0, rep.getYou_fav() + "收藏");
                titles.set(1, rep.getYou_sub() + "订阅");
                // Needed because labels are copied into the title views only when they are
                // created, so the old text stays without a refresh.
                navigatorAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initIndicator() {
        // Placeholders give the indicator two tabs before any data arrives and let the success
        // callback set indexes 0 and 1.
        titles.add("0收藏");
        titles.add("0订阅");
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the tabs evenly across the indicator width.
        commonNavigator.setAdjustMode(true);
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 20 dp width set below rather than
                // matching the title width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(DisplayUtils.dpToPx(getApplicationContext(), 3));
                indicator.setLineWidth(DisplayUtils.dpToPx(getApplicationContext(), 20));
                indicator.setColors(Color.RED);
                indicator.setRoundRadius(50);
                indicator.setYOffset(DisplayUtils.dpToPx(getApplicationContext(), 7));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // This local shadows the toolbar title field; a new tab label is built for each
                // index.
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(0xFF979797);
                titleView.setSelectedColor(0xFF323232);
                // The text is read from titles only here, at creation time.
                titleView.setText(titles.get(index));
                titleView.setTextSize(18);
                titleView.getPaint().setFakeBoldText(true);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("mamz", "index=" + index);
                        // Tapping the current tab scrolls its page back to the top
                        if (getViewPager(YouHomePageActivity.this).getCurrentItem() == index) {
                            // Uses the pager adapter's fragment at the same index, so tab order
                            // must match the fragment list built in initViewPager.
                            pagerAdapter.getItem(index).scrollToTop();
                        } else {
                            getViewPager(YouHomePageActivity.this).setCurrentItem(index);
                        }
                    }
                });
                return titleView;
            }
        };
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
    }

    /**
     * Creates the collection fragment, then the subscription fragment, each given the same uid and
     * in the same order as titles.
     */
    private void initViewPager() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        collectFragment = new YouSubCollectFragment();
        collectFragment.setUid(uid);
        fragments.add(collectFragment);
        subFragment = new YouSubSubFragment();
        subFragment.setUid(uid);
        fragments.add(subFragment);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Forwards page scroll and selection events to the indicator so its highlight follows
        // swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.setCurrentItem(0);
    }

    /**
     * Static accessors for the given activity's private fields; the tab click listener uses
     * getViewPager to reach the pager.
     */
    public static ViewPager getViewPager(YouHomePageActivity fragment) {
        return fragment.viewPager;
    }
    public static MainPagerAdapter getPagerAdapter(YouHomePageActivity fragment) {
        return fragment.pagerAdapter;
    }
    public static YouSubBean getUserBean(YouHomePageActivity fragment) {
        return fragment.userBean;
    }
    /**
     * Replaces the stored user info and returns the value passed in.
     */
    public static YouSubBean setUserBean(YouHomePageActivity fragment, YouSubBean userBean) {
        fragment.userBean = userBean;
        return userBean;
    }
    public static TextView getTitleView(YouHomePageActivity fragment) {
        return fragment.titleView;
    }
    public static CommonNavigatorAdapter getNavigatorAdapter(YouHomePageActivity fragment) {
        return fragment.navigatorAdapter;
    }

}
