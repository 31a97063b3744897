/*
 * Shows the about-us page with a header and a line giving the app version reported by SystemInfo.
 */
package com.elsavia.xiaoya.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.util.SystemInfo;

public class AboutusActivity extends ParentActivity {

    protected TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);
        initHeader(R.string.setting_about_us);

        tvVersion = (TextView) findViewById(R.id.tvVersion);

        // The label text means "software version" and is followed by the value SystemInfo returns
        // for this context.
        tvVersion.setText("软件版本："+ SystemInfo.getVersion(this));
    }
}
