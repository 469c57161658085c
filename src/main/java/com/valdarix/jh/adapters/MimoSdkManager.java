/*
 * Holds process-wide Mimo SDK state shared by the Mimo adapters: whether initialisation succeeded,
 * plus two timestamps that throttle banner loads and reshows after a close. All state is static,
 * so the singleton only provides access to it.
 */
package com.valdarix.jh.adapters;

import android.content.Context;

import com.valdarix.jh.utils.DAULogger;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MimoSdkManager {
	private static MimoSdkManager instance = null;

	private static final String APP_KEY = "fake_app_key";
	private static final String APP_TOKEN = "fake_app_token";

	/**
	 * Set only from the SDK init callbacks, so it stays false until initialisation reports
	 * success.
	 */
	private static boolean init = false;
	private static long loadBannerTime = 0;
	private static long closeBannerTime = 0;
	private static final long RELOAD_BANNER_TIME = 60*60*1000;  //一小时
	static final long CLOSE_RESHOW_BANNER_TIME = 60*1000;  //一分钟
	
	public static MimoSdkManager getInstance() {
		if(instance == null) {
			synchronized(MimoSdkManager.class) {
				if(instance == null) {
					instance = new MimoSdkManager();
				}
			}
		}
		return instance;
	}
	
	boolean isInit() {
		return init;
	}
	
	void initMimoSdk(Context context, String appId) {
		DAULogger.LogDByDebug("initMimoSdk MimoSdk.isSdkReady() : "+MimoSdk.isSdkReady());
		// Initialisation is skipped when the SDK already reports ready.
		if(!MimoSdk.isSdkReady()){
			MimoSdk.setEnableUpdate(true);
			MimoSdk.init(context, appId, APP_KEY, APP_TOKEN, new IMimoSdkListener() {
				@Override
				public void onSdkInitSuccess() {
					init = true;
					DAULogger.LogDByDebug("initMimoSdk "+"onSdkInitSuccess");
				}
				@Override
				public void onSdkInitFailed() {
					init = false;
					DAULogger.LogDByDebug("initMimoSdk "+"onSdkInitFailed");
				}
			});
		}
	}
	
	void setLoadBannerTime(long timeMillis) {
		loadBannerTime = timeMillis;
	}
	boolean allowLoadBanner() {
		long time = System.currentTimeMillis();
		// loadBannerTime starts at 0, so the first check passes. After setLoadBannerTime(t), a
		// check at t plus 30 minutes gives 1,800,000 ms, below 3,600,000, so it returns false.
		long elapsed = time - loadBannerTime;
		return elapsed >= RELOAD_BANNER_TIME;
	}
	void setCloseBannerTime(long timeMillis) {
		closeBannerTime = timeMillis;
	}
	boolean allowShowCloseBanner() {
		long time = System.currentTimeMillis();
		long elapsed = time - closeBannerTime;
		return elapsed >= CLOSE_RESHOW_BANNER_TIME;
	}
}
