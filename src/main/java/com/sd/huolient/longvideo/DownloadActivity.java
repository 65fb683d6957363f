/*
 * Hosts two tabs, downloading and downloaded, in a ViewPager with a MagicIndicator tab strip.
 * onCreate sets the layout, then initViews finds the views, builds the indicator from the titles
 * list, builds the pager with the two fragments, and binds the indicator to the pager. Tapping a
 * tab switches to it, or scrolls its list to the top if it is already selected. Back is swallowed
 * when the current fragment is Cancellable and reports isCancelled() as true.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.globalstatic.BaseFragment;
import com.sd.huolient.homeui.MainPagerAdapter;

import app.common.CommonUtils;
import app.download.Cancellable;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class DownloadActivity extends BaseActivity {
    /**
     * Title order must match fragment order in initPager, because index i labels fragment i.
     */
    public List<String> titles = new ArrayList<>();
    private DownloadingFragment downloadingFragment;
    private DownloadedFragment downloadedFragment;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private CommonNavigatorAdapter navigatorAdapter;

    /**
     * Static accessors that the tab click listener uses to reach the pager and its adapter.
     */
    public static ViewPager getViewPager(DownloadActivity downloadActivity) {
        return downloadActivity.viewPager;
    }

    public static MainPagerAdapter getPagerAdapter(DownloadActivity downloadActivity) {
        return downloadActivity.pagerAdapter;
    }

    /**
     * Appends the two titles on every call, so it must run only once; initViews is its only
     * caller. Adjust mode spreads the tabs across the full width.
     */
    private void initIndicator() {
        titles.add("下载中");
        titles.add("已下载");
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }
            @Override
            public IPagerIndicator getIndicator(Context context) {
                // A red line fixed at 20dp wide and 3dp high, offset 7dp from the bottom.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(DisplayUtils.dpToPx(getApplicationContext(), 3.0f));
                indicator.setLineWidth(DisplayUtils.dpToPx(getApplicationContext(), 20.0f));
                indicator.setColors(Color.RED);
                indicator.setRoundRadius(50.0f);
                indicator.setYOffset(DisplayUtils.dpToPx(getApplicationContext(), 7.0f));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Unselected and selected text colours; the view blends between them while paging.
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);

                titleView.setNormalColor(0xFF979797);
                titleView.setSelectedColor(0xFF323232);

                titleView.setText(titles.get(index));
                titleView.setTextSize(18.0f);
                titleView.getPaint().setFakeBoldText(true);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("mamz", CommonUtils.newBuilder("index=").append(index).toString());
                        // tapping the current tab scrolls its list to the top
                        if (getViewPager(DownloadActivity.this).getCurrentItem() == index) {
                            // Relies on the pager adapter returning the same fragment instance for
                            // each index.
                            getPagerAdapter(DownloadActivity.this).getItem(index).scrollToTop();
                        } else {
                            getViewPager(DownloadActivity.this).setCurrentItem(index);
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
     * Index 0 is the downloading tab and index 1 is the downloaded tab. ViewPagerHelper.bind keeps
     * the indicator in step with page scrolls, and the pager opens on page 0.
     */
    private void initPager() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        downloadingFragment = new DownloadingFragment();
        downloadedFragment = new DownloadedFragment();
        fragments.add(downloadingFragment);
        fragments.add(downloadedFragment);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.setCurrentItem(0);
    }

    public void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        // Both steps need the views found above, and initIndicator must run before initPager,
        // which binds magicIndicator to the pager.
        initIndicator();
        initPager();
    }

    @Override
    public void onBackPressed() {
        // Only the currently visible fragment is asked whether it wants to intercept back.
        BaseFragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof Cancellable && ((Cancellable) fragment).isCancelled()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_download);
        setDefaultStatusBarColor();
        bindBackButton();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Finishes the activity for the item whose id matches this constant and consumes the
        // event; any other item goes to super.
        if (menuItem.getItemId() == 16908332) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Pairs a tab title with its fragment; the constructor is private, so only code inside
     * DownloadActivity can create one.
     */
    public class TabInfo {
        public String title;
        public Fragment fragment;

        private TabInfo(String title2, Fragment fragment2) {
            title = title2;
            fragment = fragment2;
        }
    }
}
