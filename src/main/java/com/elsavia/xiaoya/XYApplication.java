/*
 * Runs once when the process starts, setting up the request factory, the bitmap cache and push
 * messaging before any screen uses them. It also builds a download folder on external storage on
 * demand.
 */
package com.elsavia.xiaoya;

import android.app.Application;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.elsavia.xiaoya.util.volley.BitmapCache;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.io.File;

public class XYApplication extends Application {

    protected  File cacheDirDownload;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both singletons receive the application context here, so later getInstance calls
        // elsewhere find them already initialised.
        RequestFactory.getInstance(this);
        BitmapCache.getInstance().initilize(this);

        // Debug mode is set before init so that it applies from the start of push setup.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    /**
     * Builds the path external-storage-root/package-name/download and creates any missing folders.
     * It returns null when the storage is not mounted, so callers must check for null before using
     * the result.
     */
    public File getCacheDirDownload() {

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在

            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + getPackageName()
                    + File.separator + "download";// 保存到SD卡中

            this.cacheDirDownload = new File(path);
            if (!cacheDirDownload.exists()) {
                cacheDirDownload.mkdirs();
            }

            return this.cacheDirDownload;
        } else {
            return null;
        }
    }


}
