/*
 * Lazily creates one shared InfoManager; the context passed to getInstance is neither used nor
 * kept.
 */
package com.dravovik.crashsight.crashreport.common.info;

import android.content.Context;

public final class InfoManager {
    private static InfoManager instance;

    private InfoManager() {
    }

    public static synchronized InfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new InfoManager();
        }
        return instance;
    }
}
