/*
 * Payment calls a channel implements; pay also receives the framework's and the channel's order
 * IDs, while charge receives only the order and the role.
 */
package com.galvovel.apiadapter;

import android.app.Activity;

import com.galvovel.entity.GameRoleInfo;
import com.galvovel.entity.OrderInfo;

public interface IPayAdapter {

    void pay(Activity activity, String orderID, String channelOrderID, OrderInfo orderInfo, GameRoleInfo gameRoleInfo);

    void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo);

    String getPayParams();
}
