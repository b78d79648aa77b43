package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK callback of the same name (see VivoUnionSDK).
 */
public interface VivoAccountCallback {

    void onVivoAccountLogin(String userName, String uid, String token);

    void onVivoAccountLogout(int errCode);

    void onVivoAccountLoginCancel();
}
