/*
 * Sizes or empties the internal cache directory and, when external storage is mounted, the
 * external one too. Both public methods walk the folder tree recursively through sizeOf and
 * delete. clearCache reports the combined outcome to the listener synchronously, on the calling
 * thread.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Size and removal of the app's cache folders (internal and external).
 */
public class CacheCleaner {

    public interface ClearResultListener {
        void onResult(boolean success);
    }

    /**
     * Total size in megabytes with one decimal, e.g. "1.5M".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = sizeOf(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += sizeOf(context.getExternalCacheDir());
        }
        // Locale.ROOT keeps the decimal separator a dot; 1,572,864 bytes is 1.5 MB and formats as
        // "1.5M".
        return String.format(java.util.Locale.ROOT, "%.1fM", size / 1024.0 / 1024.0);
    }

    public static void clearCache(Context context, ClearResultListener listener) {
        boolean success = delete(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // &= does not short-circuit, so the external folder is still emptied after an internal
            // failure, and any single failure makes the result false.
            success &= delete(context.getExternalCacheDir());
        }
        listener.onResult(success);
    }

    private static long sizeOf(File file) {
        // getExternalCacheDir can return null, which counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Empties the folder; the folder itself stays.
     */
    private static boolean delete(File dir) {
        boolean success = true;
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // A folder has to be emptied before its own delete can succeed.
                    success &= delete(child);
                }
                success &= child.delete();
            }
        }
        return success;
    }
}
