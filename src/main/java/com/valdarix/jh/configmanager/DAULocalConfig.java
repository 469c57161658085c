/*
 * Turns the configuration JSON into per-zone settings objects keyed by zone key. loadConfig takes
 * the text chosen by DAUConfigFileManger.getConfigContant and passes it to jsonBeanToConfig, which
 * parses it with Gson, copies appId, adsUpMoreDtl and cfgVer into the shared DAUAdzManager
 * instance, then builds one config per zone with its platform entries sorted by priority. Null is
 * returned for null or empty text, text Gson cannot parse, or a config without an appId.
 */
package com.valdarix.jh.configmanager;

import android.content.Context;
import android.text.TextUtils;

import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUAdzBaseConfig;
import com.valdarix.jh.config.DAUBannerConfig;
import com.valdarix.jh.config.DAUInterstitialConfig;
import com.valdarix.jh.config.DAUNativeConfig;
import com.valdarix.jh.config.DAUSplashConfig;
import com.valdarix.jh.config.DAUVideoConfig;
import com.valdarix.jh.config.bean.AdzConfig;
import com.valdarix.jh.config.bean.Adzs;
import com.valdarix.jh.config.bean.IdsInfo;
import com.valdarix.jh.sdk.DAUAdzManager;
import com.valdarix.jh.sdk.DAUConstant;
import com.valdarix.jh.utils.DAULogger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 加载本地配置文件
 */
public class DAULocalConfig {

	private static DAULocalConfig instance = null;

	private DAULocalConfig() {
	}

	/**
	 * Same lazy double-checked creation as the file manager's getInstance.
	 */
	public static DAULocalConfig getInstance() {
		if (instance == null) {
			synchronized (DAULocalConfig.class) {
				if (instance == null) {
					instance = new DAULocalConfig();
				}
			}
		}
		return instance;
	}

	/** 
	* @Description: 加载配置文件
	*/
	public Map<String, DAUAdzBaseConfig> loadConfig(Context ctx) {
		
		String config = DAUConfigFileManger.getInstance().getConfigContant(ctx);
		DAULogger.LogDForConfig("loadConfig config : "+config);
		return jsonBeanToConfig(config);
	}

	/**
	 * @Description: 与广告位类型相识的Banner等的配置文件
	 */
	public Map<String, DAUAdzBaseConfig> jsonBeanToConfig(String config) {
		
		Map<String, DAUAdzBaseConfig> adzConfigs = null;
		
		if(config!=null&&config.length()!=0) {
			
			adzConfigs = new HashMap<String, DAUAdzBaseConfig>();
			Gson gson = new Gson();
			AdzConfig adzConfig = null;
			try{
				adzConfig = gson.fromJson(config,AdzConfig.class);	
			}catch(Exception e){
				DAULogger.LogDForConfig("Exception e : "+config);
			}
			
			// The DAUAdzManager fields are written only when an appId is present; DAUNetConfig
			// later reads appId and cfgVer from there for its requests.
			if(adzConfig != null&&!TextUtils.isEmpty(adzConfig.getAppId())) {
				DAUAdzManager.getInstance().appId = adzConfig.getAppId();
				DAULogger.LogDForConfig("jsonBeanToConfig adzConfig.getAppId() : "+adzConfig.getAppId());
				DAUAdzManager.getInstance().adsUpMoreDtl = adzConfig.getAdsUpMoreDtl();
				DAULogger.LogDForConfig("jsonBeanToConfig adzConfig.getCfgVer() : "+adzConfig.getCfgVer());
				DAUAdzManager.getInstance().cfgVer =adzConfig.getCfgVer();
				if (adzConfig.getAdzs() != null) {
					for (Adzs adzs : adzConfig.getAdzs()) {
						DAUAdzBaseConfig adzBaseConfig;
						// 判断广告位类型，生成不同类型的广告位配置实例
						int adsType = adzs.getZoneType();
						// zoneType picks the subclass and which extra fields are copied: banner
						// and video take closeBtn, banner also its refresh and close times, splash
						// its skip button and max show time.
						if (DAUConstant.ADS_TYPE_BANNER == adsType) {
							adzBaseConfig = new DAUBannerConfig();
							((DAUBannerConfig) adzBaseConfig).closeBtn = adzs.getCloseBtn();
							((DAUBannerConfig) adzBaseConfig).banRefreshTime = adzs.getBanRefreshTime();
							((DAUBannerConfig) adzBaseConfig).banCloseTime = adzs.getBanCloseTime();
						} else if (DAUConstant.ADS_TYPE_INTERS == adsType) {
							adzBaseConfig = new DAUInterstitialConfig();
						} else if (DAUConstant.ADS_TYPE_SPLASH == adsType) {
							adzBaseConfig = new DAUSplashConfig();
							((DAUSplashConfig) adzBaseConfig).skipBtn = adzs.getSplaClickSkip();
							((DAUSplashConfig) adzBaseConfig).showMaxTime = adzs.getSplaMaxShowTm();
						} else if (DAUConstant.ADS_TYPE_NATIVE == adsType) {
							adzBaseConfig = new DAUNativeConfig();
						} else if (DAUConstant.ADS_TYPE_VIDEO == adsType) {
							adzBaseConfig = new DAUVideoConfig();
							((DAUVideoConfig) adzBaseConfig).closeBtn = adzs.getCloseBtn();
						} else {
							// A zoneType matching none of the five constants still gets a plain
							// base config with the shared fields below.
							adzBaseConfig = new DAUAdzBaseConfig();
						}
						
						adzBaseConfig.adzType = adzs.getZoneType();
						adzBaseConfig.adzCode = adzs.getZkey();
						adzBaseConfig.adzId = adzs.getAdzId();
						adzBaseConfig.adzUnionType = adzs.getJhType();
						adzBaseConfig.adzUnionIdVals = adzs.getJhId();
						adzBaseConfig.adzRefreshVer = adzs.getAdzVer();
						adzBaseConfig.adSize = adzs.getZoneSize();
						adzBaseConfig.acceptType = adzs.getAcceptType();
						adzBaseConfig.skipOutTime = adzs.getRotaTimeout();
						adzBaseConfig.reqOutTime = adzs.getReqTimeout();

						List<DAUAdPlatDistribConfig> idsInfoList = new ArrayList<DAUAdPlatDistribConfig>();
						if (adzs.getIdsInfo() != null) {
							// 根据广告优先级对配置文件中的优先级进行排序
							for (int i = 1; i < 10; i++) {
								// The outer loop walks priorities 1 to 9 and collects matching
								// entries on each pass, so the list comes out in priority order
								// with ties in source order; an entry with priority 0, or 10 or
								// more, is never added. Example: priorities 3, 1, 3 give the order
								// 1, first 3, second 3.
								for (IdsInfo idsInfo : adzs.getIdsInfo()) {
									if (idsInfo.getPriority() == i) {
										DAUAdPlatDistribConfig adPlatDistribConfig = new DAUAdPlatDistribConfig();
										adPlatDistribConfig.platId = idsInfo.getPlatformId();
										adPlatDistribConfig.adIdVals = idsInfo.getIdVals();
										adPlatDistribConfig.priority = idsInfo.getPriority();
										adPlatDistribConfig.percent = idsInfo.getPercent();
										// 常用参数
										adPlatDistribConfig.reqInter = idsInfo.getReqInter();
										adPlatDistribConfig.banShowTime = idsInfo.getBanShowTime();
										adPlatDistribConfig.timesLimit = idsInfo.getTimesLimit();
										adPlatDistribConfig.clsbtnPosition = idsInfo.getClsBtnPosition();
										adPlatDistribConfig.clsbtnSize = idsInfo.getClsBtnSize();
										adPlatDistribConfig.ensure = idsInfo.getEnsure();
										adPlatDistribConfig.maxReqFailTimes = idsInfo.getMaxReqFailTimes();
										adPlatDistribConfig.retryTimes = idsInfo.getRetryTimes();
										idsInfoList.add(adPlatDistribConfig);
									}
								}
							}
						}
						// A zone with no idsInfo gets an empty list, not null.
						adzBaseConfig.adPlatDistribConfigs = idsInfoList;

						// A later zone with the same zkey replaces the earlier one in the map.
						adzConfigs.put(adzs.getZkey(), adzBaseConfig);
					}
				}
			} else {
				// The map created above is discarded, so callers see null, as they do for empty
				// input.
				adzConfigs = null;
			}
		}

		return adzConfigs;
	}

}
