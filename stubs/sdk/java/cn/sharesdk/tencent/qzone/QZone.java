/*
 * Stand-in for the share SDK's QQ zone platform (cn.sharesdk.tencent.qzone.QZone), compiled with the app.
 * See cn.sharesdk.framework.Platform for what share() and showUser() do here.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    public QZone() {
        super(NAME);
    }
}
