/*
 * Rotates ad requests for one ad zone across the platforms listed in its config and reports each
 * stage to a server. startRequestAd replaces the executor and the ReqAdTask, and the task copies
 * the zone's candidate list. Each run of the task picks a candidate through getAdpaterRotate,
 * removes it from the list, and checks the interval and count limits. It then has the subclass
 * build an adapter and starts it. Adapter callbacks update the NumUtil counters, queue the same
 * task again after a failure, and reschedule it after the refresh time for banners. State shared
 * across these steps: config, reqTimer, task and the per-platform request-time map.
 */
package com.valdarix.jh.controllers;

import android.text.TextUtils;

import com.valdarix.jh.adapters.DAUAdsAdapter;
import com.valdarix.jh.adapters.DAUBannerAdapter;
import com.valdarix.jh.adapters.DBTApiAdapterConfig;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUAdzBaseConfig;
import com.valdarix.jh.config.DAUBannerConfig;
import com.valdarix.jh.sdk.DAUAdzManager;
import com.valdarix.jh.sdk.DAUConstant;
import com.valdarix.jh.utils.DAULogger;
import com.valdarix.jh.utils.NumUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class DAUBaseController {
	/**
	 * Pairs the adapter class matched by platform ID with the distribution entry that chose it;
	 * run uses the class to build the adapter and the entry for throttling and counting.
	 */
	class DAUAdPlatAdpaterConfig {

		Class<?> adpaterClass;
		
		public Class<?> getAdpaterClass() {
			return adpaterClass;
		}
		public void setAdpaterClass(Class<?> adpaterClass) {
			this.adpaterClass = adpaterClass;
		}
		public DAUAdPlatDistribConfig getAdPlatConfig() {
			return adPlatConfig;
		}
		public void setAdPlatConfig(DAUAdPlatDistribConfig adPlatConfig) {
			this.adPlatConfig = adPlatConfig;
		}
		DAUAdPlatDistribConfig adPlatConfig;
		
		/**
		 * 构造
		 */
		public DAUAdPlatAdpaterConfig(Class<?> adpaterClass, DAUAdPlatDistribConfig adPlatConfig) {
			this.adpaterClass = adpaterClass;
			this.adPlatConfig = adPlatConfig;
		}
	}
	
	/**
	 * Holds one rotation: a working copy of the candidate list that shrinks as entries are tried,
	 * the two timeouts in milliseconds, and how many adapters were started. The same instance is
	 * re-run for retries and banner refreshes, and setDefault resets it between rotations.
	 */
	class ReqAdTask implements Runnable {

		//列表
		List<DAUAdPlatDistribConfig> adPlatDistribConfigs;
		//总超时时间
		int iReqOutTime;
		//跳过超时时间
		int skipOutTime;

		public ReqAdTask() {
			setDefault();
		}

		private void setDefault() {
			// Copies the list so that removals during a rotation leave config.adPlatDistribConfigs
			// intact; each call on the copy is synchronized between the executor thread and
			// callback threads.
			adPlatDistribConfigs = Collections.synchronizedList(new ArrayList<DAUAdPlatDistribConfig>(config.adPlatDistribConfigs));
			// Config times are in seconds; for example, reqOutTime 2.5 gives 2500 ms.
			iReqOutTime = new Double(config.reqOutTime*1000).intValue();
			skipOutTime = new Double(config.skipOutTime*1000).intValue();

			// The per-adapter timeout may not exceed the total; for example, skip 10 s against
			// total 5 s falls back to 9000 and 3000 ms.
			if (skipOutTime > iReqOutTime) { //配置异常时使用默认超时
				DAULogger.LogDByDebug("服务器配置异常");
				iReqOutTime = 9000;
				skipOutTime = 3000;
			}

			// A zero reqTime makes the next run restart the total-timeout clock.
			reqTime = 0;
		}

		int reqTime = 0;
		
		/**
		 * 设置请求次数
		 */
		public void setReqCount(int reqCount) {
			this.reqCount = reqCount;
		}

		private int reqCount;
		
		//计时开始时间
		long timeStart = -1;
			@Override
			public void run() {
				
				
				// Only the first run of a rotation starts the clock, so retries keep the same
				// timeStart and the total covers the whole rotation. Example: with iReqOutTime
				// 9000, a retry 9500 ms after timeStart counts as timed out.
				if (reqTime == 0) {
					timeStart = System.currentTimeMillis();
				}

				boolean isTimeOut = false;
				if (System.currentTimeMillis() - timeStart > iReqOutTime) {
					isTimeOut = true;
				}

				//超过总时长才上报请求失败
				if (isTimeOut) {
					reportReqOutAdFail(); //请求超时
				}
				// The chosen entry is removed from adPlatDistribConfigs, so each candidate is
				// consumed as it is tried.
				final DAUAdPlatAdpaterConfig adPlatAdpaterConfig = getAdpaterRotate(adPlatDistribConfigs, isTimeOut);
				// A null result means no candidate is left, or, after the timeout, no 521 entry
				// has a usable adapter; the rotation then ends with a failure notice.
				if (adPlatAdpaterConfig == null) {
					DAULogger.LogDByDebug("无适配器, 跳出循环");
					// Zone type 1 never sends the rotation reports, here or in the callbacks.
					if (config.adzType != 1){
						reportRotaRequestAd(); //上报轮播请求
						reportRotaRequestAdFail();
					}
					notifyReceiveAdFailed("No Ad Loaded 请求超时");

					DAULogger.LogDByDebug("无适配器, 跳出循环 config.adzType : "+config.adzType);
					// Zone type 0 has a DAUBannerConfig; banRefreshTime is in seconds and re-runs
					// this same task, refilled by setDefault.
					if (config.adzType == 0) { //banner通知刷新
						int refreshTime = new Double(((DAUBannerConfig)config).banRefreshTime*1000).intValue();
						DAULogger.LogDByDebug("run refreshTime : "+refreshTime);
						requestRefreshAd(refreshTime);
					}
				} else {
					//请求间隔控制
					if (canReqInter(adPlatAdpaterConfig.adPlatConfig) == false){
						DAULogger.LogDByDebug("请求间隔不足，轮转到次优先级广告");
						run();
						return;
					}
					
					//查询请求次数
					if (NumUtil.getInstance().canReqMaxNum(adPlatAdpaterConfig.adPlatConfig, config.adzType) == false) {
						DAULogger.LogDByDebug("请求or返回or展示or点击，超过上线，轮转到次优先级广告");
						run();
						return;
					}

					//创建适配器
					final DAUAdsAdapter adapter = newDAUAdsdapter(adPlatAdpaterConfig.adpaterClass, adPlatAdpaterConfig.adPlatConfig);
					// The adapter gets the per-platform skip timeout, not the total.
					adapter.setReqOutTime(skipOutTime);

					// The count rises before the memory check, so a skipped adapter still counts
					// and the next run does not restart the clock.
					reqTime++;
					DAULogger.LogDByDebug(String.format("开始查询第%s次", reqTime));
          // This is true only after setHighMemorySDK(true) and only for a banner adapter that
          // reports itself as high-memory.
          if (isHighMemory(adapter)){
							DAULogger.LogDByDebug("该平台请求消耗cpu导致游戏卡顿，跳过此平台，轮转到次优先级广告");
							run();
              return;
					}

					// The listener is attached before handle so that callbacks fired during handle
					// are not lost.
					setReqListener(adPlatAdpaterConfig, adapter);
					// True only means the request started; its outcome arrives through
					// ReqCallBack. Counter keys take the form zoneType_platId_n, with n = 0 for a
					// request, 1 for a return, 2 for a show and 3 for a click. They are kept only
					// when timesLimit is non-null and not "0,0,0,0".
					if (adapter.handle(reqCount)) {
						/**
						 * 成功启动计数
						 */
						if (adPlatAdpaterConfig.adPlatConfig.timesLimit != null && !TextUtils.equals(adPlatAdpaterConfig.adPlatConfig.timesLimit , "0,0,0,0")) {
							NumUtil.getInstance().setNumCount(config.adzType +"_" + adPlatAdpaterConfig.adPlatConfig.platId +"_"+ 0);
						} 
					} else {
						DAULogger.LogDByDebug("高优先级启动失败，轮转到次优先级广告");
						run();
					}
				}
			}

		private void setReqListener(final DAUAdPlatAdpaterConfig adPlatAdpaterConfig,
				final DAUAdsAdapter adapter) {
			adapter.setReaAdListener(new DAUAdsAdapter.ReaAdListener() {

				@Override
				public void ReqCallBack(Boolean success) {
					// A success reports the rotation request but not a failure, counts a return,
					// and for banners schedules the next refresh.
					if (success) { //成功进行上报 次数限制
						if (config.adzType != 1){
							reportRotaRequestAd();
						}
						 
						if (adPlatAdpaterConfig.adPlatConfig.timesLimit != null && !TextUtils.equals(adPlatAdpaterConfig.adPlatConfig.timesLimit , "0,0,0,0")) { //返回
							NumUtil.getInstance().setNumCount(config.adzType +"_" + adPlatAdpaterConfig.adPlatConfig.platId +"_"+ 1);
						}
						//设置定时刷新
						setRequestRefreshAd(adapter);
					} else { //失败
						// A failure from a rotation that a newer startRequestAd replaced is dropped,
						// so it neither retries nor refreshes the new rotation's task.
						if (task != ReqAdTask.this) {
							return;
						}

						//适配器已全部轮转完
						if (adPlatDistribConfigs.size() == 0) {
							if (adPlatDistribConfigs.size() == 0) {
								DAULogger.LogDByDebug("适配器全部轮转完，退出轮转");
							} else {
								DAULogger.LogDByDebug("总时长超时，退出轮转");
							}
							if (config.adzType != 1){
								reportRotaRequestAd(); //上报轮播请求
								reportRotaRequestAdFail(); //上报超时时间
							}
							notifyReceiveAdFailed("No Ad Loaded 请求超时");
							setRequestRefreshAd(adapter);
						} else {
							//进行轮询
							DAULogger.LogDByDebug("高优先级请求失败或者超时，轮转到次优先级广告");
							// Retries are queued on the executor, not called directly, so the
							// callback thread returns.
							if (reqTimer != null && !reqTimer.isShutdown() && task != null) {
								reqTimer.execute(task);
							}
						}
					}
				}

				@Override
				public void ShowCallBack() {
					// Show and click callbacks only increment counters 2 and 3; they do not affect
					// the rotation.
					if (adPlatAdpaterConfig.adPlatConfig.timesLimit != null && !TextUtils.equals(adPlatAdpaterConfig.adPlatConfig.timesLimit , "0,0,0,0")) {
						NumUtil.getInstance().setNumCount(config.adzType +"_" + adPlatAdpaterConfig.adPlatConfig.platId +"_"+ 2);
					}
				}

				@Override
				public void ClickCallBack() {
					if (adPlatAdpaterConfig.adPlatConfig.timesLimit != null && !TextUtils.equals(adPlatAdpaterConfig.adPlatConfig.timesLimit , "0,0,0,0")) {
						NumUtil.getInstance().setNumCount(config.adzType +"_" + adPlatAdpaterConfig.adPlatConfig.platId +"_"+ 3);
					}
				}
			});
		}
	}

	//适配器列表
	protected List<Class<?>> adapters = null;
	//广告配置
	protected DAUAdzBaseConfig config;
	//定时器
	ScheduledExecutorService reqTimer;
	//任务
	ReqAdTask task;
	protected DAUAdsAdapter adapter;

	/**
	 * 创建适配器
	 */
	protected abstract DAUAdsAdapter newDAUAdsdapter(Class<?> adpaterClass, DAUAdPlatDistribConfig adPlatDistribConfig);

	/**
	 * Subclass hook called on each failure path: no adapters, no candidate left, or the list
	 * exhausted after a failed request.
	 */
	protected abstract void notifyReceiveAdFailed(String message);
	
//	=============================================================================================
//																      公开的方法
//	=============================================================================================

	/**
	 * 重新设置广告配置
	 */
	public void reSetConfig(DAUAdzBaseConfig config) {
		// A running rotation keeps its copied list until setDefault, but fields such as adzType
		// and adzId are read from config directly, so they change at once.
		this.config = config;
		DAULogger.LogDByDebug("DAUBaseController reSetConfig : " + this.config);
	}

	//高内存消耗平台控制开关
	private boolean isHighMemorySDK = false;
	public void setHighMemorySDK(boolean isHighMemorySDK){
		this.isHighMemorySDK = isHighMemorySDK;
	}

//	=============================================================================================
//																      私有的方法, 轮转策略的
//	=============================================================================================

	/**
	 * 获得轮转的策略, DAUAdPlatConfig 配置
	 */
	DAUAdPlatAdpaterConfig getAdpaterRotate(List<DAUAdPlatDistribConfig> adPlatDistribConfigs, boolean timeOut) {
		// After the total timeout only the 521 entry is eligible; otherwise the priority and
		// weight selection applies.
		DAULogger.LogDByDebug("getAdpaterRotate adPlatDistribConfigs.size() : "+adPlatDistribConfigs.size());
		DAUAdPlatDistribConfig adPlatDistribConfig;
		if (timeOut) {
			adPlatDistribConfig = getDbtLocalPlatConfig(adPlatDistribConfigs);
		} else {
			adPlatDistribConfig = getRotaPlatConfig(adPlatDistribConfigs);
		}
		return getPlatAdapterConfig(adPlatDistribConfigs, adPlatDistribConfig);
	}

	/**
	 * The chosen entry is removed whether or not an adapter class matches it. With no match, the
	 * method recurses with timeOut false on the rest, so after a timeout a 521 entry without an
	 * adapter falls back to normal rotation.
	 */
	private DAUAdPlatAdpaterConfig getPlatAdapterConfig(List<DAUAdPlatDistribConfig> adPlatDistribConfigs, DAUAdPlatDistribConfig adPlatDistribConfig) {
		DAUAdPlatAdpaterConfig adPlatAdpaterConfig = null;
		if (adPlatDistribConfig != null) {
			Class<?> adpaterClass = getClassByAdPlatId(adPlatDistribConfig.platId);
			DAULogger.LogDByDebug("getPlatAdapterConfig adPlatDistribConfig.platId : "+adPlatDistribConfig.platId);
			if (adpaterClass != null) { //创建适配器
				adPlatAdpaterConfig = new DAUAdPlatAdpaterConfig(adpaterClass, adPlatDistribConfig);
				//已经使用过的移除，避免重复请求
				adPlatDistribConfigs.remove(adPlatDistribConfig);
			} else {
				//高优先级适配器无法创建，循环到次优先级
				adPlatDistribConfigs.remove(adPlatDistribConfig);
				if (adPlatDistribConfigs.size () > 0){
					DAULogger.LogDByDebug("getPlatAdapterConfig 高优先级适配器无法创建, 循环到次优先级");
					adPlatAdpaterConfig = getAdpaterRotate(adPlatDistribConfigs, false);
				}else {
					adPlatAdpaterConfig = null;
				}
			}
		}
		return adPlatAdpaterConfig;
	}

	/**
	 * 获得本地策略的配置，虚拟平台ID是 521
	 */
	private DAUAdPlatDistribConfig getDbtLocalPlatConfig(List<DAUAdPlatDistribConfig> adPlatDistribConfigs) {
		DAUAdPlatDistribConfig adPlatDistribConfig = null;
		// Linear scan returning the first 521 entry in list order, or null.
		if (adPlatDistribConfigs != null && adPlatDistribConfigs.size() >= 1) {
			for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
				DAUAdPlatDistribConfig tmpAdPlatDistribConfig = adPlatDistribConfigs.get(i);

				if (tmpAdPlatDistribConfig.platId == 521) {
					adPlatDistribConfig = tmpAdPlatDistribConfig;
					break;
				}
			}
		}
		return adPlatDistribConfig;
	}

	/**
	 * 获得当前当前循环轮转
	 */
	private DAUAdPlatDistribConfig getRotaPlatConfig(List<DAUAdPlatDistribConfig> adPlatDistribConfigs) {
		DAUAdPlatDistribConfig adPlatDistribConfig = null;
		if (adPlatDistribConfigs == null || adPlatDistribConfigs.size() == 0) { // 无广告
			adPlatDistribConfig = null;

		} else if (adPlatDistribConfigs.size() == 1) { // 只有 1个广告
			// 独占
			adPlatDistribConfig = adPlatDistribConfigs.get(0);

		} else if (adPlatDistribConfigs.size() > 1) { // 有多个广告

			/**
			 * 求优先级最大的那个
			 */
			int highPriority = adPlatDistribConfigs.get(0).priority;
			// A lower priority value wins. Example: priorities 2, 1, 1 leave the two entries of
			// priority 1 in tmpConfigs. The fractional percent is scaled to an integer weight, so
			// 0.3 becomes 30, and sum is their total.
			List<DAUAdPlatDistribConfig> tmpConfigs = new ArrayList<DAUAdPlatDistribConfig>();
			tmpConfigs.add(adPlatDistribConfigs.get(0));
			int sum = new Double(adPlatDistribConfigs.get(0).percent*100).intValue();
			for (int i = 1; i < adPlatDistribConfigs.size(); i++) {
				int iPriority = adPlatDistribConfigs.get(i).priority;

				if (iPriority < highPriority) {
					//清空
					tmpConfigs.clear();
					tmpConfigs.add(adPlatDistribConfigs.get(i));

					sum = new Double(adPlatDistribConfigs.get(i).percent*100).intValue();
					highPriority = iPriority;
				} else if (iPriority == highPriority){
					//添加
					tmpConfigs.add(adPlatDistribConfigs.get(i));

					sum += (new Double(adPlatDistribConfigs.get(i).percent*100).intValue());
				}
			}

			/**
			 * 返回
			 */
			if (tmpConfigs.size() == 1) {// 只有1个优先级最高的
				// 独占
				adPlatDistribConfig = tmpConfigs.get(0);
			} else if (tmpConfigs.size() > 1) { // 有优先级一样的广告
				Random random = new Random();
				// When the weights all truncate to 0, d is -1 and the first tied entry is picked.
				// Example: weights 30 and 70 give d in 0..99, where 0..29 picks the first and
				// 30..99 the second.
				int d = sum > 0 ? random.nextInt(sum) : -1; // 产生 随机数 0~sum

				int tmpnum = 0;
				for (int i = 0; i < tmpConfigs.size(); i++) {
					DAUAdPlatDistribConfig tmpAdPlatDistribConfig = tmpConfigs.get(i);
					// Cumulative weights: because d is below sum and tmpnum reaches sum at the
					// last entry, some tied entry is always chosen.
					tmpnum = tmpnum + new Double(tmpAdPlatDistribConfig.percent*100).intValue(); // 累加 概率
					if (d < tmpnum) { // 如果随机数小于tmpnum就选中tmpConfigs[i]
						adPlatDistribConfig = tmpAdPlatDistribConfig;
						break;
					}
				}
			}

			tmpConfigs.clear(); //清空

		}
		return adPlatDistribConfig;
	}
	
//	=============================================================================================
//																      私有的方法, 具体操作的
//	=============================================================================================

	
	private static String VIDEO_INTERS_FLAG="IS_VIDEO_INTERS";
	private static String DBT_API_FLAG="IS_DBT_API";
  /**
   * Default lookup without the video-interstitial distinction.
   */
  Class<?> getClassByAdPlatId (int platId) {
    return getClassByAdPlatId(platId, false);
  }
	/**
	 * 适配器    platId
	 */
	 Class<?> getClassByAdPlatId(int platId, boolean apiVideoInter) {
		//把8位变成6位的
		if (platId > 10000) {
			// For example, 12345678 becomes 123456 before matching.
			platId = platId / 100;
		}

		// Adapters are scanned in list order and the first match wins. Classes are recognised
		// through their static fields, read by reflection: int ADPLAT_ID to ADPLAT_ID4 and the
		// boolean flags IS_DBT_API and IS_VIDEO_INTERS.
		if (adapters != null) {
			for (Class<?> adapter : adapters) {
				Field[] declaredFields = adapter.getDeclaredFields();
				if (declaredFields == null || declaredFields.length < 1) {
					return null;
				}

          // In this mode, API video-interstitial platforms need both flags, other API platforms
          // need the API flag without the video flag, and the rest match by ID.
          if (apiVideoInter) {
            if (isApiVideoIntersPlatId(platId)) {//请求是api视频插屏
              if (hasFieldFlag(declaredFields, DBT_API_FLAG) && hasFieldFlag(declaredFields,VIDEO_INTERS_FLAG)) {
                return adapter;
              }
            }else if(isApiPlatId(platId)) { //是API平台，但是不是视频插屏
              if (hasFieldFlag(declaredFields, DBT_API_FLAG)
                      && !hasFieldFlag(declaredFields, VIDEO_INTERS_FLAG)) { //判断是不是API的， 且 不是视频插屏
                return adapter;
              }
            } else if (isAdplatID (declaredFields, platId)) { //不是API平台，
              return adapter;
            }
          }else {
            // Without that mode, any adapter flagged as API serves any API platform ID.
            if (isApiPlatId(platId) && hasFieldFlag(declaredFields, DBT_API_FLAG)) {//API平台且是API适配器
              return adapter;
            } else if (isAdplatID(declaredFields, platId)) {
              return adapter;
            }
          }

			}
		}
		
		return null;
	}
	private boolean isAdplatID(Field[] declaredFields,int platId){
		for (Field declaredField : declaredFields) {
			declaredField.setAccessible(true);
			/**
			 * 取得id
			 */
			if ("ADPLAT_ID".equals(declaredField.getName())
					|| "ADPLAT_ID2".equals(declaredField.getName())
					|| "ADPLAT_ID3".equals(declaredField.getName())
					|| "ADPLAT_ID4".equals(declaredField.getName())) {

				try {
					// getInt(null) reads a static field; a failure is printed and the scan moves
					// on to the next field.
					int id = declaredField.getInt(null);
					if (platId == id) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	private boolean hasFieldFlag(Field[] declaredFields, String fieldName) {
		for (Field declaredField : declaredFields) {
			declaredField.setAccessible(true);
			/**
			 *开关
			 */
			if (TextUtils.equals(fieldName, declaredField.getName())) {
				try {
					// Returns true only when a static boolean field with that exact name is true.
					boolean dbtApiFlag = declaredField.getBoolean(null);
					if (dbtApiFlag) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
        return false;
    }

    public boolean isApiVideoIntersPlatId(int platId){
        // Platform membership is decided by whether DBTApiAdapterConfig returns a non-null ID
        // array.
        int[] dbtVideoIntersApiIds = DBTApiAdapterConfig.getDbtVideoIntersApiIds(platId);
        if(dbtVideoIntersApiIds != null){
            return true;
        }
        return false;
    }
    private boolean isApiPlatId(int platId){
        int[] dbtApiIds = DBTApiAdapterConfig.getDbtApiIds(platId);
        if(dbtApiIds != null){
            return true;
        }
        return false;
    }

	/**
	 * 开始查询调用这个方法
	 * 1.父类只会存在单一轮训实例
	 * 2.父类查询时候会销毁原有实例
	 */
	public void startRequestAd(int reqCount) {
		// With no adapters the failure is immediate and no executor is created.
		if (adapters == null || adapters.size() == 0) { // 无 适配器
			DAULogger.LogDByDebug("无适配器");
			notifyReceiveAdFailed("无适配器");
			return;
		}

		// 开启 启动的任务, 设置定时器
		if (reqTimer != null) {
			// shutdownNow drops the previous rotation's queued retries and pending refresh, and
			// the isShutdown guards stop the old callbacks from queuing more.
			reqTimer.shutdownNow(); //立即清除
			reqTimer = null;
		}

		// A single thread, so queued runs and refreshes execute one at a time.
		reqTimer = Executors.newScheduledThreadPool(1);

		if (task != null) {
			task = null;
		}
		// The constructor calls setDefault, copying the config current at this moment.
		task = new ReqAdTask();
		task.setReqCount(reqCount); // 设置请求次数

		reqTimer.execute(task);
	}

	private boolean isHighMemory(DAUAdsAdapter adAdapter){
		if (!isHighMemorySDK){
			return false;
		}
		if (adAdapter != null && adAdapter instanceof DAUBannerAdapter){
			return ((DAUBannerAdapter) adAdapter).isHighMemoryBanner();
		} else {
			return false;
		}
	}

	//	================================频次控制========================================================
	private HashMap<Integer,Long> mReqTime = new HashMap<>();
	/**
	 * reqInter is in seconds per platform, and the map persists across rotations. Below 1 there is
	 * no throttling, but the time is still recorded. Example: with reqInter 5, a request 3 s after
	 * the last one is refused; one 6 s after is allowed and updates the time.
	 */
	public boolean canReqInter(DAUAdPlatDistribConfig adPlatDistribConfig) {
		boolean reqResult = false;
		int platId = adPlatDistribConfig.platId;
		double reqInter = adPlatDistribConfig.reqInter;

		if (reqInter < 1){
			mReqTime.put(platId, System.currentTimeMillis());
			reqResult = true;
		} else if (mReqTime.containsKey(platId)){
			long oldTime = mReqTime.get(platId);
			long newTime = System.currentTimeMillis();
			DAULogger.LogDByDebug("canReqInter reqInter : "+reqInter);
			if (newTime - oldTime > reqInter * 1000){
				mReqTime.put(platId, newTime);
				reqResult = true;
			}else {
				reqResult = false;
			}
		} else {
			mReqTime.put(platId, System.currentTimeMillis());
			reqResult = true;
		}
		return reqResult;
	}

	//	================================定时请求========================================================

	/**
	 * banner 定时刷新
	 */
	private void setRequestRefreshAd(DAUAdsAdapter adAdapter){
		// Only banner adapters refresh; other types end after one rotation.
		if (adAdapter != null && adAdapter instanceof DAUBannerAdapter) {
			int refreshtime = getRefreshTime(adAdapter);
			DAULogger.LogDByDebug("setRequestRefreshAd refreshtime ： "+refreshtime);
			requestRefreshAd(refreshtime);
		}
	}

	private void requestRefreshAd(int refreshtime) {
		if (reqTimer != null && !reqTimer.isShutdown() && task != null) {
			// setDefault refills the candidate list and resets reqTime, so the refresh starts a
			// new rotation with a new clock.
			task.setDefault();
			reqTimer.schedule(task, refreshtime, TimeUnit.MILLISECONDS);
		}
	}
	private int getRefreshTime(DAUAdsAdapter adAdapter) {
		return ((DAUBannerAdapter)adAdapter).getBannerRefreshTime();
	}

//	=============================================================================================
//																      上报
//	=============================================================================================
	private String getParam(int platformId) {

		// setParam refreshes DAUConstant's values before they are read; the extra parameters are
		// appended only when adsUpMoreDtl is "1".
		int adzType = config.adzType;
		
		DAUConstant.getInstance().setParam();
		String moreParam = "";
		if (TextUtils.equals(DAUAdzManager.getInstance().adsUpMoreDtl, "1")) {
			moreParam = DAUConstant.getInstance().moreParam;
		}
		
		String param = "appVer="+DAUConstant.getInstance().appVer
				+"&adzType="+adzType
				+"&osVer="+DAUConstant.getInstance().osVer
				+"&platformId="+platformId
				+"&adzId="+config.adzId
				+"&devType=1"
				+"&appId="+DAUConstant.getInstance().appId
				+"&pkg="+DAUConstant.getInstance().pkg
				+"&chnl="+DAUConstant.getInstance().chnl
				+"&deviceId="+DAUConstant.getInstance().deviceId
				+"&isbroken="+DAUConstant.getInstance().isbroken
				+moreParam
				+"&upVer="+DAUConstant.getInstance().upVer;
		
		return param;
	}
	

	/**
	 * 轮播上报
	 */
	public void reportRotaRequestAd() {
		// The report methods all send platformId 0 and differ only in upType: 7 rotation request,
		// 9 rotation failure, 11 timeout, 8 last show, 5 placement request, 6 placement success.
		String param = getParam(0) + "&upType=7";
		DAUConstant.getInstance().reportSever(param);
	}
	
	/**
	 * 轮播请求上报失败
	 */
	public void reportRotaRequestAdFail() {
		String param = getParam(0) + "&upType=9";
		DAUConstant.getInstance().reportSever(param);
	}

	/**
	 * 超时上报
	 */
	public void reportReqOutAdFail() {
		String param = getParam(0) + "&upType=11";
		DAUConstant.getInstance().reportSever(param);
	}
	
	public void reportlLastAdShow() {
		String param = getParam(0) + "&upType=8";
		DAUConstant.getInstance().reportSever(param);
	}
	
	//游戏位请求上报
	public void reportPlatformRequest() {
		String param = getParam(0) + "&upType=5";
		DAULogger.LogDByDebug("DAUBaseController 游戏位请求 5 param : "+param);
		DAUConstant.getInstance().reportSever(param);
	}
	
	public void reportPlatformBack() {
		String param = getParam(0) + "&upType=6";
		DAULogger.LogDByDebug("DAUBaseController 游戏位成功 6 param : "+param);
		DAUConstant.getInstance().reportSever(param);
	}

}
