/*
 * Bridges the framework's payment calls to the channel SDK. pay reads the signature and notify URL
 * from the channel order JSON, converts the amount to cents, fills a VivoPayInfo from the order
 * and role, and starts the SDK payment. The SDK result callback maps its code to payCompleted,
 * payCanceled or payFailed, which forward to the platform pay notifier. On success it also starts
 * a background thread that polls the server's pay status and then reports the order complete to
 * the SDK. The current order and id are held in fields of the singleton, so each notification
 * describes whichever order the latest pay call stored.
 */
package com.galvovel.apiadapter.vivo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galvovel.Platform;
import com.galvovel.apiadapter.IPayAdapter;
import com.galvovel.entity.GameRoleInfo;
import com.galvovel.entity.OrderInfo;
import com.galvovel.ex.ExUtils;
import com.galvovel.net.ApiResult;
import com.galvovel.net.Connect;
import com.galvovel.utility.AppConfig;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PayAdapter implements IPayAdapter {
    private String tag = ActivityAdapter.TAG;
    /**
     * Order from the latest pay call; the result methods read it, and pay sets it to null when
     * called without an order.
     */
    private OrderInfo orderInfo;
    /**
     * Framework order id from the latest pay call; getOrderId falls back to the order's CP order
     * id when this is empty.
     */
    private String orderID;
    private Connect connect = Connect.getInstance();
    /**
     * Holder idiom: the JVM creates the single instance on the first getInstance call, with
     * class-initialization thread safety.
     */
    private static class AdapterHolder {
        private static PayAdapter adapter = new PayAdapter();
    }

    @Override
    public void pay(Activity activity, String orderID, String channelOrderID, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        Log.d(tag, "pay");
        // A null order is stored as null first, so payFailed reports an empty order id instead of
        // the one left from an earlier order.
        if (orderInfo == null) {
            this.orderInfo = null;
            payFailed("orderInfo is null");
            return;
        }
        this.orderID = orderID;
        this.orderInfo = orderInfo;
        String sign = null;
        String callBackUrl = "";
        try {
            Log.d(tag, "getOrderId()========" + getOrderId());
            Log.d(tag, "channelOrderID========" + channelOrderID);
            JSONObject obj = null;
            // channelOrderID is a JSON string. A parse failure leaves sign null, and a missing key
            // gives an empty string from optString, so both cases end at the empty-sign check
            // below.
            try {
                obj = new JSONObject(channelOrderID);
                sign = obj.optString("signature");
                callBackUrl = obj.optString("notifyUrl");
            } catch (Exception e) {
                Log.e(tag, "get signature failed " + e.toString());
            }
            if (TextUtils.isEmpty(sign)) {
                payFailed("channelOrderID error");
                return;
            }
            Log.d(tag, "sign========" + sign);
            Log.d(tag, "callBackUrl========" + callBackUrl);
            // getUserInfo is null until a login succeeds, so paying before login throws here and
            // the outer catch reports a failure.
            Log.d(tag, "UserAdapter.getInstance().getUserInfo(activity).getUID()========" + UserAdapter.getInstance().getUserInfo(activity).getUID());
            Log.d(tag, "orderInfo.getCount()========" + orderInfo.getCount());
            Log.d(tag, "getGoodsDes()========" + getGoodsDes());
            Log.d(tag, "channel_app_id========" + AppConfig.getInstance().getConfigValue("channel_app_id"));
            // Converting through the amount's decimal string makes 0.1 give exactly 10 cents with
            // no binary double error. Half-up rounding then turns 12.345 into 1234.5 and then
            // 1235.
            int amount = new BigDecimal(String.valueOf(orderInfo.getAmount())).multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.HALF_UP).intValue();
            // An empty party name and the value "0" are both sent as "default".
            String party = TextUtils.isEmpty(gameRoleInfo.getPartyName()) ? "default" : gameRoleInfo.getPartyName();
            if (party.equals("0")) {
                party = "default";
            }
            // The framework order id is sent as both the CP order number and the extra info,
            // together with the server-provided signature and the logged-in user's UID.
            VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder().
                    setAppId(AppConfig.getInstance().getConfigValue("channel_app_id")).
                    setCpOrderNo(getOrderId()).
                    setExtInfo(getOrderId()).
                    setNotifyUrl(callBackUrl).
                    setOrderAmount(String.valueOf(amount)).
                    setProductDesc(orderInfo.getGoodsDesc()).
                    setProductName(orderInfo.getGoodsName()).
                    setBalance(gameRoleInfo.getGameBalance()).
                    setVipLevel(gameRoleInfo.getVipLevel()).
                    setRoleLevel(gameRoleInfo.getGameRoleLevel()).
                    setParty(party).
                    setRoleId(gameRoleInfo.getGameRoleID()).
                    setRoleName(gameRoleInfo.getGameRoleName()).
                    setServerName(gameRoleInfo.getServerName()).
                    setVivoSignature(sign).
                    setExtUid(UserAdapter.getInstance().getUserInfo(activity).getUID()).build();
            Log.d(tag, "appId========" + AppConfig.getInstance().getConfigValue("channel_app_id"));
            Log.d(tag, "cpOrderNumber========" + getOrderId());
            Log.d(tag, "extInfo========" + getOrderId());
            Log.d(tag, "notifyUrl========" + callBackUrl);
            Log.d(tag, "orderAmount========" + amount);
            Log.d(tag, "productDesc========" + orderInfo.getGoodsDesc());
            Log.d(tag, "productName========" + orderInfo.getGoodsName());
            Log.d(tag, "balance========" + gameRoleInfo.getGameBalance());
            Log.d(tag, "vip========" + gameRoleInfo.getVipLevel());
            Log.d(tag, "level========" + gameRoleInfo.getGameRoleLevel());
            Log.d(tag, "party========" + party);
            Log.d(tag, "roleId========" + gameRoleInfo.getGameRoleID());
            Log.d(tag, "roleName========" + gameRoleInfo.getGameRoleName());
            Log.d(tag, "serverName========" + gameRoleInfo.getServerName());
            Log.d(tag, "extuid========" + UserAdapter.getInstance().getUserInfo(activity).getUID());
            Log.d(tag, "vivoSignature========" + sign);
            // The result arrives asynchronously. The handlers go through getInstance(), so they
            // read the singleton's order fields as they are when the result arrives.
            VivoUnionSDK.payV2(activity, vivoPayInfo, new VivoPayCallback() {
                @Override
                public void onVivoPayResult(int code, OrderResultInfo orderResultInfo) {
                    Log.d(tag, "onVivoPayResult: " + orderResultInfo.getTransNo());
                    // Code 0 is success, -1 is cancel, and -100 is an unknown state that the
                    // player is told to check. Every other code is a failure.
                    if (code == 0) {
                        // Polling starts before the success notice. The order is reported complete
                        // to the SDK only after the server confirms payment.
                        PayAdapter.this.callPaySuccessForFiveTimes(activity, PayAdapter.this.getOrderId(), orderResultInfo.getTransNo(), false);
                        getInstance().payCompleted();
                    } else if (code == -1) {
                        getInstance().payCanceled();
                    } else if (code == -100) {
                        getInstance().payFailed("未知状态，请查询订单");
                    } else {
                        getInstance().payFailed("支付失败");
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or launching the payment, such as a null role or user,
            // becomes a pay failure carrying the exception text.
            payFailed(e.toString());
        }
    }

    /**
     * Wraps one channel transaction number in a list for the SDK's batch report and passes
     * isReportAgain through. Empty or null ids are ignored.
     */
    public static void reportOrderComplete(String orderId, boolean isReportAgain) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        List<String> orderIdList = new ArrayList<String>();
        orderIdList.add(orderId);
        VivoUnionSDK.reportOrderComplete(orderIdList, isReportAgain);
    }

    @Override
    public void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {

    }

    @Override
    public String getPayParams() {
        return null;
    }

    /**
     * Prefixes the count unless it is 1: count 3 with name Gem gives "3Gem", and count 1 gives
     * "Gem". In this class it is used only for logging in pay.
     */
    public String getGoodsDes() {
        return (orderInfo.getCount() == 1 ? "" : String.valueOf(orderInfo.getCount())) + orderInfo.getGoodsName();
    }

    /**
     * Prefers the framework order id and falls back to the CP order id when the framework id is
     * null or empty.
     */
    public String getOrderId() {
        if (TextUtils.isEmpty(orderID)) {
            return orderInfo.getCpOrderID();
        }
        return orderID;
    }

    /**
     * Built from the configured channel type and product code.
     */
    public String getCallbackURL() {
        return "http://callback.sdk.quicksdk.net/callback/" + AppConfig.getInstance().getChannelType() + "/" + AppConfig.getInstance().getProductCode();
    }

    /**
     * Reports the stored framework id, the CP order id and the extras. It needs a non-null
     * orderInfo, which pay sets before starting the SDK payment.
     */
    public void payCompleted() {
        Log.d(tag, "pay success");
        if (Platform.getInstance().getPayNotifier() != null) {
            Platform.getInstance().getPayNotifier().onSuccess(orderID, orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
        }
    }

    /**
     * Null orderInfo is allowed here because pay with a null order clears it first; an empty id is
     * passed then.
     */
    public void payFailed(String errMsg) {
        Log.d(tag, "pay failed");
        if (Platform.getInstance().getPayNotifier() != null) {
            Platform.getInstance().getPayNotifier().onFailed(orderInfo == null ? "" : orderInfo.getCpOrderID(), errMsg == null ? "" : errMsg, "");
        }
        else {
            Log.e(tag, "pay failed:" + errMsg);
        }
    }

    /**
     * Dereferences orderInfo, so it is only valid after a pay call that had an order.
     */
    public void payCanceled() {
        Log.d(tag, "pay canceled");
        if (Platform.getInstance().getPayNotifier() != null) {
            Platform.getInstance().getPayNotifier().onCancel(orderInfo.getCpOrderID());
        }
    }

    public static PayAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    /**
     * Runs on a new thread and makes up to seven attempts. Each attempt asks the server for the
     * pay status of qkOrderID. Once the status is "1", it reports sdkOrderID complete and stops. A
     * failed request or an exception moves on to the next attempt.
     */
    public void callPaySuccessForFiveTimes(final Context activity, final String qkOrderID, final String sdkOrderID, final boolean reportAgain) {
        Log.i(tag, "订单号：" + sdkOrderID);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(tag, "订单号：" + sdkOrderID);
                int loop = 0;
                // Inside the body, loop counts from 1 to 7. Setting it to 999 skips the sleep and
                // ends the loop at the next check.
                while (loop++ < 7) {
                    try {
                        HashMap<String, Object> pairs = new HashMap<String, Object>();

                        pairs.put("order_no", qkOrderID);

                        ApiResult apiResult = connect.extramsNetApi(activity, "/v2/users/checkpaystatus", pairs);

                        Log.i(tag, "完成:" + apiResult.getResult());
                        if (apiResult.getResult()) {

                            JSONObject sdkExtraParams = apiResult.getData();
                            // getString throws if pay_status is missing. The catch below logs the
                            // error, and the loop continues.
                            String payStatus = sdkExtraParams.getString("pay_status");
                            Log.i(tag, "result = " + sdkExtraParams.toString());
                            if(payStatus.equalsIgnoreCase("1")){
                                PayAdapter.reportOrderComplete(sdkOrderID, reportAgain);
                                loop=999;
                            }

                        } else {
                            Log.e(tag, "error = " + apiResult.getError());
                        }
                    } catch (Exception e) {
                        Log.e(tag, e.toString());
                        ExUtils.printThrowableInfo(e);
                    }
                    /**已上报成功则不再等待*/
                    if (loop >= 10)
                        continue;
                    // Waits follow attempts 1 to 5 at one minute each and attempts 6 and 7 at
                    // three minutes each, so an order that never confirms keeps the thread busy
                    // for about eleven minutes. An interrupted sleep is ignored.
                    try {
                        /**前5次间隔1分钟，之后间隔3分钟*/
                        if (loop > 5)
                            Thread.sleep(3 * 60 * 1000);
                        else{
                            Thread.sleep(1 * 60 * 1000);
                        }
                    } catch (Exception e) {}
                }
            }
        }).start();
    }

}
