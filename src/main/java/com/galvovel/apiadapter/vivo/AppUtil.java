/*
 * Finds the name of the current process by matching its pid against the running-process list from
 * ActivityManager, and logs every entry it checks.
 */
package com.galvovel.apiadapter.vivo;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class AppUtil {

    private static final String TAG = "channel.vivo";
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        Log.d(TAG, "android.os.Process.myPid()========"+pid);

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Returns an empty string when the service or its list is missing, or when no entry
        // carries this pid, so callers get "" rather than null.
        if(activityManager!=null){
            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
            if(processInfoList!=null){
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                    Log.d(TAG, "processInfo.pid========"+processInfo.pid);
                    Log.d(TAG, "processInfo.processName========"+processInfo.processName);
                    // The first matching entry wins. For example, with pid 4321 and entries for
                    // pids 1200 and 4321, the name of the second entry is returned.
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
            }
        }
        return "";
    }
}
