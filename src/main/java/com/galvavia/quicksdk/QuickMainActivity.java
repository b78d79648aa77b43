package com.galvavia.quicksdk;

import android.os.Bundle;
import android.util.Log;

import com.galvovel.plugin.IPlugin;
import com.galvovel.plugin.PluginManager;
import com.galvovel.plugin.PluginNode;
import com.galvovel.plugin.PluginStatus;
import com.galvavia.storechannel.StoreChannelRegistry;
import com.qk.game.MainActivity;

/**
 * QuickCore game entry activity. Registers a plugin that publishes the
 * resolved channel name to StoreChannelRegistry once SDK init succeeds.
 */
public final class QuickMainActivity extends MainActivity {
    /**
     * Shared log tag for channel publishing failures from this activity.
     */
    private static final String LOG_TAG = "QuickSDK.StoreChannel";
    /**
     * Static, so the plugin is registered once at a time; later instances of this activity do not
     * register again until the registering one is destroyed.
     */
    private static boolean pluginRegistered;
    private static StoreChannelPlugin storeChannelPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before doInit() so the AFTER_INIT plugin is in place when init reports its
        // status.
        _RegisterStoreChannelPlugin();
        doInit();
    }

    private void _RegisterStoreChannelPlugin() {
        if (pluginRegistered) {
            return;
        }
        pluginRegistered = true;
        storeChannelPlugin = new StoreChannelPlugin(this);
        PluginManager.getInstance().registerPlugin(PluginNode.AFTER_INIT, storeChannelPlugin);
    }

    @Override
    protected void onDestroy() {
        // The registering activity releases its plugin, so the next instance registers its own.
        if (storeChannelPlugin != null && storeChannelPlugin._activity == this) {
            PluginManager.getInstance().unregisterPlugin(PluginNode.AFTER_INIT, storeChannelPlugin);
            storeChannelPlugin = null;
            pluginRegistered = false;
        }
        super.onDestroy();
    }

    private void _PublishStoreChannel() {
        String channel = getChannelName();
        // The registry rejects empty or conflicting names; a failure is only logged and startup
        // continues.
        if (!StoreChannelRegistry.setResolvedChannel(channel)) {
            Log.e(LOG_TAG, "failed to publish the resolved Quick channel: " + channel);
        }
    }

    private static final class StoreChannelPlugin implements IPlugin {
        private final QuickMainActivity _activity;

        StoreChannelPlugin(QuickMainActivity activity) {
            _activity = activity;
        }

        @Override
        public void callPlugin(Object... params) {
            // The status is read from params[1]; calls with fewer than two params are ignored.
            if (params.length < 2) {
                return;
            }
            // Only INIT_SUCCESS publishes the channel; every other status is ignored.
            if (params[1] == PluginStatus.INIT_SUCCESS) {
                _activity._PublishStoreChannel();
            }
        }
    }
}
