/*
 * Process-wide uncaught exception handler reached through a lazily created singleton. init saves
 * the current default handler and installs this one in its place. Each uncaught exception is then
 * logged and passed on to the saved handler.
 */
package com.selrobex.starrtcsdk.core.utils;

import android.content.Context;

/**
 * Logs an uncaught exception with the SDK's tag, then hands it to the handler that was there
 * before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler previous;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // Skipping when already installed keeps previous from pointing at this handler, which
        // would make uncaughtException call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        StarLog.e("CrashHandler", thread.getName() + ": " + android.util.Log.getStackTraceString(e));
        // With no saved handler the exception is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
