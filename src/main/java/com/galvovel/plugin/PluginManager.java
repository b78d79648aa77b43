/*
 * Process-wide registry from each PluginNode to an ordered plugin list. Register and unregister
 * change the lists under the instance lock. callPlugin copies a node's list under that same lock
 * and then calls each plugin outside it.
 */
package com.galvovel.plugin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the plugins registered for each node and calls them in registration order.
 */
public class PluginManager {
    private static final PluginManager instance = new PluginManager();

    private final Map<PluginNode, List<IPlugin>> plugins = new EnumMap<>(PluginNode.class);

    public static PluginManager getInstance() {
        return instance;
    }

    public synchronized void registerPlugin(PluginNode node, IPlugin plugin) {
        List<IPlugin> list = plugins.get(node);
        if (list == null) {
            list = new ArrayList<>();
            plugins.put(node, list);
        }
        // Duplicates are kept, so a plugin registered twice runs twice per call, and one
        // unregister removes only one copy.
        list.add(plugin);
    }

    public synchronized void unregisterPlugin(PluginNode node, IPlugin plugin) {
        List<IPlugin> list = plugins.get(node);
        if (list != null) {
            list.remove(plugin);
        }
    }

    public void callPlugin(PluginNode node, Object... params) {
        List<IPlugin> list;
        synchronized (this) {
            // Because the loop runs over a copy, a plugin may register or unregister during the
            // loop without a ConcurrentModificationException. Such changes take effect only on the
            // next call, and an unknown node gives an empty loop.
            list = plugins.containsKey(node) ? new ArrayList<>(plugins.get(node)) : new ArrayList<IPlugin>();
        }
        for (IPlugin plugin : list) {
            plugin.callPlugin(params);
        }
    }
}
