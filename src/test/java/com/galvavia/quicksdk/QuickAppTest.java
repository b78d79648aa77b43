/*
 * Robolectric tests that walk the app screen by screen through AppHost. They tap views by id name
 * or button text, type into fields, and then check toasts, the user info text and the state kept
 * by the VivoUnionSDK stub. The helpers build on one another: enterGame gets past the splash and
 * privacy screens, login drives the channel's sign-in dialog, and awaitReported waits for paid
 * orders to leave the stub's unreported list. Pay tests set the channel's answer with
 * setNextPayResult just before the tap, because payV2 uses that value once and then falls back to
 * unpaid.
 */
package com.galvavia.quicksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.example.myapplication.AppHost;
import com.example.myapplication.R;
import com.galvavia.storechannel.StoreChannelRegistry;
import com.galvovel.apiadapter.vivo.ActivityAdapter;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's jobs, driven from its launcher through the same host as the start command.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickAppTest {

    /**
     * Asserts each screen in launch order: the splash, then the privacy screen after settle. A
     * change to the start flow therefore fails here rather than in a later step. The returned host
     * is the one on which Agree was tapped.
     */
    private static AppHost enterGame() {
        AppHost host = new AppHost().launch();
        assertTrue(host.foreground() instanceof QuickSplashActivity);
        host.settle();
        assertTrue(host.foreground() instanceof QuickPrivacyActivity);
        return host.click("Agree");
    }

    /**
     * Taps btn_login, fills the sign-in dialog's field hinted "Account" and confirms. The stub
     * derives the uid from the name, so two logins with one name give the same uid.
     */
    private static AppHost login(AppHost host, String name) {
        return host.click("btn_login").type("Account", name).click("Log in");
    }

    /**
     * Reads tv_userInfo from the foreground activity. It is empty after a logout, and
     * missedOrderIsCompletedAfterLogin parses its first line, "uid: ...".
     */
    private static String userInfo(AppHost host) {
        return ((TextView) host.foreground().findViewById(R.id.tv_userInfo)).getText().toString();
    }

    /**
     * Polls at most 200 times at 50 ms, about 10 s, because the report may arrive after the click
     * returns. The stub removes orders only in reportOrderComplete, so the final assert fails
     * unless the app called it for every paid order.
     */
    private static void awaitReported() throws InterruptedException {
        for (int i = 0; i < 200 && VivoUnionSDK.hasUnreportedOrders(); i++) {
            Thread.sleep(50);
        }
        assertFalse(VivoUnionSDK.hasUnreportedOrders());
    }

    @Test
    public void appStartInitsTheChannelWithTheApplicationContext() {
        // No activity is launched in this test, so resolving "btn_login" to R.id.btn_login can
        // only rely on what the application's start gave the adapter.
        assertEquals("channel.vivo", ActivityAdapter.TAG);
        assertEquals(R.id.btn_login, ActivityAdapter.getResId("btn_login", "id"));
    }

    @Test
    public void agreeingOpensTheGameInitsTheSdkAndIsRemembered() {
        AppHost host = enterGame();
        assertTrue(host.foreground() instanceof QuickMainActivity);
        // After Agree, the SDK init answers with a toast, the store channel resolves to "vivo",
        // and policy version 1 is saved under agreed_policy_version.
        assertEquals("Init succeeded", ShadowToast.getTextOfLatestToast());
        assertEquals("vivo", StoreChannelRegistry.getResolvedChannel());
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("domino_quicksdk_privacy", Context.MODE_PRIVATE)
                .getInt("agreed_policy_version", 0));
        // A fresh launch must land on the main screen after settle, which shows that the saved
        // version is what skips the privacy screen.
        assertTrue(new AppHost().launch().settle().foreground() instanceof QuickMainActivity);
    }

    @Test
    public void refusingThePrivacyPolicyClosesTheApp() {
        // settle carries the splash on to the privacy screen before Refuse is tapped, so Agree is
        // never reached.
        AppHost host = new AppHost().launch().settle().click("Refuse");
        assertTrue(host.closed());
    }

    @Test
    public void gameActivityLifecycleReachesTheAdapter() {
        enterGame();
        // The log text for tag channel.vivo is passed as the assert message, so a missing
        // lifecycle step shows what was actually logged.
        String logs = ShadowLog.getLogsForTag("channel.vivo").toString();
        assertTrue(logs, logs.contains("onCreate") && logs.contains("onStart") && logs.contains("onResume"));
        assertEquals(R.layout.activity_main, ActivityAdapter.getResId("activity_main", "layout"));
    }

    @Test
    public void loginShowsTheUserAndCancelIsShown() {
        AppHost host = login(enterGame(), "alice");
        assertTrue(userInfo(host), userInfo(host).endsWith("name: alice"));
        // A second sign-in dialog closed with Cancel reaches onVivoAccountLoginCancel, which leads
        // only to a toast.
        host.click("btn_login").click("Cancel");
        assertEquals("Login cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutFromTheGameAndFromTheChannelAccount() {
        AppHost host = login(enterGame(), "alice").click("btn_logout");
        assertEquals("", userInfo(host));
        login(host, "alice");
        // The stub's switchAccount calls onVivoAccountLogout(0), so this checks that a
        // channel-side logout also clears the text and shows a toast.
        VivoUnionSDK.switchAccount();
        assertEquals("", userInfo(host));
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roleIsReportedOncePerLogin() {
        AppHost host = login(enterGame(), "alice").click("btn_uprole");
        // The expected text is VivoRoleInfo.toString, which joins roleId, roleLevel, roleName,
        // serverId and serverName with slashes.
        assertEquals("10001/12/Hero/1/Server 1", String.valueOf(VivoUnionSDK.getReportedRole()));
        // Clearing the stub's record shows whether the next tap reports a role: within the same
        // login none is sent, but after a new login one is.
        VivoUnionSDK.reportRoleInfo(null);
        host.click("btn_uprole");
        assertNull(VivoUnionSDK.getReportedRole());
        login(host, "alice").click("btn_uprole");
        assertNotNull(VivoUnionSDK.getReportedRole());
    }

    @Test
    public void payShowsEachAnswerOfTheChannel() {
        AppHost host = enterGame().click("btn_pay_1fen");
        // There is no login yet, so the order request carries an empty uid, and Connect answers
        // "user not logged in" before the channel is asked.
        assertEquals("Pay failed: user not logged in", ShadowToast.getTextOfLatestToast());
        // Nothing has set the next answer, so payV2 gives -2 (unpaid), which the app shows as a
        // failure with the channel's message.
        login(host, "alice").click("btn_pay_1yuan");
        assertEquals("Pay failed: 支付失败", ShadowToast.getTextOfLatestToast());
        // -1 applies to the next payV2 only; after that call the stub returns to -2.
        VivoUnionSDK.setNextPayResult(-1);
        host.click("btn_pay_1fen");
        assertEquals("Pay cancelled", ShadowToast.getTextOfLatestToast());
        // Without a goods id the app stops at a prompt and never calls payV2.
        host.click("btn_payForYou");
        assertEquals("Enter a goods id first", ShadowToast.getTextOfLatestToast());
        // -100 is the stub's unknown-state answer, and the app shows it as a failure with the
        // channel's text.
        VivoUnionSDK.setNextPayResult(-100);
        host.type("enterGoodsId", "7").click("btn_payForYou");
        assertEquals("Pay failed: 未知状态，请查询订单", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidOrderIsPolledThenReportedToTheChannel() throws InterruptedException {
        AppHost host = login(enterGame(), "alice");
        // 0 makes payV2 record the order as paid and unreported. The "QK" prefix comes from
        // Connect's order numbers.
        VivoUnionSDK.setNextPayResult(0);
        host.click("btn_pay_1fen");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Paid, order QK"));
        awaitReported();
    }

    @Test
    public void missedOrderIsCompletedAfterLogin() throws InterruptedException {
        AppHost host = login(enterGame(), "bob");
        // Strips "uid: " from the first line to get the uid that the stub derived from "bob".
        String uid = userInfo(host).split("\n")[0].substring("uid: ".length());
        VivoUnionSDK.setNextPayResult(0);
        // Pays directly through the stub with an empty callback, so the app never sees the result.
        // The order stays unreported and is tied to bob's uid through extUid.
        VivoUnionSDK.payV2(host.foreground(), new VivoPayInfo.Builder().setCpOrderNo("QK-missed").setExtUid(uid).build(),
                new VivoPayCallback() {
                    @Override
                    public void onVivoPayResult(int code, com.vivo.unionsdk.open.OrderResultInfo info) {
                    }
                });
        assertTrue(VivoUnionSDK.hasUnreportedOrders());
        // Logging in again as bob must lead the app to report the order. The stub passes
        // unreported orders to the registered handler only for the matching uid.
        login(host, "bob");
        awaitReported();
    }

    @Test
    public void exitAsksAndClosesOnlyWhenConfirmed() {
        // Cancel in the exit dialog calls onExitCancel and the app stays open; Exit calls
        // onExitConfirm and the app closes.
        AppHost host = enterGame().click("btn_exit").click("Cancel");
        assertFalse(host.closed());
        host.click("btn_exit").click("Exit");
        assertTrue(host.closed());
    }
}
