package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK's role report (see VivoUnionSDK).
 */
public class VivoRoleInfo {
    private final String roleId;
    private final String roleLevel;
    private final String roleName;
    private final String serverId;
    private final String serverName;

    public VivoRoleInfo(String roleId, String roleLevel, String roleName, String serverId, String serverName) {
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        return roleId + "/" + roleLevel + "/" + roleName + "/" + serverId + "/" + serverName;
    }
}
