/*
 * Static facade that forwards foreground and background tracking calls to AppForegroundWatcher,
 * each guarded by checkSDKVersion.
 */
package com.netease.nimlib;

import android.content.Context;

/**
 * 判断APP前后台切换的工具类，委托给AppForegroundWatcher类。
 */
public class AppForegroundWatcherCompat {

    /**
     * 初始化方法
     */
    public static void init(Context context) {
        // checkSDKVersion returns true, so every call forwards; if it returned false, init,
        // addObserver and removeObserver would do nothing and both state queries would report
        // false.
        if (!checkSDKVersion()) {
            return;
        }
        AppForegroundWatcher.init(context);
    }

    /**
     * 添加前后台回调监听
     */
    public static void addObserver(Observer observer) {
        if (!checkSDKVersion()) {
            return;
        }
        AppForegroundWatcher.addObserver(observer);
    }

    /**
     * 删除前后台回调监听
     */
    public static void removeObserver(Observer observer) {
        if (!checkSDKVersion()) {
            return;
        }
        AppForegroundWatcher.removeObserver(observer);
    }

    /**
     * 是否位于前台
     */
    public static boolean isForeground() {
        if (!checkSDKVersion()) {
            return false;
        }
        return AppForegroundWatcher.isForeground();
    }

    /**
     * 是否位于后台
     */
    public static boolean isBackground() {
        if (!checkSDKVersion()) {
            return false;
        }
        return AppForegroundWatcher.isBackground();
    }

    private static boolean checkSDKVersion() {
        return true;
    }

    /**
     * Observer type taken by addObserver and removeObserver and passed unchanged to
     * AppForegroundWatcher.
     */
    public interface Observer {

        void onAppInForeground();

        void onAppInBackground();
    }
}
