/*
 * Static entry points to the backend, each returning nothing. Every public method except
 * requestRegeocode takes a Retrofit service from RetrofitFactory and builds one request
 * observable. It hands that observable with the caller's Context to run, which applies the shared
 * activity transformer and subscribes the caller's observer. Results reach the caller only through
 * that observer. Many methods are aliases over the same endpoint. Video list paging is split
 * between firstPage and nextPage, and the second needs the YouPageParamsBean from the page before.
 */
package app.network;

import android.content.Context;

import com.sd.huolient.beans.AddFireValueBean;
import com.sd.huolient.beans.AgentInfoBean;
import com.sd.huolient.beans.AgetentTiaokuanBean;
import com.sd.huolient.beans.AliVideoUrlBean;
import com.sd.huolient.beans.AlipayResultBean;
import com.sd.huolient.beans.BannerItem;
import com.sd.huolient.beans.BannerList;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.ChannelListBean;
import com.sd.huolient.beans.ChannelStateBean;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.DynamicItemBean;
import com.sd.huolient.beans.ExchangeVipDayBean;
import com.sd.huolient.beans.ExpireDateBean;
import com.sd.huolient.beans.FireValueBean;
import com.sd.huolient.beans.HomeInfoBean;
import com.sd.huolient.beans.HotVideoListItemBean;
import com.sd.huolient.beans.IncomeListBean;
import com.sd.huolient.beans.IncomeStateBean;
import com.sd.huolient.beans.IndexVideoListItemBean;
import com.sd.huolient.beans.InviteListBean;
import com.sd.huolient.beans.InviteStateBean;
import com.sd.huolient.beans.IsCollectBean;
import com.sd.huolient.beans.IsSubBean;
import com.sd.huolient.beans.MessageBean;
import com.sd.huolient.beans.MyPrizeListBean;
import com.sd.huolient.beans.PersonalVideoListItemBean;
import com.sd.huolient.beans.PrizeCreateBean;
import com.sd.huolient.beans.PrizeListBean;
import com.sd.huolient.beans.SendMessageBean;
import com.sd.huolient.beans.SessionBean;
import com.sd.huolient.beans.ShareInfoBean;
import com.sd.huolient.beans.TaskItemBean;
import com.sd.huolient.beans.UserBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.beans.VideoFormatBean;
import com.sd.huolient.beans.WithDrawListBean;
import com.sd.huolient.beans.WithdrawStateBean;
import com.sd.huolient.beans.WxPayResultBean;
import com.sd.huolient.beans.YouChannelListBean;
import com.sd.huolient.beans.YouDownloadInfoBean;
import com.sd.huolient.beans.YouHostListItemBean;
import com.sd.huolient.beans.YouListBean;
import com.sd.huolient.beans.YouListItemBean;
import com.sd.huolient.beans.YouMoreListItemBean;
import com.sd.huolient.beans.YouPageParamsBean;
import com.sd.huolient.beans.YouSearchHistoryItemBean;
import com.sd.huolient.beans.YouSubBean;
import com.sd.huolient.beans.YouSubItemBean;

import com.sd.huolient.network.BaseBean;

import app.util.AppPreferences;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Observer;
import okhttp3.ResponseBody;

/**
 * The screens' entry to the backend: each call picks the service and endpoint, runs it on io and
 * reports on the main thread to the observer (bound to the activity's life when it is an Rx one).
 */
public class ApiService2 {

    /**
     * Sent as the key parameter of each reverse-geocode request; no other call uses it.
     */
    private static final String MAP_KEY = "YOUR_MAP_KEY";

    /**
     * Asks RetrofitFactory on every call, so each request uses whatever main service instance it
     * hands out at that moment.
     */
    private static ApiService main() {
        return RetrofitFactory.getMainService();
    }

    /**
     * Shared tail of the requests. The raw Observable is cast without a check, so T must match
     * what the endpoint really emits, or the mismatch surfaces later as a ClassCastException where
     * the observer reads the data. Subscribing here sets the request going.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> void run(Context context, Observable observable, Observer<? super BaseBean<T>> observer) {
        ((Observable<BaseBean<T>>) observable)
                .compose(RxTransformers.<BaseBean<T>>applyActivityMainTransform(context))
                .subscribe(observer);
    }

    /**
     * Builds a mutable one-entry map for updateUser: single("k", "v") yields {k=v}, and a null
     * value is stored as null.
     */
    private static Map<String, String> single(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    // 2 play list, 4 related videos, otherwise a search with its sort key
    private static Observable<BaseBean<YouListBean>> firstPage(int type, String key, String extra) {
        // Channel first pages are not built here. Any type other than CODE_2 and CODE_4, a channel
        // code included, runs searchVideos with key as the words and extra as the sort key.
        VideoApi api = RetrofitFactory.getDataService();
        switch (type) {
            case VideoApi.CODE_2:
                return api.getPlayList(key);
            case VideoApi.CODE_4:
                return api.getRelatedVideos(key);
            default:
                return api.searchVideos(key, extra);
        }
    }

    // 1 channel, 2 play list, 3 search, 4 related videos; every field comes from the last page
    private static Observable<BaseBean<YouListBean>> nextPage(int type, YouPageParamsBean p) {
        // p must be the bean parsed from the previous page of the same type. Fields are forwarded
        // unchecked, and each branch reads its own subset; the play list branch, for example,
        // ignores continuation.
        VideoApi api = RetrofitFactory.getDataService();
        switch (type) {
            case VideoApi.CODE_1:
                return api.getChannelNextList(p.getChannel_id(), p.getContinuation(), p.getItct(), p.getChecksum(), p.getPage_cl());
            case VideoApi.CODE_2:
                return api.getPlayListNext(p.getId(), p.getItct(), p.getToken(), p.getId_token(), p.getPage_cl(), p.getVariants_checksum());
            case VideoApi.CODE_4:
                return api.getRelatedNextList(p.getVideo_id(), p.getContinuation(), p.getItct(), p.getId_token(), p.getPage_cl(), p.getChecksum());
            // Type 3 and any unknown code end up in this search continuation, which also needs the
            // xsrf token and words from the previous page.
            default:
                return api.getSearchNextList(p.getWords(), p.getSp(), p.getItct(), p.getToken(), p.getId_token(), p.getPage_cl(), p.getVariants_checksum(), p.getXsrf_token());
        }
    }

    public static void requestRegeocode(Context context, double longitude, double latitude, Observer<ResponseBody> observer) {
        // Coordinates go longitude first, joined through Double.toString, so (10.5, 20.25) becomes
        // "10.5,20.25" while 0.0001 becomes "1.0E-4". The body stays a raw ResponseBody outside
        // run's BaseBean cast, so the caller parses it.
        RetrofitFactory.getMapService().reverseGeocode("json", longitude + "," + latitude, MAP_KEY)
                .compose(RxTransformers.<ResponseBody>applyActivityMainTransform(context))
                .subscribe(observer);
    }

    public static void login(Context context, String mobile, String password, LoadingObserver<UserBean> observer) {
        // Mobile and password go to the endpoint exactly as given, with no trimming here.
        run(context, main().login(mobile, password), observer);
    }

    public static void register(Context context, String mobile, String code, String password, LoadingObserver<UserBean> observer) {
        // Mobile, code and password are three Strings in a row, the same order as resetPassword;
        // swapping two of them still compiles.
        run(context, main().register(mobile, code, password), observer);
    }

    public static void resetPassword(Context context, String mobile, String code, String password, LoadingObserver<UserBean> observer) {
        // Same parameter list as register but a different endpoint, so call sites must not mix the
        // two.
        run(context, main().resetPassword(mobile, code, password), observer);
    }

    public static void sendVerifyCode(Context context, String type, String mobile, LoadingObserver<Object> observer) {
        // type is forwarded unchanged and nothing here restricts its values; the reply is read as
        // a bare Object.
        run(context, main().sendVerifyCode(type, mobile), observer);
    }

    public static void getUserInfo(Context context, LoadingObserver<UserInfoBean> observer) {
        // getUserInfo, fetchUserInfo and requestUserInfo send the identical request, so any change
        // must be mirrored in all three.
        run(context, main().getUserInfo(), observer);
    }

    public static void fetchUserInfo(Context context, LoadingObserver<UserInfoBean> observer) {
        run(context, main().getUserInfo(), observer);
    }

    public static void requestUserInfo(Context context, LoadingObserver<UserInfoBean> observer) {
        run(context, main().getUserInfo(), observer);
    }

    public static void modifyUserInfo(Context context, String key, String value, LoadingObserver<Object> observer) {
        // Sends a single field through the single map; several fields at once need
        // modifyUserInfoMap. updateUserSetting behaves exactly the same.
        run(context, main().updateUser(single(key, value)), observer);
    }

    public static void updateUserSetting(Context context, String key, String value, LoadingObserver<Object> observer) {
        run(context, main().updateUser(single(key, value)), observer);
    }

    public static void modifyUserInfoMap(Context context, Map<String, String> params, LoadingObserver<Object> observer) {
        // The caller's map goes out as passed; this method neither copies nor validates it.
        // updateHomeImage sends to the same updateUser endpoint.
        run(context, main().updateUser(params), observer);
    }

    public static void updateHomeImage(Context context, Map<String, String> params, LoadingObserver<Object> observer) {
        run(context, main().updateUser(params), observer);
    }

    public static void reportLocation(Context context, Map<String, String> params, LoadingObserver<Object> observer) {
        // When a stored location exists, index 0 is written as province and index 1 as city into
        // the caller's map. The map must therefore be mutable and the array needs at least two
        // entries, and existing province or city keys are overwritten. With no stored location the
        // params go out unchanged.
        String[] location = AppPreferences.getLocation(context);
        if (location != null) {
            params.put("province", location[0]);
            params.put("city", location[1]);
        }
        run(context, main().updateUser(params), observer);
    }

    public static void loadHomeInfo(Context context, String uid, LoadingObserver<HomeInfoBean> observer) {
        // uid is passed through as text; empty or null values are not caught here.
        run(context, main().getHomeInfo(uid), observer);
    }

    public static void follow(Context context, String uid, LoadingObserver<Object> observer) {
        // Neither follow nor unfollow reads the current state first, so two follow calls send two
        // create requests.
        run(context, main().createFollow(uid), observer);
    }

    public static void unfollow(Context context, String uid, LoadingObserver<Object> observer) {
        run(context, main().deleteFollow(uid), observer);
    }

    public static void getUserList(Context context, String path, String page, String limit, LoadingObserver<BaseListBean<HomeInfoBean>> observer) {
        // page and limit travel as strings, so callers convert numbers themselves, for example "1"
        // and "20"; path chooses which user list comes back.
        run(context, main().getHomeListByPath(path, page, limit), observer);
    }

    public static void getShareInfo(Context context, LoadingObserver<ShareInfoBean> observer) {
        run(context, main().getShareInfo(), observer);
    }

    public static void fillInviteCode(Context context, String code, LoadingObserver<Object> observer) {
        // The code is sent as typed, and the reply is read as a bare Object, so the caller gets no
        // typed payload.
        run(context, main().writeShareCode(code), observer);
    }

    public static void getConfig(Context context, LoadingObserver<ConfigBean> observer) {
        // Primary config source. getConfigBackup and getConfigFallback ask two other services the
        // same question, and nothing in this class chains them, so falling back after a failure is
        // up to the caller.
        run(context, RetrofitFactory.getApiService().getConfig(), observer);
    }

    public static void getConfigBackup(Context context, LoadingObserver<ConfigBean> observer) {
        run(context, RetrofitFactory.getFuliService().getConfig(), observer);
    }

    public static void getConfigFallback(Context context, LoadingObserver<ConfigBean> observer) {
        run(context, RetrofitFactory.getCnService().getConfig(), observer);
    }

    public static void getDatedConfig(Context context, String date, LoadingObserver<ConfigBean> observer) {
        // date is forwarded unchanged; the three dated variants mirror the three plain config
        // sources service for service.
        run(context, RetrofitFactory.getApiService().getConfigForInstall(date), observer);
    }

    public static void getDatedConfigBackup(Context context, String date, LoadingObserver<ConfigBean> observer) {
        run(context, RetrofitFactory.getFuliService().getConfigForInstall(date), observer);
    }

    public static void getDatedConfigFallback(Context context, String date, LoadingObserver<ConfigBean> observer) {
        run(context, RetrofitFactory.getCnService().getConfigForInstall(date), observer);
    }

    public static void getHotVideoList(Context context, String path, String page, String limit, LoadingObserver<BaseListBean<HotVideoListItemBean>> observer) {
        // getHotVideoList, requestVideoList and requestFavorites send the identical request; only
        // path decides which list comes back.
        run(context, main().getHotVideoByPath(path, page, limit), observer);
    }

    public static void requestVideoList(Context context, String path, String page, String limit, LoadingObserver<BaseListBean<HotVideoListItemBean>> observer) {
        run(context, main().getHotVideoByPath(path, page, limit), observer);
    }

    public static void requestFavorites(Context context, String path, String page, String limit, LoadingObserver<BaseListBean<HotVideoListItemBean>> observer) {
        run(context, main().getHotVideoByPath(path, page, limit), observer);
    }

    public static void fetchVideoUrl(Context context, String id, LoadingObserver<AliVideoUrlBean> observer) {
        run(context, main().getHotVideoSource(id), observer);
    }

    public static void addFireValue(Context context, String id, LoadingObserver<AddFireValueBean> observer) {
        // Each call sends a new add request; nothing here limits repeats.
        run(context, main().addFireValue(id), observer);
    }

    public static void fetchFireValue(Context context, LoadingObserver<FireValueBean> observer) {
        run(context, main().getFireValue(), observer);
    }

    public static void addCollect(Context context, String vid, LoadingObserver<Object> observer) {
        // This three-argument form favourites a feed video by vid. The seven-argument addCollect
        // below creates a You favourite with metadata instead.
        run(context, main().createFav(vid), observer);
    }

    public static void removeCollect(Context context, String vid, LoadingObserver<Object> observer) {
        // Removes the feed favourite set by the three-argument addCollect; removeYouCollect
        // removes the You kind by video id.
        run(context, main().deleteFav(vid), observer);
    }

    public static void removeYouCollect(Context context, String videoId, LoadingObserver<Object> observer) {
        run(context, main().deleteYouFav(videoId), observer);
    }

    public static void deleteVideo(Context context, String id, LoadingObserver<Object> observer) {
        run(context, main().deleteFeed(id), observer);
    }

    public static void setVideoPublic(Context context, String id, boolean isPublic, LoadingObserver<Object> observer) {
        // The flag travels as text: true becomes "1" and false becomes "0".
        run(context, main().setFeedPublic(id, isPublic ? "1" : "0"), observer);
    }

    public static void uploadVideoMessage(Context context, String key, String pic, String src, String size, String width, String height, String duration, String isPublic, LoadingObserver<Object> observer) {
        // All eight values are strings forwarded in this exact order, so the caller formats size,
        // width, height and duration. isPublic is raw text here, unlike the boolean taken by
        // setVideoPublic.
        run(context, main().createFeed(key, pic, src, size, width, height, duration, isPublic), observer);
    }

    public static void getVideoList(Context context, String path, String uid, String page, String limit, LoadingObserver<BaseListBean<PersonalVideoListItemBean>> observer) {
        // This six-argument overload loads a user's personal videos by page number.
        run(context, main().getPersonalVideoByPath(path, uid, page, limit), observer);
    }

    public static void getVideoList(Context context, String name, String lastId, String limit, LoadingObserver<BaseListBean<IndexVideoListItemBean>> observer) {
        // This five-argument overload passes lastId where the other passes uid and page, so the
        // index list is paged from a given id rather than by page number.
        run(context, main().getIndexVideoByPath(name, lastId, limit), observer);
    }

    public static void getFavList(Context context, String uid, String page, String limit, LoadingObserver<BaseListBean<YouMoreListItemBean>> observer) {
        // getFavList and loadSubscriptionVideos send the same request for a user's list.
        run(context, main().getYouFavMoreList(uid, page, limit), observer);
    }

    public static void loadSubscriptionVideos(Context context, String uid, String page, String limit, LoadingObserver<BaseListBean<YouMoreListItemBean>> observer) {
        run(context, main().getYouFavMoreList(uid, page, limit), observer);
    }

    public static void getBannerList(Context context, LoadingObserver<BannerList> observer) {
        // getBannerList and fetchBannerList both call getLiveList on the service, while this
        // class's own getLiveList, with page and limit, calls a different endpoint, getLiveTvList.
        run(context, main().getLiveList(), observer);
    }

    public static void fetchBannerList(Context context, LoadingObserver<BannerList> observer) {
        run(context, main().getLiveList(), observer);
    }

    public static void getLiveList(Context context, String page, String limit, LoadingObserver<BaseListBean<BannerItem>> observer) {
        run(context, main().getLiveTvList(page, limit), observer);
    }

    public static void fetchDynamicList(Context context, String page, String limit, LoadingObserver<BaseListBean<DynamicItemBean>> observer) {
        // The method name does not match the endpoint it calls, getServiceList.
        run(context, main().getServiceList(page, limit), observer);
    }

    public static void getTaskList(Context context, String words, String page, String limit, LoadingObserver<BaseListBean<TaskItemBean>> observer) {
        // words is sent together with page and limit to getFuliList.
        run(context, main().getFuliList(words, page, limit), observer);
    }

    public static void requestSessions(Context context, String page, String limit, LoadingObserver<SessionBean> observer) {
        run(context, main().getSessionList(page, limit), observer);
    }

    public static void loadMessages(Context context, String sid, String mid, String page, String limit, LoadingObserver<MessageBean> observer) {
        // sid and mid are forwarded unchanged alongside the paging values.
        run(context, main().getMessageList(sid, mid, page, limit), observer);
    }

    public static void sendMessage(Context context, String targetUid, String content, String type, LoadingObserver<SendMessageBean> observer) {
        // type is free text forwarded unchanged; the reply comes back as a SendMessageBean.
        run(context, main().sendMessage(targetUid, content, type), observer);
    }

    public static void requestAlipayPay(Context context, String price, String bizType, LoadingObserver<AlipayResultBean> observer) {
        // Only requests order creation, and nothing here starts a payment. price travels as text
        // exactly as the caller formats it, for example "9.90".
        run(context, main().createAlipayOrder(price, bizType), observer);
    }

    public static void requestWxPay(Context context, String price, String bizType, LoadingObserver<WxPayResultBean> observer) {
        // Same shape as requestAlipayPay, but against the Wx order endpoint with its own result
        // bean.
        run(context, main().createWxPayOrder(price, bizType), observer);
    }

    public static void getPrizeList(Context context, LoadingObserver<PrizeListBean> observer) {
        run(context, main().getPrizeList(), observer);
    }

    public static void getMyPrizeList(Context context, LoadingObserver<MyPrizeListBean> observer) {
        run(context, main().getMyPrizeList(), observer);
    }

    public static void createPrize(Context context, LoadingObserver<PrizeCreateBean> observer) {
        run(context, main().createPrize(), observer);
    }

    public static void getAgentInfo(Context context, LoadingObserver<AgentInfoBean> observer) {
        run(context, main().getAgentInfo(), observer);
    }

    public static void getAgentTerms(Context context, LoadingObserver<AgetentTiaokuanBean> observer) {
        run(context, main().getAgentTerms(), observer);
    }

    public static void exchangeVipDays(Context context, String num, LoadingObserver<ExpireDateBean> observer) {
        // num travels as text, and the reply is read as an ExpireDateBean.
        run(context, main().exchangeVipDays(num), observer);
    }

    public static void getExchangeVipDay(Context context, LoadingObserver<ExchangeVipDayBean> observer) {
        run(context, main().getExchangeableVipDay(), observer);
    }

    public static void getIncomeList(Context context, String page, String limit, LoadingObserver<IncomeListBean> observer) {
        // Like the other list calls, page and limit are strings passed through unchanged.
        run(context, main().getAgentIncomeList(page, limit), observer);
    }

    public static void getIncomeState(Context context, LoadingObserver<IncomeStateBean> observer) {
        run(context, main().getIncomeStat(), observer);
    }

    public static void getInviteList(Context context, String page, String limit, LoadingObserver<InviteListBean> observer) {
        run(context, main().getInviteList(page, limit), observer);
    }

    public static void getInviteState(Context context, LoadingObserver<InviteStateBean> observer) {
        run(context, main().getInviteStat(), observer);
    }

    public static void getWithdrawList(Context context, String page, String limit, LoadingObserver<WithDrawListBean> observer) {
        run(context, main().getWithdrawList(page, limit), observer);
    }

    public static void getWithdrawState(Context context, LoadingObserver<WithdrawStateBean> observer) {
        run(context, main().getWithdrawStat(), observer);
    }

    public static void withdraw(Context context, String money, String type, LoadingObserver<Object> observer) {
        // money and type are sent as given, and no amount check happens in this method.
        run(context, main().applyExtract(money, type), observer);
    }

    public static void addChannel(Context context, String mobile, String code, LoadingObserver<Object> observer) {
        run(context, main().createChannel(mobile, code), observer);
    }

    public static void getChannelState(Context context, LoadingObserver<ChannelStateBean> observer) {
        run(context, main().getChannelStat(), observer);
    }

    public static void getChannelList(Context context, String page, String limit, LoadingObserver<ChannelListBean> observer) {
        run(context, main().getChannelList(page, limit), observer);
    }

    public static void addCollect(Context context, String videoId, String title, String duration, String channelId, String channelName, LoadingObserver<Object> observer) {
        // The seven-argument addCollect, addFavorite, addFavoriteVideo, collectVideo and
        // collectYouVideo all send the same createYouFav request with the metadata in this order.
        run(context, main().createYouFav(videoId, title, duration, channelId, channelName), observer);
    }

    public static void addFavorite(Context context, String videoId, String title, String duration, String channelId, String channelName, LoadingObserver<Object> observer) {
        // The three-argument addFavorite further down targets index video favourites instead.
        run(context, main().createYouFav(videoId, title, duration, channelId, channelName), observer);
    }

    public static void addFavoriteVideo(Context context, String videoId, String title, String duration, String channelId, String channelName, LoadingObserver<Object> observer) {
        run(context, main().createYouFav(videoId, title, duration, channelId, channelName), observer);
    }

    public static void collectVideo(Context context, String videoId, String title, String duration, String channelId, String channelName, LoadingObserver<Object> observer) {
        run(context, main().createYouFav(videoId, title, duration, channelId, channelName), observer);
    }

    public static void collectYouVideo(Context context, String videoId, String title, String duration, String channelId, String channelName, LoadingObserver<Object> observer) {
        run(context, main().createYouFav(videoId, title, duration, channelId, channelName), observer);
    }

    public static void checkCollect(Context context, String videoId, LoadingObserver<IsCollectBean> observer) {
        // Read-only check that sends nothing but the video id; checkSubscription does the same for
        // a channel.
        run(context, main().isYouFav(videoId), observer);
    }

    public static void getFavoriteVideos(Context context, String uid, String page, String limit, LoadingObserver<BaseListBean<YouListItemBean>> observer) {
        run(context, main().getYouFavVideoList(uid, page, limit), observer);
    }

    public static void checkSubscription(Context context, String channelId, LoadingObserver<IsSubBean> observer) {
        run(context, main().isYouSub(channelId), observer);
    }

    public static void subscribeChannel(Context context, String channelId, String channelName, String channelPic, LoadingObserver<Object> observer) {
        // Channel name and picture are sent along with the id.
        run(context, main().createYouSub(channelId, channelName, channelPic), observer);
    }

    public static void unsubscribeChannel(Context context, String channelId, LoadingObserver<Object> observer) {
        run(context, main().deleteYouSub(channelId), observer);
    }

    public static void getSubChannelList(Context context, String uid, String page, String limit, LoadingObserver<BaseListBean<YouSubItemBean>> observer) {
        run(context, main().getYouSubList(uid, page, limit), observer);
    }

    public static void getNewSubList(Context context, String page, String limit, LoadingObserver<BaseListBean<YouSubItemBean>> observer) {
        // Unlike getSubChannelList, this takes no uid, only paging.
        run(context, main().getYouNewSubList(page, limit), observer);
    }

    public static void fetchYouSub(Context context, String uid, String page, String limit, LoadingObserver<YouSubBean> observer) {
        // Calls getYouHome for uid with paging, not a subscription endpoint of its own.
        run(context, main().getYouHome(uid, page, limit), observer);
    }

    public static void getYouList(Context context, String type, String page, String limit, LoadingObserver<BaseListBean<YouListItemBean>> observer) {
        run(context, main().getYouFeedList(type, page, limit), observer);
    }

    public static void getMoreList(Context context, String path, String page, String limit, LoadingObserver<BaseListBean<YouMoreListItemBean>> observer) {
        run(context, main().getPathList(path, page, limit), observer);
    }

    public static void addWatchRecord(Context context, String videoId, String title, String duration, String channelId, String channelName, LoadingObserver<Object> observer) {
        // Same five metadata fields in the same order as the favourite calls, but sent to
        // createYouPlay; reportDownload below sends them to createYouDownload.
        run(context, main().createYouPlay(videoId, title, duration, channelId, channelName), observer);
    }

    public static void reportDownload(Context context, String videoId, String title, String duration, String channelId, String channelName, LoadingObserver<Object> observer) {
        run(context, main().createYouDownload(videoId, title, duration, channelId, channelName), observer);
    }

    public static void getSearchHistory(Context context, String page, String limit, LoadingObserver<BaseListBean<YouSearchHistoryItemBean>> observer) {
        run(context, main().getYouSearchHistory(page, limit), observer);
    }

    public static void recordSearch(Context context, String words, LoadingObserver<Object> observer) {
        run(context, main().createYouSearch(words), observer);
    }

    public static void getSearchHints(Context context, String words, LoadingObserver<BaseListBean<String>> observer) {
        // Hints come from the data service rather than the main service, with only the typed
        // words.
        run(context, RetrofitFactory.getDataService().getSuggestList(words), observer);
    }

    public static void getChannelVideos(Context context, String channelId, LoadingObserver<YouChannelListBean> observer) {
        // Channel first page; later channel pages go through nextPage with CODE_1.
        run(context, RetrofitFactory.getDataService().getChannelVideos(channelId), observer);
    }

    public static void searchVideos(Context context, String words, String sp, LoadingObserver<YouListBean> observer) {
        // The same request that firstPage builds for a search, exposed with explicit words and
        // sort key.
        run(context, RetrofitFactory.getDataService().searchVideos(words, sp), observer);
    }

    public static void searchMoreVideos(Context context, YouPageParamsBean p, LoadingObserver<YouListBean> observer) {
        // Passes the literal 3 rather than a constant, which reaches the search continuation
        // through the default branch of nextPage.
        run(context, nextPage(3, p), observer);
    }

    public static void getVideoFormats(Context context, String videoId, LoadingObserver<VideoFormatBean> observer) {
        // Fetches the format list for the video; requestDownloadInfo then takes a format id
        // alongside the same video id.
        run(context, RetrofitFactory.getDataService().getVideoFormats(videoId), observer);
    }

    public static void requestDownloadInfo(Context context, String videoId, String formatId, LoadingObserver<YouDownloadInfoBean> observer) {
        // Goes to the download service; both ids are forwarded unchanged.
        run(context, RetrofitFactory.getDownService().fetchDownloadInfo(videoId, formatId), observer);
    }

    public static void getHostList(Context context, LoadingObserver<BaseListBean<YouHostListItemBean>> observer) {
        // The host list comes from the play service and takes no parameters.
        run(context, RetrofitFactory.getPlayService().fetchHostList(), observer);
    }

    public static void loadVideoList(int type, Context context, String key, String extra, LoadingObserver<YouListBean> observer) {
        // loadVideoList, getYouVideoList and requestYouList are the same first-page call; type
        // picks the branch in firstPage.
        run(context, firstPage(type, key, extra), observer);
    }

    public static void getYouVideoList(int type, Context context, String key, String extra, LoadingObserver<YouListBean> observer) {
        run(context, firstPage(type, key, extra), observer);
    }

    public static void requestYouList(int type, Context context, String key, String extra, LoadingObserver<YouListBean> observer) {
        run(context, firstPage(type, key, extra), observer);
    }

    public static void loadMoreVideoList(int type, Context context, YouPageParamsBean p, LoadingObserver<YouListBean> observer) {
        // Continues a list: p must come from the previous page of the same type, or nextPage reads
        // fields the endpoint does not expect. The two aliases below behave identically.
        run(context, nextPage(type, p), observer);
    }

    public static void getYouVideoListMore(int type, Context context, YouPageParamsBean p, LoadingObserver<YouListBean> observer) {
        run(context, nextPage(type, p), observer);
    }

    public static void requestYouListMore(int type, Context context, YouPageParamsBean p, LoadingObserver<YouListBean> observer) {
        run(context, nextPage(type, p), observer);
    }

    public static void getVideoInfo(Context context, String id, LoadingObserver<com.sd.huolient.beans.IndexVideoInfoBean> observer) {
        // Detail of an index video by id, from the main service.
        run(context, main().getIndexVideoInfo(id), observer);
    }

    public static void addFavorite(Context context, String id, LoadingObserver<Object> observer) {
        // This three-argument form favourites an index video through createIndexVideoFav, not the
        // You favourite created by the seven-argument overload.
        run(context, main().createIndexVideoFav(id), observer);
    }

    public static void removeFavorite(Context context, String id, LoadingObserver<Object> observer) {
        // Removes what the three-argument addFavorite created.
        run(context, main().deleteIndexVideoFav(id), observer);
    }

    public static void getReceivedGiftState(Context context, LoadingObserver<com.sd.huolient.beans.ReceivedGiftStatisticsBean> observer) {
        // Gift statistics and the paged gift list below are separate requests to the main service.
        run(context, main().getReceivedGiftStat(), observer);
    }

    public static void getReceivedGiftList(Context context, String page, String limit, LoadingObserver<BaseListBean<com.sd.huolient.beans.ReceivedGiftItemBean>> observer) {
        run(context, main().getReceivedGiftList(page, limit), observer);
    }
}
