/*
 * Forwards each extension call to the IExtendAdapter of the channel chosen by Sdk. The first call
 * can therefore trigger loading that channel's adapters, and it throws if none exists. callPlugin
 * goes to PluginManager for the EXTEND node instead.
 */
package com.galvovel;

import android.app.Activity;

import com.galvovel.plugin.PluginManager;
import com.galvovel.plugin.PluginNode;

/**
 * The channel's extra functions, reached by code, and the messages the channel sends back to the
 * game's EXTEND plugins.
 */
public class Extend {
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public boolean isFunctionSupported(int code) {
        // What a code means is decided by the channel's adapter, so the game can ask here before
        // calling it.
        return Sdk.getInstance().getAdapterFactory().adtExtend().isFunctionSupported(code);
    }

    public String callFunction(Activity activity, int code) {
        return Sdk.getInstance().getAdapterFactory().adtExtend().callFunction(activity, code);
    }

    public void callFunctionWithParams(Activity activity, int code, Object... params) {
        Sdk.getInstance().getAdapterFactory().adtExtend().callFunctionWithParams(activity, code, params);
    }

    public void callFunctionWithParamsCallBack(Activity activity, int code, BaseCallBack callBack, Object... params) {
        Sdk.getInstance().getAdapterFactory().adtExtend().callFunctionWithParamsCallBack(activity, code, callBack, params);
    }

    /**
     * Hands (activity, code, data) to every EXTEND plugin.
     */
    public void callPlugin(Activity activity, int code, Object data) {
        PluginManager.getInstance().callPlugin(PluginNode.EXTEND, activity, code, data);
    }
}
