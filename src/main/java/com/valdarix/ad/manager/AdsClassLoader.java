/*
 * Builds the fixed registries that the ad framework loads from. One map links a manager name to
 * its singleton instance, and the other links an ad kind to the adapter classes that serve it.
 * Both methods build fresh maps on each call and log them at debug level before returning.
 * Exceptions raised while filling either map are swallowed, so a caller may get a map with missing
 * entries instead of an exception.
 */
package com.valdarix.ad.manager;

import com.valdarix.jh.adapters.DBTApiApp;
import com.valdarix.jh.adapters.DBTApiBannerAdapter;
import com.valdarix.jh.adapters.DBTApiInterstitialAdapter;
import com.valdarix.jh.adapters.DBTApiSplashAdapter;
import com.valdarix.jh.adapters.DBTApiVideoAdapter;
import com.valdarix.jh.adapters.DBTApiVideoIntersAdapter;
import com.valdarix.jh.adapters.MimoBannerAdapter;
import com.valdarix.jh.adapters.MimoInterstitialAdapter;
import com.valdarix.jh.adapters.MimoNativeInterstitialAdapter;
import com.valdarix.jh.adapters.MimoVideoAdapter;
import com.valdarix.jh.manager.DAUAdsManagerBase;
import com.valdarix.jh.manager.DAUAdsManagerDBT;
import com.valdarix.jh.utils.DAULogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdsClassLoader {
	
	public static HashMap<String, DAUAdsManagerBase> getManagerClass() {
		
		HashMap<String, DAUAdsManagerBase> mManagerMap = new HashMap<String, DAUAdsManagerBase>();

		try {
			// If constructing the manager or fetching its instance throws an Exception, the map is
			// returned empty and nothing propagates.
			new DAUAdsManagerDBT();
			mManagerMap.put("DAUAdsManagerDBT", DAUAdsManagerDBT.getInstance());
		} catch (Exception e) {

		}
		
		DAULogger.LogDByDebug("DAUAdsManagerLoader " + " mManagerMap : " + mManagerMap);
		return mManagerMap;
	}

	public static HashMap<String, List<Class<?>>> getAdapterClass() {

		HashMap<String, List<Class<?>>> mAdapterMap = new HashMap<String, List<Class<?>>>();

		List<Class<?>> mAppAdapterList = new ArrayList<Class<?>>();
		List<Class<?>> mBannerAdapterList = new ArrayList<Class<?>>();
		List<Class<?>> mIntersAdapterList = new ArrayList<Class<?>>();
		List<Class<?>> mSplashAdapterList = new ArrayList<Class<?>>();
		List<Class<?>> mVideoAdapterList = new ArrayList<Class<?>>();
		List<Class<?>> mNativeAdapterList = new ArrayList<Class<?>>();

		// Each list keeps insertion order, so within a kind the DBTApi adapters come before the
		// Mimo ones. "inters" ends with four classes, and "native" stays empty.
		try {
			mAppAdapterList.add(DBTApiApp.class);

			mBannerAdapterList.add(DBTApiBannerAdapter.class);
			mIntersAdapterList.add(DBTApiInterstitialAdapter.class);
			mIntersAdapterList.add(DBTApiVideoIntersAdapter.class);
			mSplashAdapterList.add(DBTApiSplashAdapter.class);
			mVideoAdapterList.add(DBTApiVideoAdapter.class);
			
			mBannerAdapterList.add(MimoBannerAdapter.class);
			mIntersAdapterList.add(MimoInterstitialAdapter.class);
			mIntersAdapterList.add(MimoNativeInterstitialAdapter.class);
			mVideoAdapterList.add(MimoVideoAdapter.class);
		} catch (Exception e) {

		}

		// All six keys are put even when a list is empty.
		mAdapterMap.put("app", mAppAdapterList);
		mAdapterMap.put("banner", mBannerAdapterList);
		mAdapterMap.put("inters", mIntersAdapterList);
		mAdapterMap.put("splash", mSplashAdapterList);
		mAdapterMap.put("video", mVideoAdapterList);
		mAdapterMap.put("native", mNativeAdapterList);
	
		DAULogger.LogDByDebug("DAUAdsManagerLoader " + " mAdapterMap : " + mAdapterMap);
		return mAdapterMap;
	}

}
