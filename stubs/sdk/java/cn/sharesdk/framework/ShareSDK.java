/*
 * Stand-in for the share SDK's ShareSDK entry point (cn.sharesdk.framework), compiled with the
 * app. Holds one Platform per target the app names and hands them out by name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static final Platform[] platforms = {
            new Facebook(), new QQ(), new QZone(), new Wechat(), new WechatMoments(), new SinaWeibo()
    };

    // 平台在类加载时已建好，本地账号在第一次 showUser 时读取；这里无事可做
    public static void initSDK(Context context) {
    }

    public static Platform[] getPlatformList() {
        return platforms.clone();
    }

    public static Platform getPlatform(String name) {
        for (Platform p : platforms) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }
}
