/*
 * Mutable bean for the logged-in user. It is built with the implicit default constructor and
 * filled field by field through setters, so each field stays 0 or null until set.
 */
package com.elsavia.xiaoya.entities;

/**
 * 登录用户。from 为注册来源，见 Userfrom。
 */
public class User {

    /**
     * Numeric user id, 0 until setId is called.
     */
    private int id;

    private String nickname;

    private String small_avatar;

    private String large_avatar;

    private int from;

    /**
     * Login identifier kept next to the numeric id. It is what the saved-login flow described on
     * SessionManager relies on, and it is null until setLoginId.
     */
    private String loginId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSmall_avatar() {
        return small_avatar;
    }

    public void setSmall_avatar(String small_avatar) {
        this.small_avatar = small_avatar;
    }

    public void setLarge_avatar(String large_avatar) {
        this.large_avatar = large_avatar;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }
}
