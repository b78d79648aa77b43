package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK callback of the same name (see VivoUnionSDK).
 */
public interface VivoExitCallback {

    void onExitCancel();

    void onExitConfirm();
}
