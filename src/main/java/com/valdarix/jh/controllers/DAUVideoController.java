/*
 * Drives video ads across several ad platforms. For each platform in the config, it builds an
 * adapter by reflection, starts it loading, and keeps it by platform id. Adapters report back
 * through the core listener callbacks, and each loaded adapter is filed in a sorted map under its
 * priority-percent key. show() takes the top priority group from that map and plays the member
 * with the smallest show-number percent, removing it from the map and arming a timeout event.
 * Playback events are relayed to the app listener, and lifecycle calls go to the adapter last
 * shown.
 */
package com.valdarix.jh.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.valdarix.common.BaseActivityHelper;
import com.valdarix.jh.adapters.DAUAdsAdapter;
import com.valdarix.jh.adapters.DAUVideoAdapter;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUVideoConfig;
import com.valdarix.jh.listenser.DAUVideoCoreListener;
import com.valdarix.jh.listenser.DAUVideoListener;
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

public class DAUVideoController extends DAUBaseController implements DAUVideoCoreListener{
	
	/**
	 * Adapter last handed to startShowAd; it receives the resume, pause, back and activity-result
	 * calls, and the timeout runnable reads it.
	 */
	DAUVideoAdapter mShowVideoAdapter;
	/**
	 * Loaded adapters sorted ascending by getAdPriorityPercent(), so the first key is taken as the
	 * highest priority; an adapter put under an existing key replaces the one there.
	 */
	TreeMap<Double, DAUVideoAdapter> mVideoLoadAdapters = new TreeMap<Double, DAUVideoAdapter>();
	/**
	 * Every started adapter by platform id, loaded or not; used to skip platforms already started
	 * and to stop those dropped from the config.
	 */
	HashMap<Integer, DAUVideoAdapter> mPlatIdVideoAdapters = new HashMap<Integer, DAUVideoAdapter>();
	
	
	DAUVideoListener callbackListener;
	Context ctx;
	
	/**
	 * In milliseconds; if onVideoStarted has not cancelled TimeShowRunnable by then, it fires.
	 */
	private int SHOW_TIME = 2000;//视频播放超时时间
	private Handler mHandler;
	
	public DAUVideoController(DAUVideoConfig config, Context ctx, DAUVideoListener listener) {
		this.config = config;
		this.ctx = ctx;
		callbackListener = listener;
		
		this.adapters = DAUAdzManager.getInstance().getAdapterClass().get("video");
		DAULogger.LogDByDebug("DAUVideoController  this.adapters : "+this.adapters);
		
		startVideoRequestAd();//开始广告轮询请求
		// Handler() binds to the calling thread's Looper, so the timeout runnable runs on that
		// thread.
		mHandler = new Handler();
	}
	
	/**
	 * Re-syncs adapters with the current config; platforms already started are not created again.
	 */
	public void load() {
		startVideoRequestAd();
	}
	
	/**
	 * Copies the config's platform list (empty when config is null) and stops adapters whose
	 * platform is no longer listed. It then creates and starts an adapter for each listed platform
	 * that has a class and no adapter yet.
	 */
	public void startVideoRequestAd(){
		List<DAUAdPlatDistribConfig> adVideoPlatDistribConfigs = new ArrayList<DAUAdPlatDistribConfig>();
		if (config != null) {
			adVideoPlatDistribConfigs  = Collections.synchronizedList(new ArrayList<DAUAdPlatDistribConfig>(config.adPlatDistribConfigs));
		}
		/* 关闭没用的广告适配器 */
		stopOldPlatAdapter(adVideoPlatDistribConfigs);
		
		for (int i = 0; i < adVideoPlatDistribConfigs.size(); i++) {
			
			DAUAdPlatDistribConfig adPlatDistribConfig = adVideoPlatDistribConfigs.get(i);
			
			DAULogger.LogDByDebug("startVideoRequestAd adPlatDistribConfig.platId : "+adPlatDistribConfig.platId);
			
			@SuppressWarnings("rawtypes")
			Class adpaterClass = getClassByAdPlatId(adPlatDistribConfig.platId);
			
			// Platforms with no registered adapter class are skipped without being recorded.
			if (adpaterClass == null) {
				DAULogger.LogDByDebug("startVideoRequestAd 无此适配器 ");
				continue;
			}
			
			/* 判断是否已启动过此平台的适配器 */
			if (!mPlatIdVideoAdapters.containsKey(adPlatDistribConfig.platId)) {
				DAUAdPlatAdpaterConfig adPlatAdpaterConfig = new DAUAdPlatAdpaterConfig(adpaterClass, adPlatDistribConfig);
				// Null when reflection fails; the platform is then left unrecorded, so a later
				// call tries it again.
				DAUAdsAdapter adapter = newDAUAdsdapter(adPlatAdpaterConfig.adpaterClass, adPlatAdpaterConfig.adPlatConfig);
				if (adapter != null) {
					DAUVideoAdapter videoAdapter = (DAUVideoAdapter) adapter;
					// Loading starts here, and success arrives later through onVideoAdLoaded,
					// which fills mVideoLoadAdapters.
					videoAdapter.startloadVideo();
					mPlatIdVideoAdapters.put(adPlatDistribConfig.platId, (DAUVideoAdapter) adapter);
				}
			}
		}
		DAULogger.LogDByDebug("startVideoRequestAd mPlatIdVideoAdapters : "+mPlatIdVideoAdapters);
	}

	/**
	 * Stops every started adapter whose platform id is absent from configs. It removes the adapter
	 * through the iterator so the map can change during the walk, and also drops it from the
	 * loaded map by its priority key.
	 */
	private void stopOldPlatAdapter(List<DAUAdPlatDistribConfig> configs) {
		DAULogger.LogDByDebug("stopOldPlatAdapter mVideoLoadAdapters 111: "+mVideoLoadAdapters);
		
		Iterator<Map.Entry<Integer, DAUVideoAdapter>> it = mPlatIdVideoAdapters.entrySet().iterator(); 
		while (it.hasNext()) {
			Map.Entry<Integer, DAUVideoAdapter> entry = it.next(); 
			int platid = entry.getKey();
			
			boolean containAdatper = false;
			for (int i = 0; i < configs.size(); i++) {
				if (platid == configs.get(i).platId) {
					containAdatper = true;
					break;
				}
			}
			
			if (!containAdatper) {
				DAULogger.LogDByDebug("stopOldPlatAdapter video platid : "+platid);
				DAUVideoAdapter stopAdapter = entry.getValue();
				stopAdapter.stopLoad();
				it.remove();
				mVideoLoadAdapters.remove(stopAdapter.getAdPriorityPercent());
			}
		}
		DAULogger.LogDByDebug("stopOldPlatAdapter mVideoLoadAdapters 222: "+mVideoLoadAdapters);
	}
	
	/**
	 * True while at least one adapter has reported loaded and has not yet been shown or skipped.
	 */
	public boolean isLoaded() {
		if (mVideoLoadAdapters != null && mVideoLoadAdapters.size() > 0) {
			return true;
		}
		
		return false;
	}
	
	public void reportVideoRequest(){
		DAULogger.LogDByDebug("DAUVideoController reportVideoRequest");
		reportPlatformRequest();
	}
	
	public void reportVideoBack(){
		DAULogger.LogDByDebug("DAUVideoController reportVideoBack");
		reportPlatformBack();
	}
	
	/**
	 * Picks and plays a loaded adapter. Returns at once when nothing is loaded.
	 */
	public void show() {
		
		List<Double> keys = new ArrayList<Double>(mVideoLoadAdapters.keySet());
		DAULogger.LogDByDebug("DAUVideoController show keys : "+keys);
		
		if (keys == null || keys.size() <1) {
			return;
		}
		
		Double keyone = keys.get(0);//优先级最高的
		
		// A key holds the priority in its hundreds and the percent in the remainder: 203.0 gives
		// priority 2 and percent 3.
		int priority = (int)(keyone/100);
		int Percent = (int)(keyone % 100);
		
		DAUVideoAdapter dauVideoAdapter = null;
		
		// With a zero percent on the top key, or only one loaded adapter, the top key is played
		// directly.
		if (Percent == 0 || keys.size() == 1) {
			dauVideoAdapter = mVideoLoadAdapters.get(keyone);
			startShowVideo(dauVideoAdapter);
			return;
		}
		
		List<DAUVideoAdapter> videoAdapters = new ArrayList<DAUVideoAdapter>();
		videoAdapters.add(mVideoLoadAdapters.get(keyone));//加入最高级的
		int sum = Percent;  //单独的第一个
		int highPriority = priority;//最高优先级
		
		// Keys are sorted, so the first key with a different priority ends the group; keys 105,
		// 110 and 230 give a group of the first two.
		for(int i = 1; i < keys.size(); i++){
			
			priority = (int)(keys.get(i) / 100);
			Percent = (int)(keys.get(i) % 100);
			
			if(priority != highPriority){
				break;
			}
			
			videoAdapters.add(mVideoLoadAdapters.get(keys.get(i)));
			
			sum += Percent;
		}
		
		// Keeps the member with the smallest getShowNumPercent(); the comparison is strict, so on
		// a tie the earlier, lower-key adapter wins.
		dauVideoAdapter = videoAdapters.get(0);
		DAULogger.LogDByDebug("0 showPercent : "+dauVideoAdapter.getShowNumPercent());
		if(videoAdapters.size() > 1){
			for (int j = 1; j < videoAdapters.size(); j++) {
				
				DAULogger.LogDByDebug(j+" showPercent : "+videoAdapters.get(j).getShowNumPercent());
				
				if(videoAdapters.get(j).getShowNumPercent() < dauVideoAdapter.getShowNumPercent()){
					dauVideoAdapter = videoAdapters.get(j);
				}
			}
			
		}
		DAULogger.LogDByDebug("show dauVideoAdapter : "+dauVideoAdapter.getAdPlatId());
		startShowVideo(dauVideoAdapter);
	}

	/**
	 * An adapter no longer registered by platform id is dropped, and the next one is tried. A
	 * registered but unloaded adapter is told to reload and is skipped. A loaded adapter is
	 * played.
	 */
	private void startShowVideo(DAUVideoAdapter dauVideoAdapter) {
		
		if (!mPlatIdVideoAdapters.containsKey(dauVideoAdapter.getAdPlatId())) {
			showNextVideo(dauVideoAdapter);
		}else {
			if (dauVideoAdapter.isLoaded()) {
				mShowVideoAdapter = dauVideoAdapter;
				// Posted before startShowAd, so an onVideoStarted fired during that call can still
				// cancel it.
				mHandler.postDelayed(TimeShowRunnable, SHOW_TIME);
				
				dauVideoAdapter.startShowAd();// 视频播放
				
				// The played adapter leaves the loaded map and comes back only when it reports
				// loaded again.
				if (mVideoLoadAdapters.containsValue(dauVideoAdapter)) {
					mVideoLoadAdapters.remove(dauVideoAdapter.getAdPriorityPercent());
				}
				DAULogger.LogDByDebug("startShowVideo mVideoLoadAdapters sizi : "+mVideoLoadAdapters.size());
				// Fires even though a video is now playing, telling the app nothing more is ready.
				if (mVideoLoadAdapters.size() < 1) {
					callbackListener.onVideoAdFailedToLoad("视频全部播放完");
				}
			}else {
				DAULogger.LogDByDebug("startShowVideo show next video ");
				dauVideoAdapter.startloadVideo();
				showNextVideo(dauVideoAdapter);
			}
		}
		
	}
	
	/**
	 * Drops the given adapter from the loaded map. It then either reports failure when the map is
	 * empty or calls show() again for the next candidate.
	 */
	private void showNextVideo(DAUVideoAdapter dauVideoAdapter) {
		if (mVideoLoadAdapters.containsValue(dauVideoAdapter)) {
			mVideoLoadAdapters.remove(dauVideoAdapter.getAdPriorityPercent());
		}
		DAULogger.LogDByDebug("startShowVideo mVideoLoadAdapters sizi : "+mVideoLoadAdapters.size());
		if (mVideoLoadAdapters.size() < 1) {
			callbackListener.onVideoAdFailedToLoad("视频全部播放完");
		}else {
			show();
		}
	}

	public void close() {
		
	}
	
	/**
	 * Lifecycle calls do nothing until a video has been shown.
	 */
	public void resume() {
		if (mShowVideoAdapter != null) {
			mShowVideoAdapter.onResume();
		}
	}
	
	public void pause() {
		if (mShowVideoAdapter != null) {
			mShowVideoAdapter.onPause();
		}
	}

	public void onBackPressed() {
		if (mShowVideoAdapter != null) {
			mShowVideoAdapter.onBackPressed();
		}
	}

	@Override
	protected DAUAdsAdapter newDAUAdsdapter(Class<?> adatperClass,DAUAdPlatDistribConfig adPlatConfig) {
		DAUVideoAdapter adapter = null;
		try {
			Class[] paramClasses = new Class[]{Context.class, DAUVideoConfig.class, DAUAdPlatDistribConfig.class, DAUVideoCoreListener.class};
			Constructor<?> con = adatperClass.getConstructor(paramClasses);
			adapter = (DAUVideoAdapter) con.newInstance(this.ctx, this.config, adPlatConfig, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return adapter;
	}
	
	
	
	@Override
	public void onVideoAdLoaded(DAUVideoAdapter adapter) {
		DAULogger.LogDByDebug("adapter.getAdPriorityPercent() "+adapter.getAdPriorityPercent());
		mVideoLoadAdapters.put(adapter.getAdPriorityPercent(), adapter);
		this.callbackListener.onVideoAdLoaded();
	}


	@Override
	public void onVideoAdFailedToLoad(DAUVideoAdapter adapter, String error) {
	}
	@Override
	protected void notifyReceiveAdFailed(String error) {
		this.callbackListener.onVideoAdFailedToLoad(error);
	}

	
	/**
	 * 视频开始播放
	 */
	@Override
	public void onVideoStarted(DAUVideoAdapter adapter) {
		if (mHandler != null) {
			mHandler.removeCallbacks(TimeShowRunnable);
		}
		
		this.callbackListener.onVideoStarted();
	}

	/**
	 * 视频播放完成
	 */
	@Override
	public void onVideoCompleted(DAUVideoAdapter adapter) {
		this.callbackListener.onVideoCompleted();
	}
	
	@Override
	public void onVideoAdClosed(DAUVideoAdapter adapter) {
		this.callbackListener.onVideoAdClosed();
	}
	
	@Override
	public void onVideoRewarded(DAUVideoAdapter adapter, String item) {
		this.callbackListener.onVideoRewarded(item);
	}

	// 视频播放超时未开始时上报事件
	private Runnable TimeShowRunnable = new Runnable() {
		
		@Override
		public void run() {
			DAULogger.LogDByDebug("TimeShowRunnable mShowVideoAdapter.getAdPlatId() "+mShowVideoAdapter.getAdPlatId());
			BaseActivityHelper.onEvent("VideoTimeOut",mShowVideoAdapter.getAdPlatId());
		}
	};

	/**
	 * 将activity的onActivityResult转给正在播放的适配器
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mShowVideoAdapter != null) {
			mShowVideoAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
