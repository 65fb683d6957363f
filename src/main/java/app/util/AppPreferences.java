/*
 * Stores app settings and cached objects in the private SharedPreferences file "UserData". Flags
 * and the tab index are kept as primitives, the config and user beans as Gson JSON strings,
 * comments as a string set, and a location as one comma-joined string. Each setter opens its own
 * editor and commits with apply. Each getter reads the same key back, so a value written by one
 * static call is visible to the next get. Getters fall back to a fixed default, or to null, when a
 * key is absent.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.UserBean;
import com.sd.huolient.beans.UserInfoBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppPreferences {
    /**
     * These key strings are what is persisted, so renaming one leaves the values already saved
     * under the old name unreachable.
     */
    private static final String attentionNotifyKey = "KEY_ATTENTION_NOTIFY";
    private static final String configKey = "KEY_CONFIG";
    private static final String deviceIdKey = "KEY_DEVICE_ID";
    private static final String dontDisturbKey = "KEY_DONT_DISTURB";
    private static final String firstInstallKey = "KEY_FIRST_INSTALL";
    private static final String imNotifyKey = "KEY_IM_NOTIFY";
    private static final String locationKey = "KEY_LOCATION";
    private static final String tabIndexKey = "KEY_TAB_INDEX";
    private static final String userBeanKey = "KEY_USER_BEAN";
    private static final String userCommentsKey = "KEY_USER_COMMENTS";
    private static final String userInfoBeanKey = "KEY_USER_INFO_BEAN";

    public static boolean isAttentionNotifyEnabled(Context context) {
        return getPrefs(context).getBoolean(attentionNotifyKey, true);
    }

    public static ConfigBean getConfig(Context context) {
        String json = getPrefs(context).getString(configKey, null);
        // A config saved from null is stored by Gson as the text "null", which Gson also reads
        // back as null.
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, ConfigBean.class);
    }

    private static SharedPreferences getPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, and every accessor goes through this one file name, so
        // all keys share a single preferences file.
        return context.getSharedPreferences("UserData", 0);
    }

    public static String getDeviceId(Context context) {
        return getPrefs(context).getString(deviceIdKey, null);
    }

    public static boolean isDontDisturb(Context context) {
        // Do-not-disturb starts off, while both notification flags and the first-install flag
        // start on until a setter writes false.
        return getPrefs(context).getBoolean(dontDisturbKey, false);
    }

    public static boolean isFirstInstall(Context context) {
        return getPrefs(context).getBoolean(firstInstallKey, true);
    }

    public static boolean isImNotifyEnabled(Context context) {
        return getPrefs(context).getBoolean(imNotifyKey, true);
    }

    public static String[] getLocation(Context context) {
        String data = getPrefs(context).getString(locationKey, null);
        if (data == null) {
            return null;
        }
        // A comma inside any part shifts the count, so such a location reads back as null.
        String[] locationArray = data.split(",");

        // Only a complete location is returned: the five parts of setDetailedLocation or the two
        // of setLocation.
        if (locationArray.length != 5 && locationArray.length != 2) {
            // split drops trailing empty strings, so setDetailedLocation with an empty area, lng
            // and lat stores "p,c,,,", which splits to two parts and comes back as a plain
            // province and city.
            return null;
        }
        return locationArray;
    }

    public static int getTabIndex(Context context) {
        return getPrefs(context).getInt(tabIndexKey, 0);
    }

    public static UserBean getUserBean(Context context) {
        String json = getPrefs(context).getString(userBeanKey, null);
        // Unlike getConfig, an empty string also counts as absent here, so it never reaches Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, UserBean.class);
    }

    public static Set<String> getUserComments(Context context) {
        // With nothing saved this gives an empty set rather than null, so callers can iterate
        // without a check.
        return getPrefs(context).getStringSet(userCommentsKey, new HashSet());
    }

    public static UserInfoBean getUserInfoBean(Context context) {
        String json = getPrefs(context).getString(userInfoBeanKey, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, UserInfoBean.class);
    }

    public static void setAttentionNotify(Context context, boolean notify) {
        Editor editor = getPrefs(context).edit();
        editor.putBoolean(attentionNotifyKey, notify);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // returning no success flag.
        editor.apply();
    }

    public static void setConfig(Context context, ConfigBean config) {
        Editor editor = getPrefs(context).edit();
        editor.putString(configKey, new Gson().toJson(config));
        editor.apply();
    }

    public static void setDeviceId(Context context, String value) {
        Editor editor = getPrefs(context).edit();
        editor.putString(deviceIdKey, value);
        editor.apply();
    }

    public static void setDontDisturb(Context context, boolean value) {
        Editor editor = getPrefs(context).edit();
        editor.putBoolean(dontDisturbKey, value);
        editor.apply();
    }

    public static void setFirstInstall(Context context, boolean firstInstall) {
        Editor editor = getPrefs(context).edit();
        editor.putBoolean(firstInstallKey, firstInstall);
        editor.apply();
    }

    public static void setImNotify(Context context, boolean notify) {
        Editor editor = getPrefs(context).edit();
        editor.putBoolean(imNotifyKey, notify);
        editor.apply();
    }

    public static void setLocation(Context context, String province, String city) {
        Editor editor = getPrefs(context).edit();
        // String.valueOf and append both turn a null part into the text "null", so a null province
        // is stored as "null,city" and read back as that string.
        editor.putString(locationKey, new StringBuilder(String.valueOf(province)).append(",").append(city).toString());
        editor.apply();
    }

    public static void setDetailedLocation(Context context, String province, String city, String area, String lng, String lat) {
        Editor editor = getPrefs(context).edit();
        editor.putString(locationKey, new StringBuilder(String.valueOf(province)).append(",").append(city).append(",").append(area).append(",").append(lng).append(",").append(lat).toString());
        editor.apply();
    }

    public static void setTabIndex(Context context, int tabIndex) {
        Editor editor = getPrefs(context).edit();
        editor.putInt(tabIndexKey, tabIndex);
        editor.apply();
    }

    public static void setUserBean(Context sContext, UserBean userBean) {
        Editor editor = getPrefs(sContext).edit();
        if (userBean != null) {
            editor.putString(userBeanKey, new Gson().toJson(userBean));
        } else {
            // Removing the key instead of writing JSON makes getUserBean return null after a null
            // bean is passed.
            editor.remove(userBeanKey);
        }
        editor.apply();
    }

    public static void setUserComments(Context context, List<String> comments) {
        Editor editor = getPrefs(context).edit();
        // Copying into a HashSet drops duplicate comments and their order, and a null list throws
        // here.
        editor.putStringSet(userCommentsKey, new HashSet(comments));
        editor.apply();
    }

    public static void setUserInfoBean(Context context, UserInfoBean userInfoBean) {
        Editor editor = getPrefs(context).edit();
        if (userInfoBean != null) {
            editor.putString(userInfoBeanKey, new Gson().toJson(userInfoBean));
        } else {
            editor.remove(userInfoBeanKey);
        }
        editor.apply();
    }
}
