/*
 * Account calls a channel implements: login, logout, role reports carrying an isReEnter flag, and
 * a lookup of the current UserInfo for an activity.
 */
package com.galvovel.apiadapter;

import android.app.Activity;

import com.galvovel.entity.GameRoleInfo;
import com.galvovel.entity.UserInfo;

public interface IUserAdapter {

    void login(Activity activity);

    void logout(Activity activity);

    void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isReEnter);

    UserInfo getUserInfo(Activity activity);
}
