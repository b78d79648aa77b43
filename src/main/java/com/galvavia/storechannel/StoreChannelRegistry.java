package com.galvavia.storechannel;

import android.util.Log;

import java.util.Locale;

/**
 * Process-local first-write-wins holder for the resolved channel string.
 * Values are trimmed and lower-cased; setting the same value again succeeds,
 * while a conflicting later value is rejected and logged as an error.
 *
 * Thread safety: the internal `synchronized` block makes `set` / `get`
 * safe across threads.
 */
public final class StoreChannelRegistry {
    private static final String LOG_TAG = "StoreChannel";
    private static final Object LOCK = new Object();
    /**
     * Empty means unresolved. Empty values are rejected before storing, so it cannot be stored.
     */
    private static String resolvedChannel = "";

    private StoreChannelRegistry() {}

    public static boolean setResolvedChannel(String channel) {
        String normalized = _Normalize(channel);
        // Null, empty and whitespace-only names are rejected, e.g. "  " trims to "".
        if (normalized.isEmpty()) {
            Log.e(LOG_TAG, "rejected channel name: " + channel);
            return false;
        }
        synchronized (LOCK) {
            // Repeating the stored value is idempotent: " Vivo " after "vivo" returns true.
            if (!resolvedChannel.isEmpty()) {
                if (resolvedChannel.equals(normalized)) {
                    return true;
                }
                Log.e(LOG_TAG, "channel already resolved as " + resolvedChannel + "; rejected conflicting value " + normalized);
                return false;
            }
            resolvedChannel = normalized;
        }
        // Logged outside the lock so the log call does not hold it.
        Log.i(LOG_TAG, "channel resolved: " + normalized);
        return true;
    }

    public static String getResolvedChannel() {
        synchronized (LOCK) {
            return resolvedChannel;
        }
    }

    private static String _Normalize(String channel) {
        if (channel == null) {
            return "";
        }
        // Locale.ROOT keeps lower-casing independent of the device locale.
        return channel.trim().toLowerCase(Locale.ROOT);
    }
}
