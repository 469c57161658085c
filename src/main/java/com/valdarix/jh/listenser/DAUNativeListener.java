/*
 * App-facing native events: the received ad list on success, or an error message.
 */
package com.valdarix.jh.listenser;

import com.valdarix.jh.adapters.DAUNativeAdsInfo;

import java.util.List;

public interface DAUNativeListener {
  public void onReceiveNativeAdSuccess(List<DAUNativeAdsInfo> ads);
  public void onReceiveNativeAdFailed(String error);
}
