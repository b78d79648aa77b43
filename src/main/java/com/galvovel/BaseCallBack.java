/*
 * Sdk.showPrivace answers through it with no values, and IExtendAdapter receives it for channel
 * functions.
 */
package com.galvovel;

/**
 * Answer of an asynchronous framework call: onSuccess or onFailed, with the call's own values.
 */
public interface BaseCallBack {

    void onSuccess(Object... objects);

    void onFailed(Object... objects);
}
