/*
 * A single shared holder of the five notifiers through which channel adapters report init, login,
 * logout, pay and exit results to the game. Each stays null until set, so readers must check for
 * null; Sdk.pay does. Sdk.init replaces the init notifier with a wrapper around the game's own on
 * every call.
 */
package com.galvovel;

import com.galvovel.notifier.ExitNotifier;
import com.galvovel.notifier.InitNotifier;
import com.galvovel.notifier.LoginNotifier;
import com.galvovel.notifier.LogoutNotifier;
import com.galvovel.notifier.PayNotifier;

/**
 * Holds the notifiers through which the channel adapter reports results to the game.
 */
public class Platform {
    private static final Platform instance = new Platform();

    /**
     * Null until set; a later set replaces the earlier notifier.
     */
    private InitNotifier initNotifier;
    private LoginNotifier loginNotifier;
    private LogoutNotifier logoutNotifier;
    private PayNotifier payNotifier;
    private ExitNotifier exitNotifier;

    public static Platform getInstance() {
        return instance;
    }

    public InitNotifier getInitNotifier() {
        return initNotifier;
    }

    public void setInitNotifier(InitNotifier initNotifier) {
        this.initNotifier = initNotifier;
    }

    public LoginNotifier getLoginNotifier() {
        return loginNotifier;
    }

    public void setLoginNotifier(LoginNotifier loginNotifier) {
        this.loginNotifier = loginNotifier;
    }

    public LogoutNotifier getLogoutNotifier() {
        return logoutNotifier;
    }

    public void setLogoutNotifier(LogoutNotifier logoutNotifier) {
        this.logoutNotifier = logoutNotifier;
    }

    public PayNotifier getPayNotifier() {
        return payNotifier;
    }

    public void setPayNotifier(PayNotifier payNotifier) {
        this.payNotifier = payNotifier;
    }

    public ExitNotifier getExitNotifier() {
        return exitNotifier;
    }

    public void setExitNotifier(ExitNotifier exitNotifier) {
        this.exitNotifier = exitNotifier;
    }
}
