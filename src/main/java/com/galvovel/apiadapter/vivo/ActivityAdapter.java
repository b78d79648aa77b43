/*
 * Serves as this channel's activity-lifecycle adapter, handed out as a lazily created singleton.
 * It keeps a Context in a static field, logs lifecycle events and links payment bookkeeping to the
 * union SDK. onApplicationInit has to run first: it stores the context and builds the shared TAG
 * that other adapters copy, and it runs the channel init step once per instance. Orders that the
 * SDK reports as abnormally completed reach the handler from registerMissOrder, which passes each
 * one to PayAdapter. The static reportOrderComplete overloads wrap order numbers in a list for the
 * SDK.
 */
package com.galvovel.apiadapter.vivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galvovel.apiadapter.IActivityAdapter;
import com.galvovel.utility.AppConfig;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;

public class ActivityAdapter implements IActivityAdapter {

    /**
     * Shared by every caller of getResId. onApplicationInit and onCreate both set it, so the later
     * call wins, and onDestroy clears it to null.
     */
    private static Context mContext;

    public static final String APP_ID_PARAM = "appId";
    /**
     * These three values are read from AppConfig once, when the class is initialized, so a later
     * change to the config does not reach them.
     */
    public static final String APP_ID = AppConfig.getInstance().getConfigValue("channel_app_id");
    public static final String APP_KEY = AppConfig.getInstance().getConfigValue("channel_app_key");
    public static final String CP_ID = AppConfig.getInstance().getConfigValue("channel_cp_id");
    public static final String CP_ID_PARAM = "cpId";
    public static final String ORDER_NUMBER = "orderNumber";
    public static final String ORDER_AMOUNT = "orderAmount";
    public static final String CP_ORDER_NUMBER = "cpOrderNumber";
    public static final String VERSION = "version";
    /**
     * Stays empty until onApplicationInit builds it. Objects that copy it into their own field
     * when they are constructed keep whatever value it had at that moment.
     */
    public static String TAG = "";
    /**
     * Guard on the instance, so handleChannelInit runs at most once for the singleton even if
     * onApplicationInit is called again.
     */
    private boolean inited = false;

    /**
     * Looks up a resource id by name and type in the current package, and getIdentifier returns 0
     * when nothing matches. mContext must be non-null, which holds after onApplicationInit or
     * onCreate and before onDestroy.
     */
    public static int getResId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    @Override
    public void onApplicationInit(Context context) {
        // Runs on every call, so the newest context always replaces the stored one, while the
        // channel init below runs only once.
        mContext = context;
        TAG = "channel." + AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
        Log.d(TAG, "onApplicationInit");
        Log.d(TAG, "onApplicationInit inited == " + inited);
        Log.d(TAG, "onApplicationInit: context == " + context.toString());
        if(!inited){
            inited = true;
            handleChannelInit(context);
        }
    }

    public void handleChannelInit(Context context) {
        // Reads channel_app_id fresh from AppConfig and also logs the cached APP_ID, so both
        // values appear side by side in the log.
        Log.d(TAG, "channel_app_id========" + AppConfig.getInstance().getConfigValue("channel_app_id"));
        Log.d(TAG, "APP_ID========" + APP_ID);
        // 不输出密钥内容，只标记是否已配置
        Log.d(TAG, "APP_KEY========" + (TextUtils.isEmpty(APP_KEY) ? "" : "***"));
        Log.d(TAG, "CP_ID========" + CP_ID);
    }


    /**
     * The handler captures this context and reuses it for every later batch of orders the SDK
     * delivers.
     */
    public void registerMissOrder(final Context context) {
        // 注册Miss单监听
        VivoUnionSDK.registerMissOrderEventHandler(context, new MissOrderEventHandler() {
            /**
             * 处理非正常交易完成订单
             * @param orderResultInfos 交易异常的订单信息列表
             *
             */
            @Override
            public void process(List<OrderResultInfo> orderResultInfos) {
                Log.i(TAG, "registerOrderResultEventHandler: orderResultInfos = " + orderResultInfos);
                checkOrder(context, orderResultInfos);
            }

        });
    }

    /**
     * A null or empty list is ignored. Otherwise each order, in list order, goes to PayAdapter
     * with its cp order number, its transaction number and true. For example, a list of three
     * orders makes three separate calls.
     */
    public void checkOrder(final Context context, List<OrderResultInfo> missOrderResultInfos) {
        if (missOrderResultInfos == null || missOrderResultInfos.isEmpty()) {
            return;
        }

        for (int i = 0; i < missOrderResultInfos.size(); i++) {
            PayAdapter.getInstance().callPaySuccessForFiveTimes(context, missOrderResultInfos.get(i).getCpOrderNumber(),
                    missOrderResultInfos.get(i).getTransNo(), true);
        }

    }


    /**
     * 完成订单支付接口
     *
     * @param orderList    订单号列表
     */
    public static void reportOrderComplete(final List<String> orderList) {

        if (orderList == null || orderList.isEmpty()) {
            return;
        }

        // The list form passes true as the SDK flag, the single-order form passes false, and the
        // form with a flag lets the caller choose.
        VivoUnionSDK.reportOrderComplete(orderList, true);
    }

    /**
     * 完成订单支付接口
     *
     * @param orderNumber    订单号，String类型
     */
    public static void reportOrderComplete(String orderNumber) {

        // TextUtils.isEmpty treats null and "" alike, so either one returns without calling the
        // SDK.
        if (TextUtils.isEmpty(orderNumber)) {
            return;
        }

        // The SDK call takes a list, so the single order is wrapped in a one-element list.
        List<String> orderList = new ArrayList<>();
        orderList.add(orderNumber);

        VivoUnionSDK.reportOrderComplete(orderList, false);
    }

    /**
     * 完成订单支付接口
     *
     * @param orderNumber    订单号，String类型
     * @param isReportAgain  上报时传给SDK的标志，Boolean类型
     */
    public static void reportOrderComplete(String orderNumber, boolean isReportAgain) {

        if (TextUtils.isEmpty(orderNumber)) {
            return;
        }

        List<String> orderList = new ArrayList<>();
        orderList.add(orderNumber);

        VivoUnionSDK.reportOrderComplete(orderList, isReportAgain);
    }

    @Override
    public void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
        // Replaces the context stored by onApplicationInit with this activity, so getResId
        // resolves against the activity until onDestroy clears it.
        mContext = activity;
    }

    private void sendProp(OrderResultInfo info) {

    }


    @Override
    public void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    @Override
    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    @Override
    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    @Override
    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    @Override
    public void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
        // After this call getResId has no context until onCreate or onApplicationInit runs again.
        mContext = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
    }


    /**
     * Returns the single instance that the holder class creates on first use. JVM class
     * initialization guarantees that creation happens once, even with concurrent callers.
     */
    public static ActivityAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public ClassLoader getClassLoader() {
        // Returns null, and so does getResources below; neither method hands out a real object.
        return null;
    }

    @Override
    public Resources getResources() {
        return null;
    }

    public void attachBaseContext(Context base) {

    }



    @Override
    public void startActivity(Intent intent) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }



    private static class AdapterHolder {
        private static ActivityAdapter adapter = new ActivityAdapter();
    }

}
