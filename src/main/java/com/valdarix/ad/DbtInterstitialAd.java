/*
 * Interstitial counterpart of the banner wrapper. The two-argument constructor sets up the
 * interstitial and then registers its listener on the DbtAdSdkManager singleton. Every method
 * forwards to that singleton, so all instances share one state.
 */
package com.valdarix.ad;

import android.content.Context;

import com.valdarix.ad.listener.DbtIntersListener;
import com.valdarix.ad.manager.DbtAdSdkManager;

public class DbtInterstitialAd {

	public DbtInterstitialAd() {

	}

	public DbtInterstitialAd(Context mActivity, DbtIntersListener dbtIntersListener) {
		DbtAdSdkManager.getInstance().initInterstital(mActivity);
		DbtAdSdkManager.getInstance().setIntersListener(dbtIntersListener);
	}

	public void setTimeInterval(int interval) {
		DbtAdSdkManager.getInstance().setTimeInterval(interval);
	}

	public boolean isInterstitialReady() {
		return DbtAdSdkManager.getInstance().isInterstitialReady();
	}

	/**
	 * 展示全屏广告
	 */
	public void showInterstitalView() {
		DbtAdSdkManager.getInstance().showInterstitalView();
	}

	/**
	 * 展示全屏广告
	 */
	public void showInterstitalView(String dlEventType) {
		// Works like the no-argument overload but passes dlEventType through unchanged.
		DbtAdSdkManager.getInstance().showInterstitalView(dlEventType);
	}

	public void destroy() {
		DbtAdSdkManager.getInstance().destroyInters();
	}

}
