/*
 * One hook that PluginManager calls, passing the node's arguments as loose objects.
 */
package com.galvovel.plugin;

public interface IPlugin {

    void callPlugin(Object... params);
}
