/*
 * One Robolectric test runs a single activity through start, stop and start again, and checks both
 * the watcher's state and what its observer heard. init and addObserver come before the activity
 * is built, so the activity's first start is counted.
 */
package com.netease.nimlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppForegroundWatcherCompatTest {

    @Test
    public void startingAndStoppingTheOnlyActivitySwitchesTheState() {
        final StringBuilder calls = new StringBuilder();
        AppForegroundWatcherCompat.Observer observer = new AppForegroundWatcherCompat.Observer() {
            @Override
            public void onAppInForeground() {
                calls.append("foreground ");
            }

            @Override
            public void onAppInBackground() {
                calls.append("background ");
            }
        };
        AppForegroundWatcherCompat.init(RuntimeEnvironment.getApplication());
        AppForegroundWatcherCompat.addObserver(observer);
        // setup creates, starts and resumes the activity, which is the first switch to foreground.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(AppForegroundWatcherCompat.isForeground());
        activity.pause().stop();
        assertTrue(AppForegroundWatcherCompat.isBackground());
        // With the observer removed, the restart still makes the watcher report foreground, but
        // calls keeps only the first two entries.
        AppForegroundWatcherCompat.removeObserver(observer);
        activity.start();
        assertTrue(AppForegroundWatcherCompat.isForeground());
        assertEquals("foreground background ", calls.toString());
    }
}
