/*
 * Declares the backend's Retrofit endpoints. Each one is sent as an HTTP POST, and its reply is
 * parsed into a BaseBean wrapper and delivered as an RxJava Observable. Methods marked
 * @FormUrlEncoded send their @Field or @FieldMap arguments as a form body; the rest take no
 * arguments. Nothing goes over the network until the Observable is subscribed, for example by a
 * BaseObserver, which checks the wrapper's code and passes the unwrapped data on. Paged lists take
 * page and limit as strings, and a few methods take a caller-supplied path so one declaration
 * serves several URLs.
 */
package app.network;

import com.sd.huolient.beans.AddFireValueBean;
import com.sd.huolient.beans.AgentInfoBean;
import com.sd.huolient.beans.AgetentTiaokuanBean;
import com.sd.huolient.beans.AliVideoUrlBean;
import com.sd.huolient.beans.AliYunStsInfoBean;
import com.sd.huolient.beans.AlipayResultBean;
import com.sd.huolient.beans.BannerItem;
import com.sd.huolient.beans.BannerList;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.ChannelListBean;
import com.sd.huolient.beans.ChannelStateBean;
import com.sd.huolient.beans.CommentListItemBean;
import com.sd.huolient.beans.DynamicItemBean;
import com.sd.huolient.beans.ExchangeVipDayBean;
import com.sd.huolient.beans.ExpireDateBean;
import com.sd.huolient.beans.FavoriteVideoListBean;
import com.sd.huolient.beans.FireValueBean;
import com.sd.huolient.beans.HomeInfoBean;
import com.sd.huolient.beans.HotVideoListBean;
import com.sd.huolient.beans.HotVideoListItemBean;
import com.sd.huolient.beans.IncomeListBean;
import com.sd.huolient.beans.IncomeStateBean;
import com.sd.huolient.beans.IndexVideoInfoBean;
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
import com.sd.huolient.beans.ReceivedGiftItemBean;
import com.sd.huolient.beans.ReceivedGiftStatisticsBean;
import com.sd.huolient.beans.SendGiftBean;
import com.sd.huolient.beans.SendMessageBean;
import com.sd.huolient.beans.SessionBean;
import com.sd.huolient.beans.ShareInfoBean;
import com.sd.huolient.beans.TaskItemBean;
import com.sd.huolient.beans.UserBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.beans.WithDrawListBean;
import com.sd.huolient.beans.WithdrawStateBean;
import com.sd.huolient.beans.WxPayResultBean;
import com.sd.huolient.beans.YouListItemBean;
import com.sd.huolient.beans.YouMoreListItemBean;
import com.sd.huolient.beans.YouSearchHistoryItemBean;
import com.sd.huolient.beans.YouSubBean;
import com.sd.huolient.beans.YouSubItemBean;
import com.sd.huolient.network.BaseBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {
    /**
     * Sends mobile and password as form fields. Retrofit leaves a null argument out of the form
     * rather than sending it empty, so the server then sees that field as missing.
     */
    @FormUrlEncoded
    @POST("/user/login")
    Observable<BaseBean<UserBean>> login(
            @Field("mobile") String phoneNum,
            @Field("password") String password
    );

    /**
     * The form body lists the fields in parameter order: mobile, then code, then password. The
     * reply is parsed into the same UserBean type that login uses.
     */
    @FormUrlEncoded
    @POST("/user/reg")
    Observable<BaseBean<UserBean>> register(
            @Field("mobile") String phoneNum,
            @Field("code") String code,
            @Field("password") String password
    );

    /**
     * Declared with a raw BaseBean, so the data part of the reply is not mapped to any specific
     * bean type and callers can rely only on its code and message.
     */
    @FormUrlEncoded
    @POST("/user/sendVerifyCode")
    Observable<BaseBean> sendVerifyCode(@Field("type") String type, @Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("/user/reset")
    Observable<BaseBean<UserBean>> resetPassword(
            @Field("mobile") String phoneNum,
            @Field("code") String code,
            @Field("password") String password
    );

    @POST("/oss/getStsInfo")
    Observable<BaseBean<AliYunStsInfoBean>> getStsInfo();

    @POST("/user/getInfo")
    Observable<BaseBean<UserInfoBean>> getUserInfo();

    @POST("/live/getList")
    Observable<BaseBean<BannerList>> getLiveList();

    /**
     * Because encoded is true, the path is inserted without escaping, so slashes in it form
     * separate URL segments. For example, a path of "/live" produces "/live/getList".
     */
    @FormUrlEncoded
    @POST("{path}/getList")
    Observable<BaseBean<BaseListBean<YouMoreListItemBean>>> getPathList(
            @Path(value = "path", encoded = true) String path,
            @Field("page") String page,
            @Field("limit") String limit
    );

    @FormUrlEncoded
    @POST("/live/getTvList")
    Observable<BaseBean<BaseListBean<BannerItem>>> getLiveTvList(
            @Field("page") String page,
            @Field("limit") String limit
    );

    /**
     * The caller supplies the entire URL path, so this one declaration can reach any list endpoint
     * whose items parse as HotVideoListItemBean. getPersonalVideoByPath and getHomeListByPath
     * follow the same pattern with their own item types.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<BaseBean<BaseListBean<HotVideoListItemBean>>> getHotVideoByPath(
            @Path(value = "path", encoded = true) String path, @Field("page") String page, @Field("limit") String limit
    );

    /**
     * Unlike the paged lists, this sends no page or limit, and the data is a bare JSON array
     * parsed straight into a List instead of being wrapped in BaseListBean.
     */
    @FormUrlEncoded
    @POST("/cmt_lib/getList")
    Observable<BaseBean<List<CommentListItemBean>>> getCommentList(
            @Field("id") String videoId
    );

    /**
     * The caller's path is appended after "/index_video/" without escaping. Paging here sends
     * last_id with limit instead of a page number.
     */
    @FormUrlEncoded
    @POST("/index_video/{path}")
    Observable<BaseBean<BaseListBean<IndexVideoListItemBean>>> getIndexVideoByPath(
            @Path(value = "path", encoded = true) String path, @Field("last_id") String lastId, @Field("limit") String limit
    );

    @FormUrlEncoded
    @POST("{path}")
    Observable<BaseBean<BaseListBean<PersonalVideoListItemBean>>> getPersonalVideoByPath(
            @Path(value = "path", encoded = true) String path, @Field("uid") String uid, @Field("page") String page, @Field("limit") String limit
    );

    @FormUrlEncoded
    @POST("{path}")
    Observable<BaseBean<BaseListBean<HomeInfoBean>>> getHomeListByPath(
            @Path(value = "path", encoded = true) String path, @Field("page") String page, @Field("limit") String limit
    );

    @FormUrlEncoded
    @POST("/search/getUserList")
    Observable<BaseBean<BaseListBean<HomeInfoBean>>> searchUsers(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/service/getList")
    Observable<BaseBean<BaseListBean<DynamicItemBean>>> getServiceList(
            @Field("page") String page, @Field("limit") String limit
    );

    /**
     * All eight values travel as strings, including the numeric ones such as size, width, height
     * and duration. is_public is forwarded exactly as given, with no conversion here.
     */
    @FormUrlEncoded
    @POST("/feeds/create")
    Observable<BaseBean> createFeed(
            @Field("key") String key,
            @Field("pic") String pic,
            @Field("src") String src,
            @Field("size") String size,
            @Field("width") String width,
            @Field("height") String height,
            @Field("duration") String duration,
            @Field("is_public") String is_public
    );

    /**
     * Posts the same page and limit fields as getHotVideoList and parses into the same
     * HotVideoListBean; the two calls differ only in endpoint.
     */
    @FormUrlEncoded
    @POST("/hot_video/getRandList")
    Observable<BaseBean<HotVideoListBean>> getRandomHotVideoList(
            @Field("page") String page, @Field("limit") String limit
    );

    @FormUrlEncoded
    @POST("/hot_video/getList")
    Observable<BaseBean<HotVideoListBean>> getHotVideoList(
            @Field("page") String page, @Field("limit") String limit
    );

    @FormUrlEncoded
    @POST("/follow/getList")
    Observable<BaseBean<BaseListBean<HomeInfoBean>>> getFollowList(
            @Field("page") String page, @Field("limit") String limit
    );

    @FormUrlEncoded
    @POST("/fans/getList")
    Observable<BaseBean<BaseListBean<HomeInfoBean>>> getFansList(
            @Field("page") String page, @Field("limit") String limit
    );

    /**
     * This method and deleteIndexVideoFav both send their argument under the form key "id", so
     * only the parameter names distinguish the two identifiers they take.
     */
    @FormUrlEncoded
    @POST("/index_video/createFav")
    Observable<BaseBean> createIndexVideoFav(@Field("id") String video_id);

    @FormUrlEncoded
    @POST("/index_video/deleteFav")
    Observable<BaseBean> deleteIndexVideoFav(@Field("id") String fav_id);

    @FormUrlEncoded
    @POST("/follow/create")
    Observable<BaseBean> createFollow(@Field("target_uid") String target_uid);

    @FormUrlEncoded
    @POST("/follow/delete")
    Observable<BaseBean> deleteFollow(@Field("target_uid") String targetUid);

    @FormUrlEncoded
    @POST("/msg/send")
    Observable<BaseBean<SendMessageBean>> sendMessage(
            @Field("target_uid") String target_uid,
            @Field("msg") String msg,
            @Field("msg_type") String msgType
    );

    /**
     * Sends sid and mid alongside page and limit. Retrofit omits whichever of these is null, so a
     * caller can send only one of the two identifiers.
     */
    @FormUrlEncoded
    @POST("/msg/getList")
    Observable<BaseBean<MessageBean>> getMessageList(
            @Field("sid") String sid,
            @Field("mid") String mid,
            @Field("page") String page,
            @Field("limit") String limit
    );

    @FormUrlEncoded
    @POST("/msg/sessionList")
    Observable<BaseBean<SessionBean>> getSessionList(@Field("page") String page, @Field("limit") String limit);

    @FormUrlEncoded
    @POST("/msg/deleteSession")
    Observable<BaseBean> deleteSession(@Field("sid") String sid);

    @FormUrlEncoded
    @POST("/fav/create")
    Observable<BaseBean> createFav(@Field("vid") String vid);

    @FormUrlEncoded
    @POST("/fav/delete")
    Observable<BaseBean> deleteFav(@Field("vid") String vid);

    @FormUrlEncoded
    @POST("/home/getInfo")
    Observable<BaseBean<HomeInfoBean>> getHomeInfo(@Field("uid") String uid);

    @FormUrlEncoded
    @POST("/fav/getList")
    Observable<BaseBean<FavoriteVideoListBean>> getFavoriteList(@Field("page") String page, @Field("limit") String limit);

    @FormUrlEncoded
    @POST("/feeds/delete")
    Observable<BaseBean> deleteFeed(@Field("id") String id);

    @FormUrlEncoded
    @POST("/feeds/setPublic")
    Observable<BaseBean> setFeedPublic(@Field("id") String id, @Field("is_public") String isPublic);

    /**
     * num is a string, so the caller formats the count before the call; the reply is parsed into
     * SendGiftBean.
     */
    @FormUrlEncoded
    @POST("/gift/send")
    Observable<BaseBean<SendGiftBean>> sendGift(
            @Field("target_uid") String target_uid,
            @Field("goods_id") String goods_id,
            @Field("num") String num
    );

    /**
     * Posts words with page and limit. An empty string is sent as an empty field, while a null
     * leaves the field out entirely.
     */
    @FormUrlEncoded
    @POST("/fuli/getList")
    Observable<BaseBean<BaseListBean<TaskItemBean>>> getFuliList(@Field("words") String words, @Field("page") String page, @Field("limit") String limit);

    @FormUrlEncoded
    @POST("/task/setDone")
    Observable<BaseBean> setTaskDone(@Field("tid") String taskId);

    @FormUrlEncoded
    @POST("/you_feed/getList")
    Observable<BaseBean<BaseListBean<YouListItemBean>>> getYouFeedList(@Field("type") String type, @Field("page") String page, @Field("limit") String limit);

    @POST("/fire_value/getInfo")
    Observable<BaseBean<FireValueBean>> getFireValue();

    @FormUrlEncoded
    @POST("/fire_value/add")
    Observable<BaseBean<AddFireValueBean>> addFireValue(@Field("id") String id);

    /**
     * Posts price and biz_type as given strings. createWxPayOrder below sends the same two fields
     * to a different endpoint and parses its reply into a different bean.
     */
    @FormUrlEncoded
    @POST("/alipay/createOrder")
    Observable<BaseBean<AlipayResultBean>> createAlipayOrder(@Field("price") String price, @Field("biz_type") String biz_type);

    @FormUrlEncoded
    @POST("/wxpay/createOrder")
    Observable<BaseBean<WxPayResultBean>> createWxPayOrder(@Field("price") String price, @Field("biz_type") String biz_type);

    @FormUrlEncoded
    @POST("/you_sub/isSub")
    Observable<BaseBean<IsSubBean>> isYouSub(@Field("channel_id") String channel_id);

    @FormUrlEncoded
    @POST("/you_sub/delete")
    Observable<BaseBean> deleteYouSub(@Field("channel_id") String channelId);

    /**
     * Besides the channel id, this sends the channel name and picture, so the server receives them
     * from the client rather than looking them up from the id alone.
     */
    @FormUrlEncoded
    @POST("/you_sub/create")
    Observable<BaseBean> createYouSub(@Field("channel_id") String channel_id, @Field("channel_name") String channel_name, @Field("channel_pic") String channel_pic);

    @POST("/money_log/getStat")
    Observable<BaseBean<ReceivedGiftStatisticsBean>> getReceivedGiftStat();

    @FormUrlEncoded
    @POST("/money_log/getList")
    Observable<BaseBean<BaseListBean<ReceivedGiftItemBean>>> getReceivedGiftList(@Field("page") String page, @Field("limit") String limit);

    @POST("/agent/getInfo")
    Observable<BaseBean<AgentInfoBean>> getAgentInfo();

    @FormUrlEncoded
    @POST("/agent/getInviteList")
    Observable<BaseBean<InviteListBean>> getInviteList(@Field("page") String page, @Field("limit") String limit);

    @FormUrlEncoded
    @POST("/agent/getIncomeList")
    Observable<BaseBean<IncomeListBean>> getAgentIncomeList(@Field("page") String page, @Field("limit") String limit);

    @POST("/tixian_log/getStat")
    Observable<BaseBean<WithdrawStateBean>> getWithdrawStat();

    @FormUrlEncoded
    @POST("/tixian_log/getList")
    Observable<BaseBean<WithDrawListBean>> getWithdrawList(@Field("page") String page, @Field("limit") String limit);

    @POST("/agent/getIncomeStat")
    Observable<BaseBean<IncomeStateBean>> getIncomeStat();

    @POST("/agent/getInviteStat")
    Observable<BaseBean<InviteStateBean>> getInviteStat();

    @POST("/agent/tiaoKuan")
    Observable<BaseBean<AgetentTiaokuanBean>> getAgentTerms();

    /**
     * The form key is "money" even though the parameter is named broker_money; type is passed
     * through unchanged.
     */
    @FormUrlEncoded
    @POST("/agent/applyExtract")
    Observable<BaseBean> applyExtract(@Field("money") String broker_money, @Field("type") String type);

    @FormUrlEncoded
    @POST("/you_home/index")
    Observable<BaseBean<YouSubBean>> getYouHome(@Field("uid") String uid, @Field("page") String page, @Field("limit") String limit);

    @FormUrlEncoded
    @POST("/you_new_sub/getList")
    Observable<BaseBean<BaseListBean<YouSubItemBean>>> getYouNewSubList(@Field("page") String page, @Field("limit") String limit);

    /**
     * createYouDownload, createYouPlay and createYouFav all post the same five fields in the same
     * order, each to its own endpoint.
     */
    @FormUrlEncoded
    @POST("/you_new_down/create")
    Observable<BaseBean> createYouDownload(
            @Field("video_id") String videoId,
            @Field("title") String title,
            @Field("duration") String duration,
            @Field("channel_id") String channelId,
            @Field("channel_name") String channelName
    );

    @FormUrlEncoded
    @POST("/you_new_play/create")
    Observable<BaseBean> createYouPlay(
            @Field("video_id") String videoId,
            @Field("title") String title,
            @Field("duration") String duration,
            @Field("channel_id") String channelId,
            @Field("channel_name") String channelName
    );

    @FormUrlEncoded
    @POST("/you_new_search/getList")
    Observable<BaseBean<BaseListBean<YouSearchHistoryItemBean>>> getYouSearchHistory(@Field("page") String page, @Field("limit") String limit);

    @FormUrlEncoded
    @POST("/you_new_search/create")
    Observable<BaseBean> createYouSearch(@Field("words") String words);
    @POST("/share/myInfo")
    Observable<BaseBean<ShareInfoBean>> getShareInfo();

    @FormUrlEncoded
    @POST("/share/writeCode")
    Observable<BaseBean> writeShareCode(@Field("code") String code);

    @FormUrlEncoded
    @POST("/rtc/setCallType")
    Observable<BaseBean> setCallType(@Field("type") String code);

    @FormUrlEncoded
    @POST("/you_fav/create")
    Observable<BaseBean> createYouFav(
            @Field("video_id") String videoId,
            @Field("title") String title,
            @Field("duration") String duration,
            @Field("channel_id") String channelId,
            @Field("channel_name") String channelName
    );

    @FormUrlEncoded
    @POST("/you_fav/isFav")
    Observable<BaseBean<IsCollectBean>> isYouFav(@Field("video_id") String videoId);

    @FormUrlEncoded
    @POST("/you_fav/delete")
    Observable<BaseBean> deleteYouFav(@Field("video_id") String videoId);

    /**
     * Uses the same endpoint and fields as getYouFavVideoList and differs only in the item type
     * the reply is parsed into, so the server's items must fit whichever bean the caller chooses.
     */
    @FormUrlEncoded
    @POST("/you_fav/getList")
    Observable<BaseBean<BaseListBean<YouMoreListItemBean>>> getYouFavMoreList(
            @Field("uid") String uid, @Field("page") String page, @Field("limit") String limit);

    @FormUrlEncoded
    @POST("/you_fav/getList")
    Observable<BaseBean<BaseListBean<YouListItemBean>>> getYouFavVideoList(
            @Field("uid") String uid, @Field("page") String page, @Field("limit") String limit);

    @FormUrlEncoded
    @POST("/you_sub/getList")
    Observable<BaseBean<BaseListBean<YouSubItemBean>>> getYouSubList(
            @Field("uid") String uid, @Field("page") String page, @Field("limit") String limit);

    /**
     * Sends mobile and code under the same keys that register uses, but to the channel endpoint,
     * and expects no typed data back.
     */
    @FormUrlEncoded
    @POST("/channel/create")
    Observable<BaseBean> createChannel(@Field("mobile") String mobile, @Field("code") String code);

    @FormUrlEncoded
    @POST("/channel/delete")
    Observable<BaseBean> deleteChannel(@Field("channel_uid") String channelUid);

    @POST("/channel/getStat")
    Observable<BaseBean<ChannelStateBean>> getChannelStat();

    @FormUrlEncoded
    @POST("/channel/getList")
    Observable<BaseBean<ChannelListBean>> getChannelList(@Field("page") String page, @Field("limit") String limit);

    @POST("/prize/getList")
    Observable<BaseBean<PrizeListBean>> getPrizeList();

    @FormUrlEncoded
    @POST("/index_video/getInfo")
    Observable<BaseBean<IndexVideoInfoBean>> getIndexVideoInfo(@Field("id") String id);

    @POST("/prize/myList")
    Observable<BaseBean<MyPrizeListBean>> getMyPrizeList();

    @POST("/prize/create")
    Observable<BaseBean<PrizeCreateBean>> createPrize();

    /**
     * num is sent as a string. The reply is parsed into ExpireDateBean, not into the
     * ExchangeVipDayBean returned by getExchangeableVipDay.
     */
    @FormUrlEncoded
    @POST("/agent/exchangeVip")
    Observable<BaseBean<ExpireDateBean>> exchangeVipDays(@Field("num") String num);

    @POST("/agent/getCanExchangeVipDay")
    Observable<BaseBean<ExchangeVipDayBean>> getExchangeableVipDay();

    /**
     * Sends exactly the map's entries as form fields, in the map's iteration order; the reply's
     * data is not mapped to a bean.
     */
    @FormUrlEncoded
    @POST("/user/update")
    Observable<BaseBean> updateUser(@FieldMap Map<String, String> params);

    /**
     * Posts one id and parses the reply into AliVideoUrlBean, unlike the other hot_video calls,
     * which return lists.
     */
    @FormUrlEncoded
    @POST("/hot_video/getSource")
    Observable<BaseBean<AliVideoUrlBean>> getHotVideoSource(
            @Field("id") String id
    );
}
