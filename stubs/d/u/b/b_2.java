// Stand-in for an unidentified library singleton (b() = getInstance, c(Context) = init): a crash handler that logs and passes on.
package d.u.b;

import android.content.Context;
import android.util.Log;

public class b_2 implements Thread.UncaughtExceptionHandler {

    private static final b_2 INSTANCE = new b_2();
    private Thread.UncaughtExceptionHandler previous;

    public static b_2 b() {
        return INSTANCE;
    }

    public void c(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
