/*
 * Reports whether the device has a connected active network through ConnectivityManager. The
 * one-argument form always toasts on failure; the two-argument form lets callers stay silent.
 */
package com.elsavia.xiaoya.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 检查网络是否可用
 */
public class CheckNetwork {

    /**
     * 网络不可用时提示用户
     */
    public static boolean available(Context context) {
        return available(context, true);
    }

    /**
     * @param showToast 为 false 时网络不可用也不提示
     */
    public static boolean available(Context context, boolean showToast) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null result means there is no default network. A network that exists but is not yet
        // connected also counts as unavailable.
        boolean available = info != null && info.isConnected();
        if (!available && showToast) {
            Toast.makeText(context, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
        return available;
    }
}
