/*
 * Sends debug messages to the Android log under the fixed tag "chatui".
 */
package chat.ui;

import android.util.Log;

public class ChatLog {
    public static void debug(String msg) {
        Log.d("chatui", msg);
    }
}
