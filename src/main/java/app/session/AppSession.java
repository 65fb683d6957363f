/*
 * Keeps process-wide session state in static fields: item lists picked by an integer source code,
 * plus the user, user info and config beans. The beans are loaded lazily from AppPreferences on
 * first read. The synchronized setters write them through to AppPreferences, so the cache and the
 * stored copy change together. The uid, auth code and username getters check the user info bean
 * first and fall back to the user bean. Login state depends on whether an auth code other than the
 * NotLogin marker can be found. The item lists are reached only through getItemList, which
 * addItems, clearItems and getPageCount share.
 */
package app.session;

import android.app.Application;
import android.content.Context;

import com.sd.huolient.beans.BannerItem;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.HotVideoListItemBean;
import com.sd.huolient.beans.PersonalVideoListItemBean;
import com.sd.huolient.beans.UserBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.beans.YouListItemBean;

import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores application state.
 */
public class AppSession {
    // Event names
    public static final String EVENT_PING = "ping";
    public static final String EVENT_ONLINE = "online";
    public static final String EVENT_RECEIVE_GIFT = "receive_gift";
    public static final String EVENT_RECEIVE_TOP_MSG = "receive_top_msg";
    public static final String EVENT_RECEIVE_SYS_MSG = "receive_sys_msg";
    public static final String EVENT_CALL_ING = "call_ing";
    public static final String EVENT_DOWNLOAD_STATE = "download_state";
    public static final String EVENT_DOWNLOAD_PROGRESS = "download_progress";

    // Data sources, each mapped to a stored item list
    public static final int SOURCE_1 = 1;
    public static final int SOURCE_2 = 2;
    public static final int SOURCE_3 = 3;
    public static final int SOURCE_4 = 4;
    public static final int SOURCE_5 = 5;
    public static final int SOURCE_6 = 6;
    public static final int SOURCE_7 = 7;
    public static final int SOURCE_8 = 8;
    public static final int SOURCE_9 = 9;
    public static final int SOURCE_10 = 10;

    // The number of items per page when paging data
    public static final int PAGE_SIZE = 30;

    /** The application. */
    public static Application application;

    /** The list of hot videos. */
    private static List<HotVideoListItemBean> hotVideoList = new ArrayList<HotVideoListItemBean>();
    /** The list of personal videos. */
    private static List<PersonalVideoListItemBean> personalVideoList = new ArrayList<PersonalVideoListItemBean>();
    /** Another list of personal videos. */
    private static List<PersonalVideoListItemBean> personalVideoListAlt = new ArrayList<PersonalVideoListItemBean>();
    /** The list of banners. */
    private static List<BannerItem> bannerItems = new ArrayList<BannerItem>();
    /** The list of hot A videos. */
    private static List<HotVideoListItemBean> hotVideoListA = new ArrayList<HotVideoListItemBean>();
    /** The list of hot B videos. */
    private static List<HotVideoListItemBean> hotVideoListB = new ArrayList<HotVideoListItemBean>();
    /** The list of you videos. */
    private static List<YouListItemBean> youListA = new ArrayList<YouListItemBean>();
    private static List<YouListItemBean> youListB = new ArrayList<YouListItemBean>();
    private static List<YouListItemBean> youListC = new ArrayList<YouListItemBean>();
    private static List<YouListItemBean> youListD = new ArrayList<YouListItemBean>();
    private static List<YouListItemBean> youListE = new ArrayList<YouListItemBean>();
    private static List<YouListItemBean> youListF = new ArrayList<YouListItemBean>();
    private static List<YouListItemBean> youListG = new ArrayList<YouListItemBean>();
    private static List<YouListItemBean> youListH = new ArrayList<YouListItemBean>();
    private static List<YouListItemBean> youListI = new ArrayList<YouListItemBean>();
    private static List<YouListItemBean> youListJ = new ArrayList<YouListItemBean>();

    /** Stores a copy of the persisted {@link UserBean}. */
    private static UserBean cachedUser = null;
    /** Stores a copy of the persisted {@link UserInfoBean}. */
    private static UserInfoBean cachedUserInfo = null;
    /** Stores a copy of the persisted {@link ConfigBean}. */
    private static ConfigBean cachedConfig = null;

    /**
     * Appends every element to the list picked by getItemList; because the List is raw, element
     * types are not checked here. dataSource must be one of SOURCE_1 to SOURCE_10, because any
     * other value maps to null and addAll would then throw NullPointerException.
     */
    public static void addItems(int dataSource, List videoList){
        getItemList(dataSource).addAll(videoList);
    }

    /**
     * Empties the shared static list in place, so every holder of a reference from getItemList
     * sees it empty; the same SOURCE_1 to SOURCE_10 precondition applies.
     */
    public static void clearItems(int dataSource){
        getItemList(dataSource).clear();
    }

    /**
     * Reads AppPreferences only while the cache is null, so a null result is retried on the next
     * call and a non-null one is reused until setConfig replaces it.
     */
    public static ConfigBean getConfig(Context context)
    {
        if (cachedConfig == null)
        {
            cachedConfig = AppPreferences.getConfig(context);
        }
        return cachedConfig;
    }

    /**
     * Returns the total page count of the data source's stored model list.
     */
    public static int getPageCount(int dataSource) {
        return countPages(getItemList(dataSource));
    }
    /**
     * Ceiling division of the size by PAGE_SIZE: 60 items give 60 / 30 = 2 pages, 61 give 61 / 30
     * + 1 = 3, and an empty list gives 0.
     */
    public static int countPages(List list){
        return (list.size() % PAGE_SIZE == 0)? list.size() / PAGE_SIZE : list.size() / PAGE_SIZE + 1;
    }
    /**
     * Returns the stored list itself rather than a copy, so changes made through it alter session
     * state. SOURCE_1 to SOURCE_3 map to hot video lists, 4 and 5 to personal video lists, 6 to
     * banners and 7 to 10 to the first four you lists; any other code returns null.
     */
    public static List getItemList(int dataSource){
        List list;
        switch (dataSource) {
            case SOURCE_1:
                list = hotVideoList;
                break;
            case SOURCE_2:
                list = hotVideoListA;
                break;
            case SOURCE_3:
                list = hotVideoListB;
                break;
            case SOURCE_4:
                list = personalVideoList;
                break;
            case SOURCE_5:
                list = personalVideoListAlt;
                break;
            case SOURCE_6:
                list = bannerItems;
                break;
            case SOURCE_7:
                list = youListA;
                break;
            case SOURCE_8:
                list = youListB;
                break;
            case SOURCE_9:
                list = youListC;
                break;
            case SOURCE_10:
                list = youListD;
                break;
            default:
                list = null;
        }
        return list;
    }

    /**
     * A uid from the user info bean wins over one from the user bean; when neither bean has one,
     * the empty string is returned instead of null.
     */
    public static String getUid(Context context)
    {
        UserInfoBean userInfo = getCachedUserInfo(context);
        if (userInfo != null && userInfo.getUid() != null)
            return userInfo.getUid();
        UserBean user = getCachedUser(context);
        if (user != null && user.getUid() != null)
            return user.getUid();
        return "";
    }

    /**
     * Same precedence as getUid, but the fallback is the marker string NotLogin, which isLoggedIn
     * compares against to decide login state.
     */
    public static String getAuthCode(Context context)
    {
        UserInfoBean userInfo = getCachedUserInfo(context);
        if (userInfo != null && userInfo.getAuth_code() != null)
            return userInfo.getAuth_code();
        UserBean user = getCachedUser(context);
        if (user != null && user.getAuth_code() != null)
            return user.getAuth_code();
        return "NotLogin";
    }

    /**
     * Loads the user bean from AppPreferences only while the cache is null; logout nulls the
     * cache, so the next call reads the stored value again.
     */
    private static UserBean getCachedUser(Context context)
    {
            if (cachedUser == null)
            {
        cachedUser = AppPreferences.getUserBean(context);
            }
            return cachedUser;
        }

    public static UserInfoBean getCachedUserInfo(Context context)
    {
        if (cachedUserInfo == null)
        {
            cachedUserInfo = AppPreferences.getUserInfoBean(context);
        }
        return cachedUserInfo;
    }

    /**
     * Same user-info-first precedence as getUid, returning the empty string when no username is
     * found.
     */
    public static String getUsername(Context context)
    {
        UserInfoBean userInfo = getCachedUserInfo(context);
        if (userInfo != null && userInfo.getUsername() != null)
            return userInfo.getUsername();
        UserBean user = getCachedUser(context);
        if (user != null && user.getUsername() != null)
            return user.getUsername();
        return "";
    }

    /**
     * The level comes only from the user info bean; a logged-out session and a missing level both
     * give the string 0, so callers never receive null.
     */
    public static String getVipLevel(Context context)
    {

        if (!isLoggedIn(context))
            return "0";
        if (getCachedUserInfo(context) != null && getCachedUserInfo(context).getVip_level() != null)
            return getCachedUserInfo(context).getVip_level();
        else
            return "0";
    }

    /**
     * Logged in means one of the cached beans supplies an auth code other than the NotLogin
     * fallback from getAuthCode.
     */
    public static boolean isLoggedIn(Context context)
    {
        return !"NotLogin".equals(getAuthCode(context));
    }

    /**
     * Requires login and then any non-null level other than 0: a level of 2 gives true, while 0 or
     * a missing level gives false.
     */
    public static boolean isVip(Context context)
    {
        if (!isLoggedIn(context))
            return false;
        return  getCachedUserInfo(context) != null
                && getCachedUserInfo(context).getVip_level() != null
                && !"0".equals(getCachedUserInfo(context).getVip_level());
    }

    /**
     * The config bean is left in place; only the two user beans are dropped, so getConfig still
     * returns the earlier value.
     */
    public static void logout(Context context)
    {
        // Clear both the cached and the persisted values
        cachedUser = null;
        AppPreferences.setUserBean(context, null);
        cachedUserInfo = null;
        AppPreferences.setUserInfoBean(context, null);
    }

    /**
     * Updates the cache before persisting, so reads in this process see the new config at once;
     * passing null clears the cache, and getConfig then reloads from AppPreferences. Only the
     * setters are synchronized; the lazy getters are not.
     */
    public static synchronized void setConfig(Context context, ConfigBean config)
    {
        cachedConfig = config;
        AppPreferences.setConfig(context, config);
    }

    /**
     * Same write-through as setConfig; a null userBean empties the cache, so getCachedUser reloads
     * on the next read.
     */
    public static synchronized void setUser(Context context, UserBean userBean)
    {
        cachedUser = userBean;
        AppPreferences.setUserBean(context, userBean);
    }

    /**
     * Write-through for the user info bean, which takes precedence over the user bean in getUid,
     * getAuthCode and getUsername and is the only source of the VIP level.
     */
    public static synchronized void setUserInfo(Context context, UserInfoBean userInfoBean)
    {
        cachedUserInfo = userInfoBean;
        AppPreferences.setUserInfoBean(context, userInfoBean);
    }

}
