/*
 * Mutable holder for one share target. ShareItemAdapter draws its label and icon. packageName,
 * activityName and appName match the parameters that ShareUtils.shareToApp takes.
 */
package app.core.main.share;

/**
 * A target app in the share sheet.
 */
public class ShareItem {
    private String label;
    private String appName;
    /**
     * Drawable resource id shown above the label; 0 leaves the cell without an icon, since the
     * compound-drawable setter treats 0 as none.
     */
    private int iconRes;
    private String packageName;
    private String activityName;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
}
