package com.galvovel.net;

import android.app.Activity;
import android.content.Context;

import com.galvovel.apiadapter.vivo.PayAdapter;
import com.galvovel.entity.UserInfo;
import com.galvovel.notifier.LoginNotifier;
import com.galvovel.utility.AppConfig;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the framework's account and order server, which can't be had here. It accepts the
 * channel's login as it is, makes orders with the channel's signed order params, and answers an
 * order's pay status from the channel's payment notice (VivoUnionSDK.isPaid).
 */
public class Connect {
    private static final Connect instance = new Connect();
    private final AtomicLong orderSequence = new AtomicLong(System.currentTimeMillis());

    public static Connect getInstance() {
        return instance;
    }

    public void login(Activity activity, UserInfo userInfo, LoginNotifier notifier) {
        if (notifier != null) {
            notifier.onSuccess(userInfo);
        }
    }

    public ApiResult extramsNetApi(Context context, String path, HashMap<String, Object> params) {
        try {
            JSONObject data = new JSONObject();
            if ("/v2/users/checkpaystatus".equals(path)) {
                data.put("pay_status", VivoUnionSDK.isPaid(String.valueOf(params.get("order_no"))) ? "1" : "0");
            } else if ("/v2/users/createorder".equals(path)) {
                if (String.valueOf(params.get("uid")).isEmpty()) {
                    return new ApiResult(false, null, "user not logged in");
                }
                String orderNo = "QK" + orderSequence.incrementAndGet();
                AppConfig config = AppConfig.getInstance();
                int amount = new BigDecimal(String.valueOf(params.get("amount"))).movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValue();
                JSONObject channelOrder = new JSONObject();
                channelOrder.put("signature", md5("appId=" + config.getConfigValue("channel_app_id") + "&cpOrderNumber=" + orderNo
                        + "&extInfo=" + orderNo + "&orderAmount=" + amount + "&" + md5(config.getConfigValue("channel_app_key"))));
                channelOrder.put("notifyUrl", PayAdapter.getInstance().getCallbackURL());
                data.put("order_no", orderNo);
                data.put("channel_order", channelOrder.toString());
            } else {
                return new ApiResult(false, null, "unknown api " + path);
            }
            return new ApiResult(true, data, "");
        } catch (Exception e) {
            return new ApiResult(false, null, e.toString());
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
