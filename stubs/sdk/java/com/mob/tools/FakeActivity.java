/*
 * Stand-in for the share SDK's FakeActivity (com.mob.tools), compiled with the app.
 * A page object that is not an Activity itself: show() starts the real ShellActivity (declared
 * in the manifest), which hands itself over as `activity` and calls onCreate(), where the page
 * fills the shell's window.
 */
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class FakeActivity {

    static final String EXTRA_KEY = "com.mob.tools.FakeActivity.key";

    // 交给 ShellActivity 的页面，按 intent 里的 key 取一次
    private static final HashMap<Integer, FakeActivity> waiting = new HashMap<Integer, FakeActivity>();
    private static int nextKey = 1;

    protected Activity activity;

    public void onCreate() {
    }

    public void show(Context context, Intent intent) {
        Intent i = intent == null ? new Intent() : new Intent(intent);
        i.setClass(context, ShellActivity.class);
        int key;
        synchronized (waiting) {
            key = nextKey++;
            waiting.put(key, this);
        }
        i.putExtra(EXTRA_KEY, key);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    static FakeActivity take(int key) {
        synchronized (waiting) {
            return waiting.remove(key);
        }
    }
}
