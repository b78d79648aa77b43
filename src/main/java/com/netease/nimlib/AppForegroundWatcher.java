/*
 * Tracks whether the app is visible by counting started activities through application lifecycle
 * callbacks, which init registers once. Observers sit in a copy-on-write list, so they may be
 * added or removed while a switch is being reported. They hear the foreground switch when the
 * count goes from 0 to 1 and the background switch when it falls back to 0. isForeground and
 * isBackground read the same counter, so both report background until init has run and an activity
 * has started.
 */
package com.netease.nimlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the app's started activities: going from none to one is the switch to the foreground,
 * going back to none the switch to the background, and each switch is told to every observer.
 */
public class AppForegroundWatcher {
    private static final List<AppForegroundWatcherCompat.Observer> observers = new CopyOnWriteArrayList<>();
    /**
     * Guards init so that a second call cannot register a second callback set, which would count
     * every start twice.
     */
    private static boolean registered;
    private static int startedActivities;

    public static synchronized void init(Context context) {
        if (registered) {
            return;
        }
        registered = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old value. With none started, the first start
                // sees 0, moves the count to 1 and notifies; a second activity then sees 1 and
                // stays silent.
                if (startedActivities++ == 0) {
                    for (AppForegroundWatcherCompat.Observer observer : observers) {
                        observer.onAppInForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The > 0 test keeps the count from going negative when a stop arrives without a
                // matching start, such as for an activity that was already started before init
                // registered the callbacks.
                if (startedActivities > 0 && --startedActivities == 0) {
                    for (AppForegroundWatcherCompat.Observer observer : observers) {
                        observer.onAppInBackground();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void addObserver(AppForegroundWatcherCompat.Observer observer) {
        // Null and duplicate observers are skipped, so each observer hears each switch once.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void removeObserver(AppForegroundWatcherCompat.Observer observer) {
        observers.remove(observer);
    }

    public static boolean isForeground() {
        return startedActivities > 0;
    }

    public static boolean isBackground() {
        return startedActivities == 0;
    }
}
