package com.quanelin.android.health.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的页面，退出登录或退出应用时一起关闭
 */
public class SessionManager {

    private static SessionManager instance;

    /**
     * No duplicates are kept, because addActivity checks contains first.
     */
    private final List<Activity> activities = new ArrayList<>();

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有页面
     */
    public void clear() {
        // The loop walks a copy, so removeActivity calls made while pages finish do not change the
        // list being iterated.
        List<Activity> open = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 退出应用：关闭所有页面
     */
    public void exitApp(Context context) {
        clear();
        // The calling page is finished on its own as well, because it may never have been added.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
