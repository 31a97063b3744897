/*
 * Moves a page's fullscreen video into a caller-supplied container. onShowCustomView records the
 * video view and its callback, swaps visibility between the normal and video containers, and
 * notifies an optional listener; onHideCustomView reverses each step. The isVideoFullscreen flag
 * links the two methods, and onBackPressed reads it to decide whether the back key should leave
 * fullscreen.
 */
package com.elsavia.xiaoya.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * 页面视频全屏：全屏时把视频放进 videoView、隐藏 nonVideoView；退出全屏（或按返回键）时恢复。
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private View loadingView;
    /**
     * 视频所在的页面
     */
    private VideoEnabledWebView webView;

    /**
     * Lets onHideCustomView tear down only after a matching show.
     */
    private boolean isVideoFullscreen = false;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
            VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        isVideoFullscreen = true;
        videoView = view;
        // Kept so WebView can be told later that the custom view has gone.
        videoViewCallback = callback;

        // INVISIBLE rather than GONE keeps the normal content's place in the layout, ready to
        // reappear.
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (!isVideoFullscreen) {
            return;
        }
        activityVideoView.setVisibility(View.GONE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);

        if (videoViewCallback != null) {
            // Tells WebView the fullscreen view has been dismissed, as WebChromeClient expects
            // after onShowCustomView.
            videoViewCallback.onCustomViewHidden();
        }
        // State is reset here, so a second hide call stops at the guard.
        isVideoFullscreen = false;
        videoView = null;
        videoViewCallback = null;

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // WebView shows this view while a video buffers. It is whatever the constructor received,
        // possibly null.
        return loadingView;
    }

    /**
     * 全屏时退出全屏并返回 true；否则返回 false，由界面自己处理返回键
     */
    public boolean onBackPressed() {
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
