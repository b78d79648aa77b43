/*
 * Game screen that drives every framework call from buttons and shows each outcome as a toast or
 * in the user text view. onCreate wires the buttons and hands the activity to Sdk. doInit installs
 * the login, logout, pay and exit notifiers before it starts init behind a loading dialog. Every
 * lifecycle callback, new intent and activity result is forwarded to Sdk. Each pay tap builds a
 * fresh order and a fixed sample role.
 */
package com.qk.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myapplication.R;
import com.galvovel.Platform;
import com.galvovel.Sdk;
import com.galvovel.entity.GameRoleInfo;
import com.galvovel.entity.OrderInfo;
import com.galvovel.entity.UserInfo;
import com.galvovel.notifier.ExitNotifier;
import com.galvovel.notifier.InitNotifier;
import com.galvovel.notifier.LoginNotifier;
import com.galvovel.notifier.LogoutNotifier;
import com.galvovel.notifier.PayNotifier;
import com.galvovel.utility.AppConfig;

/**
 * The game screen: init, login, logout, role report, pay and exit through the framework, each
 * result shown on screen.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    private TextView userInfoView;
    private EditText goodsIdView;
    /**
     * Created anew by each showLoading call and dismissed by either init result; it is null until
     * showLoading has run.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        userInfoView = findViewById(R.id.tv_userInfo);
        goodsIdView = findViewById(R.id.enterGoodsId);
        // One listener serves all seven buttons, and onClick tells them apart by view id.
        for (int id : new int[]{R.id.btn_login, R.id.btn_logout, R.id.btn_uprole, R.id.btn_pay_1fen,
                R.id.btn_pay_1yuan, R.id.btn_payForYou, R.id.btn_exit}) {
            findViewById(id).setOnClickListener(this);
        }
        // Runs after setContentView and the listeners, so the layout already exists when Sdk first
        // sees the activity.
        Sdk.getInstance().onCreate(this);
    }

    /**
     * Sets the game's notifiers and inits the SDK behind the loading view.
     */
    protected void doInit() {
        // All four notifiers are set before Sdk init starts, so they are in place for any result
        // that follows.
        Platform platform = Platform.getInstance();
        platform.setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // Replaces the user view's text with uid and name on two lines; a successful
                // logout clears it again.
                userInfoView.setText("uid: " + userInfo.getUID() + "\nname: " + userInfo.getUserName());
                show("Login succeeded");
            }

            @Override
            public void onCancel() {
                show("Login cancelled");
            }

            @Override
            public void onFailed(String message, String trace) {
                show("Login failed: " + message);
            }
        });
        platform.setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                userInfoView.setText("");
                show("Logged out");
            }

            @Override
            public void onFailed(String message, String trace) {
                show("Logout failed: " + message);
            }
        });
        platform.setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                show("Paid, order " + sdkOrderID);
            }

            @Override
            public void onCancel(String cpOrderID) {
                show("Pay cancelled");
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                show("Pay failed: " + message);
            }
        });
        platform.setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // A successful exit finishes the activity; a failed one leaves it running and
                // shows a toast.
                finish();
            }

            @Override
            public void onFailed(String message, String trace) {
                show("Exit failed: " + message);
            }
        });
        // The dialog has to exist before init, because both init callbacks dismiss loadingDialog
        // without a null check.
        showLoading();
        Sdk.getInstance().init(this, new InitNotifier() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                show("Init succeeded");
            }

            @Override
            public void onFailed(String message, String trace) {
                loadingDialog.dismiss();
                show("Init failed: " + message);
            }
        });
    }

    protected String getChannelName() {
        // Reads the channel name key from AppConfig; when the key is absent the result is empty,
        // never null.
        return AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_login) {
            Sdk.getInstance().login(this);
        } else if (id == R.id.btn_logout) {
            Sdk.getInstance().logout(this);
        } else if (id == R.id.btn_uprole) {
            Sdk.getInstance().setGameRoleInfo(this, roleInfo(), false);
        } else if (id == R.id.btn_pay_1fen) {
            // Fixed goods IDs and amounts: goods "1" costs 0.01 and goods "2" costs 1.00.
            pay("1", 0.01);
        } else if (id == R.id.btn_pay_1yuan) {
            pay("2", 1.00);
        } else if (id == R.id.btn_payForYou) {
            // Trimmed, so input made only of spaces counts as empty, and a padded ID is sent
            // without its spaces.
            String goodsId = goodsIdView.getText().toString().trim();
            if (TextUtils.isEmpty(goodsId)) {
                show("Enter a goods id first");
            } else {
                // A typed goods ID is always charged 1.00.
                pay(goodsId, 1.00);
            }
        } else if (id == R.id.btn_exit) {
            Sdk.getInstance().exit(this);
        }
    }

    private void pay(String goodsId, double amount) {
        OrderInfo order = new OrderInfo();
        // The order ID is "cp" followed by the wall-clock milliseconds; for example, a clock
        // reading of 1234 gives cp1234.
        order.setCpOrderID("cp" + System.currentTimeMillis());
        order.setGoodsID(goodsId);
        order.setGoodsName("Gems");
        order.setGoodsDesc("A pack of gems");
        order.setCount(1);
        order.setAmount(amount);
        // Extras become "goods=" plus the ID, for example goods=2 for the 1.00 button.
        order.setExtrasParams("goods=" + goodsId);
        Sdk.getInstance().pay(this, order, roleInfo());
    }

    private GameRoleInfo roleInfo() {
        // Returns a new, identical role on every call, so the role report and every payment send
        // the same values.
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("1");
        role.setServerName("Server 1");
        role.setGameRoleID("10001");
        role.setGameRoleName("Hero");
        role.setGameRoleLevel("12");
        role.setVipLevel("1");
        role.setGameBalance("100");
        role.setPartyName("Guild");
        return role;
    }

    private void showLoading() {
        loadingDialog = new Dialog(this, R.style.qk_game_style_loading);
        loadingDialog.setContentView(R.layout.qk_game_view_loading);
        // Not cancellable, so back cannot remove the dialog; only an init result does.
        loadingDialog.setCancelable(false);
        // The layout's image must hold an AnimationDrawable, or the cast on the next line throws
        // ClassCastException.
        ImageView loading = loadingDialog.findViewById(R.id.qk_img_loading);
        ((AnimationDrawable) loading.getDrawable()).start();
        loadingDialog.show();
    }

    private void show(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback is forwarded to Sdk with this activity.
        Sdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // On the way down, Sdk hears of pause, stop and destroy before the superclass handles
        // them; on the way up, after it.
        Sdk.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        Sdk.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Sdk.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents and activity results reach Sdk only after the superclass has handled them,
        // with the codes and data unchanged.
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
