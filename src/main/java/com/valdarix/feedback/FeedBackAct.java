/*
 * Shows a full-screen page with a white header (a back arrow and a centered title) above a WebView
 * that loads the URL passed in the intent extras. onCreate builds the vertical root layout, then
 * initUIView adds the header and the WebView. The WebView is hidden and a tappable error panel is
 * added if creating the WebView fails, or if the page later reports a load or SSL error. The
 * isError and isRetry flags are shared by the web callbacks, refresh and onResume. A tap on the
 * panel or a return to the foreground resets the title and reloads, and onPageFinished removes the
 * panel once a retry succeeds.
 */
package com.valdarix.feedback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdarix.api.utils.CustomWebView;
import com.valdarix.common.BaseActivityHelper;
import com.valdarix.common.UserApp;
import com.valdarix.common.ct.CtUrlHelper;

public class FeedBackAct extends Activity {

    private LinearLayout rootLayout;
    private TextView tv_title;
    private RelativeLayout errorLayout;
    /**
     * isError is set by either error callback and cleared by refresh. isRetry is set by refresh
     * and cleared in onPageFinished once a reload finishes without a new error. onReceivedTitle
     * and onResume both read isError.
     */
    private boolean isError = false, isRetry = false;
    /**
     * These are read once in initUIView. screenWidth sizes the title to 60% of the screen, so a
     * 1080 px screen gives a 648 px wide title.
     */
    private int screenWidth, screenHeight;
    private CustomWebView webView;

    /**
     * Keeps navigation inside this WebView and switches between the page and the error panel. A
     * load failure hides the view and shows the panel, and the view is made visible again only in
     * onPageFinished.
     */
    private WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in the same view and returning true keeps every navigation on this
            // screen instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only a finished reload with no error since refresh counts as recovery. A first load,
            // or a retry that failed again, leaves the views as they are.
            if (isRetry && !isError) {
                // 重連成功則將error從畫面上拿掉
                if (errorLayout != null && errorLayout.getParent() != null) {
                    ((ViewGroup) errorLayout.getParent()).removeView(errorLayout);
                }
                view.setVisibility(View.VISIBLE);
                isRetry = false;
            }

            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // An SSL error is handled like any other load error: the page is hidden and the error
            // panel is shown.
            isError = true;

            view.setVisibility(View.GONE);
            showError();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            isError = true;
            view.setVisibility(View.GONE);
            showError();
        }

    };

    /**
     * Turns JavaScript alerts into toasts and keeps the header title in step with the page.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // The alert text appears as a toast. Cancelling the result and returning true lets the
            // page's alert call return at once, with no dialog shown.
            if (message != null) {
                showAlert(message);
            }
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // While an error is showing, the fixed feedback title replaces the page title, so an
            // error page's title never reaches the header.
            if (!isError) {
                tv_title.setText(title);
            } else {

                tv_title.setText(getResources().getString(
                    CtUrlHelper.getIdByName("string", "valdarix_feedbacktitle")));
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseActivityHelper.setDisplayCutoutMode(this, BaseActivityHelper.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);

        rootLayout = new LinearLayout(this);
        rootLayout.setBackgroundColor(Color.rgb(243, 243, 243));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Intent intent = getIntent();
        // Both extras come from FeedbackAgent.showFeedback. A missing url extra gives null.
        boolean isSuccess = intent.getBooleanExtra("initSuccess", false);
        String url = intent.getStringExtra("url");
        initUIView(isSuccess, url);
    }


    private void initUIView(boolean initSuccess, String url) {

        screenWidth = BaseActivityHelper.getScreenWidth(this);
        screenHeight = BaseActivityHelper.getScreenHeight(this);

        ViewGroup.LayoutParams params_head = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RelativeLayout headLayout = new RelativeLayout(this);
        headLayout.setPadding(15, 15, 15, 15);
        headLayout.setBackgroundColor(Color.WHITE);
        rootLayout.addView(headLayout, params_head);

        RelativeLayout.LayoutParams params_back = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_back.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params_back.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        ImageView back = new ImageView(this);
        back.setBackgroundResource(CtUrlHelper.getIdByName("drawable", "valdarix_ic_back"));
        headLayout.addView(back, params_back);
        back.setOnClickListener(backListener);


        // The title is centered across the whole header, not in the space between the arrow and
        // the right edge. It is cut off with an ellipsis when the text is longer than its 60%
        // width.
        RelativeLayout.LayoutParams params_title = new RelativeLayout.LayoutParams((int) (screenWidth * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
        params_title.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        tv_title = new TextView(this);
        tv_title.setText(getResources().getString(
            CtUrlHelper.getIdByName("string", "valdarix_feedbacktitle")));
        tv_title.setSingleLine();
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTextSize(16);
        tv_title.setTextColor(Color.BLACK);
        tv_title.getPaint().setFakeBoldText(true);
        headLayout.addView(tv_title, params_title);


        // The WebView is added after the header, so the vertical root stacks it below the header.
        // If creating it fails, the error panel takes that place instead.
        boolean isSuccess = showWebView(url);
        if (!isSuccess) {
            showError();
        }

    }


    /**
     * 自定义进度条
     *
     * @return progressBar使用的LayerDrawable对象
     */
    public static LayerDrawable getProgressBarLayerDrawable() {

        // 创建 progressbar的前景图片
        final GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(0);
        gd.setColor(Color.rgb(83, 189, 76));
        // The ClipDrawable shows only a horizontal share of the green fill, set by its level from
        // 0 (none) to 10000 (full width). A progress bar can therefore drive the fill through
        // setLevel.
        final ClipDrawable cd = new ClipDrawable(gd, 2,
            ClipDrawable.HORIZONTAL);
        // 以前景作为唯一图层
        final ClipDrawable[] clipDrawables = new ClipDrawable[1];
        clipDrawables[0] = cd;
        return new LayerDrawable(clipDrawables);
    }

    // 屏蔽手机键盘事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is consumed so no default key handling runs. The matching actions happen
        // on key release in onKeyUp.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Only the Back key's release runs the back logic.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backCallBack();
        }
        return true;
    }

    /**
     * Shared by the Back key and the back arrow. While the page reports progress below 100, a
     * press stops the load. Once the page has loaded, a press steps back through the WebView
     * history and closes the screen only when no history is left. With no WebView, the screen
     * simply closes.
     */
    private void backCallBack() {
        if (webView != null) {
            if (webView.getProgress() < 100) {
                webView.stopLoading();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        } else {

            if (webView != null) {

                webView.clearHistory();
                webView.clearCache(true);
            }

            finish();

        }
    }

    View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            backCallBack();

        }
    };
    /**
     * Closes the screen directly, skipping the stop-load and history steps that backListener goes
     * through.
     */
    View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            finish();
        }
    };

    @Override
    public void finish() {

        super.finish();
    }

    private void showError() {
        // Each call builds a new panel and appends it to the root after the existing children.
        // With the WebView GONE, the panel fills the space below the header. The errorLayout field
        // keeps only the latest panel, and that is the one onPageFinished removes.
        errorLayout = new RelativeLayout(this);
        errorLayout.setBackgroundColor(Color.rgb(243, 243, 243));
        rootLayout.addView(errorLayout, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(
            CtUrlHelper.getIdByName("drawable", "valdarix_ic_net_error")));

        RelativeLayout.LayoutParams params_img = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        params_img.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The id lets the text's BELOW rule point at the image.
        imageView.setId(6);// set imageview id = 6;
        errorLayout.addView(imageView, params_img);

        TextView tv_error = new TextView(this);
        tv_error
            .setText(getResources().getString(
                CtUrlHelper.getIdByName("string",
                    "valdarix_net_error")));
        tv_error.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams params_tv = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_tv.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params_tv.addRule(RelativeLayout.BELOW, imageView.getId());// set below
        // imageview
        errorLayout.addView(tv_error, params_tv);

        // Tapping anywhere on the panel retries the load.
        errorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                refresh();
            }
        });

    }

    /**
     * Resets the header, then sets isRetry and clears isError before reloading. This lets the next
     * onPageFinished remove the panel and show the WebView again. The panel stays up while the
     * reload runs.
     */
    private void refresh() {

        tv_title.setText(getResources().getString(
            CtUrlHelper.getIdByName("string", "valdarix_feedbacktitle")));
        isRetry = true;
        isError = false;
        if (webView != null) {
            webView.reload();
        }

    }

    @Override
    protected void onResume() {
        // Only a page that failed reloads when the activity comes back to the foreground; a
        // loaded page keeps what the user entered.
        if (isError) {
            refresh();
        }

        super.onResume();

    }

    /**
     * Returns false only when creating or attaching the CustomWebView throws
     * AndroidRuntimeException. Later load failures arrive through the client callbacks instead.
     */
    private boolean showWebView(String url) {

        boolean isSuccess = true;
        try {

            webView = new CustomWebView(this);
            webView.loadUrl(url);
            webView.setWebViewClient(client);
            webView.setWebChromeClient(chromeClient);
            rootLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        } catch (AndroidRuntimeException e) {
            isSuccess = false;

        }
        return isSuccess;
    }

    /**
     * Used by onJsAlert, so page alerts appear as short toasts rather than blocking dialogs.
     */
    private void showAlert(String message) {
        UserApp.showToast(this, message);
    }


}
