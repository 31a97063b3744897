/*
 * Stand-in for the push SDK's TagAliasCallback (cn.jpush.android.api), compiled with the app.
 * The app passes one to setAlias / setTags; JPushInterface (the stand-in) answers it.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** code 0 = success; alias and tags are what the device is now registered with. */
    void gotResult(int code, String alias, Set<String> tags);
}
