/*
 * Callbacks an interstitial adapter uses to report close, click, display and load outcome, passing
 * itself as the source.
 */
package com.valdarix.jh.listenser;

import com.valdarix.jh.adapters.DAUInterstitialAdapter;

public interface DAUInterstitialCoreListener {
  public void onCloseAd(DAUInterstitialAdapter adapter);
  public void onClickAd(DAUInterstitialAdapter adapter);
  public void onShowAd(DAUInterstitialAdapter adapter);
  public void onReceiveAdSuccess(DAUInterstitialAdapter adapter);
  public void onReceiveAdFailed(DAUInterstitialAdapter adapter, String error);
}
