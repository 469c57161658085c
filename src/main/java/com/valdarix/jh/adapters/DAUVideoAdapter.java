/*
 * Forms the base for rewarded video adapters, which keep themselves loaded: startloadVideo asks
 * the subclass to request an ad, posts a 60000 ms watchdog that reloads if no answer arrives, and
 * counts the request. Success clears the watchdog and tells the listener; failure clears it and
 * schedules a reload through reloadVideoForFailed, and closing the video starts a new load.
 * mVideoState, the retry counters and the Handler are shared between these paths, and stopLoad
 * halts the cycle. Request, load, start and complete events are counted in NumUtil under keys of
 * the form 4_platId_event.
 */
package com.valdarix.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUVideoConfig;
import com.valdarix.jh.listenser.DAUVideoCoreListener;
import com.valdarix.jh.utils.DAULogger;
import com.valdarix.jh.utils.NumUtil;

public abstract class DAUVideoAdapter extends DAUAdsAdapter {

	public static int STATE_START = 0;
	public static int STATE_SUCCESS = 1;
	public static int STATE_FAIL = 2;
	protected int mVideoState = STATE_START;
	private int DELAY_TIME = 60000; //一分重试
	private int mFailTime = 0;
	private double mMaxReqFailTimes = 9999999;
	private double mReqInter = 5;
	private double mRetryTimes = 5;
	private boolean mStopLoad = false;
	private Runnable TimeDownRunnable = new Runnable() {

		@Override
		public void run() {
			DAULogger.LogDByDebug("TimeDownRunnable run video");
			startloadVideo();
		}
	};

	protected DAUVideoCoreListener coreListener;

	private Handler mHandler;

	public DAUVideoAdapter(Context context, DAUVideoConfig dauAdz, DAUAdPlatDistribConfig adzPlant,
						   DAUVideoCoreListener videoListener) {
		ctx = context;
		adzConfig = dauAdz;
		adPlatConfig = adzPlant;
		coreListener = videoListener;

		// Config values replace the defaults only when positive, so a zero or negative field keeps
		// 9999999 failures, 5 retries and a 5 s interval.
		mHandler = new Handler();
		if (adzPlant.maxReqFailTimes > 0)
			mMaxReqFailTimes = adzPlant.maxReqFailTimes;
		if (adzPlant.retryTimes > 0)
			mRetryTimes = adzPlant.retryTimes;
		if (adzPlant.reqInter > 0)
			mReqInter = adzPlant.reqInter;
		mStopLoad = false;
	}

	public int getAdPlatId(){
		return adPlatConfig.platId;
	}

	public double getAdPriorityPercent(){
		// Example: priority 2, percent 0.5 and platId 501 give 250 + 0.000501 = 250.000501; the
		// small platId term gives adapters with equal priority and percent different values.
		return (adPlatConfig.priority+adPlatConfig.percent)*100.0+(double)adPlatConfig.platId/1000000;
	}

	public int getAdPriority(){
		return adPlatConfig.priority;
	}

	public double getAdPercent(){
		return adPlatConfig.percent;
	}

	@Override
	public boolean handle(int requestCount) {
		// Always false, because loading here runs through startloadVideo rather than handle.
		return false;
	}


	public void startloadVideo(){
		if (!mStopLoad) {
			mVideoState = STATE_START;
			if (canReaVideo() && startRequestAd()) {
				// startRequestAd may already have reported success or failure and changed
				// mVideoState; the watchdog is posted only while the state is still START.
				if (mVideoState == STATE_START) {
					mHandler.postDelayed(TimeDownRunnable, DELAY_TIME);
				}
				reportRequestAd();
				setNumCount(0);
			}
		}
	}

	private boolean canReaVideo() {
		return NumUtil.getInstance().canReqMaxNum(adPlatConfig,4);
	}
	private void setNumCount(int event) {
		// Event 2 (a start) is always counted; other events are counted only when timesLimit is
		// set and is not 0,0,0,0.
		if(event == 2||(!(adPlatConfig.timesLimit==null||TextUtils.equals(adPlatConfig.timesLimit,"0,0,0,0")))){
			NumUtil.getInstance().setNumCount("4"+"_"+adPlatConfig.platId+"_"+event);
		}
	}


	public abstract boolean startRequestAd();

	public Double getShowNumPercent() {
		DAULogger.LogDByDebug("adPlatConfig.percent : " + adPlatConfig.percent);
		// Example: 3 counted starts and percent 0.5 give 6.0.
		return NumUtil.getInstance().getNumCount("4" + "_" + adPlatConfig.platId+"_2") /adPlatConfig.percent;
	}

	public abstract boolean isLoaded();

	public abstract void startShowAd();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onFinishClearCache();

	@Override
	public void finish() {
		onFinishClearCache();
		coreListener = null;
	}

	public void notifyCallbacks() {
		if(mHandler != null){
			mHandler.removeCallbacks(TimeDownRunnable);
		}
	}

	@Override
	public void notifyRequestAdFail(String error) {
		DAULogger.LogD(getClass().getSimpleName() + " notifyRequestVideoAdFail:" + error);
		mVideoState = STATE_FAIL;
		mHandler.removeCallbacks(TimeDownRunnable);
		// The cast requires ctx to be an Activity; once mFailTime passes mMaxReqFailTimes, no
		// further reload is scheduled.
		if (ctx != null && !((Activity) ctx).isFinishing() && !(mFailTime > mMaxReqFailTimes)) {
			mFailTime++;
			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					reloadVideoForFailed();
				}
			});
		}
	}

	@Override
	public void notifyRequestAdSuccess() {
		DAULogger.LogD(getClass().getSimpleName() + " notifyRequestVideoAdSuccess");
		mFailTime = 0;
		mVideoState = STATE_SUCCESS;
		mHandler.removeCallbacks(TimeDownRunnable);
		reportRequestAdScucess();
		setNumCount(1);
		if (coreListener != null) {
			coreListener.onVideoAdLoaded(this);
		}
	}

	public void notifyVideoStarted() {
		DAULogger.LogD(getClass().getSimpleName() + " notifyVideoStarted");
		reportShowAd();
		setNumCount(2);
		if (coreListener != null) {
			coreListener.onVideoStarted(this);
		}
	}

	public void notifyVideoCompleted() {
		DAULogger.LogD(getClass().getSimpleName() + " notifyVideoCompleted");
		reportClickAd();
		setNumCount(3);
		if (coreListener != null) {
			coreListener.onVideoCompleted(this);
		}
	}

	public void notifyCloseVideoAd() {
		DAULogger.LogD(getClass().getSimpleName() + " notifyCloseVideoAd");
		mVideoState = STATE_START;
		if (coreListener != null) {
			coreListener.onVideoAdClosed(this);
		}
		// After the listener is told, a new load is started on the UI thread as long as the
		// Activity is not finishing.
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startloadVideo();
				}
			});
		}
	}

	@Override
	public void notifyClickAd() {

	}

	@Override
	public void notifyShowAd() {
	}

	public void notifyVideoRewarded(String mVideoRewardedItem) {
		DAULogger.LogD(getClass().getSimpleName() + " notifyVideoRewarded");
		if (coreListener != null) {
			coreListener.onVideoRewarded(this, mVideoRewardedItem);
		}
	}

	int reloadCount = 0;

	/**
	 * Example with defaults: with network, failures 1 to 5 each retry after 5 × 1000 = 5000 ms;
	 * the sixth, or any failure without network, resets reloadCount and waits 60000 ms.
	 */
	private void reloadVideoForFailed() {
		boolean netAvailable = isNetworkAvailable(ctx);
		long delaytime = (long) (mReqInter * 1000);
		if (netAvailable && reloadCount < mRetryTimes) {
			delaytime = (long) (mReqInter * 1000);
			reloadCount++;
		} else {
			reloadCount = 0;
			delaytime = 60000;
		}
		reloadVideoDelay(delaytime);
	}

	private void reloadVideoDelay(long delaytime) {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startloadVideo();

			}

		}, delaytime);
	}

	private static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// Returns true as soon as any network reports CONNECTED, and false when the service or
			// its list is missing.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void stopLoad() {
		mStopLoad = true;
		// With mStopLoad set, startloadVideo does nothing, and removing every posted runnable
		// drops a pending watchdog or retry.
		mHandler.removeCallbacksAndMessages(null);
	}
}
