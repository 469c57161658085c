/*
 * Full-screen activity that shows one web page inside a layout built in code: a white header with
 * a back icon, a centred title and a close label, then a thin green progress strip, then the
 * WebView. onCreate picks the online URL when a network type is reported and that URL is set;
 * otherwise it uses the offline URL. Load errors switch once to the offline URL. The back key and
 * the back icon share backCallBack(), and finish() clears the WebView's history and cache before
 * the activity closes.
 */
package com.valdarix.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdarix.common.ct.CtUrlHelper;
import com.valdarix.common.net.NetUtil;

public class WebviewAct extends Activity {
    private WebView webView;                                                    // 主页显示WEBVIEW
    private String onlineUrl;                                                   // 在线显示webview的网页链接地址
    private String offlineUrl;                                                  // 默认使用的自带主页本地链接地址
    private String url;                                                         // 当前webview打开网页的链接地址
    private LinearLayout rootLayout;
    private TextView tv_title;
    private LinearLayout progress;

    /**
     * Screen width in pixels. It sets the title width and scales the progress strip.
     */
    private int screenWidth;
    /**
     * Height of the progress strip in pixels, used for every layout update of the strip.
     */
    private final int progressHeight = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new LinearLayout(this);
        rootLayout.setBackgroundColor(Color.argb(0xff, 0x1e, 0x1e, 0x1e));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The starting intent must carry extras holding the onlineUrl and offlineUrl keys.
        Bundle bundle = getIntent().getExtras();
        onlineUrl = bundle.getString("onlineUrl");
        offlineUrl = bundle.getString("offlineUrl");

        // An empty network type is treated as no network, which keeps the offline URL.
        String netType = NetUtil.checkNetworkType(UserAppEnv.getAppMain());
        url = offlineUrl;
        if (!TextUtils.isEmpty(netType) && !TextUtils.isEmpty(onlineUrl)) {
            url = onlineUrl;
        }

        initUIView(url);
    }

    private void initUIView(String url) {
        screenWidth = BaseActivityHelper.getScreenWidth(this);

        ViewGroup.LayoutParams flp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout headLayout = new RelativeLayout(this);
        // Padding is in raw pixels, not density-scaled units.
        headLayout.setPadding(15, 15, 15, 15);
        headLayout.setBackgroundColor(Color.WHITE);
        rootLayout.addView(headLayout, flp);

        RelativeLayout.LayoutParams rlpBack = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlpBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        rlpBack.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ImageView back = new ImageView(this);
        // The back icon is a drawable resolved by name at runtime through CtUrlHelper.
        back.setBackgroundResource(CtUrlHelper.getIdByName("drawable", "back"));
        headLayout.addView(back, rlpBack);
        back.setOnClickListener(backListener);


        // The title takes 60% of the screen width and is cut with an ellipsis. For example, on a
        // 1080-pixel screen it gets 648 pixels.
        RelativeLayout.LayoutParams rlpT = new RelativeLayout.LayoutParams((int) (screenWidth * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
        rlpT.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        tv_title = new TextView(this);
        tv_title.setSingleLine();
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setText("");
        tv_title.setTextColor(Color.parseColor("#333333"));
        headLayout.addView(tv_title, rlpT);

        RelativeLayout.LayoutParams rlpR = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlpR.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rlpR.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        TextView tv_close = new TextView(this);
        tv_close.setText("关闭");
        tv_close.setTextColor(Color.parseColor("#333333"));
        headLayout.addView(tv_close, rlpR);
        tv_close.setOnClickListener(closeListener);

        // The strip starts at zero width. onProgressChanged widens it and onPageStarted resets it.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, progressHeight);
        progress = new LinearLayout(this);
        progress.setBackgroundColor(Color.argb(0xff, 0x00, 0xe1, 0x00));
        rootLayout.addView(progress, llp);

        // Built with the application context, so the view does not hold this activity as its
        // context.
        webView = new WebView(getApplicationContext());
        initWebViewSettings(webView);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl(url);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        rootLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private WebViewClient client = new WebViewClient() {

        // Every link loads in this same WebView, and returning true marks the navigation as
        // handled here. An empty URL is only logged.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (TextUtils.isEmpty(url)) {
                UserApp.LogD("URL为空");
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Resets the strip to zero width for each new page.
            progress.setLayoutParams(new LinearLayout.LayoutParams(0, progressHeight));
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling cancels the load, and then the offline page is tried.
            super.onReceivedSslError(view, handler, error);
            loadOfflineUrl();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older error callback. It reports only the failing URL and always triggers the
            // fallback.
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadOfflineUrl();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures trigger the fallback, so a broken image or script does not
            // replace the page.
            if (request.isForMainFrame()) loadOfflineUrl();
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int newProgress) {
            // Float division keeps the fraction. For example, a 1080-pixel screen at progress 45
            // gives 1080 × 0.45 = 486 pixels; integer division would give 0.
            progress.setLayoutParams(new LinearLayout.LayoutParams((int)(screenWidth * (newProgress / 100f)), progressHeight));
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page's own title replaces the empty header text.
            tv_title.setText(title);
            super.onReceivedTitle(view, title);
        }
    };

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backCallBack();
        }
    };

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebViewSettings(WebView webView) {
        WebSettings webSetting = webView.getSettings();
        // 让WebView能够执行javaScript
        webSetting.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webSetting.setMediaPlaybackRequiresUserGesture(false);
        webSetting.setLoadsImagesAutomatically(true);
        // 提高渲染优先级
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 支持通过JS打开新窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //其他细节操作
        webSetting.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * Builds a layered drawable whose single layer is a green rectangle wrapped in a horizontal
     * ClipDrawable. The clip's level decides how much of the width is drawn.
     */
    public static LayerDrawable getProgressBarLayerDrawable() {
        GradientDrawable shapeDrawable = new GradientDrawable(); // 新建一个shape，就是一个在白色bar后面的底色
        shapeDrawable.setCornerRadius(0);
        int color = Color.rgb(0x53, 0xbd, 0x4c); // 主色调
        shapeDrawable.setColor(color);

        ClipDrawable clipDrawable = new ClipDrawable(shapeDrawable, 2,
                ClipDrawable.HORIZONTAL);
        Drawable[] drawArray = new Drawable[]{clipDrawable};
        return new LayerDrawable(drawArray);
    }

    private void loadOfflineUrl() {
        // Switches only when the current URL differs from the offline one. Because url is updated
        // first, a failing offline page does not reload itself over and over.
        if (webView != null && !TextUtils.isEmpty(offlineUrl) && !TextUtils.isEmpty(url) && !url.equals(offlineUrl)) {
            url = offlineUrl;
            webView.loadUrl(offlineUrl);
            UserApp.showToast(this, "打开失败");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key on press, so the default handling never finishes the activity. The
        // real action runs on key up.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyUp(keyCode, event);
        // The hardware back key gets the same behaviour as the header's back icon.
        backCallBack();
        return true;
    }

    private void backCallBack() {
        // While a page is still loading, the first press only stops it. A later press goes back in
        // history, or closes the activity when there is no history left.
        if (webView.getProgress() < 100) {
            webView.stopLoading();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void finish() {
        // Runs for the close label, for the back fallback and for any other finish call. Passing
        // true also removes disk-cached files.
        webView.clearHistory();
        webView.clearCache(true);
        super.finish();
    }
}
