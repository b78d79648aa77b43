/*
 * Mutable holder for the channel user that a login produces and LoginNotifier.onSuccess delivers;
 * every field is a string and starts null.
 */
package com.galvovel.entity;

/**
 * The logged-in channel user.
 */
public class UserInfo {
    /**
     * MainActivity shows this as the uid line after a login succeeds.
     */
    private String UID;
    private String userName;
    private String token;
    private String realName;
    /**
     * Age is kept as text and is never parsed here.
     */
    private String age;

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
