/*
 * Splash wrapper whose constructor registers the listener on the DbtAdSdkManager singleton before
 * starting splash setup. This is the reverse of the banner and interstitial order, and destroy
 * forwards to onDestroySplash.
 */
package com.valdarix.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.valdarix.ad.listener.DbtSplashListener;
import com.valdarix.ad.manager.DbtAdSdkManager;

public class DbtSplashAd {

	public DbtSplashAd() {

	}

	public DbtSplashAd(Context mActivity, ViewGroup splashContainer, DbtSplashListener dbtSplashListener) {
		DbtAdSdkManager.getInstance().setSplashListener(dbtSplashListener);
		DbtAdSdkManager.getInstance().initSplash(mActivity, splashContainer);
	}

	public void destroy() {
		DbtAdSdkManager.getInstance().onDestroySplash();
	}

}
