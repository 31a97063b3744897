/*
 * Part of the stand-in for the share SDK's page host (com.mob.tools), compiled with the app.
 * The real activity a FakeActivity runs in: it takes the page handed over by
 * FakeActivity.show(), sets the page's `activity` to itself and calls the page's onCreate().
 */
package com.mob.tools;

import android.app.Activity;
import android.os.Bundle;

public class ShellActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FakeActivity fake = FakeActivity.take(getIntent().getIntExtra(FakeActivity.EXTRA_KEY, 0));
        if (fake == null) {
            // 页面只交出一次（例如重建后已不在）
            finish();
            return;
        }
        fake.activity = this;
        fake.onCreate();
    }
}
