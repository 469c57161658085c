/*
 * Declares WebView callbacks that match WebViewClient's navigation, page and error hooks and
 * WebChromeClient's progress hook, plus onPreDraw, so one object can receive both sets.
 * FeedBackAct handles these events with its own anonymous clients instead.
 */
package com.valdarix.feedback;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public interface FeedbackWebViewDelegate {

    public boolean shouldOverrideUrlLoading(WebView view, String url);

    public void onPageStarted(WebView view, String url, Bitmap favicon);

    public void onPageFinished(WebView view, String url);

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    public void onProgressChanged(WebView view, int newProgress);

    public boolean onPreDraw();
}
