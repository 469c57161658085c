/*
 * Thin wrapper over the shared DbtAdSdkManager singleton for banner ads. The three-argument
 * constructor sets up the banner in a container and registers the listener, and every other method
 * forwards straight to that same singleton.
 */
package com.valdarix.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.valdarix.ad.listener.DbtBannerListener;
import com.valdarix.ad.manager.DbtAdSdkManager;

public class DbtBannerAd {

	public DbtBannerAd() {

	}

	public DbtBannerAd(Context mActivity, ViewGroup mBannerContainer, DbtBannerListener dbtBannerListener) {
		// Setup runs before the listener is registered, which is the reverse of the splash
		// wrapper's order.
		DbtAdSdkManager.getInstance().initBanner(mActivity, mBannerContainer);
		DbtAdSdkManager.getInstance().setBannerListener(dbtBannerListener);
	}

	public void needHighMemory(boolean enable) {
		DbtAdSdkManager.getInstance().needHighMemory(enable);
	}

	/**
	 * 展示广告
	 */
	public void showBanner() {
		DbtAdSdkManager.getInstance().showBannerView();
	}

	/**
	 * 隐藏广告
	 */
	public void hideBanner() {
		DbtAdSdkManager.getInstance().hiddenBannerView();
	}

	public void destroy() {
		DbtAdSdkManager.getInstance().destroyBanner();
	}
}
