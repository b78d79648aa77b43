/*
 * Writes the uploader's messages to the Android log under the CrashSight tag. Debug lines appear
 * only while debugEnabled is set, and printError logs a throwable together with its stack trace.
 */
package com.dravovik.crashsight.proguard;

import android.util.Log;

import java.util.Locale;

public final class CrashLog {
    private static final String TAG = "CrashSight";

    public static volatile boolean debugEnabled = false;

    private CrashLog() {
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void debug(String format, Object... args) {
        if (debugEnabled) {
            Log.d(TAG, format(format, args));
        }
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void printError(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is used as it is, so a stray % in a plain message cannot make
        // String.format throw.
        return args.length == 0 ? String.valueOf(format) : String.format(Locale.US, format, args);
    }
}
