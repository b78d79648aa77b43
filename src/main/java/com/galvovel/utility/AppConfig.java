/*
 * Loads the channel's properties file from the class path once, when the class is first used, and
 * answers all lookups from it. A missing or unreadable file only logs an error and leaves every
 * key unset.
 */
package com.galvovel.utility;

import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * The channel's settings, read once from quicksdk.properties on the class path.
 */
public class AppConfig {
    private static final String TAG = "galvovel.config";
    private static final String CONFIG_FILE = "quicksdk.properties";
    private static final AppConfig instance = new AppConfig();

    private final Properties config = new Properties();

    /**
     * The constructor runs during static init of instance, so the load happens exactly once per
     * class loader, and a failure is never retried.
     */
    private AppConfig() {
        try (InputStream in = AppConfig.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
            if (in != null) {
                config.load(in);
            } else {
                Log.e(TAG, CONFIG_FILE + " not found");
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to read " + CONFIG_FILE, e);
        }
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Returns "" for a key that is not configured.
     */
    public String getConfigValue(String key) {
        // Because a default is returned, callers never get null and cannot tell an absent key from
        // one configured as empty.
        return config.getProperty(key, "");
    }

    public String getChannelType() {
        return getConfigValue("channel_type");
    }

    public String getProductCode() {
        return getConfigValue("product_code");
    }
}
