/*
 * Callbacks a banner adapter uses to report close, click, display and load outcome, passing
 * itself.
 */
package com.valdarix.jh.listenser;

import com.valdarix.jh.adapters.DAUBannerAdapter;

public interface DAUBannerCoreListener {
  public void onCloseAd(DAUBannerAdapter adapter);
  public void onClickAd(DAUBannerAdapter adapter);
  public void onShowAd(DAUBannerAdapter adapter);
  public void onReceiveAdSuccess(DAUBannerAdapter adapter);
  public void onReceiveAdFailed(DAUBannerAdapter adapter, String error);
}
