/*
 * Manages interstitial ads across several ad platforms: the constructor and load() build one
 * adapter per configured platform by reflection, stop adapters whose platform is no longer
 * configured, and start each new adapter loading. Adapters that report a loaded ad go into
 * mLoadAdapters, a TreeMap keyed by their priority-percent value, and show() walks that map from
 * the lowest key to pick one. The chosen adapter, or any adapter found unusable, is removed from
 * the map, and when the map empties the listener is told of a failure. A timeout event is posted
 * when a show starts and cancelled by onShowAd. Resume, pause, back and activity results go to the
 * adapter shown last.
 */
package com.valdarix.jh.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import com.valdarix.common.BaseActivityHelper;
import com.valdarix.jh.adapters.DAUAdsAdapter;
import com.valdarix.jh.adapters.DAUInterstitialAdapter;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUInterstitialConfig;
import com.valdarix.jh.listenser.DAUInterstitialCoreListener;
import com.valdarix.jh.listenser.DAUInterstitialListener;
import com.valdarix.jh.sdk.DAUAdzManager;
import com.valdarix.jh.utils.DAULogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 类描述: 插屏控制器
 *
 */
public class DAUInterstitialController extends DAUBaseController implements
		DAUInterstitialCoreListener {
	/**
	 * Adapters with a ready ad, in ascending key order; a second adapter with an equal key
	 * replaces the first.
	 */
	TreeMap<Double, DAUInterstitialAdapter> mLoadAdapters = new TreeMap<Double, DAUInterstitialAdapter>();
	/**
	 * Every live adapter by platform id, so each platform has at most one adapter.
	 */
	HashMap<Integer, DAUInterstitialAdapter> mPlatIdIntersAdapters = new HashMap<Integer, DAUInterstitialAdapter>();
	Context ctx;
	DAUInterstitialListener callbackListener;
	/**
	 * Delay in milliseconds before TimeShowRunnable fires if onShowAd has not cancelled it.
	 */
	private int SHOW_TIME = 2 * 1000;
	private Handler mHandler;
	/**
	 * Orientation read from the context when loading; needReload compares it with
	 * mShowOrientation.
	 */
	private int mLoadOrientation = Configuration.ORIENTATION_PORTRAIT;
	private int mShowOrientation = Configuration.ORIENTATION_PORTRAIT;
	DAUInterstitialAdapter mShowIntersAdapter;

	/**
	 * Logs an "InsertTimeOut" event for the adapter being shown; it only runs if onShowAd did not
	 * remove it within SHOW_TIME.
	 */
	private Runnable TimeShowRunnable = new Runnable() {

		@Override
		public void run() {
			DAULogger
					.LogDByDebug("TimeShowRunnable mShowIntersAdapter.getAdPlatId() "
							+ mShowIntersAdapter.getAdPlatId());
			BaseActivityHelper.onEvent("InsertTimeOut",
					mShowIntersAdapter.getAdPlatId());
		}
	};

	/**
	 * Loading starts before mHandler exists, so mHandler is null until the constructor returns.
	 * mShowOrientation copies the orientation that setOrientation has just read.
	 */
	public DAUInterstitialController(DAUInterstitialConfig config,
			Context ctx, DAUInterstitialListener listener) {
		this.config = config;
		this.ctx = ctx;
		this.callbackListener = listener;
		this.adapters = DAUAdzManager.getInstance().getAdapterClass()
				.get("inters");
		DAULogger.LogDByDebug("DAUInterstitialController  this.adapters : "
				+ this.adapters);
		startIntersRequestAd();
		mShowOrientation = mLoadOrientation;
		mHandler = new Handler();

	}
	
	public void load() {
		startIntersRequestAd();
	}

	/**
	 * A null config gives an empty list, so stopOldPlatAdapter then stops every adapter. A
	 * platform is skipped when its class is not found or it already has an adapter, and a failed
	 * construction is never stored.
	 */
	private void startIntersRequestAd() {		
		setOrientation();
		List<DAUAdPlatDistribConfig> adIntersPlatDistribConfigs = new ArrayList<DAUAdPlatDistribConfig>();
		if (config != null) {
			// The loop works on a copy, so the config's own list is not read again while adapters
			// are built.
			adIntersPlatDistribConfigs = Collections
					.synchronizedList(new ArrayList<DAUAdPlatDistribConfig>(
							config.adPlatDistribConfigs));
		}
		stopOldPlatAdapter(adIntersPlatDistribConfigs);
		for (int i = 0; i < adIntersPlatDistribConfigs.size(); i++) {
			DAUAdPlatDistribConfig adPlatDistribConfig = adIntersPlatDistribConfigs
					.get(i);
			Class<?> adpaterClass = getClassByAdPlatId(
					adPlatDistribConfig.platId, true);
			DAULogger
					.LogDByDebug("startIntersRequestAd 111 platId : "
							+ adPlatDistribConfig.platId);
			DAULogger
					.LogDByDebug("startIntersRequestAd adpaterClass : "
							+ adpaterClass);
			if (adpaterClass != null
					&& !mPlatIdIntersAdapters
							.containsKey(adPlatDistribConfig.platId)) {
				DAUAdPlatAdpaterConfig adPlatAdpaterConfig = new DAUAdPlatAdpaterConfig(
						adpaterClass, adPlatDistribConfig);
				DAUInterstitialAdapter intersAdapter = (DAUInterstitialAdapter) newDAUAdsdapter(
						adPlatAdpaterConfig.adpaterClass,
						adPlatAdpaterConfig.adPlatConfig);
				if (intersAdapter != null) {
					intersAdapter.startloadInter();
					mPlatIdIntersAdapters.put(adPlatDistribConfig.platId,
							intersAdapter);
				}
			}
		}
		DAULogger
				.LogDByDebug("startIntersRequestAd mPlatIdIntersAdapters : "
						+ mPlatIdIntersAdapters);
	}

	/**
	 * Each platform in mPlatIdIntersAdapters that no config entry names is stopped and dropped
	 * from both maps.
	 */
	private void stopOldPlatAdapter(
			List<DAUAdPlatDistribConfig> adIntersPlatDistribConfigs) {
		DAULogger.LogDByDebug("stopOldPlatAdapter inter mLoadAdapters 111: "
				+ mLoadAdapters);
		// An explicit iterator lets it.remove() drop entries during the loop without a
		// ConcurrentModificationException.
		Iterator it = mPlatIdIntersAdapters.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, DAUInterstitialAdapter> entry = (Map.Entry<Integer, DAUInterstitialAdapter>) it
					.next();
			int platid = entry.getKey();
			boolean containAdatper = false;
			for(int i = 0;i< adIntersPlatDistribConfigs.size();i++){
				if(platid == adIntersPlatDistribConfigs.get(i).platId){
					containAdatper = true;
					break;
				}
			}
			if (!containAdatper) {
				DAULogger.LogDByDebug("stopOldPlatAdapter inter platid : "
						+ platid);
				DAUInterstitialAdapter stopAdapter = entry.getValue();
				stopAdapter.stopLoad();
				it.remove();
				mLoadAdapters.remove(stopAdapter.getAdPriorityPercent());
			}
		}
		DAULogger.LogDByDebug("stopOldPlatAdapter inter mLoadAdapters 222: "
				+ mLoadAdapters);
	}

	/**
	 * Restarts loading only on adapters whose isLoadFaile() is true; loading and loaded adapters
	 * are left alone.
	 */
	private void requestIntersAd() {
		Iterator it = mPlatIdIntersAdapters.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, DAUInterstitialAdapter> entry = (Map.Entry<Integer, DAUInterstitialAdapter>) it
					.next();
			DAUInterstitialAdapter adapter = entry.getValue();
			DAULogger.LogDByDebug("requestIntersAd adpater load fail : "
					+ adapter.isLoadFaile());
			if (adapter.isLoadFaile() == true) {
				adapter.startloadInter();
			}
		}
	}

	public boolean isLoaded() {
		return mLoadAdapters.size() > 0;
	}

	/**
	 * The request is reported even when nothing is loaded. Failed adapters are then restarted and
	 * the load orientation is read again.
	 */
	public void show() {
		reportIntersRequest();
		if (isLoaded()) {
			startShow();
		}		
		requestIntersAd();
		setOrientation();

	}

	/**
	 * Keys split as hundreds = priority, remainder = percent. For keys 101, 130, 205: 101 gives
	 * priority 1 and percent 1, 130 joins the same group, and 205 ends it. The adapter with the
	 * smaller getShowNumPercent() is then shown. When the first key's percent is 0 or only one key
	 * exists, the first adapter is shown directly.
	 */
	private void startShow() {
		List<Double> keys = new ArrayList(mLoadAdapters.keySet());
		DAULogger.LogDByDebug("startShow show keys : " + keys);
		if (keys == null || keys.size() < 1) {
			return;
		}
		Double keyone = keys.get(0);
		int priority = (int) (keyone / 100);
		int Percent = (int) (keyone % 100);

		if (Percent != 0 && keys.size() != 1) {
			List<DAUInterstitialAdapter> interAdapters = new ArrayList<DAUInterstitialAdapter>();
			interAdapters.add(mLoadAdapters.get(keyone));
			int sum = Percent;
			int highPriority = priority;
			for (int i = 1; i < keys.size(); i++) {
				priority = (int) (keys.get(i) / 100);
				Percent = (int) (keys.get(i) % 100);
				if (priority != highPriority) {
					break;
				}
				interAdapters.add(mLoadAdapters.get(keys.get(i)));
				sum = sum + Percent;

			}

			DAUInterstitialAdapter showInterAdapter = interAdapters.get(0);
			DAULogger.LogDByDebug("0" + " showPercent : "
					+ showInterAdapter.getShowNumPercent());
			if (interAdapters.size() > 1) {
				for (int j = 1; j < interAdapters.size(); j++) {
					DAULogger.LogDByDebug(j + " showPercent : "
							+ interAdapters.get(j).getShowNumPercent());
					// Strict less-than, so on a tie the adapter with the lower key wins.
					if (interAdapters.get(j).getShowNumPercent() < showInterAdapter
							.getShowNumPercent()) {
						showInterAdapter = interAdapters.get(j);
					}
				}

			}
			DAULogger.LogDByDebug("showInterAdapter : "
					+ showInterAdapter.getAdPlatId());
			startShowInter(showInterAdapter);
		} else {
			DAUInterstitialAdapter showInterAdapter = mLoadAdapters
					.get(keyone);
			startShowInter(showInterAdapter);
		}

	}

	/**
	 * The adapter is skipped if its platform was dropped. If it needs a reload or is not loaded,
	 * it starts loading again and the next one is tried. Otherwise it becomes the current adapter,
	 * the timeout is armed, and it leaves the loaded map before startShowAd's callbacks are relied
	 * on.
	 */
	private void startShowInter(DAUInterstitialAdapter showInterAdapter) {
		if (!mPlatIdIntersAdapters.containsKey(showInterAdapter.getAdPlatId())) {
			showNextInter(showInterAdapter);
		} else if (needReload(showInterAdapter) || !showInterAdapter.isLoaded()) {
			DAULogger.LogDByDebug("startShowInter show next video ");
			showInterAdapter.startloadInter();
			showNextInter(showInterAdapter);
		} else {
			mShowIntersAdapter = showInterAdapter;
			mHandler.postDelayed(TimeShowRunnable, SHOW_TIME);
			showInterAdapter.startShowAd();
			if (mLoadAdapters.containsValue(showInterAdapter))
				mLoadAdapters.remove(showInterAdapter.getAdPriorityPercent());
			DAULogger.LogDByDebug("startShowInter mLoadAdapters sizi: "
					+ mLoadAdapters.size());
			if (mLoadAdapters.size() < 1) {
				// No loaded adapter is left after this show, so the listener hears of a failure
				// even though an ad is being shown.
				notifyReceiveAdFailed("插屏全部播放完");
			}
		}

	}

	/**
	 * Removes the candidate by its key and then retries startShow on the rest. This recursion ends
	 * once a show starts or the map is empty.
	 */
	private void showNextInter(DAUInterstitialAdapter showInterAdapter) {
		if (mLoadAdapters.containsValue(showInterAdapter))
			mLoadAdapters.remove(showInterAdapter.getAdPriorityPercent());
		DAULogger.LogDByDebug("startShowInter mLoadAdapters sizi: "
				+ mLoadAdapters.size());
		if (mLoadAdapters.size() < 1) {
			notifyReceiveAdFailed("插屏全部播放完");
		} else {
			startShow();
		}
	}

	/**
	 * 请求上报
	 */
	private void reportIntersRequest() {
		DAULogger.LogDByDebug("DAUInterstitialController reportIntersRequest");
		super.reportPlatformRequest();
	}

	/**
	 * 展示上报
	 */
	private void reportIntersBack() {
		DAULogger.LogDByDebug("DAUInterstitialController reportIntersBack");
		super.reportPlatformBack();
	}

	/**
	 * The adapter class must have a public constructor taking (Context, DAUInterstitialConfig,
	 * DAUAdPlatDistribConfig, DAUInterstitialCoreListener). Any reflective failure returns null,
	 * and startIntersRequestAd then skips that platform.
	 */
	@Override
	protected DAUAdsAdapter newDAUAdsdapter(Class<?> adatperClass,
			DAUAdPlatDistribConfig adPlatConfig) {
		DAUInterstitialAdapter adapter = null;
		try {
			Class<?>[] paramClasses = new Class<?>[] { Context.class,
					DAUInterstitialConfig.class, DAUAdPlatDistribConfig.class,
					DAUInterstitialCoreListener.class };
			Constructor<?> con = adatperClass.getConstructor(paramClasses);
			adapter = (DAUInterstitialAdapter) con.newInstance(ctx, config,
					adPlatConfig, this);
		} catch (Exception e) {
			e.printStackTrace();
			adapter = null;
		}
		return adapter;
	}

	/**
	 * Only drops the context; after this, setOrientation keeps the last orientation it read.
	 */
	public void close() {
		ctx = null;
	}

	public void resume() {
		if (mShowIntersAdapter != null) {
			mShowIntersAdapter.onResume();
		}
	}

	public void pause() {
		if (mShowIntersAdapter != null) {
			mShowIntersAdapter.onPause();
		}
	}

	/**
	 * Returns false when no interstitial has been shown yet.
	 */
	public boolean onBackPressed() {
		return mShowIntersAdapter != null ? mShowIntersAdapter.onBackPressed()
				: false;
	}

	@Override
	public void onReceiveAdSuccess(DAUInterstitialAdapter adapter) {
		mLoadAdapters.put(adapter.getAdPriorityPercent(), adapter);
		DAULogger.LogDByDebug("onReceiveAdSuccess mLoadAdapters : "
				+ mLoadAdapters);
		callbackListener.onReceiveAdSuccess();
	}

	/**
	 * Per-adapter failures are not acted on here; the adapter is retried by requestIntersAd on the
	 * next show().
	 */
	@Override
	public void onReceiveAdFailed(DAUInterstitialAdapter adapter, String error) {

	}

	@Override
	public void onShowAd(DAUInterstitialAdapter adapter) {
		// The null check covers a callback that arrives during construction, before mHandler is
		// assigned.
		if(mHandler != null)
		    mHandler.removeCallbacks(TimeShowRunnable);
		reportIntersBack();
		callbackListener.onShowAd();
	}

	@Override
	public void onClickAd(DAUInterstitialAdapter adapter) {
		callbackListener.onClickAd();
	}

	@Override
	public void onCloseAd(DAUInterstitialAdapter adapter) {
		callbackListener.onCloseAd();
	}

	@Override
	protected void notifyReceiveAdFailed(String error) {
		callbackListener.onReceiveAdFailed(error);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mShowIntersAdapter != null) {
			mShowIntersAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * For example, load in portrait and then receive landscape here: needReload returns true for
	 * adapters that opt in.
	 */
	public void onConfigChanged(int orientation) {
		mShowOrientation = orientation;
		DAULogger.LogDByDebug("onConfigChanged mShowOrientation : "
				+ mShowOrientation);
	}

	private void setOrientation() {
		if (ctx != null && ctx.getResources() != null) {
			Configuration configuration = ctx.getResources().getConfiguration();
			mLoadOrientation = configuration.orientation;
		}
		DAULogger.LogDByDebug("setOrientation mLoadOrientation : "
				+ mLoadOrientation);
	}

	/**
	 * True only when the adapter asks to reload on configuration change and the show orientation
	 * differs from the load orientation.
	 */
	private boolean needReload(DAUInterstitialAdapter adapter) {
		DAULogger.LogDByDebug("needReload adapter : "
				+ adapter.reLoadByConfigChang());
		return (adapter.reLoadByConfigChang() && (mShowOrientation != mLoadOrientation));
	}

}
