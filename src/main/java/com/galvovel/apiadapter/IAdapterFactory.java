/*
 * Sdk loads one implementation per channel by name and reaches all five adapters through it.
 */
package com.galvovel.apiadapter;

/**
 * Each channel's entry point: hands the framework its adapters.
 */
public interface IAdapterFactory {

    IActivityAdapter adtActivity();

    IExtendAdapter adtExtend();

    IPayAdapter adtPay();

    ISdkAdapter adtSdk();

    IUserAdapter adtUser();
}
