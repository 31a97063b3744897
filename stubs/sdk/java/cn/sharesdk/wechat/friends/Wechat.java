/*
 * Stand-in for the share SDK's WeChat friends platform (cn.sharesdk.wechat.friends.Wechat), compiled with the app.
 * See cn.sharesdk.framework.Platform for what share() and showUser() do here.
 * Sign-in answers with: unionid, nickname, headimgurl (icon).
 */
package cn.sharesdk.wechat.friends;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }

    @Override
    protected void putUser(HashMap<String, Object> res) {
        res.put("unionid", account("unionid"));
        res.put("nickname", account("nickname"));
        res.put("headimgurl", account("icon"));
    }
}
