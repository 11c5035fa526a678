package cn.cynefen.qlmb.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class ContextUtils {

    /**
     * Paints the status bar of the activity's window in the given colour.
     */
    public static void setSystemStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
