/*
 * Thin static helpers. Three names build a StringBuilder seeded with a string. Seven names hand
 * back their View argument unchanged. Four names lead to one Log.e call that joins its pieces. Two
 * more helpers log an appended value at debug level and join strings.
 */
package app.common;

import android.util.Log;
import android.view.View;

/**
 * Small string, log and view helpers shared by the screens.
 */
public class CommonUtils {

    /**
     * Passing null throws NullPointerException, because the StringBuilder(String) constructor
     * reads the argument's length; the two aliases below inherit this.
     */
    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newBuilder(String start) {
        return builderOf(start);
    }

    public static StringBuilder newStringBuilder(String start) {
        return builderOf(start);
    }

    // the view whose handler runs the caller's delayed work
    public static View asView(View view) {
        // Returns the same reference, null included, with no check or copy; the six methods below
        // behave identically.
        return view;
    }

    public static View toView(View view) {
        return view;
    }

    public static View requireView(View view) {
        return view;
    }

    public static View postTarget(View view) {
        return view;
    }

    public static View getHandler(View view) {
        return view;
    }

    public static View viewOf(View view) {
        return view;
    }

    public static View targetView(View view) {
        return view;
    }

    // logs "label e text msg" under tag
    public static void log(String label, Throwable e, String text, String msg, String tag) {
        // Pieces are joined with no separator, so callers supply their own spacing: label "load:
        // ", an IOException with no message and text " url=" give "load: java.io.IOException url="
        // followed by msg, and a null piece prints as null.
        Log.e(tag, label + e + text + msg);
    }

    public static void logError(String label, Throwable e, String text, String msg, String tag) {
        log(label, e, text, msg, tag);
    }

    public static void logJoined(String label, Throwable e, String text, String msg, String tag) {
        log(label, e, text, msg, tag);
    }

    public static void logMessage(String label, Throwable e, String text, String msg, String tag) {
        log(label, e, text, msg, tag);
    }

    public static void appendAndLog(StringBuilder builder, Object value, String tag) {
        // The value is appended to the caller's builder, which keeps it afterwards, so repeated
        // calls on one builder log an ever longer string.
        Log.d(tag, builder.append(value).toString());
    }

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        // With no arguments the result is an empty string; a null element is appended as the text
        // null, while a null array throws NullPointerException.
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String format(String before, Object value, String after) {
        // For example format("(", 3, ")") gives "(3)"; a null value prints as null.
        return before + value + after;
    }
}
