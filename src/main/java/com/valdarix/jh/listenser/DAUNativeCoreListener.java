/*
 * Callbacks a native ad adapter uses to report display, click and load outcome; a successful load
 * passes the received ad entries.
 */
package com.valdarix.jh.listenser;

import com.valdarix.jh.adapters.DAUNativeAdapter;
import com.valdarix.jh.adapters.DAUNativeAdsInfo;

import java.util.List;

public interface DAUNativeCoreListener {
  public void onShowNativeAd(DAUNativeAdapter adapter);
  public void onClickNativeAd(DAUNativeAdapter adapter);
  public void onReceiveNativeAdSuccess(DAUNativeAdapter adapter, List<DAUNativeAdsInfo> ads);
  public void onReceiveNativeAdFailed(DAUNativeAdapter adapter, String error);
}
