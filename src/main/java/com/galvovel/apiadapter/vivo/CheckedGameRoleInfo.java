/*
 * Wraps a GameRoleInfo and returns its fields with defaults for missing values. A null or empty
 * server, role or party name comes back as "", and a missing id, balance or level comes back as
 * "0", with an error logged each time. The wrapped role is held in a static field, so every
 * instance reads the role given to the most recent one-argument constructor, including instances
 * made with the no-argument constructor.
 */
package com.galvovel.apiadapter.vivo;

import android.util.Log;

import com.galvovel.entity.GameRoleInfo;

public class CheckedGameRoleInfo {

    private static GameRoleInfo mGameRoleInfo;
    /**
     * Copied from ActivityAdapter.TAG when the object is built, so it is empty if construction
     * happens before onApplicationInit.
     */
    private String tag = ActivityAdapter.TAG;

    /**
     * Leaves the shared role unchanged. The getters then need a role set earlier through the other
     * constructor; otherwise mGameRoleInfo is null and each getter throws.
     */
    public CheckedGameRoleInfo(){

    }

    public CheckedGameRoleInfo(GameRoleInfo gameRoleInfo){
        mGameRoleInfo = gameRoleInfo;
    }

    public String getServerName(){
        String serverName = mGameRoleInfo.getServerName();
        if(null == serverName || "".equals(serverName)){
            Log.e(tag, "serverName is empty");
            serverName = "";
        }else {
            return serverName;
        }
        return serverName;
    }

    public String getGameRoleName(){
        String gameRoleName = mGameRoleInfo.getGameRoleName();
        if(null == gameRoleName || "".equals(gameRoleName)){
            Log.e(tag, "gameRoleName is empty");
            gameRoleName = "";
        }else {
            return gameRoleName;
        }
        return gameRoleName;
    }

    public String getGameRoleID(){
        String gameRoleID = mGameRoleInfo.getGameRoleID();
        if(null == gameRoleID || "".equals(gameRoleID)){
            Log.e(tag, "gameRoleID is empty");
            // Numeric fields default to "0" rather than "". For example, a role with a null ID
            // yields "0", while a null party name yields "".
            gameRoleID = "0";
        }else {
            return gameRoleID;
        }
        return gameRoleID;
    }

    public String getGameBalance(){
        String gameBalance = mGameRoleInfo.getGameBalance();
        if(null == gameBalance || "".equals(gameBalance)){
            Log.e(tag, "gameBalance is empty");
            gameBalance = "0";
        }else {
            return gameBalance;
        }
        return gameBalance;
    }

    public String getVipLevel(){
        String vipLevel = mGameRoleInfo.getVipLevel();
        if(null == vipLevel || "".equals(vipLevel)){
            Log.e(tag, "vipLevel is empty");
            vipLevel = "0";
        }else {
            return vipLevel;
        }
        return vipLevel;
    }

    public String getGameRoleLevel(){
        String gameRoleLevel = mGameRoleInfo.getGameRoleLevel();
        if(null == gameRoleLevel || "".equals(gameRoleLevel)){
            Log.e(tag, "gameRoleLevel is empty");
            gameRoleLevel = "0";
        }else {
            return gameRoleLevel;
        }
        return gameRoleLevel;
    }

    public String getPartyName(){
        String partyName = mGameRoleInfo.getPartyName();
        if(null == partyName || "".equals(partyName)){
            Log.e(tag, "partyName is empty");
            partyName = "";
        }else {
            return partyName;
        }
        return partyName;
    }

    public String getServerID(){
        String serverID = mGameRoleInfo.getServerID();
        if(null == serverID || "".equals(serverID)){
            Log.e(tag, "serverID is empty");
            serverID = "0";
        }else {
            return serverID;
        }
        return serverID;
    }
}
