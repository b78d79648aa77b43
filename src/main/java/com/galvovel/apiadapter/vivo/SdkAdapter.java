/*
 * Connects the framework's init and exit calls to the channel SDK. init records privacy consent
 * and registers one account callback that routes SDK login, cancel and logout events into
 * UserAdapter. It then registers missed-order handling through ActivityAdapter and reports init
 * success, which sets isInited. exit depends on that flag. Before init it reports success at once.
 * After init it shows the SDK exit dialog, and on confirm it notifies, finishes the activity and
 * kills the process.
 */
package com.galvovel.apiadapter.vivo;

import android.app.Activity;
import android.util.Log;

import com.galvovel.Platform;
import com.galvovel.apiadapter.ISdkAdapter;
import com.galvovel.utility.AppConfig;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

/**
 * 框架和渠道SDK的联系员，负责SDK初始化、退出、版本等
 */
public class SdkAdapter implements ISdkAdapter {
    private String TAG = ActivityAdapter.TAG;
    // 渠道SDK是否有退出界面，没有的话需要展示框架自带退出界面
    private boolean channelHasExitDialog = true;
    /**
     * Set only by initSuccess and never cleared. exit uses it to skip the SDK exit dialog when
     * init has not succeeded.
     */
    private boolean isInited = false;

    private static class AdapterHolder {
        private static SdkAdapter adapter = new SdkAdapter();
    }

    @Override
    public void init(final Activity activity) {
        Log.d(TAG, "init\t" + getChannelSdkVersion());
        try {
            Log.d(TAG, "init: onPrivacyAgreed");
            VivoUnionSDK.onPrivacyAgreed(activity.getApplicationContext());

            //注册账户登录回调
            VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
                @Override
                public void onVivoAccountLogout(int errCode) {
                    UserAdapter.getInstance().logoutSuccess();
                }

                @Override
                public void onVivoAccountLoginCancel() {
                    // 登录取消
                    UserAdapter.getInstance().loginCanceled();
                }

                // 登录成功
                @Override
                public void onVivoAccountLogin(String userName, final String uid, final String token) {
                    // When need_one_nine is "true", the username carries the SDK channel info
                    // after "@@@", so user "abc" with channel info "x" becomes "abc@@@x". Any
                    // other value passes the name unchanged.
                    String needOneNine = AppConfig.getInstance().getConfigValue("need_one_nine");
                    Log.d(TAG, "needOneNine====" + needOneNine);
                    Log.d(TAG, "uid====" + uid);
                    Log.d(TAG, "userName====" + userName);
                    if (needOneNine.equals("true")) {
                        // Channel info arrives in its own callback, so loginSuccess and the
                        // missed-order query both wait until it has been read.
                        VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
                            @Override
                            public void onReadResult(String channelInfo) {
                                Log.d(TAG, "channelInfo====" + channelInfo);
                                String returnUserName = userName + "@@@" + channelInfo;
                                Log.d(TAG, "quick return userName====" + returnUserName);
                                UserAdapter.getInstance().loginSuccess(activity, uid, returnUserName, token);
                                // Missed-order results are queried for this uid after
                                // loginSuccess, on both branches.
                                VivoUnionSDK.queryMissOrderResult(uid);
                            }
                        });
                    } else {
                        Log.d(TAG, "quick return userName====" + userName);
                        UserAdapter.getInstance().loginSuccess(activity, uid, userName, token);
                        VivoUnionSDK.queryMissOrderResult(uid);
                    }
                }
            });
            // Missed-order handling is registered before init is reported as successful, and an
            // exception here turns the whole init into a failure.
            ActivityAdapter.getInstance().registerMissOrder(activity);
            initSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            initFailed(e.toString());
        }
    }

    @Override
    public void exit(final Activity activity) {
        Log.d(TAG, "exit");
        try {
            if (!isInited) {
                exitSuccess();
                return;
            }
            // The SDK shows its own exit dialog. Cancelling it calls no notifier, so the framework
            // receives no exit result in that case.
            VivoUnionSDK.exit(activity, new VivoExitCallback() {
                @Override
                public void onExitCancel() {

                }
                @Override
                public void onExitConfirm() {
                    SdkAdapter.this.exitSuccess();
                    activity.finish();
                    Log.d(TAG, "activity.finish()");
                    Log.d(TAG, "android.os.Process.killProcess(android.os.Process.myPid())");
                    // Runs after the exit notifier and the finish request, and ends the process.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        } catch (Exception e) {
            exitFailed(e.toString());
        }
    }

    @Override
    public boolean isShowExitDialog() {
        return channelHasExitDialog; // 这里可以根据渠道平台返回
    }

    @Override
    public String getSdkSubVersion() {
        return "55";
    }

    @Override
    public String getChannelSdkVersion() {
        return "4.9.1.0";
    }

    @Override
    public void checkUpdate(Activity activity) {

    }

    /**
     * 初始化完毕，初始化成功
     */
    public void initSuccess() {
        Log.d(TAG, "init success");
        // The flag is set before notifying, so an exit call made from the init success callback
        // already sees the SDK as initialized.
        isInited = true;
        if (Platform.getInstance().getInitNotifier() != null) {
            Platform.getInstance().getInitNotifier().onSuccess();
        }
    }

    /**
     * 初始化失败
     *
     * @param errMsg
     */
    public void initFailed(String errMsg) {
        Log.d(TAG, "init failed");
        if (Platform.getInstance().getInitNotifier() != null) {
            // A null message becomes an empty string. Without a notifier, the failure is only
            // logged.
            Platform.getInstance().getInitNotifier().onFailed(errMsg == null ? "" : errMsg, "");
        } else {
            Log.e(TAG, "init fialed:" + errMsg);
        }

    }

    /**
     * 退出完毕，退出成功
     */
    public void exitSuccess() {
        Log.d(TAG, "exit success");
        if (Platform.getInstance().getExitNotifier() != null) {
            Platform.getInstance().getExitNotifier().onSuccess();
        }
    }

    /**
     * 退出失败
     *
     * @param errMsg
     */
    public void exitFailed(String errMsg) {
        Log.d(TAG, "exit failed");
        if (Platform.getInstance().getExitNotifier() != null) {
            // Unlike initFailed, nothing is logged when no exit notifier is set.
            Platform.getInstance().getExitNotifier().onFailed(errMsg == null ? "" : errMsg, "");
        }
    }

    public static SdkAdapter getInstance() {
        return AdapterHolder.adapter;
    }
}
