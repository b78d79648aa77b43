package com.vivo.unionsdk.open;

import java.util.List;

/**
 * Stand-in for the vivo union SDK handler of the same name (see VivoUnionSDK).
 */
public interface MissOrderEventHandler {

    void process(List<OrderResultInfo> orderResultInfos);
}
