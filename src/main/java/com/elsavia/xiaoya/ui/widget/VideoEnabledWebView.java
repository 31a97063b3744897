/*
 * WebView subclass that only forwards the three standard constructors, so it can be declared in
 * XML layouts or created in code.
 */
package com.elsavia.xiaoya.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 详情页的 WebView，页面里的视频由 VideoEnabledWebChromeClient 全屏播放
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
