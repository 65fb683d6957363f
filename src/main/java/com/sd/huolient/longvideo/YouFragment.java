/*
 * Hosts four list fragments in a ViewPager under a tab strip: YouFavoriteFragment,
 * SuggestionFragment, MusicFragment and MovieFragment. onCreateView inflates the layout, gets the
 * MagicIndicator from the hosting MainActivity rather than from its own layout, and then builds
 * the tabs and the pages, in that order. initTabs and initPagers both need viewPager and indicator
 * set first. Tapping a tab switches to its page, or scrolls that page to the top if it is already
 * shown, and a toolbar item opens the search screen.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.sd.huolient.homeui.MainActivity;
import com.sd.huolient.homeui.MainPagerAdapter;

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

public class YouFragment extends BaseFragment {

  private ViewPager viewPager;
  private MainPagerAdapter pagerAdapter;
  private MagicIndicator indicator;
  private YouFavoriteFragment favoriteFragment;
  private SuggestionFragment suggestionFragment;
  private MusicFragment musicFragment;
  private MovieFragment movieFragment;
  private View rootView;

  /**
   * The tab titles must stay in the same order as the fragments added in initPagers, because a
   * tab's index selects the pager page with the same index.
   */
  private void initTabs() {
    final List<String> titles = new ArrayList<>();
    titles.add("收藏");
    titles.add("舞蹈");
    titles.add("音乐");
    titles.add("影视");

    CommonNavigator commonNavigator = new CommonNavigator(getContext());
    commonNavigator.setAdapter(new CommonNavigatorAdapter() {
      @Override public int getCount() {
        return titles == null ? 0 : titles.size();
      }

      @Override public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        // The line height, width and offset are given in dp and converted to pixels for the screen
        // density.
        indicator.setLineHeight(DisplayUtils.dpToPx(getAppContext(), 3));
        indicator.setLineWidth(DisplayUtils.dpToPx(getAppContext(), 20));
        indicator.setColors(Color.RED);
        indicator.setRoundRadius(50);
        indicator.setYOffset(DisplayUtils.dpToPx(getAppContext(), 2));
        return indicator;
      }

      @Override public IPagerTitleView getTitleView(Context context, final int index) {
        ColorTransitionPagerTitleView colorTransitionPagerTitleView =
            new ColorTransitionPagerTitleView(context);
        colorTransitionPagerTitleView.setNormalColor(0xFF979797);
        colorTransitionPagerTitleView.setSelectedColor(0xFF323232);
        colorTransitionPagerTitleView.setText(titles.get(index));
        colorTransitionPagerTitleView.setTextSize(18);
        colorTransitionPagerTitleView.getPaint().setFakeBoldText(true);
        colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            Log.e("mamz", "index=" + index);
            // Tapping the tab already shown scrolls its page to the top, and any other tab
            // switches to its page.
            if (viewPager.getCurrentItem() == index) {
              pagerAdapter.getItem(index).scrollToTop();
            } else {
              viewPager.setCurrentItem(index);
            }
          }
        });
        return colorTransitionPagerTitleView;
      }
    });
    indicator.setNavigator(commonNavigator);
  }

  /**
   * The fragments are created afresh each time the view is built, and the fields keep references
   * to them.
   */
  private void initPagers() {

    ArrayList<BaseFragment> fragments = new ArrayList<>();
    favoriteFragment = new YouFavoriteFragment();
    suggestionFragment = new SuggestionFragment();
    musicFragment = new MusicFragment();
    movieFragment = new MovieFragment();

    fragments.add(favoriteFragment);
    fragments.add(suggestionFragment);
    fragments.add(musicFragment);
    fragments.add(movieFragment);

    // Child fragment manager, so the pages belong to this fragment rather than to the activity.
    pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), fragments);
    viewPager.setAdapter(pagerAdapter);
    // With four pages, a limit of 3 keeps all of them alive once created, so switching tabs does
    // not rebuild them.
    viewPager.setOffscreenPageLimit(3);
    // Binding makes the indicator follow swipes and page changes.
    ViewPagerHelper.bind(indicator, viewPager);
    // The screen opens on index 1, the SuggestionFragment page, rather than on favorites.
    viewPager.setCurrentItem(1);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.fragment_you_toolbar, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.beauty_fragment, container, false);
    viewPager = (ViewPager) view.findViewById(R.id.viewpager);
    // The cast ties this fragment to MainActivity; under any other activity it throws
    // ClassCastException.
    indicator = (MagicIndicator) ((MainActivity) getActivity()).getTopIndicatorView(1);
    initTabs();
    initPagers();
    this.rootView = view;
    // This is needed for onCreateOptionsMenu to be called and to add the search item to the
    // toolbar.
    setHasOptionsMenu(true);
    return view;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Only the search item is handled here, and every item still passes on to the superclass.
    if (id == R.id.toolbar_search) {
      startActivity(new Intent(getActivity(), YouSearchActivity.class));
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
  }
}
