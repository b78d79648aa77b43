/*
 * Robolectric tests that call the vivo adapter's singletons and static helpers directly on a bare
 * Activity, without the app's screens. Results are read from the VivoUnionSDK stub, a registered
 * plugin, or the callBack field. callBack keeps only the last answer in answer[0], as "success "
 * or "failed " followed by its first argument, so each check reads it right after the call that
 * set it. Stub state set in one step, such as setRealNameInfo, carries over to later calls in the
 * same test.
 */
package com.galvovel.apiadapter.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvavia.storechannel.StoreChannelRegistry;
import com.galvovel.BaseCallBack;
import com.galvovel.Extend;
import com.galvovel.Platform;
import com.galvovel.entity.GameRoleInfo;
import com.galvovel.entity.OrderInfo;
import com.galvovel.entity.UserInfo;
import com.galvovel.notifier.PayNotifier;
import com.galvovel.plugin.IPlugin;
import com.galvovel.plugin.PluginManager;
import com.galvovel.plugin.PluginNode;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The channel adapter's calls that the game reaches through Extend and the public static helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A one-slot array, so that the anonymous callBack's methods can write into it.
     */
    private final String[] answer = new String[1];
    private final BaseCallBack callBack = new BaseCallBack() {
        @Override
        public void onSuccess(Object... objects) {
            answer[0] = "success " + objects[0];
        }

        @Override
        public void onFailed(Object... objects) {
            answer[0] = "failed " + objects[0];
        }
    };

    @Test
    public void realNameQueryAndChannelInfoThroughExtend() {
        // The EXTEND plugin records the second and third params it is called with; the first param
        // is not kept.
        final Object[] message = new Object[2];
        PluginManager.getInstance().registerPlugin(PluginNode.EXTEND, new IPlugin() {
            @Override
            public void callPlugin(Object... params) {
                message[0] = params[1];
                message[1] = params[2];
            }
        });
        // With no login notifier, Connect.login skips its callback, so loginSuccess only sets up
        // the user.
        Platform.getInstance().setLoginNotifier(null);
        UserAdapter.getInstance().loginSuccess(activity, "u1", "alice", "token");
        UserInfo user = UserAdapter.getInstance().getUserInfo(activity);

        // Function 105 runs before setRealNameInfo, so the stub has no state and fails. The answer
        // is a failure whose text starts with "{", the user's real name becomes "0", and the
        // plugin receives 10086 together with the same UserInfo instance.
        Extend.getInstance().callFunctionWithParamsCallBack(activity, 105, callBack);
        assertTrue(answer[0], answer[0].startsWith("failed {"));
        assertEquals("0", user.getRealName());
        assertEquals(10086, message[0]);
        assertSame(user, message[1]);

        // Once the stub reports a verified user aged 20, the same call succeeds. The test expects
        // real name "1" and age "18" on the user, not the 20 that was given.
        VivoUnionSDK.setRealNameInfo(true, 20);
        Extend.getInstance().callFunctionWithParamsCallBack(activity, 105, callBack);
        assertTrue(answer[0], answer[0].startsWith("success {"));
        assertEquals("1", user.getRealName());
        assertEquals("18", user.getAge());

        VivoUnionSDK.setChannelInfo("channel-info");
        // Function 1701 answers with the stub's channel info. isFunctionSupported is true for 1701
        // and false for 1.
        Extend.getInstance().callFunctionWithParamsCallBack(activity, 1701, callBack);
        assertEquals("success channel-info", answer[0]);
        assertTrue(Extend.getInstance().isFunctionSupported(1701));
        assertFalse(Extend.getInstance().isFunctionSupported(1));
    }

    @Test
    public void orderCompletionHelpersReportToTheChannel() {
        final String[] transNo = new String[1];
        // 0 makes payV2 record the order as paid and unreported, and the callback keeps the random
        // trans number it receives.
        VivoUnionSDK.setNextPayResult(0);
        VivoUnionSDK.payV2(activity, new VivoPayInfo.Builder().setCpOrderNo("QK-helper").setExtUid("u9").build(), new VivoPayCallback() {
            @Override
            public void onVivoPayResult(int code, OrderResultInfo info) {
                transNo[0] = info.getTransNo();
            }
        });
        // An empty trans number leaves the order in place; only the order's own trans number
        // removes it.
        ActivityAdapter.reportOrderComplete("");
        assertTrue(VivoUnionSDK.hasUnreportedOrders());
        ActivityAdapter.reportOrderComplete(transNo[0]);
        assertFalse(VivoUnionSDK.hasUnreportedOrders());
        // The callback URL is a fixed value, and the current process name equals the package name
        // under Robolectric.
        assertEquals("http://callback.sdk.quicksdk.net/callback/25/10086001", PayAdapter.getInstance().getCallbackURL());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), AppUtil.getCurrentProcessName(activity));
    }

    @Test
    public void payWithoutSignatureFailsBeforeTheChannelIsCalled() {
        final String[] failure = new String[1];
        Platform.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
            }

            @Override
            public void onCancel(String cpOrderID) {
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                failure[0] = cpOrderID + ": " + message;
            }
        });
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp1");
        // The channel params carry only notifyUrl and no signature, so pay fails through onFailed
        // with the cp order id and "channelOrderID error".
        PayAdapter.getInstance().pay(activity, "QK1", "{\"notifyUrl\":\"u\"}", order, new GameRoleInfo());
        assertEquals("cp1: channelOrderID error", failure[0]);
    }

    @Test
    public void emptyRoleValuesAreReportedAsDefaults() {
        UserAdapter.getInstance().loginSuccess(activity, "u2", "bob", "token");
        // An empty GameRoleInfo yields "0" for roleId, level and server id, and empty strings for
        // name and server name, in the stub's slash-joined text.
        UserAdapter.getInstance().setGameRoleInfo(activity, new GameRoleInfo(), false);
        assertEquals("0/0//0/", VivoUnionSDK.getReportedRole().toString());
    }

    @Test
    public void storeChannelKeepsTheFirstNameAndRejectsOthers() {
        // Setting the same name again succeeds even with surrounding spaces or different case. A
        // different name or a blank one is refused, and the first name stays.
        assertTrue(StoreChannelRegistry.setResolvedChannel("vivo"));
        assertTrue(StoreChannelRegistry.setResolvedChannel(" VIVO "));
        assertFalse(StoreChannelRegistry.setResolvedChannel("oppo"));
        assertFalse(StoreChannelRegistry.setResolvedChannel("  "));
        assertEquals("vivo", StoreChannelRegistry.getResolvedChannel());
    }
}
