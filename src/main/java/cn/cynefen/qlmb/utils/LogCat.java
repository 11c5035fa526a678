package cn.cynefen.qlmb.utils;

import android.util.Log;

/**
 * The app's log, onto android.util.Log under one tag.
 */
public class LogCat {
    private static final String TAG = "qlmb";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Fills each "{}" in the message with the next argument, in order.
     */
    public static void e(String msg, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = msg.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(msg, from, at).append(arg);
            from = at + 2;
        }
        sb.append(msg.substring(from));
        Log.e(TAG, sb.toString());
    }
}
