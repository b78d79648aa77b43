/*
 * Custom Application that calls Sdk.onApplicationInit right after the framework's own onCreate, so
 * channel setup starts with the process.
 */
package com.galvovel.apiadapter.vivo;

import android.app.Application;

import com.galvovel.Sdk;
import com.galvovel.utility.AppConfig;

/**
 * 渠道自定义application
 */

public class ChannelApplication extends Application {
    public static String TAG = "channel."+ AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
    @Override
    public void onCreate() {
        super.onCreate();
        Sdk.getInstance().onApplicationInit(this);
    }

}
