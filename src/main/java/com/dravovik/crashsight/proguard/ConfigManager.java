/*
 * Keeps one eagerly created, stateless ConfigManager behind a private constructor.
 */
package com.dravovik.crashsight.proguard;

public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }
}
