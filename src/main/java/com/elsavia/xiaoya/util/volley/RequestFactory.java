/*
 * Lazily builds one Volley request queue, shared through a static field, from the context passed
 * to the first getInstance call.
 */
package com.elsavia.xiaoya.util.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/***
 * Volley上下文管理类
 */
public class RequestFactory {

    private static RequestFactory factory;

    /***
     * 请求队列
     */
    public static RequestQueue queue;

    /***
     * 获得对象实例
     * @param context
     *            上下文
     * @return
     */
    public static RequestFactory getInstance(Context context) {
        if (factory == null) {
            factory = new RequestFactory(context);
        }
        return factory;
    }

    /***
     * 实例化请求队列
     * @param context
     *            上下文
     */
    private RequestFactory(Context context) {
        // The queue stays null until getInstance first runs, and later contexts are ignored
        // because the constructor runs only once.
        queue = Volley.newRequestQueue(context);
    }
}
