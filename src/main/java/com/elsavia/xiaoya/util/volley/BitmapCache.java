/*
 * Process-wide LRU bitmap cache that Volley's ImageLoader consults by URL. getInstance creates the
 * singleton lazily. initilize must run before any get or put, because it is what creates the
 * LruCache.
 */
package com.elsavia.xiaoya.util.volley;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/***
 * Volley 图片内存缓存，所有 ImageLoader 共用一个。使用前先调用 initilize（XYApplication.onCreate）
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private static BitmapCache bitmapCache;

    private LruCache<String, Bitmap> cache;

    public static BitmapCache getInstance() {
        if (bitmapCache == null) {
            bitmapCache = new BitmapCache();
        }
        return bitmapCache;
    }

    private BitmapCache() {
    }

    /***
     * 按应用可用内存的 1/8 建立缓存
     */
    public void initilize(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The budget is one eighth of the memory class in bytes; for example, a 64 MB class gives
        // an 8 MB limit.
        cache = new LruCache<String, Bitmap>(memoryClass * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Each entry is weighed in bytes, so it counts against the byte budget rather than
                // as one unit.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
