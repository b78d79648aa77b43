/*
 * Gives the framework this channel's five adapters (activity, extend, pay, SDK and user). Each
 * method returns that class's getInstance result; for the activity and extend adapters this is one
 * lazily created instance shared by every caller.
 */
package com.galvovel.apiadapter.vivo;

import com.galvovel.apiadapter.IActivityAdapter;
import com.galvovel.apiadapter.IAdapterFactory;
import com.galvovel.apiadapter.IExtendAdapter;
import com.galvovel.apiadapter.IPayAdapter;
import com.galvovel.apiadapter.ISdkAdapter;
import com.galvovel.apiadapter.IUserAdapter;

public class AdapterFactory implements IAdapterFactory {

    @Override
    public IActivityAdapter adtActivity() {
        return ActivityAdapter.getInstance();
    }

    @Override
    public IExtendAdapter adtExtend() {
        return ExtendAdapter.getInstance();
    }

    @Override
    public IPayAdapter adtPay() {
        return PayAdapter.getInstance();
    }

    @Override
    public ISdkAdapter adtSdk() {
        return SdkAdapter.getInstance();
    }

    @Override
    public IUserAdapter adtUser() {
        return UserAdapter.getInstance();
    }

}
