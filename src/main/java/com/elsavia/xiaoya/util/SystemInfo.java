/*
 * Reads the app's versionName from PackageManager and builds a one-line device summary from Build
 * fields plus that version.
 */
package com.elsavia.xiaoya.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 版本号与设备信息
 */
public class SystemInfo {

    /**
     * 当前版本号（versionName），如 "1.0.0"
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, callers get an empty version instead of an exception.
            return "";
        }
    }

    /**
     * 设备信息，只用于日志
     */
    public static String getDeviceInfo(Context context) {
        return "model:" + Build.MODEL + " android:" + Build.VERSION.RELEASE + " sdk:" + Build.VERSION.SDK_INT
                + " version:" + getVersion(context);
    }
}
