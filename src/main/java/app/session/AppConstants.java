/*
 * Fixed build settings read elsewhere: a release build type, debugging switched off, and a package
 * name string.
 */
package app.session;

/**
 * Build configuration values.
 */
public final class AppConstants
{
    public static final String buildType = "release";

    public static final boolean isDebug = false;

    public static final String packageName = "com.sd.huolient.globalstatic";
}
