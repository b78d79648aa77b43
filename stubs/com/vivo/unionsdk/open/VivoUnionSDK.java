package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the vivo union SDK, the channel's sign-in and billing service, which can't be had
 * here. It is not a rebuild: it keeps what the adapters register and answers their calls with
 * plain dialogs and the state it holds. Billing answers unpaid unless a test's own call
 * (setNextPayResult) sets the next answer.
 */
public class VivoUnionSDK {
    private static final int PAY_UNPAID = -2;

    private static VivoAccountCallback accountCallback;
    private static MissOrderEventHandler missOrderHandler;
    private static String channelInfo = "";
    private static int nextPayResult = PAY_UNPAID;
    private static Boolean realName;
    private static int realNameAge;
    private static VivoRoleInfo reportedRole;
    /** Paid orders by trans number, each with the uid that paid it; reported ones are removed. */
    private static final Map<String, String[]> unreportedOrders = new LinkedHashMap<>();
    private static final List<String> paidCpOrders = new ArrayList<>();

    public static void onPrivacyAgreed(Context context) {
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderHandler = handler;
    }

    /**
     * The sign-in dialog: Log in answers the account callback with the typed name, a uid made from
     * it and a fresh token; Cancel answers onVivoAccountLoginCancel.
     */
    public static void login(Activity activity) {
        // The real login shows vivo's own account screen and takes the uid from the vivo account.
        // This stub shows a plain dialog that accepts any name and derives a fixed 16-hex-digit
        // uid from it.
        final EditText name = new EditText(activity);
        name.setHint("Account");
        new AlertDialog.Builder(activity)
                .setTitle("vivo account")
                .setView(name)
                .setCancelable(false)
                .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String userName = name.getText().toString();
                        String uid = UUID.nameUUIDFromBytes(userName.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 16);
                        accountCallback.onVivoAccountLogin(userName, uid, UUID.randomUUID().toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accountCallback.onVivoAccountLoginCancel();
                    }
                })
                .show();
    }

    /**
     * The channel's own account switch: the registered callback is told of the logout.
     */
    public static void switchAccount() {
        accountCallback.onVivoAccountLogout(0);
    }

    public static void setChannelInfo(String info) {
        channelInfo = info;
    }

    public static void getChannelInfo(ChannelInfoCallback callback) {
        callback.onReadResult(channelInfo);
    }

    /**
     * The answer of the next payV2 only: 0 paid, -1 cancelled, -100 unknown, any other failed.
     */
    public static void setNextPayResult(int code) {
        nextPayResult = code;
    }

    /**
     * The real payV2 opens vivo's checkout and answers with the user's actual payment. This stub
     * shows nothing and answers at once on the calling thread, using the code from
     * setNextPayResult (default -2). It makes a random trans number only for code 0.
     */
    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        int code;
        synchronized (VivoUnionSDK.class) {
            code = nextPayResult;
            nextPayResult = PAY_UNPAID;
        }
        OrderResultInfo result = new OrderResultInfo(payInfo.getCpOrderNo(), code == 0 ? UUID.randomUUID().toString() : "");
        if (code == 0) {
            synchronized (VivoUnionSDK.class) {
                unreportedOrders.put(result.getTransNo(), new String[]{payInfo.getExtUid(), payInfo.getCpOrderNo()});
                paidCpOrders.add(payInfo.getCpOrderNo());
            }
        }
        callback.onVivoPayResult(code, result);
    }

    /**
     * Whether the channel took the payment of this cp order number; the order server asks this.
     */
    public static synchronized boolean isPaid(String cpOrderNumber) {
        return paidCpOrders.contains(cpOrderNumber);
    }

    public static synchronized boolean hasUnreportedOrders() {
        return !unreportedOrders.isEmpty();
    }

    public static synchronized void reportOrderComplete(List<String> transNos, boolean isReportAgain) {
        for (String transNo : transNos) {
            unreportedOrders.remove(transNo);
        }
    }

    /**
     * Hands the registered handler the orders this uid paid and that were not reported yet.
     */
    public static void queryMissOrderResult(String uid) {
        List<OrderResultInfo> missed = new ArrayList<>();
        synchronized (VivoUnionSDK.class) {
            for (Map.Entry<String, String[]> order : unreportedOrders.entrySet()) {
                if (order.getValue()[0].equals(uid)) {
                    missed.add(new OrderResultInfo(order.getValue()[1], order.getKey()));
                }
            }
        }
        if (missOrderHandler != null && !missed.isEmpty()) {
            missOrderHandler.process(missed);
        }
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        reportedRole = roleInfo;
    }

    public static VivoRoleInfo getReportedRole() {
        return reportedRole;
    }

    public static void setRealNameInfo(boolean isRealName, int age) {
        realName = isRealName;
        realNameAge = age;
    }

    /**
     * Fails until setRealNameInfo gave a state.
     */
    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        if (realName == null) {
            callback.onGetRealNameInfoFailed();
        } else {
            callback.onGetRealNameInfoSucc(realName, realNameAge);
        }
    }

    /**
     * The exit dialog: Exit answers onExitConfirm, Cancel onExitCancel.
     */
    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("Exit the game?")
                .setCancelable(false)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }
}
