/*
 * Banner version of the adapter. handle starts the timeout, asks the subclass to request, and
 * reports the request only if one was started. The subclass then calls notifyRequestAdSuccess or
 * notifyRequestAdFail, and addAdView places the returned view centered in rootView and reports the
 * show. Each notify method stops the timer, sends its report and forwards to the core listener;
 * results and shows are dropped once a timeout has fired. Refresh and close times are given in
 * seconds in the config and returned in milliseconds.
 */
package com.valdarix.jh.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUBannerConfig;
import com.valdarix.jh.listenser.DAUBannerCoreListener;
import com.valdarix.jh.utils.DAULogger;

/**
 * 广告平台banner 基类
 * controller 生命周期
 * resume pause
 */
public abstract class DAUBannerAdapter extends DAUAdsAdapter {

	protected DAUBannerCoreListener coreListener;
	protected ViewGroup rootView;
	public boolean showCloseBtn = true;


	public DAUBannerAdapter(ViewGroup rootView, Context ctx,
							DAUBannerConfig adzConfig,
							DAUAdPlatDistribConfig adPlatConfig,
							DAUBannerCoreListener coreListener) {
		super();
		this.ctx = ctx;
		this.adzConfig = adzConfig;
		this.adPlatConfig = adPlatConfig;
		this.rootView = rootView;
		this.coreListener = coreListener;
	}
	/* 隐藏关闭按钮 */
	public void hideCloseBtn() {
		showCloseBtn = false;
	}

	/** 恢复广告 */
	//会被复写
	public abstract void onResume();

	/** 暂停广告请求 */
	//会被复写
	public abstract void onPause();

	/** 是否为高内存 banner，默认false */
	//会被复写
	public boolean isHighMemoryBanner() {
		return false;
	}

	public int getBannerRefreshTime() {

		// Seconds to milliseconds, e.g. a banRefreshTime of 30 gives 30000.
		int refreshTime = new Double(((DAUBannerConfig) adzConfig).banRefreshTime * 1000).intValue();
		// A positive platform banShowTime overrides the slot value. It is cast to int before the
		// ×1000, so any fractional part is dropped, e.g. 20.5 gives 20000.
		if (adPlatConfig.banShowTime > 0) {
			// 定义广告平台时更优先
			refreshTime = (int) (adPlatConfig.banShowTime) * 1000;
		}
		return refreshTime;
	}

	public int getBannerCloseTime() {
		// e.g. a banCloseTime of 1.5 gives 1500.
		int clsTime = new Double(((DAUBannerConfig) adzConfig).banCloseTime * 1000).intValue();
		DAULogger.LogDByDebug("getBannerCloseTime clsTime : " + clsTime);
		return clsTime;
	}

	/** 销毁广告数据 */
	//会被复写
	public abstract void onFinishClearCache();

	public void addAdView(View adView) {
		// A view that arrives after the timeout is discarded and no show is reported.
		if (isTimeOut) {
			// 请求超时 舍弃 不加载
			DAULogger.LogDByDebug("请求超时 舍弃 不加载");
			return;
		}
		if (adView == null) {
			DAULogger.LogDByDebug(getClass().getSimpleName() + "addAdView adView is null");
			return;
		}
		if (rootView == null) {
			DAULogger.LogDByDebug(getClass().getSimpleName() + "addAdView rootView is null");
			return;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 居中显示
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// Any earlier banner is removed, so rootView holds one ad view at a time.
		rootView.removeAllViews();
		rootView.addView(adView, params);
		notifyShowAd();
	}

	// 广告平台对象各自实现

	public abstract boolean startRequestAd();

	@Override
	public boolean handle(int reqCount) {
		// The timer starts before startRequestAd, so time spent inside that call counts toward the
		// limit.
		startTimer();
		boolean handle = startRequestAd();
		if (handle) {
			reportRequestAd();
		} else {
			// No request was started, so the pending timeout is cancelled and no upType=1 report
			// is sent.
			stopTimer();
		}
		return handle;
	}

	// 自身完成

	@Override
	public void finish() {
		onFinishClearCache();
		// With the listener cleared, later notify calls still report but forward nothing.
		coreListener = null;
	}

	@Override
	public void notifyRequestAdFail(String error) {
		if (isTimeOut) {
			// 请求超时 舍弃 不加载
			return;
		}
		DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdFail:" + error);
		stopTimer();
		reportRequestAdFail();
		if (coreListener != null) {
			coreListener.onReceiveAdFailed(this, error);
		}
	}

	@Override
	public void notifyRequestAdSuccess() {

		if (isTimeOut) {
			// 请求超时 舍弃 不加载
			return;
		}
		DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdSuccess");

		stopTimer();

		reportRequestAdScucess();
		if (coreListener != null) {
			coreListener.onReceiveAdSuccess(this);
		}
	}

	@Override
	public void notifyShowAd() {
		if (isTimeOut) {
			// 请求超时 舍弃 不加载
			return;
		}
		DAULogger.LogD(getClass().getSimpleName() + " notifyShowAd");
		reportShowAd();
		if (coreListener != null) {
			coreListener.onShowAd(this);
		}
	}

	@Override
	public void notifyClickAd() {
		// Clicks are not filtered by isTimeOut; reportClickAd still requires an earlier reported
		// show.
		DAULogger.LogD(getClass().getSimpleName() + " notifyClickAd");
		reportClickAd();
		if (coreListener != null) {
			coreListener.onClickAd(this);
		}
	}

	public void notifyCloseAd() {
		DAULogger.LogD(getClass().getSimpleName() + " notifyCloseAd");

		if (coreListener != null) {
			coreListener.onCloseAd(this);
		}
	}
}
