package com.vivo.unionsdk.open;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vivo union SDK's pay request (see VivoUnionSDK): the values PayAdapter sets.
 */
public class VivoPayInfo {
    private final Map<String, String> values;

    private VivoPayInfo(Map<String, String> values) {
        this.values = values;
    }

    public String getCpOrderNo() {
        return values.get("cpOrderNo");
    }

    public String getExtUid() {
        return values.get("extUid");
    }

    public static class Builder {
        private final Map<String, String> values = new HashMap<>();

        private Builder put(String key, String value) {
            values.put(key, value);
            return this;
        }

        public Builder setAppId(String appId) { return put("appId", appId); }

        public Builder setCpOrderNo(String cpOrderNo) { return put("cpOrderNo", cpOrderNo); }

        public Builder setExtInfo(String extInfo) { return put("extInfo", extInfo); }

        public Builder setNotifyUrl(String notifyUrl) { return put("notifyUrl", notifyUrl); }

        public Builder setOrderAmount(String orderAmount) { return put("orderAmount", orderAmount); }

        public Builder setProductDesc(String productDesc) { return put("productDesc", productDesc); }

        public Builder setProductName(String productName) { return put("productName", productName); }

        public Builder setBalance(String balance) { return put("balance", balance); }

        public Builder setVipLevel(String vipLevel) { return put("vipLevel", vipLevel); }

        public Builder setRoleLevel(String roleLevel) { return put("roleLevel", roleLevel); }

        public Builder setParty(String party) { return put("party", party); }

        public Builder setRoleId(String roleId) { return put("roleId", roleId); }

        public Builder setRoleName(String roleName) { return put("roleName", roleName); }

        public Builder setServerName(String serverName) { return put("serverName", serverName); }

        public Builder setVivoSignature(String vivoSignature) { return put("vivoSignature", vivoSignature); }

        public Builder setExtUid(String extUid) { return put("extUid", extUid); }

        public VivoPayInfo build() {
            return new VivoPayInfo(new HashMap<>(values));
        }
    }
}
