/*
 * Stand-in for the share SDK's Sina Weibo platform (cn.sharesdk.sina.weibo.SinaWeibo), compiled with the app.
 * See cn.sharesdk.framework.Platform for what share() and showUser() do here.
 * Sign-in answers with: screen_name, avatar_hd (large icon), profile_image_url (small icon).
 */
package cn.sharesdk.sina.weibo;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }

    @Override
    protected void putUser(HashMap<String, Object> res) {
        res.put("screen_name", account("nickname"));
        res.put("avatar_hd", account("icon"));
        res.put("profile_image_url", account("iconSmall"));
    }
}
