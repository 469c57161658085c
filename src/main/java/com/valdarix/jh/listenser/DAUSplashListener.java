/*
 * App-facing splash events, matching the core callbacks without the adapter.
 */
package com.valdarix.jh.listenser;

public interface DAUSplashListener {
    public void onCloseAd();
    public void onClickAd();
    public void onShowAd();
    public void onReceiveAdSuccess();
    public void onReceiveAdFailed(String error);
}
