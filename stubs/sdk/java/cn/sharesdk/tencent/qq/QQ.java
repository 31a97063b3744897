/*
 * Stand-in for the share SDK's QQ platform (cn.sharesdk.tencent.qq.QQ), compiled with the app.
 * See cn.sharesdk.framework.Platform for what share() and showUser() do here.
 * Sign-in answers with: nickname, figureurl_qq_2 (large icon), figureurl_qq_1 (small icon).
 */
package cn.sharesdk.tencent.qq;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }

    @Override
    protected void putUser(HashMap<String, Object> res) {
        res.put("nickname", account("nickname"));
        res.put("figureurl_qq_2", account("icon"));
        res.put("figureurl_qq_1", account("iconSmall"));
    }
}
