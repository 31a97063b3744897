/*
 * Mutable holder for profile data taken from a third-party sign-in. Login id, nickname, both
 * avatar URLs and the source code are set one by one through setters. pwd alone has a getter but
 * no setter.
 */
package com.elsavia.xiaoya.tpl;

/**
 * 第三方平台授权后取得的用户资料。第三方登录没有密码，pwd 保持 ""。
 */
public class UserInfo {

    private String loginid;

    /**
     * This class never reassigns the field after this initializer, so getPwd always returns the
     * value set here.
     */
    private String pwd = "";

    private String nickname;

    private String large_avatar;

    private String small_avatar;

    private int from;

    public String getLoginid() {
        return loginid;
    }

    public void setLoginid(String loginid) {
        this.loginid = loginid;
    }

    public String getPwd() {
        return pwd;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLarge_avatar() {
        return large_avatar;
    }

    public void setLarge_avatar(String large_avatar) {
        this.large_avatar = large_avatar;
    }

    public String getSmall_avatar() {
        return small_avatar;
    }

    public void setSmall_avatar(String small_avatar) {
        this.small_avatar = small_avatar;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
