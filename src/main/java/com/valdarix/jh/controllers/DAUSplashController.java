/*
 * Controls splash ads: it takes the "splash" adapter classes and starts a base request with count
 * 0 when show() is called. It builds adapters by reflection, passing the container view, and the
 * adapter that reports success becomes the one that is finished or asked about back presses.
 * Listener callbacks are null-checked, so they become no-ops after remove().
 */
package com.valdarix.jh.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.valdarix.jh.adapters.DAUAdsAdapter;
import com.valdarix.jh.adapters.DAUSplashAdapter;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUSplashConfig;
import com.valdarix.jh.listenser.DAUSplashCoreListener;
import com.valdarix.jh.listenser.DAUSplashListener;
import com.valdarix.jh.sdk.DAUAdzManager;
import com.valdarix.jh.utils.DAULogger;

import java.lang.reflect.Constructor;

/**
 * 类描述: 开屏控制器
 *
 */
public class DAUSplashController extends DAUBaseController implements
		DAUSplashCoreListener {
	/**
	 * The view each splash adapter is built with; remove() clears it.
	 */
	ViewGroup container;
	Context ctx;
	DAUSplashListener callbackListener;

	public DAUSplashController(ViewGroup container, DAUSplashConfig config,
			Context ctx, DAUSplashListener listener) {
		this.config = config;
		this.ctx = ctx;
		this.container = container;
		this.callbackListener = listener;
		this.adapters = DAUAdzManager.getInstance().getAdapterClass()
				.get("splash");
		DAULogger.LogDByDebug("DAUSplashController  this.adapters : "
				+ this.adapters);
	}
	
	public void show() {
		startRequestAd();
	}

	/**
	 * Splash requests always pass a count of 0 to the base logic.
	 */
	public void startRequestAd() {
		super.startRequestAd(0);
	}

	/**
	 * Needs a public (ViewGroup, Context, DAUSplashConfig, DAUAdPlatDistribConfig,
	 * DAUSplashCoreListener) constructor; any exception yields null.
	 */
	@Override
	protected DAUAdsAdapter newDAUAdsdapter(Class<?> adatperClass,
			DAUAdPlatDistribConfig adPlatConfig) {
		DAUSplashAdapter adapter = null;
		try {
			Class<?>[] paramClasses = new Class<?>[] { ViewGroup.class,
					Context.class, DAUSplashConfig.class,
					DAUAdPlatDistribConfig.class, DAUSplashCoreListener.class };
			Constructor<?> con = adatperClass.getConstructor(paramClasses);
			adapter = (DAUSplashAdapter) con.newInstance(container, ctx,
					config, adPlatConfig, this);
		} catch (Exception e) {
			e.printStackTrace();
			adapter = null;
		}
		return adapter;
	}

	/**
	 * Finishes the current adapter first, while it is still reachable, then drops the view,
	 * listener and context.
	 */
	public void remove() {
		close();
		if (container != null) {
			container = null;
		}
		if (callbackListener != null) {
			callbackListener = null;
		}
		if (ctx != null) {
			ctx = null;
		}
	}
	
	/**
	 * Acts on the adapter stored by onReceiveAdSuccess; before any success it does nothing.
	 */
	public void close() {
		if (adapter != null) {
			adapter.finish();
		}
	}
	
	public boolean onBackPressed() {
		return adapter != null ? adapter.onBackPressed() : false;
	}
	
	/**
	 * Only the adapter that reported success last is kept; the ones before it are no longer
	 * referenced here.
	 */
	@Override
	public void onReceiveAdSuccess(DAUSplashAdapter adapter) {
		this.adapter = adapter;
		if (callbackListener != null) {
			callbackListener.onReceiveAdSuccess();
		}
	}

	@Override
	public void onReceiveAdFailed(DAUSplashAdapter adapter, String error) {
	}

	/**
	 * Stores the count under the key given by type in the private "TEST_SPLASH" preferences;
	 * commit() writes synchronously.
	 */
	public void setTestPreference(Context context, String type, int count) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"TEST_SPLASH", Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(type, count).commit();
	}

	/**
	 * Returns 0 when nothing has been stored for type.
	 */
	public int getTestPreference(Context context, String type) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"TEST_SPLASH", Context.MODE_PRIVATE);
		return sharedPreferences.getInt(type, 0);
	}

	@Override
	public void onShowAd(DAUSplashAdapter adapter) {
		if (callbackListener != null) {
			callbackListener.onShowAd();
		}
	}

	@Override
	public void onClickAd(DAUSplashAdapter adapter) {
		if (callbackListener != null) {
			callbackListener.onClickAd();
		}
	}

	@Override
	public void onCloseAd(DAUSplashAdapter adapter) {
		if (callbackListener != null) {
			callbackListener.onCloseAd();
		}
	}

	@Override
	protected void notifyReceiveAdFailed(String error) {
		if(callbackListener != null){
		    callbackListener.onReceiveAdFailed(error);
		}
	}

}
