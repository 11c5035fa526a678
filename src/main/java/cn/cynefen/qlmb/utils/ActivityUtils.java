/*
 * Shows a short-length toast on the given context, either from a string resource id or from plain
 * text.
 */
package cn.cynefen.qlmb.utils;

import android.content.Context;
import android.widget.Toast;

public class ActivityUtils {

    public static void showToast(Context context, int msgResId) {
        Toast.makeText(context, msgResId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
