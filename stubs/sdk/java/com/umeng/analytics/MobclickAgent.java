/*
 * Stand-in for the analytics SDK's MobclickAgent (com.umeng.analytics), compiled with the app.
 * Analytics are not rebuilt here: the page start / end calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
