/*
 * Writes a throwable's full stack trace to the error log under one fixed tag.
 */
package com.galvovel.ex;

import android.util.Log;

public class ExUtils {
    private static final String TAG = "galvovel.ex";

    public static void printThrowableInfo(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
    }
}
