package com.galvovel.plugin;

/**
 * Points of the framework at which registered plugins are called.
 */
public enum PluginNode {
    /** After the channel reported init: (activity, PluginStatus). */
    AFTER_INIT,
    /** Extend.callPlugin: (activity, code, data). */
    EXTEND
}
