/*
 * A WebView set up for ad pages. JavaScript, DOM storage, autoplay without a gesture and mixed
 * content are all enabled, and scrollbars are hidden. Downloads are not fetched inside the view.
 * The download listener passes the URL to the system as a view intent, using the context kept at
 * construction.
 */
package com.valdarix.api.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import com.valdarix.common.DBTLogger;

@SuppressLint({"InlinedApi", "SetJavaScriptEnabled"})
public class CustomWebView extends WebView {
    private static final String Tag = "API CustomWebView";
    // Kept so that the download listener can start an activity. That context may not be an
    // Activity.
    private Context ctx;

    public CustomWebView(Context context) {
        super(context);
        this.ctx = context;
        initWebView();
    }

    public void initWebView() {
        this.setWebViewSetting(this);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.setDownloadListener(new CustomWebViewDownLoadListener());//下载监听
        // This one-shot listener removes itself on the first pre-draw pass. It returns true, so
        // that frame still draws.
        this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                CustomWebView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    private void setWebViewSetting(WebView webView) {
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setMediaPlaybackRequiresUserGesture(false);
        setting.setLoadsImagesAutomatically(true);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setDomStorageEnabled(true);
        // The mixed-content setting only exists from Lollipop on, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    //下载监听内部类
    private class CustomWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // A null or empty URL is only logged. Any other URL is parsed and opened with
            // ACTION_VIEW. NEW_TASK is needed because ctx may be a non-Activity context.
            if (url != null && url.length() != 0) {
                try {
                    DBTLogger.LogD("API", "onDownloadStart url :" + url);
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DBTLogger.LogD("API", "onDownloadStart url is null");
            }
        }
    }
}
