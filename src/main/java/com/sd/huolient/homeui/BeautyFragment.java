/*
 * Home tab that hosts four list fragments in a ViewPager and drives a tab strip owned by
 * MainActivity, plus a toolbar menu with a download action. onCreateView takes the indicator from
 * the host and builds its navigator from four titles. It then creates the pages, binds the
 * indicator to the pager and opens page 1. Tapping the tab that is already selected scrolls that
 * page to the top instead of switching. The static accessors give the anonymous navigator classes
 * access to the pager, adapter and context.
 */
package com.sd.huolient.homeui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseFragment;

import app.session.AppSession;
import app.util.AppUtils;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class BeautyFragment extends BaseFragment {

    private FavoriteFragment favoriteFragment;
    private HotFragment hotFragment;
    private RandomFragment randomFragment;
    private LiveFragment liveFragment;

    private ViewPager viewPager;
    private MagicIndicator magicIndicator;

    private MainPagerAdapter pagerAdapter;

    private void initMagicIndicator() {
        // Titles are matched to pages by index only, so this order must follow the order in which
        // initViewPager adds the pages: favorite, random, hot, live.
        final List<String> mDataList = new ArrayList<>();
        mDataList.add("收藏");
        mDataList.add("发现");
        mDataList.add("最新");
        mDataList.add("电视");
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(0xff979797);
                colorTransitionPagerTitleView.setSelectedColor(0xff323232);
                colorTransitionPagerTitleView.setText(mDataList.get(index));
                colorTransitionPagerTitleView.setTextSize(18);
                // Fake bold thickens the text through the Paint without needing a bold typeface.
                colorTransitionPagerTitleView.getPaint().setFakeBoldText(true);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("mamz", "index=" + index);
                        // Tapping the tab that is already shown asks that page's fragment to
                        // scroll to the top; any other tab switches the pager to it.
                        if (getViewPager(BeautyFragment.this).getCurrentItem() == index) {
                            getPagerAdapter(BeautyFragment.this).getItem(index).scrollToTop();
                        } else {

                            getViewPager(BeautyFragment.this).setCurrentItem(index);
                        }
                    }
                });
                return colorTransitionPagerTitleView;
            }


            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineHeight(DisplayUtils.dpToPx(BeautyFragment.getHostContext(BeautyFragment.this), 3f));
                indicator.setLineWidth(DisplayUtils.dpToPx(BeautyFragment.getNavigatorContext(BeautyFragment.this), 20f));
                indicator.setColors(0xffff0000);
                indicator.setRoundRadius(50f);
                indicator.setYOffset(DisplayUtils.dpToPx(BeautyFragment.getIndicatorContext(BeautyFragment.this), 2f));
                return indicator;
            }
        });
        // The navigator is installed before initViewPager binds the pager, so the page-change
        // events forwarded to the indicator have a navigator to update.
        magicIndicator.setNavigator(commonNavigator);

    }

    private void initViewPager() {
        ArrayList<BaseFragment> baseFragmentList = new ArrayList<>();
        // Each page is also kept in its own field, and the order of the list fixes the page
        // indexes 0 to 3.
        baseFragmentList.add(favoriteFragment = new FavoriteFragment());
        baseFragmentList.add(randomFragment = new RandomFragment());
        baseFragmentList.add(hotFragment = new HotFragment());
        baseFragmentList.add(liveFragment = new LiveFragment());
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), baseFragmentList);
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps every other page within the retained range from any
        // position.
        viewPager.setOffscreenPageLimit(3);

        // Forwards the pager's scroll and selection events to the indicator so that the tab strip
        // follows swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // Opens on index 1, the RandomFragment page.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is shown only because onCreateView calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.activity_main_toolbar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.beauty_fragment, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The indicator lives in MainActivity's layout, so this fragment must be hosted by
        // MainActivity. The indicator must be fetched before the navigator and pager are set up.
        magicIndicator = (MagicIndicator) ((MainActivity) getActivity()).getTopIndicatorView(0);
        initMagicIndicator();
        initViewPager();
        this.rootView = rootView;
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.toolbar_download:
                // When checkVipLevel returns false, the selection is consumed and nothing is
                // opened.
                if (!AppUtils.checkVipLevel(getActivity(), "只有年会员才能批量下载", 2)) {
                    return true;
                }
                //批量下载
                Uri uri = Uri.parse(AppSession.getCachedUserInfo(getAppContext()).getWeb_down_url());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The download URL from the cached user info opens in a browser chooser only if
                // some app resolves the intent; otherwise nothing is started, which avoids
                // ActivityNotFoundException.
                if (intent.resolveActivity(((Context) getAppContext()).getPackageManager()) != null) {
                    startActivity(Intent.createChooser(intent, "请选择浏览器"));
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private View rootView;

    /**
     * These static accessors let the anonymous navigator classes above reach the pager, the
     * adapter and the application context.
     */
    public static ViewPager getViewPager(BeautyFragment self) {
        return self.viewPager;
    }

    public static MainPagerAdapter getPagerAdapter(BeautyFragment self) {
        return self.pagerAdapter;
    }

    public static Context getHostContext(BeautyFragment self) {
        return self.getAppContext();
    }

    public static Context getNavigatorContext(BeautyFragment self) {
        return self.getAppContext();
    }

    public static Context getIndicatorContext(BeautyFragment self) {
        return self.getAppContext();
    }
}
