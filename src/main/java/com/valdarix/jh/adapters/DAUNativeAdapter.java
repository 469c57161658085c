/*
 * Native version of the adapter. handle starts the timeout and passes reqCount to startRequestAd
 * as the number of ads to request. The subclass answers with notifyRequestAdSuccess, carrying a
 * list of DAUNativeAdsInfo, or with notifyRequestAdFail. Both results are dropped after a timeout;
 * otherwise they stop the timer, send the matching report and go to the native core listener.
 */
package com.valdarix.jh.adapters;

import android.content.Context;

import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUNativeConfig;
import com.valdarix.jh.listenser.DAUNativeCoreListener;
import com.valdarix.jh.utils.DAULogger;

import java.util.List;

/**
 * 广告平台原生基类
 * 
 *
 */
public abstract class DAUNativeAdapter extends DAUAdsAdapter {

	protected DAUNativeCoreListener coreListener;


	public DAUNativeAdapter(Context ctx,
			DAUNativeConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig,
			DAUNativeCoreListener coreListener) {
		super();
		this.ctx = ctx;
		this.adzConfig = adzConfig;
		this.adPlatConfig = adPlatConfig;
		this.coreListener = coreListener;

	}

	/** 开始请求广告 */
	public abstract boolean startRequestAd(int num);

	/** 恢复广告 */
	public void onResume() {
	}

	/** 暂停广告请求 */
	public void onPause() {
	}

	/** 销毁广告数据 */
	public abstract void onFinishClearCache();

	@Override
	public boolean handle(int reqCount) {
		startTimer();
		// The upType=1 report is sent only if startRequestAd started a request; otherwise the
		// timeout is cancelled.
		boolean handle = startRequestAd(reqCount);
		if (handle) {
			reportRequestAd();
		} else {
			stopTimer();
		}
		return handle;
	}

	@Override
	public void finish() {
		onFinishClearCache();
		coreListener = null;
	}

	@Override
	public void notifyRequestAdFail(String error) {
		if (isTimeOut) {
			// 请求超时 舍弃 不加载
			return;
		}
		DAULogger.LogD(getClass().getSimpleName() + " notifyNativeRequestAdFail:" + error);

		stopTimer();
		reportRequestAdFail();
		if (coreListener != null) {
			coreListener.onReceiveNativeAdFailed(this, error);
		}
	}

	/**
	 * This overload carries the loaded ads; the no-argument version below does nothing.
	 */
	public void notifyRequestAdSuccess(List<DAUNativeAdsInfo> info) {
		if (isTimeOut) {
			// 请求超时 舍弃 不加载
			return;
		}
		DAULogger.LogD(getClass().getSimpleName() + " notifyNativeRequestAdSuccess");
		stopTimer();
		reportRequestAdScucess();
		if (coreListener != null) {
			coreListener.onReceiveNativeAdSuccess(this, info);
		}
	}

	@Override
	public void notifyRequestAdSuccess() {

	}

	@Override
	public void notifyShowAd() {
		DAULogger.LogD(getClass().getSimpleName() + " notifyShowAd");
		reportShowAd();
		if (coreListener != null) {
			coreListener.onShowNativeAd(this);
		}
	}

	@Override
	public void notifyClickAd() {
		DAULogger.LogD(getClass().getSimpleName() + " notifyClickAd");
		reportClickAd();
		if (coreListener != null) {
			coreListener.onClickNativeAd(this);
		}
	}




}
