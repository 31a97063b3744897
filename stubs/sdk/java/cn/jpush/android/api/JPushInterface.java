/*
 * Stand-in for the push SDK's JPushInterface (cn.jpush.android.api), compiled with the app.
 * There is no push server here: it keeps the alias and tags the app registers (readable by
 * tests through getAlias() / getTags()) and answers each callback with success (code 0) on the
 * main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    private static String alias;
    private static Set<String> tags;

    // 没有推送服务器可连，调试开关与初始化什么也不做
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        answer(callback);
    }

    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        tags = Collections.unmodifiableSet(new HashSet<String>(newTags));
        answer(callback);
    }

    /** The alias last registered, or null. */
    public static String getAlias() {
        return alias;
    }

    /** The tags last registered, or null. */
    public static Set<String> getTags() {
        return tags;
    }

    private static void answer(final TagAliasCallback callback) {
        final String a = alias;
        final Set<String> t = tags;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, a, t);
            }
        });
    }
}
