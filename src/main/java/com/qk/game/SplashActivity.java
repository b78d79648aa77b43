/*
 * Full-screen splash image that hands over to the subclass after two seconds. onCreate posts a
 * runnable to the main looper, and onDestroy removes it, so onSplashStop never runs for a
 * destroyed activity.
 */
package com.qk.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.example.myapplication.R;

/**
 * Shows the splash image, then calls onSplashStop, where the launcher goes on.
 */
public abstract class SplashActivity extends Activity {
    /**
     * Delay in milliseconds between onCreate and onSplashStop.
     */
    private static final long SPLASH_MILLIS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so onDestroy can remove exactly the callback that onCreate posted.
     */
    private final Runnable splashStop = new Runnable() {
        @Override
        public void run() {
            onSplashStop();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView splash = new ImageView(this);
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splash.setImageResource(R.drawable.splash_img_0);
        setContentView(splash);
        handler.postDelayed(splashStop, SPLASH_MILLIS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(splashStop);
        super.onDestroy();
    }

    public abstract void onSplashStop();
}
