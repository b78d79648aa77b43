/*
 * The lifecycle and activity hooks a channel implements. Sdk forwards the application start, the
 * activity lifecycle, new intents and activity results to it. The other members are not used by
 * Sdk.
 */
package com.galvovel.apiadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The channel's part in the application's start and in the game activity's lifecycle.
 */
public interface IActivityAdapter {

    /**
     * Receives the application context, since Sdk.onApplicationInit converts whatever context it
     * gets.
     */
    void onApplicationInit(Context context);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onWindowFocusChanged(boolean hasFocus);

    ClassLoader getClassLoader();

    Resources getResources();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
