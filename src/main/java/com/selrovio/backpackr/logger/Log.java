/*
 * Thin wrappers over android.util.Log that log the text "null" in place of a null message.
 */
package com.selrovio.backpackr.logger;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg == null ? "null" : msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg == null ? "null" : msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg == null ? "null" : msg, tr);
    }
}
