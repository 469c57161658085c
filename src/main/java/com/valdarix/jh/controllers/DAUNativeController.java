/*
 * Controls native ads: it takes the "native" adapter classes from DAUAdzManager and passes request
 * counts to the base controller's startRequestAd. It builds each adapter by reflection with itself
 * as the core listener. Successful results and controller-level failures are passed on to the app
 * listener. The adapter that last reported a show receives resume and pause.
 */
package com.valdarix.jh.controllers;

import android.content.Context;

import com.valdarix.jh.adapters.DAUAdsAdapter;
import com.valdarix.jh.adapters.DAUNativeAdapter;
import com.valdarix.jh.adapters.DAUNativeAdsInfo;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUNativeConfig;
import com.valdarix.jh.listenser.DAUNativeCoreListener;
import com.valdarix.jh.listenser.DAUNativeListener;
import com.valdarix.jh.sdk.DAUAdzManager;
import com.valdarix.jh.utils.DAULogger;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * 类描述: 原生广告控制器
 *
 */
public class DAUNativeController extends DAUBaseController implements
		DAUNativeCoreListener {
	
	DAUNativeListener callbackListener;
	Context ctx;
	DAUNativeAdapter mShowDAUNativeAdapter;

	public DAUNativeController(DAUNativeConfig config,
			Context ctx, DAUNativeListener listener) {
		this.config = config;
		this.ctx = ctx;
		this.callbackListener = listener;
		this.adapters = DAUAdzManager.getInstance().getAdapterClass()
				.get("native");
		DAULogger.LogDByDebug("DAUNativeController  this.adapters : "
				+ this.adapters);
	}
	
	/**
	 * reqCount is handed unchanged to the base request logic.
	 */
	public void requestAds(int reqCount) {
		startRequestAd(reqCount);
	}

	@Override
	public void startRequestAd(int reqCount) {
		super.startRequestAd(reqCount);
	}

	/**
	 * Needs a public (Context, DAUNativeConfig, DAUAdPlatDistribConfig, DAUNativeCoreListener)
	 * constructor; any exception yields null.
	 */
	@Override
	protected DAUAdsAdapter newDAUAdsdapter(Class<?> adatperClass,
			DAUAdPlatDistribConfig adPlatConfig) {
		DAUNativeAdapter adapter = null;
		try {
			Class<?>[] paramClasses = new Class<?>[] { Context.class,
					DAUNativeConfig.class, DAUAdPlatDistribConfig.class,
					DAUNativeCoreListener.class };
			Constructor<?> con = adatperClass.getConstructor(paramClasses);
			adapter = (DAUNativeAdapter) con.newInstance(ctx, config,
					adPlatConfig, this);

		} catch (Exception e) {
			e.printStackTrace();
			adapter = null;
		}
		return adapter;
	}

	public void close() {

	}

	@Override
	public void onReceiveNativeAdSuccess(DAUNativeAdapter adapter,List<DAUNativeAdsInfo> infoList) {
		callbackListener.onReceiveNativeAdSuccess(infoList);
	}

	/**
	 * A single adapter's failure is not forwarded; the listener hears of failure only through
	 * notifyReceiveAdFailed.
	 */
	@Override
	public void onReceiveNativeAdFailed(DAUNativeAdapter adapter, String error) {
	}
	
	@Override
	public void notifyReceiveAdFailed(String error) {
		callbackListener.onReceiveNativeAdFailed(error);
	}
	
	public void resume() {
		if (mShowDAUNativeAdapter != null) {
			mShowDAUNativeAdapter.onResume();
		}
	}

	public void pause() {
		if (mShowDAUNativeAdapter != null) {
			mShowDAUNativeAdapter.onPause();
		}
	}
	
	/**
	 * Remembers the shown adapter so that resume() and pause() reach it; before the first show
	 * both do nothing.
	 */
	@Override
	public void onShowNativeAd(DAUNativeAdapter adapter) {
		mShowDAUNativeAdapter = adapter;
	}

	@Override
	public void onClickNativeAd(DAUNativeAdapter adapter) {
		
	}
}
