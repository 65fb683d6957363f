/*
 * Shows a paged feed of user posts with a pull-to-refresh header and an image carousel as the list
 * header. onCreateView builds a DynamicAdapter over the list AppSession.getItemList(6) returns,
 * wires load-more to loadNextPage and pull-to-refresh to loadDynamicPage(true), and starts the
 * banner request; onViewCreated then asks for the next page. loadDynamicPage replaces the rows on
 * refresh and appends them otherwise, and ends paging when a page holds any count other than 30.
 * The banner response is stored in bannerItems before addBannerHeader reads it to build the
 * carousel.
 */
package com.sd.huolient.homeui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.base.SuperSwipeRefreshLayout;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.BannerItem;
import com.sd.huolient.beans.BannerList;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.DynamicItemBean;
import com.sd.huolient.globalstatic.BaseFragment;
import com.sd.huolient.interact.PersonalCenterActivity;
import com.youth.banner.Banner;

import app.adapter.AdapterAnimation;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.session.AppSession;
import app.ui.GlideImageLoader;
import app.util.AppUtils;
import app.common.CommonUtils;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class DynamicFragment extends BaseFragment {

    private RecyclerView listView;
    private RecyclerView recyclerView;
    /**
     * Built in onCreateView; onActivityResult and the load callbacks dereference it, so they rely
     * on the view having been created first.
     */
    public DynamicAdapter adapter;

    private final static int FIRST_PAGE = 1;
    public SuperSwipeRefreshLayout swipeRefreshLayout;
    public ShootRefreshView shootRefreshView;
    /**
     * Share of the header height a pull must pass before refresh progress starts rising; see
     * onPullDistance.
     */
    private final static float PULL_START_RATIO = 0.3f;

    private BannerAdapter bannerAdapter;

    /**
     * Filled from the banner response; the click listener indexes it by carousel position, so it
     * must be the same list the images were built from.
     */
    private List<BannerItem> bannerItems;
    private List<BannerItem> pendingBannerItems;

    private Banner banner;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is read as bit flags: bit value 1 redraws the feed and bit value 2 forwards
        // the result to the host activity, so 3 does both and 0 does neither. The cast requires
        // the host to be a MainActivity.
        if ((resultCode & 1) == 1) {
            adapter.notifyDataSetChanged();
        }
        if ((resultCode & 2) == 2) {
            ((MainActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_hot, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.hot_grid_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter starts with whatever list AppSession.getItemList(6) returns; the same 6 is
        // passed to getPageCount when the next page number is computed.
        adapter = new DynamicAdapter(getContext(), AppSession.getItemList(6));
        adapter.setLoadMoreView(new AdapterAnimation());
        // Load-more appends the next page; the listener is bound to recyclerView so the adapter
        // can follow its scrolling.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The callback's adapter parameter shadows the field, so the field is reached
                // through DynamicFragment.this; the tapped item's uid opens that user's profile.
                PersonalCenterActivity.startForUid(getContext(), DynamicFragment.this.adapter.getItem(position).getUid());
            }
        });
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // createRefreshHeader also assigns shootRefreshView, which onPullDistance, onRefresh and
        // the load callbacks use, so this call must come before any pull starts or any load
        // finishes.
        swipeRefreshLayout.setHeaderView(createRefreshHeader());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullDistance(final int headerViewHeight) {
                // Maps pull height h to progress as (h / H - 0.3) / 0.7 for header height H. With
                // H = 100 px, a 65 px pull gives (0.65 - 0.3) / 0.7 = 0.5, 30 px gives 0 and 100
                // px gives 1; shorter pulls go negative, longer ones above 1, and the value is
                // passed on as is.
                final float dragPercent = (1f * headerViewHeight / getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height) - PULL_START_RATIO) / (1 - PULL_START_RATIO);
                shootRefreshView.pullProgress(0, dragPercent);
            }

            @Override
            public void onPullEnable(boolean isTargetScrollTop) {
                ;
            }

            @Override
            public void onRefresh() {
                // Starts the header animation, then reloads page 1; the animation is stopped 500
                // ms after the request succeeds or fails.
                shootRefreshView.refreshing();
                loadDynamicPage(true);
            }
        });
       // The banner request runs alongside the first page load and adds its header whenever it
       // succeeds.
       loadBannerList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds each BannerItem by loading its picture URL into the img view with Glide.
     */
    public static class BannerAdapter extends BaseQuickAdapter<BannerItem, BaseViewHolder> {

        public BannerAdapter(final Context context, final List<BannerItem> mDatas, final int layoutResId) {
            super(layoutResId, mDatas);
        }

        @Override
        public void convert(final BaseViewHolder helper, final BannerItem item) {
            com.bumptech.glide.Glide.with(mContext)
                    .load(item.getPic())
                    .into((ImageView) helper.getView(R.id.img));
        }
    }

    /**
     * Builds the carousel from bannerItems and attaches it as the feed's header. images and titles
     * are filled in the same order as bannerItems, so carousel position i maps back to
     * bannerItems.get(i) in the click handler. Runs after a banner response and needs both adapter
     * and bannerItems to be set.
     */
    private void addBannerHeader() {

        final View bannerView = LayoutInflater.from(getActivity()).inflate(R.layout.advertisment_banner, null);
        banner = bannerView.findViewById(R.id.banner);

        List<String> images = new ArrayList();
        List<String> titles = new ArrayList();
        for(BannerItem item : bannerItems){
            images.add(item.getPic());
            titles.add(item.getText());
        }

        // 设置广告条点击事件监听器。
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Opens the item's url with ACTION_VIEW. A URI that no app handles is ignored.
                Uri uri = Uri.parse(bannerItems.get(position).getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app handles this link.
                }
            }
        });

        banner.setImages(images)//设置图片源
                .setBannerTitles(titles)//设置标题源
                .setImageLoader(new GlideImageLoader())//设置指定的图片加载器
                .start();//开始执行banner效果

        //绑定到头部
        adapter.setHeaderView(bannerView);
    }

    /**
     * Inflates the pull-down header and keeps its ShootRefreshView in a field for the pull
     * listener and load callbacks.
     */
    private View createRefreshHeader() {
        final View headView = LayoutInflater.from(getActivity()).inflate(R.layout.pull_down_refresh_header, null);
        shootRefreshView = (ShootRefreshView) headView.findViewById(R.id.shoot_view);
        return headView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load goes through loadNextPage, so it requests getPageCount(6) + 1 rather than
        // page 1 and appends to the rows the adapter started with.
        loadNextPage();
    }

    private void loadNextPage() {
        loadDynamicPage(false);
    }

    @Override
    public void scrollToTop() {
        // Before onCreateView there is no list to scroll, so the call is ignored.
        if (recyclerView == null)
            return;
        recyclerView.smoothScrollToPosition(0);
    }

    public void loadBannerList(){
        ApiService2.fetchBannerList(getAppContext(), new LoadingObserver<BannerList>(getAppContext()) {
            @Override
            public void onSuccess(BannerList result) {
                // The field is set before addBannerHeader because that method and its click
                // listener read it.
                bannerItems = result.getHuan_deng_list();
                addBannerHeader();
            }

            @Override
            public void onFailure(Throwable throwable, String errorMsg) {

            }
        });
    }

    /**
     * Requests one page of 30 posts. With refresh it sends page "1" and replaces the rows;
     * otherwise the page is getPageCount(6) + 1, so a count of 2 requests "3", and the rows are
     * appended. Success and failure both finish by updating the footer's load-more state.
     */
    public void loadDynamicPage(final  boolean refresh) {
        final String p;
        if(refresh){
            p = "1";
        }else {
            p = CommonUtils.newStringBuilder("").append(AppSession.getPageCount(6) + 1).toString();
        }

        ApiService2.fetchDynamicList(getAppContext(), p, "30", new LoadingObserver<BaseListBean<DynamicItemBean>>(getAppContext()) {
            @Override
            public void onSuccess(final BaseListBean<DynamicItemBean> result) {
                if (refresh){
                    // replaceData drops the current rows, including every page loaded before the
                    // refresh.
                    adapter.replaceData(result.getList());
                    // Hiding the header is posted through shootRefreshView to run 500 ms later,
                    // after the new rows are set.
                    CommonUtils.toView(shootRefreshView).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            shootRefreshView.reset();
                        }
                    }, 500);
                }
                else
                    adapter.addData(result.getList());

                // 满30条就是可以继续加载的
                if(result.getList().size() == 30){
                    adapter.loadMoreComplete();
                }else{
                    // Any other size, such as 12 items, ends paging; true hides the footer instead
                    // of showing an end message.
                    adapter.loadMoreEnd(true);
                }
            }
            @Override
            public void onFailure(final Throwable error, final String msg) {
                CommonUtils.logError("onError: e:", error, " msg:", msg, "mamz");
                // Failure resets the refresh header the same way for refresh and load-more calls,
                // then puts the footer into its failed state.
                CommonUtils.toView(shootRefreshView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        shootRefreshView.reset();
                    }
                }, 500);
                adapter.loadMoreFail();

            }
        });
    }



    /**
     * Renders one post per row from R.layout.dynamic_item. Load-more is on with a preload number
     * of 6, so the next page is requested once the list scrolls within 6 items of its end. The
     * gender icons are built once here and shared by every row.
     */
    public static class DynamicAdapter extends BaseQuickAdapter<DynamicItemBean, BaseViewHolder>{
        private Drawable maleIcon;
        private Drawable femaleIcon;

        public DynamicAdapter(final Context context, final List<DynamicItemBean> mDatas) {
            super(R.layout.dynamic_item, mDatas);
            setEnableLoadMore(true);
            setPreLoadNumber(6);
            // setCompoundDrawables draws a drawable with its existing bounds instead of measuring
            // it, so the icons are obtained with bounds already set.
            maleIcon = AppUtils.getDrawableWithBounds(context, R.mipmap.male_white);
            femaleIcon = AppUtils.getDrawableWithBounds(context, R.mipmap.female_white);
        }

        @Override
        public void convert(final BaseViewHolder helper, final DynamicItemBean item) {

            TextView label = (TextView)helper.getView(R.id.label);
            TextView location = (TextView)helper.getView(R.id.location);
            TextView tag1 = (TextView)helper.getView(R.id.tag1);
            TextView tag2 = (TextView)helper.getView(R.id.tag2);
            TextView tag3 = (TextView)helper.getView(R.id.tag3);

            // A null or empty avatar URL falls back to the default head image.
            if(!TextUtils.isEmpty(item.getAvatar())){
                AppUtils.loadImage(mContext,item.getAvatar(), (ImageView) helper.getView(R.id.head));
            }else {
                ((ImageView) helper.getView(R.id.head)).setImageResource(R.mipmap.personal_default_head);
            }

            ((TextView) helper.getView(R.id.user_name)).setText(item.getUsername());
            ((TextView) helper.getView(R.id.desc)).setText(item.getMsg());
            ((TextView) helper.getView(R.id.time)).setText(item.getCreate_at());

            View dot = helper.getView(R.id.dot);
            TextView online = (TextView) helper.getView(R.id.online);

            // Status "1" shows the dot in a color resource, "2" in a fixed color int, and "0" or
            // any other string hides the dot and shows the offline text. A null status would
            // throw, since a string switch calls hashCode on it.
            switch (item.getIs_online()) {
                case "0":
                default:
                    dot.setVisibility(View.GONE);
                    online.setText("离线");
                    break;
                case "1":          // 1:在线
                    dot.setVisibility(View.VISIBLE);
                    AppUtils.setGradientColor(dot,mContext.getResources().getColor(R.color.weChatGreen));
                    online.setText("在线");
                    break;
                case "2":          // 2:忙碌
                    dot.setVisibility(View.VISIBLE);
                    AppUtils.setGradientColor(dot,-813056);
                    online.setText("忙碌");
                    break;
            }

            // Only "0" sets the message-type icon; "" and any other value leave that image view
            // unchanged.
            switch (item.getMsg_type()) {
                case "":
                    break;
                case "0":
                    ((ImageView) helper.getView(R.id.message_type)).setImageResource(R.mipmap.push_message_video);
                    break;
            }

            // Sex "1" and "2" set the label's background color and left icon; any other value
            // changes neither.
            switch (item.getSex()) {
                case "1":
                    AppUtils.setGradientColor(label,-10631947);
                    label.setCompoundDrawables(maleIcon, null, null, null);
                    break;
                case "2":
                    AppUtils.setGradientColor(helper.getView(R.id.label),-558660);
                    label.setCompoundDrawables(femaleIcon, null, null, null);
                    break;
            }

            label.setText(item.getAge());
            // Location and tags are hidden first because rows are recycled; the checks below show
            // only what this item has.
            location.setVisibility(View.GONE);
            tag1.setVisibility(View.GONE);
            tag2.setVisibility(View.GONE);
            tag3.setVisibility(View.GONE);
            // Shown if either part is present. The text joins the present parts with a space.
            if(item.getProvince() != null || item.getCity() != null){
                location.setVisibility(View.VISIBLE);
                location.setText(AppUtils.joinLocation(item.getProvince(), item.getCity()));
            }

            if(item.getTags() != null) {
                // Tags fill slots in order, each slot with its own fixed color: 2 tags show tag1
                // and tag2 and leave tag3 hidden. A count of 0 or above 3 matches no filling case,
                // so all tag views stay hidden.
                switch (item.getTags().size()) {
                    case 0:
                        break;
                    case 1:
                        tag1.setText(item.getTags().get(0));
                        tag1.setVisibility(View.VISIBLE);
                        AppUtils.setGradientColor(tag1, -804034);
                        break;
                    case 2:
                        tag1.setText(item.getTags().get(0));
                        tag2.setText(item.getTags().get(1));
                        tag1.setVisibility(View.VISIBLE);
                        tag2.setVisibility(View.VISIBLE);
                        AppUtils.setGradientColor(tag1, -804034);
                        AppUtils.setGradientColor(tag2, -10107719);
                        break;
                    case 3:
                        tag1.setText(item.getTags().get(0));
                        tag2.setText(item.getTags().get(1));
                        tag3.setText(item.getTags().get(2));
                        tag1.setVisibility(View.VISIBLE);
                        tag2.setVisibility(View.VISIBLE);
                        tag3.setVisibility(View.VISIBLE);
                        AppUtils.setGradientColor(tag1, -804034);
                        AppUtils.setGradientColor(tag2, -10107719);
                        AppUtils.setGradientColor(tag3, -5477127);
                        break;
                }
            }
        }
    }





}
