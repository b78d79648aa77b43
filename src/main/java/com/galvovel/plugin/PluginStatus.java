package com.galvovel.plugin;

/**
 * Init outcome that AFTER_INIT plugins receive as their second argument.
 */
public enum PluginStatus {
    INIT_SUCCESS,
    INIT_FAILED
}
