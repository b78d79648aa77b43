/*
 * Routes every game call to the adapters of one channel, loaded by reflection the first time any
 * of them is needed and then kept. init wraps the game's InitNotifier so that the channel's result
 * reaches the AFTER_INIT plugins first. pay asks the server to create an order before the
 * channel's pay sees it, and the privacy dialog runs locally without an adapter. Lifecycle calls
 * pass straight through, so the game must forward each of its activity's callbacks for the channel
 * to see them.
 */
package com.galvovel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.galvovel.apiadapter.IAdapterFactory;
import com.galvovel.entity.GameRoleInfo;
import com.galvovel.entity.OrderInfo;
import com.galvovel.entity.UserInfo;
import com.galvovel.net.ApiResult;
import com.galvovel.net.Connect;
import com.galvovel.notifier.InitNotifier;
import com.galvovel.plugin.PluginManager;
import com.galvovel.plugin.PluginNode;
import com.galvovel.plugin.PluginStatus;
import com.galvovel.utility.AppConfig;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The framework's entry for the game: privacy, init, account, role, pay, exit and the game
 * activity's lifecycle, each handed to the adapters of the configured channel.
 */
public class Sdk {
    private static final String TAG = "galvovel.sdk";
    /**
     * The path handed to Connect.extramsNetApi to create an order.
     */
    private static final String ORDER_API = "/v2/users/createorder";
    private static final String POLICY_TEXT = "We collect your device information and account data only to run the game, "
            + "process payments and protect your account. Tap Agree to accept the privacy policy.";
    private static final Sdk instance = new Sdk();

    private IAdapterFactory adapterFactory;

    public static Sdk getInstance() {
        return instance;
    }

    /**
     * The adapters of the channel named by quicksdk_channel_name, created on first use.
     */
    public synchronized IAdapterFactory getAdapterFactory() {
        // synchronized so that two threads arriving at once build only one factory.
        if (adapterFactory == null) {
            // Example: a channel name of "abc" loads com.galvovel.apiadapter.abc.AdapterFactory,
            // which must have a no-argument constructor.
            String channel = AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
            try {
                adapterFactory = (IAdapterFactory) Class.forName("com.galvovel.apiadapter." + channel + ".AdapterFactory")
                        .getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                // A missing class, a missing or failing constructor, or a wrong type all end here;
                // adapterFactory stays null, so the next call tries again and throws again.
                throw new IllegalStateException("no adapter for channel " + channel, e);
            }
        }
        return adapterFactory;
    }

    public void onApplicationInit(Context context) {
        // The application context is passed on, whichever context the caller gives.
        getAdapterFactory().adtActivity().onApplicationInit(context.getApplicationContext());
    }

    /**
     * Shows the privacy policy; Agree answers onSuccess, Refuse answers onFailed.
     */
    public void showPrivace(Activity activity, final BaseCallBack callBack) {
        // The dialog cannot be dismissed by back or an outside tap, so the callback always gets
        // one of the two answers; it must be shown on the UI thread of a live activity.
        new AlertDialog.Builder(activity)
                .setTitle("Privacy policy")
                .setMessage(POLICY_TEXT)
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onSuccess();
                    }
                })
                .setNegativeButton("Refuse", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onFailed();
                    }
                })
                .show();
    }

    /**
     * Inits the channel. Its answer first goes to the AFTER_INIT plugins, then to the game's notifier.
     */
    public void init(final Activity activity, final InitNotifier notifier) {
        // The wrapper is set before the channel's init is called, so a result that the channel
        // reports at once still finds it.
        Platform.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                // Plugins hear the result before the game's notifier, which must not be null.
                PluginManager.getInstance().callPlugin(PluginNode.AFTER_INIT, activity, PluginStatus.INIT_SUCCESS);
                notifier.onSuccess();
            }

            @Override
            public void onFailed(String message, String trace) {
                PluginManager.getInstance().callPlugin(PluginNode.AFTER_INIT, activity, PluginStatus.INIT_FAILED);
                notifier.onFailed(message, trace);
            }
        });
        getAdapterFactory().adtSdk().init(activity);
    }

    public void login(Activity activity) {
        getAdapterFactory().adtUser().login(activity);
    }

    public void logout(Activity activity) {
        getAdapterFactory().adtUser().logout(activity);
    }

    public UserInfo getUserInfo(Activity activity) {
        return getAdapterFactory().adtUser().getUserInfo(activity);
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isReEnter) {
        getAdapterFactory().adtUser().setGameRoleInfo(activity, gameRoleInfo, isReEnter);
    }

    /**
     * Asks the server for the order number and the channel's order params, then hands the order to
     * the channel's pay. A refused order goes to the pay notifier's onFailed.
     */
    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        UserInfo user = getUserInfo(activity);
        HashMap<String, Object> params = new HashMap<>();
        // Without a logged-in user the uid is sent as an empty string rather than left out.
        params.put("uid", user == null ? "" : user.getUID());
        params.put("cp_order_id", orderInfo.getCpOrderID());
        params.put("goods_id", orderInfo.getGoodsID());
        params.put("goods_name", orderInfo.getGoodsName());
        params.put("count", orderInfo.getCount());
        params.put("amount", orderInfo.getAmount());
        params.put("extras_params", orderInfo.getExtrasParams());
        // The order request runs on the calling thread, so pay does not go on until extramsNetApi
        // returns.
        ApiResult result = Connect.getInstance().extramsNetApi(activity, ORDER_API, params);
        if (!result.getResult()) {
            Log.e(TAG, "order refused: " + result.getError());
            // The failure is reported with the game's own order id, the server's error and an
            // empty third value; with no pay notifier set, it is only logged.
            if (Platform.getInstance().getPayNotifier() != null) {
                Platform.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), result.getError(), "");
            }
            return;
        }
        // optString gives an empty string for a missing key, so a reply without order_no still
        // reaches the channel's pay.
        JSONObject data = result.getData();
        getAdapterFactory().adtPay().pay(activity, data.optString("order_no"), data.optString("channel_order"),
                orderInfo, gameRoleInfo);
    }

    public void exit(Activity activity) {
        getAdapterFactory().adtSdk().exit(activity);
    }

    /**
     * Each lifecycle call below goes only to the channel's activity adapter; the framework itself
     * does nothing else.
     */
    public void onCreate(Activity activity) {
        getAdapterFactory().adtActivity().onCreate(activity);
    }

    public void onStart(Activity activity) {
        getAdapterFactory().adtActivity().onStart(activity);
    }

    public void onRestart(Activity activity) {
        getAdapterFactory().adtActivity().onRestart(activity);
    }

    public void onResume(Activity activity) {
        getAdapterFactory().adtActivity().onResume(activity);
    }

    public void onPause(Activity activity) {
        getAdapterFactory().adtActivity().onPause(activity);
    }

    public void onStop(Activity activity) {
        getAdapterFactory().adtActivity().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        getAdapterFactory().adtActivity().onDestroy(activity);
    }

    public void onNewIntent(Intent intent) {
        getAdapterFactory().adtActivity().onNewIntent(intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        getAdapterFactory().adtActivity().onActivityResult(activity, requestCode, resultCode, data);
    }
}
