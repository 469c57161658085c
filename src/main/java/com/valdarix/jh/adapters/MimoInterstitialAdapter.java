/*
 * Adapts the Mimo SDK's interstitial worker to the DAU interstitial adapter lifecycle.
 * startRequestAd parses ids from the platform config and starts SDK initialisation through
 * MimoSdkManager if needed. It then posts worker creation and loading to the UI thread.
 * mMimoAdListener turns the worker's callbacks into the base class notify calls, and isLoaded,
 * startShowAd and onFinishClearCache all act on that same worker.
 */
package com.valdarix.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUInterstitialConfig;
import com.valdarix.jh.listenser.DAUInterstitialCoreListener;
import com.valdarix.jh.utils.DAULogger;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class MimoInterstitialAdapter extends DAUInterstitialAdapter{

	public final static int ADPLAT_ID = 640;
	/**
	 * API level 19 is KitKat, so requests on older devices are refused before any SDK call.
	 */
	private static int VERSION_CODES_KITKAT = 19;
	private static String TAG = "------" + "Mimo Interstitial ";
	
	private IAdWorker mAdWorker = null;
	public MimoInterstitialAdapter(Context ctx, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener listener) {
		super(ctx, adzConfig, adPlatConfig,listener);
	}

	@Override
	public boolean isLoaded() {
		boolean isload = false;
		try {
			// isReady is wrapped because the SDK may throw; any exception is reported as not
			// loaded.
			isload = mAdWorker != null && mAdWorker.isReady();
		} catch (Exception e) {
		}
		return isload;
	}

	@Override
	public void onFinishClearCache() {
		if(ctx != null && !((Activity)ctx).isFinishing()){
			log("onFinishClearCache ");
			((Activity)ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mMimoAdListener != null){
						mMimoAdListener = null;
					}
					if(mAdWorker!=null){
						try {
							mAdWorker.recycle();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	@Override
	public boolean startRequestAd() {
		log( "请求广告");
		// adIdVals is read as "appId,pid"; for "123,abc" appId is "123" and pid is "abc", and any
		// further fields are ignored.
		String[] appIdAndPid = adPlatConfig.adIdVals.split(",");
		if(appIdAndPid.length>=2){
			String appId = appIdAndPid[0];
			final String pid = appIdAndPid[1];
			log( "appid : "+appId);
			log( "pid : "+pid);
			if(TextUtils.isEmpty(appId)||TextUtils.isEmpty(pid)){
				return false;
			}
			if(ctx != null && !((Activity)ctx).isFinishing()){
				if (Build.VERSION.SDK_INT < VERSION_CODES_KITKAT) {
					return false;
				}
				// Initialisation is only started here and not awaited; the load below is posted in
				// the same call either way.
				if(!MimoSdkManager.getInstance().isInit()){
					log( "SDK初始化失败");
					MimoSdkManager.getInstance().initMimoSdk(ctx, appId);
				}

				
				((Activity)ctx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// The worker is attached to the activity's decor view and is created
							// inside the posted runnable, so startRequestAd returns true before
							// the outcome is known. The result arrives later through the listener
							// or the catch below.
							mAdWorker = AdWorkerFactory.getAdWorker(ctx, (ViewGroup) ((Activity) ctx).getWindow().getDecorView(), mMimoAdListener, AdType.AD_INTERSTITIAL);
							mAdWorker.load(pid);
						} catch (Exception e) {
							String error = e.getMessage();
							log("请求广告失败 error :" + error);
							notifyRequestAdFail(error);
						}
					}
				});		
				
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	@Override
	public void startShowAd() {
		if(ctx != null && !((Activity)ctx).isFinishing()){
			((Activity)ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mAdWorker != null){
						try {
							mAdWorker.show();
						} catch (Exception e) {
							log("显示广告失败:"+e.getMessage());
						}
					}
				}
			});
		}
	}

	@Override
	public void requestTimeOut() {
		log(" requestTimeOut");
		finish();
	}

	private MimoAdListener mMimoAdListener = new MimoAdListener() {

		@Override
		public void onAdLoaded(int adCount) {
			// Results arriving after the request timed out are dropped so the base class is not
			// notified again.
			if(isTimeOut){
				return;
			}
			if(ctx==null||((Activity)ctx).isFinishing()){
				return;
			}
			log( "onAdLoaded");
			notifyRequestAdSuccess();
		}

		@Override
		public void onAdFailed(String error) {
			if(isTimeOut){
				return;
			}
			if(ctx==null||((Activity)ctx).isFinishing()){
				return;
			}
			log( "onAdFailed ： "+error);
			notifyRequestAdFail(error);
		}

		@Override
		public void onAdDismissed() {
			log( "onAdDismissed");
			notifyCloseAd();
		}

		@Override
		public void onAdPresent() {
			log( "onAdPresent");
			notifyShowAd();
		}

		@Override
		public void onAdClick() {
			log( "onAdClick");
			notifyClickAd();
		}

		@Override
		public void onStimulateSuccess() {
			log( "onStimulateSuccess");
		}
	};
	
	private void log(String msg){
		// TAG is rebuilt on each call so every line carries the configured platform id.
		TAG = adPlatConfig.platId + "------" + "Mimo Interstitial ";
		DAULogger.LogDByDebug(TAG+msg);
	}
}
