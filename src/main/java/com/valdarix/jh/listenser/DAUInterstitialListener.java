/*
 * App-facing interstitial events, matching the core callbacks without the adapter.
 */
package com.valdarix.jh.listenser;

public interface DAUInterstitialListener {
    public void onCloseAd();
    public void onClickAd();
    public void onShowAd();
    public void onReceiveAdSuccess();
    public void onReceiveAdFailed(String error);
}
