/*
 * Stand-in for the share SDK's Facebook platform (cn.sharesdk.facebook.Facebook), compiled with the app.
 * See cn.sharesdk.framework.Platform for what share() and showUser() do here.
 */
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {

    public static final String NAME = "Facebook";

    public Facebook() {
        super(NAME);
    }
}
