/*
 * What a channel implements for Extend's calls; the channel decides what each code means and what
 * the params and callback values hold.
 */
package com.galvovel.apiadapter;

import android.app.Activity;

import com.galvovel.BaseCallBack;

public interface IExtendAdapter {

    String callFunction(Activity context, int code);

    void callFunctionWithParams(Activity context, int code, Object... params);

    void callFunctionWithParamsCallBack(Activity context, int code, BaseCallBack callBack, Object... params);

    boolean isFunctionSupported(int funcType);
}
