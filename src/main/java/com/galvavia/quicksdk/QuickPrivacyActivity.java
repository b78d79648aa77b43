/*
 * Gates entry to QuickMainActivity on privacy consent, keyed by a policy version read from
 * manifest meta-data. onCreate goes straight to the game when the stored agreed version is at
 * least the current one. Otherwise the SDK dialog runs, and its callback either records the
 * version and starts the game or finishes. hasAgreed is package-visible so the splash activity can
 * pick its next screen with the same check, and all helpers share meta-data cached once per
 * process in a static field.
 */
package com.galvavia.quicksdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.galvovel.BaseCallBack;
import com.galvovel.Sdk;

/**
 * Shows the SDK privacy dialog. On acceptance the agreed policy version is
 * persisted and the game activity is started; on refusal the activity finishes.
 *
 * Configuration via `<application>` meta-data:
 *   - `domino.quick.policy_version`: integer; bump to force re-prompt.
 *   - `domino.quick.prefs_name`: optional SharedPreferences file name.
 */
public final class QuickPrivacyActivity extends Activity {
    private static final String TAG = "QuickPrivacy";
    private static final String DEFAULT_PREFS_NAME = "domino_quicksdk_privacy";
    private static final String KEY_AGREED_VERSION = "agreed_policy_version";
    private static final String META_POLICY_VERSION = "domino.quick.policy_version";
    private static final String META_PREFS_NAME = "domino.quick.prefs_name";
    private static final int DEFAULT_POLICY_VERSION = 1;

    static boolean hasAgreed(Context ctx) {
        SharedPreferences prefs = _prefs(ctx);
        int stored = prefs.getInt(KEY_AGREED_VERSION, 0);
        // The stored value defaults to 0, so with no record and the default version 1, 0 >= 1 is
        // false and the dialog shows; raising the manifest version to 2 re-prompts users who
        // stored 1.
        return stored >= _policyVersion(ctx);
    }

    private static void _markAgreed(Context ctx) {
        // Records the version in effect now, so a later bump in the manifest makes hasAgreed false
        // again.
        _prefs(ctx).edit().putInt(KEY_AGREED_VERSION, _policyVersion(ctx)).apply();
    }

    private static SharedPreferences _prefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(_prefsName(ctx), Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasAgreed(this)) {
            _enterGame();
            return;
        }
        Sdk.getInstance().showPrivace(this, new BaseCallBack() {
            @Override
            public void onSuccess(Object... objects) {
                _onAgreed();
            }

            @Override
            public void onFailed(Object... objects) {
                _onRefused();
            }
        });
    }

    private void _onAgreed() {
        // The callback may arrive after the activity has begun finishing; returning here avoids
        // recording consent or starting the game from a closing screen.
        if (isFinishing()) {
            return;
        }
        Log.i(TAG, "privacy agreed, entering game");
        _markAgreed(this);
        _enterGame();
    }

    private void _onRefused() {
        if (isFinishing()) {
            return;
        }
        Log.i(TAG, "privacy refused, quitting");
        finish();
    }

    private void _enterGame() {
        Intent next = new Intent(this, QuickMainActivity.class);
        startActivity(next);
        finish();
    }

    private static int _policyVersion(Context ctx) {
        Bundle meta = _metaData(ctx);
        return meta.getInt(META_POLICY_VERSION, DEFAULT_POLICY_VERSION);
    }

    private static String _prefsName(Context ctx) {
        Bundle meta = _metaData(ctx);
        String custom = meta.getString(META_PREFS_NAME);
        // An absent or empty name falls back to the default file name.
        return custom == null || custom.isEmpty() ? DEFAULT_PREFS_NAME : custom;
    }

    private static volatile Bundle sMetaData;

    private static Bundle _metaData(Context ctx) {
        Bundle cached = sMetaData;
        if (cached != null) {
            return cached;
        }
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data is cached as Bundle.EMPTY, so later lookups return defaults
            // without querying the package manager again.
            Bundle fresh = info.metaData == null ? Bundle.EMPTY : info.metaData;
            sMetaData = fresh;
            return fresh;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "failed to read manifest meta-data, using defaults", e);
            // This result is not cached, so the next call retries the lookup.
            return Bundle.EMPTY;
        }
    }
}
