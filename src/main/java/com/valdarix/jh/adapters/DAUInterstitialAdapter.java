/*
 * Interstitial version of the adapter, loaded through startloadInter rather than handle. It checks
 * NumUtil's request limit and starts the request. It arms a Handler timeout that only sends the
 * timeout report, and it counts requests, successes, shows and clicks per platform. mInterState
 * follows the subclass's notify calls, and a successful load allows one reported show. Closing the
 * ad resets the state and loads the next ad at once, until stopLoad is called.
 */
package com.valdarix.jh.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUInterstitialConfig;
import com.valdarix.jh.listenser.DAUInterstitialCoreListener;
import com.valdarix.jh.utils.DAULogger;
import com.valdarix.jh.utils.NumUtil;

/**
 * 广告平台插屏 基类
 * 生命周期在有些平台 需要onPause onResume
 */
public abstract class DAUInterstitialAdapter extends DAUAdsAdapter {
	protected DAUInterstitialCoreListener coreListener;

	public static int STATE_START = 0;
	public static int STATE_SUCCESS = 1;
	public static int  STATE_FAIL = 2;

	/**
	 * STATE_START while loading or after a close, STATE_SUCCESS after a load, STATE_FAIL after an
	 * error; isLoadFaile reads it.
	 */
	protected int mInterState = STATE_START;
	private boolean canReportShow = false;
	private Handler mHandler;
	private  int mReqOutTime;
	private double mReqInter = 5;
	private double mRetryTimes = 5;
	private boolean mStopLoad = false;
	public DAUInterstitialAdapter(Context ctx, DAUInterstitialConfig adzConfig,
			DAUAdPlatDistribConfig adPlatConfig,
			DAUInterstitialCoreListener coreListener) {
		super();
		this.ctx = ctx;
		this.adzConfig = adzConfig;
		this.adPlatConfig = adPlatConfig;
		this.coreListener = coreListener;
		// Handler() binds to the Looper of the thread that builds the adapter, so that thread
		// needs one, such as the main thread; the timeout runs there.
		mHandler = new Handler();
		// Seconds to milliseconds, e.g. a reqOutTime of 3 gives 3000.
		mReqOutTime = new Double(adzConfig.reqOutTime * 1000).intValue();
		DAULogger.LogDByDebug( "DAUInterstitialAdapter mReqOutTime : " + mReqOutTime);

		if (adPlatConfig.retryTimes > 0) {
			mRetryTimes = adPlatConfig.retryTimes;
		}

		if (adPlatConfig.reqInter > 0) {
			mReqInter = adPlatConfig.reqInter;
		}
		mStopLoad = false;
	}

	public int getAdPlatId() {
		return adPlatConfig.platId;
	}

	public double getAdPriorityPercent() {
		// Sort key, e.g. priority 2, percent 0.3 and platId 108 give 230.000108; the platId/1e6
		// fraction separates platforms with equal priority and percent.
		return (adPlatConfig.priority + adPlatConfig.percent) *100 + adPlatConfig.platId / 1e6;
	}

	public int getAdPriority() {
		return adPlatConfig.priority;
	}

	public double getAdPercent() {
		return adPlatConfig.percent;
	}
	public void onResume() {
	}
	public void onPause() {
	}

	public void startloadInter(){
		if (mStopLoad){
			return;
		}
		DAULogger.LogDByDebug( "DAUInterstitialAdapter startloadInter");
		mInterState = STATE_START;
		// Slot type 1 is passed to NumUtil's limit check; once the limit is reached, nothing is
		// requested or reported.
		if (canRequstAd()){
			if (startRequestAd()){
				// If startRequestAd already delivered a success or failure synchronously, the
				// state is no longer STATE_START and no timeout is posted.
				if (mInterState ==  STATE_START){
					mHandler.postDelayed(TimeDownRunnable, mReqOutTime);
				}
				reportRequestAd();
				// Event code 0 counts a request.
				setNumCount(0);
			}
		}
	}
	/**
	 * Always false; interstitials load through startloadInter.
	 */
	public boolean handle(int reqCount){
		return false;
	}
	/** 开始请求广告 */
	public abstract boolean startRequestAd();

	/** 控制最大请求次数 **/
	private boolean canRequstAd(){
		NumUtil numUtil = NumUtil.getInstance();
		return numUtil.canReqMaxNum(adPlatConfig,1);
	}
	private void  setNumCount(int event){
		// Counter keys look like "1_108_2" for platform 108 and event 2. Shows (event 2) are
		// always counted; other events are counted only when timesLimit is set and not "0,0,0,0".
		if (event == 2 || (adPlatConfig.timesLimit != null && !TextUtils.equals(adPlatConfig.timesLimit, "0,0,0,0")) ){
			NumUtil numUtil = NumUtil.getInstance();
			numUtil.setNumCount("1_"+adPlatConfig.platId+"_"+event);
		}
	}

	public Double getShowNumPercent(){
		NumUtil numUtil = NumUtil.getInstance();
		DAULogger.LogDByDebug( "adPlatConfig.percent : " + adPlatConfig.percent);
		// Recorded shows divided by the platform percent, e.g. 6 shows at a percent of 0.3 give
		// 20.
		return numUtil.getNumCount("1_"+adPlatConfig.platId+"_"+ 2) / adPlatConfig.percent;
	}
	public abstract boolean isLoaded();

	public abstract void startShowAd();

	/** 用于显示广告结构返回 用来展示 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** 销毁广告数据 */
	public abstract void onFinishClearCache();


	// 自身完成

	@Override
	public void finish() {
		onFinishClearCache();
		coreListener = null;
	}

	@Override
	public void notifyRequestAdFail(String error) {
		//失败移除定时
		mInterState = STATE_FAIL;
		// Removing the pending timeout stops a timeout report from following this failure.
		mHandler.removeCallbacks(TimeDownRunnable);

		DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdFail:" + error);
		if (coreListener != null) {
			coreListener.onReceiveAdFailed(this, error);
		}
	}

	@Override
	public void notifyRequestAdSuccess() {
		mInterState = STATE_SUCCESS;
		mHandler.removeCallbacks(TimeDownRunnable);

		DAULogger.LogD(getClass().getSimpleName()  + " notifyRequestAdSuccess");
		if (coreListener != null) {
			coreListener.onReceiveAdSuccess(this);
		}

		// Unlike the banner, the core listener is told before the success report is sent.
		reportRequestAdScucess();

		//展示上报只上报一次
		canReportShow = true;

		//设置请求成功 + 1
		setNumCount(1);
	}

	@Override
	public void notifyShowAd() {
		DAULogger.LogD(getClass().getSimpleName()  + " notifyShowAd");

		// Every show is counted, but only the first show after each successful load is reported
		// and forwarded.
		setNumCount(2);
		if (canReportShow){
			canReportShow = false;
			reportShowAd();
			if (coreListener != null) {
				coreListener.onShowAd(this);
			}
		}
	}

	@Override
	public void notifyClickAd() {
		DAULogger.LogD(getClass().getSimpleName()  + " notifyClickAd");
		reportClickAd();
		if (coreListener != null) {
			coreListener.onClickAd(this);
		}

		//设置点击 + 1
		setNumCount(3);
	}

	public void notifyCloseAd() {
		// The state returns to STATE_START, and startloadInter then loads the next ad unless
		// stopLoad was called.
		mInterState = STATE_START;

		DAULogger.LogD(getClass().getSimpleName()  + " notifyCloseAd");
		if (coreListener != null) {
			coreListener.onCloseAd(this);
		}
		startloadInter();
	}

	public  boolean isLoadFaile(){
		return  mInterState == STATE_FAIL;
	}

	public boolean reLoadByConfigChang(){
		return false;
	}

	public void stopLoad(){
		mStopLoad = true;
		// Removes the pending timeout together with anything else posted on this handler.
		mHandler.removeCallbacksAndMessages(null);
	}

	//请求超时
	private Runnable TimeDownRunnable = new Runnable() {
		// Only sends the upType=10 report; the state stays STATE_START and no failure is
		// forwarded.
		public void run() {
			DAULogger.LogDByDebug( "TimeDownRunnable run inter" );
			reportTimeOutFail();
		}
	};
}
