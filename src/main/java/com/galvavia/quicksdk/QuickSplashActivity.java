package com.galvavia.quicksdk;

import android.content.Intent;

import com.qk.game.SplashActivity;

public final class QuickSplashActivity extends SplashActivity {
    /**
     * After the splash ends, go straight to the game if the privacy policy was
     * already agreed, otherwise show the privacy consent activity.
     */
    @Override
    public void onSplashStop() {
        // Uses the same check as QuickPrivacyActivity; finish() keeps the splash out of the back
        // stack.
        Class<?> next = QuickPrivacyActivity.hasAgreed(this) ? QuickMainActivity.class : QuickPrivacyActivity.class;
        startActivity(new Intent(QuickSplashActivity.this, next));
        finish();
    }
}
