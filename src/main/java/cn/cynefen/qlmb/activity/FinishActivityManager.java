/*
 * Keeps one shared list of activities: each added activity stays listed until finishAllActivity
 * finishes every one not already finishing and empties the list, so later additions start a new
 * group.
 */
package cn.cynefen.qlmb.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so that a logout can finish them all at once.
 */
public class FinishActivityManager {
    private static final FinishActivityManager MANAGER = new FinishActivityManager();
    private final List<Activity> activityList = new ArrayList<>();

    private FinishActivityManager() {
    }

    public static FinishActivityManager getManager() {
        return MANAGER;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing drops the finished activities, so a second call has nothing left to finish.
        activityList.clear();
    }
}
