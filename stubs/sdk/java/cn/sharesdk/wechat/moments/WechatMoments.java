/*
 * Stand-in for the share SDK's WeChat moments platform (cn.sharesdk.wechat.moments.WechatMoments), compiled with the app.
 * See cn.sharesdk.framework.Platform for what share() and showUser() do here.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }
}
