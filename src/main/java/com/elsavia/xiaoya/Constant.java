/*
 * Collects app-wide constants in one place: a log tag, base addresses for the server, sharing and
 * a default icon, intent request codes, a default page size, article type strings, comment picture
 * slot indexes and receiver action strings. Every member is a static final primitive or String, so
 * the compiler inlines the values where they are used. Changing a value therefore only takes
 * effect in code that is recompiled.
 */
package com.elsavia.xiaoya;

public class Constant {
    public static final String TAG                              = "XIAOYA_LOG";      //日志TAG
    public static final String SERVERRUL                        = "http://api.appserver.example/";


    /**
     * The intent codes below (0x01 to 0x04 and 0x11) are all distinct, so a result handler that
     * compares against them can tell them apart; any new code should stay distinct too.
     */
    public static final int INTENT_ACTION_CAMERA                = 0x01;
    public static final int INTENT_ACTION_PICTURE               = 0x02;
    public static final int PICTUREACTIVITY                     = 0x03;
    public static final int INTENT_ACTION_CROP                  = 0x04;
    public static final int INTENT_ACTION_FONT_SETTING            = 0x11;
    /**
     * Used as an item count per page wherever callers fall back to the default instead of passing
     * their own size.
     */
    public static final int  PAGE_SIZE                          = 20;  // 默认分页大小
    /**
     * These are plain lowercase strings, so a comparison made with equals is case-sensitive:
     * "News" would not match.
     */
    public static final String ARTICLE_TYPE_NEWS                = "news";  //新闻类型
    public static final String ARTICLE_TYPE_RAIDERS             = "raiders";  //攻略类型
    public static final String ARTICLE_TYPE_BUSINESS            = "business";  //商户类型
    /**
     * Picture slots are numbered from 1, not 0, so code that indexes a zero-based list with these
     * values must subtract one.
     */
    public static final int COMMENT_PIC_INDEX1                  = 1;
    public static final int COMMENT_PIC_INDEX2                  = 2;
    public static final int COMMENT_PIC_INDEX3                  = 3;

    public static final String SHARE_URL                        ="http://www.appserver.example/";


    public static final String DEFAULT_ICON                     ="http://img.appserver.example/icon.png";

    /**
     * A sender and a receiver only meet when the action string matches exactly, so any edit must
     * be made here and nowhere else.
     */
    public static final String RECEIVER_ACTION_REFRESH_FAVORITE ="com.appdev.xiaoya.action.refresh.favorite";
    public static final String RECEIVER_ACTION_REFRESH_COMMENT  ="com.appdev.xiaoya.action.refresh.comment";
    public static final String RECEIVER_ACTION_REFRESH_COMMENT_PIC ="com.appdev.xiaoya.action.refresh.comment_pic";
    public static final String RECEIVER_ACTION_REFRESH_USER_HEANDER  ="com.appdev.xiaoya.action.refresh.userheader";
    public static final String RECEIVER_ACTION_REFRESH_CITY = "com.appdev.xiaoya.action.refresh.city";
    public static final String RECEIVER_ACTION_REFRESH_USERINFO = "com.appdev.xiaoya.action.refresh.userinfo";

}
