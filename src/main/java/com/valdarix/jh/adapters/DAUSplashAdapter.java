/*
 * Forms the shared base for splash ad adapters: handle starts a timer, asks the subclass to begin
 * a request through startRequestAd, and then either reports the request or stops the timer. The
 * subclass reports outcomes through the notify methods, which log, report and forward to the
 * DAUSplashCoreListener. Fail, success and show are dropped once the inherited isTimeOut flag is
 * set, while click and close are always forwarded. finish clears the subclass cache, then drops
 * the listener, view and context.
 */
package com.valdarix.jh.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUSplashConfig;
import com.valdarix.jh.listenser.DAUSplashCoreListener;
import com.valdarix.jh.utils.DAULogger;

public abstract class DAUSplashAdapter extends DAUAdsAdapter {

	protected DAUSplashCoreListener coreListener;
	protected ViewGroup rootView;

	public DAUSplashAdapter(ViewGroup rootView, Context context, DAUSplashConfig dauAdz, DAUAdPlatDistribConfig adzPlant, DAUSplashCoreListener splashListener)
	{
		ctx = context;
		this.rootView = rootView;
		adzConfig = dauAdz;
		adPlatConfig = adzPlant;
		coreListener = splashListener;
	}

	@Override
	public boolean handle(int requestCount) {
		startTimer();

		// A false result means the subclass did not start a request, so nothing is reported and
		// the timer started above is stopped again.
		boolean result = startRequestAd();
			if (result) {
				reportRequestAd();
			} else {
				stopTimer();
			}
		return result;
	}

	public abstract boolean startRequestAd();

	@Override
	public void finish() {
		// The subclass cache is cleared while ctx and rootView are still set; after this every
		// notify call finds coreListener null and forwards nothing.
		onFinishClearCache();
		coreListener = null;
		rootView = null;
		ctx = null;
	}

	@Override
	public void notifyRequestAdFail(String error) {
		if (!isTimeOut) {
			DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdFail:" + error);
			stopTimer();
			reportRequestAdFail();
			if (coreListener != null) {
				coreListener.onReceiveAdFailed(this, error);
			}
		}
	}

	@Override
	public void notifyRequestAdSuccess() {
		if (!isTimeOut) {
			DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdSuccess");
			stopTimer();
			reportRequestAdScucess();
			if (coreListener != null) {
				coreListener.onReceiveAdSuccess(this);
			}
		}
	}

	@Override
	public void notifyShowAd() {
		if (!isTimeOut) {
			DAULogger.LogD(getClass().getSimpleName() + " notifyShowAd");
			reportShowAd();
			if (coreListener != null) {
				coreListener.onShowAd(this);
			}
		}
	}

	@Override
	public void notifyClickAd() {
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

	public abstract void onFinishClearCache();
}
