/*
 * Keeps the logged-in user for the channel integration. login only asks the SDK to log in; the SDK
 * account callback registered in SdkAdapter comes back through loginSuccess, loginCanceled or
 * logoutSuccess. loginSuccess stores the uid, name and token in userInfo and hands it to Connect
 * with the platform login notifier, and logoutSuccess clears it. Role info is reported to the SDK
 * at most once per login.
 */
package com.galvovel.apiadapter.vivo;

import android.app.Activity;
import android.util.Log;

import com.galvovel.Platform;
import com.galvovel.apiadapter.IUserAdapter;
import com.galvovel.entity.GameRoleInfo;
import com.galvovel.entity.UserInfo;
import com.galvovel.net.Connect;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

/**
 * 用户接口的实现类，主要包括登录、注销等功能
 */
public class UserAdapter implements IUserAdapter {
    private static class AdapterHolder {
        private static UserAdapter adapter = new UserAdapter();
    }

    /**
     * Delegates to login, with no separate silent path.
     */
    public void silenceLogin(Activity activity) {
        login(activity);
    }

    // 用户信息
    private UserInfo userInfo = null;
    private String tag = ActivityAdapter.TAG;
    // 上报相关
    private boolean firstEnterGame = true;

    @Override
    public void login(Activity activity) {
        Log.d(tag, "login");
        try {
            VivoUnionSDK.login(activity);
        } catch (Exception e) {
            loginFailed(e.toString());
        }
    }

    @Override
    public void logout(Activity activity) {
        Log.d(tag, "logout");
        try {
            logoutSuccess();
        } catch (Exception e) {
            logoutFailed(e.toString());
        }
    }

    @Override
    public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isReEnter) {
        Log.d(tag, "setGameRoleInfo");
        CheckedGameRoleInfo playerInfo = new CheckedGameRoleInfo(gameRoleInfo);
        // Only the first call with isReEnter false after each login reports the role, because
        // loginSuccess sets firstEnterGame back to true.
        if (!isReEnter && firstEnterGame) {
            firstEnterGame = false;
            //上报游戏角色信息
            VivoRoleInfo roleInfo = new VivoRoleInfo(playerInfo.getGameRoleID(), playerInfo.getGameRoleLevel(),
                    playerInfo.getGameRoleName(), playerInfo.getServerID(), playerInfo.getServerName());
            VivoUnionSDK.reportRoleInfo(roleInfo);
        }
    }

    @Override
    public UserInfo getUserInfo(Activity activity) {
        // Null before any login and after logout. PayAdapter.pay reads the UID from it.
        return userInfo;
    }

    public void loginSuccess(Activity activity, String uid, String username, String token) {
        Log.d(tag, "login success");
        userInfo = new UserInfo();
        userInfo.setUID(uid);
        userInfo.setUserName(username);
        userInfo.setToken(token);
        firstEnterGame = true;
        // Connect receives the user and the login notifier, and the login result is reported from
        // there, not from this class.
        Connect.getInstance().login(activity, userInfo, Platform.getInstance().getLoginNotifier());
    }

    public void loginFailed(String errMsg) {
        Log.d(tag, "login failed");
        if (Platform.getInstance().getLoginNotifier() != null) {
            Platform.getInstance().getLoginNotifier().onFailed(errMsg == null ? "" : errMsg, "");
        }
        else {
            Log.e(tag, "登录失败：" + errMsg);
        }
    }

    public void loginCanceled() {
        Log.d(tag, "login canceled");
        if (Platform.getInstance().getLoginNotifier() != null) {
            Platform.getInstance().getLoginNotifier().onCancel();
        }
    }

    public void logoutSuccess() {
        Log.d(tag, "logout success");
        userInfo = null;
        if (Platform.getInstance().getLogoutNotifier() != null) {
            Platform.getInstance().getLogoutNotifier().onSuccess();
        }
    }

    public void logoutFailed(String errMsg) {
        Log.d(tag, "logout failed");
        if (Platform.getInstance().getLogoutNotifier() != null) {
            // Unlike the other failure methods, errMsg is passed on as given, even when it is
            // null.
            Platform.getInstance().getLogoutNotifier().onFailed(errMsg, "");
        }
        else {
            Log.e(tag, "注销失败：" + errMsg);
        }
    }

    public static UserAdapter getInstance() {
        return AdapterHolder.adapter;
    }

}
