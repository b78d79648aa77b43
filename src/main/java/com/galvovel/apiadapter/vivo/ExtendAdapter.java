/*
 * Handles the framework's extension calls by function code. Code 105 asks the union SDK for the
 * player's real-name status and age, and code 1701 reads the channel info string; both report back
 * through an optional BaseCallBack. isFunctionSupported answers true for exactly these two codes.
 * The real-name result is kept in adultChannel and ageChannel. getVerifiedInfoWork turns these
 * into JSON for the callback and into flags stored on the current user info, then sends that info
 * to Extend.callPlugin with code 10086. The setters can preset the two fields, but the next SDK
 * reply overwrites them.
 */
package com.galvovel.apiadapter.vivo;

import android.app.Activity;
import android.util.Log;

import com.galvovel.BaseCallBack;
import com.galvovel.Extend;
import com.galvovel.apiadapter.IExtendAdapter;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendAdapter implements IExtendAdapter {

    /**
     * Copied when the singleton is first created, so it is empty if getInstance runs before
     * ActivityAdapter.onApplicationInit.
     */
    private String TAG = ActivityAdapter.TAG;

    private static final boolean REAL_NAME_REGISTER = true;

    private static final int GET_CHANNEL_INFO = 1701;

    private boolean adultChannel ;
    private int ageChannel;

    public void setAdultChannel(boolean adultChannel) {
        this.adultChannel = adultChannel;
        Log.d(TAG, "adultChannel=======" + adultChannel);
    }

    public void setAgeChannel(int ageChannel) {
        this.ageChannel = ageChannel;
        Log.d(TAG, "ageChannel=======" + ageChannel);
    }

    @Override
    public String callFunction(Activity context, int code) {
        Log.d(TAG, "callFunction&&&&&&&&&&&&&&&&you use funcType===" + code);
        // Always returns "". The lookup for code 105 runs asynchronously with no callback, so its
        // result only shows up in the stored user info and the plugin message.
        String result = "";
        // 105: 查询实名认证信息
        if (code == 105) {
            getVerifiedInfo(context, null);

        }
        return result;
    }

    public static ExtendAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static ExtendAdapter adapter = new ExtendAdapter();
    }

    private void getVerifiedInfoWork(Activity context, BaseCallBack callBack) {
        JSONObject realNameInfo = new JSONObject();
        // Reads the fields at call time, so it uses the values that getVerifiedInfo's SDK callback
        // wrote just before.
        boolean isRealName = adultChannel;
        int age = ageChannel;
        try {
            // getVerifiedInfo checks getUserInfo for null only before it starts the lookup; this
            // method does not check again.
            String uid =  UserAdapter.getInstance().getUserInfo(context).getUID();
            realNameInfo.put("uid", uid);
            realNameInfo.put("age", age);
            realNameInfo.put("realName", isRealName);
            realNameInfo.put("resumeGame", true);
            realNameInfo.put("other", "");
        } catch (JSONException e) {
            // 此错误不会发生
        }
        String realNameInfoJson = realNameInfo.toString();
        Log.d(TAG, realNameInfoJson);
        if(callBack != null ){
            // Success depends only on the real-name flag, not on age. Both branches pass the same
            // data: a JSONObject on success and its string form on failure.
            if (isRealName) {
                callBack.onSuccess(realNameInfo);
            } else {
                //没有实名
                callBack.onFailed(realNameInfo.toString());
            }
        }
        UserAdapter.getInstance().getUserInfo(context).setRealName(isRealName ? "1" : "0");
        // Age is reduced to two values: 18 or more is stored as "18", and anything lower is stored
        // as "0", including the 0 set after a failed lookup. For example, 25 gives "18" and 17
        // gives "0".
        UserAdapter.getInstance().getUserInfo(context).setAge(age >= 18 ? "18" : "0");
        //抛出用户信息消息
        Extend.getInstance().callPlugin(context, 10086, UserAdapter.getInstance().getUserInfo(context));
    }

    /**
     * Returns without doing anything when there is no user info. Otherwise both SDK outcomes lead
     * to getVerifiedInfoWork, and a failure is treated as not real-named with age 0.
     */
    private void getVerifiedInfo(final Activity context, final BaseCallBack callBack) {
        Log.d(TAG, "UserAdapter.getInstance().getUserInfo(activity)=========" + UserAdapter.getInstance().getUserInfo(context));
        if (UserAdapter.getInstance().getUserInfo(context) == null) return;

        VivoUnionSDK.getRealNameInfo(context, new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {

                Log.d(TAG, "onGetRealNameInfoSucc isRealName=======" + isRealName);
                Log.d(TAG, "onGetRealNameInfoSucc age=======" + age);

                adultChannel = isRealName;
                ageChannel = age;

                getVerifiedInfoWork(context, callBack);
            }

            @Override
            public void onGetRealNameInfoFailed() {
                Log.d(TAG, "onGetRealNameInfoFailed");

                adultChannel = false;
                ageChannel = 0;

                getVerifiedInfoWork(context, callBack);
            }
        });

    }

    @Override
    public void callFunctionWithParams(Activity context, int code, Object... params) {

        Log.d(TAG, "callFunctionWithParams&&&&&&&&&&&&&&&&you use funcType===" + code);
        if (code == 105) {

            getVerifiedInfo(context, null);

        }
    }


    @Override
    public void callFunctionWithParamsCallBack(final Activity context, int code, final BaseCallBack callBack, Object... params) {

        Log.d(TAG, "callFunctionWithParamsCallBack&&&&&&&&&&&&&&&&you use funcType===" + code);
        if (code == 105) {

            getVerifiedInfo(context, callBack);
        }

        //1701查询渠道信息
        if (code == GET_CHANNEL_INFO) {
            // Unlike code 105, this branch only logs the channel info when the callback is null;
            // nothing else is updated.
            VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
                @Override
                public void onReadResult(String info) {
                    Log.d(TAG, "getChannelInfo: "+ info);
                    if(callBack != null ){
                        callBack.onSuccess(info);
                    }
                }
            });
        }
    }

    @Override
    public boolean isFunctionSupported(int funcType) {
        if(funcType == 105){
            return true;
        }
        if(funcType == GET_CHANNEL_INFO){
            return true;
        }
        return false;
    }


}
