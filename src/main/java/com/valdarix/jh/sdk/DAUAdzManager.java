/*
 * Holds one shared instance that loads ad-slot configurations into adzConfigs, keyed by slot code,
 * and routes lifecycle events and ad requests to manager objects registered under the names
 * DBT_MANAGER, ADMOB_MANAGER and GDT_MANAGER. initApplication runs the setup: it loads the local
 * configuration, starts a remote sync through DAUNetConfig whose change callback reloads
 * adzConfigs and pushes it to each registered manager, and then initializes those managers. Each
 * init or show method picks a manager from the slot config's adzUnionType and stores it in a
 * per-kind field, so later show, load, ready and destroy calls reach that same manager. Managers
 * must be registered with initManagerClass first, or every lookup returns null and the calls do
 * nothing.
 */
package com.valdarix.jh.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.valdarix.jh.config.DAUAdzBaseConfig;
import com.valdarix.jh.config.DAUBannerConfig;
import com.valdarix.jh.config.DAUInterstitialConfig;
import com.valdarix.jh.config.DAUNativeConfig;
import com.valdarix.jh.config.DAUSplashConfig;
import com.valdarix.jh.config.DAUVideoConfig;
import com.valdarix.jh.configmanager.DAULocalConfig;
import com.valdarix.jh.configmanager.DAUNetConfig;
import com.valdarix.jh.listenser.DAUBannerListener;
import com.valdarix.jh.listenser.DAUInterstitialListener;
import com.valdarix.jh.listenser.DAUNativeListener;
import com.valdarix.jh.listenser.DAUSplashListener;
import com.valdarix.jh.listenser.DAUVideoListener;
import com.valdarix.jh.manager.DAUAdsManagerBase;
import com.valdarix.jh.utils.DAULogger;
import com.valdarix.jh.utils.NumUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 这个类主要做加载本地配置 以及 联网同步远程配置的工作，
 * 通过 getInstance 方便外部获取配置，
 * 以及把生命周期和广告请求分发给各个管理者
 */
public class DAUAdzManager {

    /**
     * Created lazily by getInstance and set back to null by onDestroy, so the next getInstance
     * builds a new object with empty maps.
     */
    static DAUAdzManager instance;
    public String appId = "";
    public String adsUpMoreDtl = "0";// 广告上报模式
    public String cfgVer = "";
	/**
	 * Keys into mManagerMap; the dispatch methods below visit the managers in the order DBT,
	 * ADMOB, GDT.
	 */
	static final String ADMOB_MANAGER = "DAUAdsManagerAdmob";
	static final String GDT_MANAGER = "DAUAdsManagerGDT";
	static final String DBT_MANAGER = "DAUAdsManagerDBT";

    /**
     * Registered managers by name; replaced wholesale by initManagerClass, and
     * getAdsManagerAdapter returns null for any name not present here.
     */
    private HashMap<String, DAUAdsManagerBase>mManagerMap = new HashMap<String, DAUAdsManagerBase>();
    /**
     * Adapter class lists by key, filled by initAdapterClass and handed out by getAdapterClass.
     */
    private HashMap<String, List<Class<?>>> mAdapterMap = new HashMap<String, List<Class<?>>>();
    /**
     * Slot configurations keyed by slot code, either one of the fixed codes below or a native code
     * passed to requestNativeAds; replaced on every loadLocalConfig, which never leaves it null.
     */
    public Map<String, DAUAdzBaseConfig> adzConfigs = new HashMap<>();
    /**
     * Manager picked for each ad kind by the latest init or show call; while null, the matching
     * show, load and destroy methods do nothing and the ready checks return false.
     */
    DAUAdsManagerBase bannerManger = null;
    DAUAdsManagerBase intersManger = null;
    DAUAdsManagerBase splashManger = null;
    DAUAdsManagerBase videoManger = null;

    DAUNetConfig mDAUNetConfig;

    /**
     * Keys looked up in adzConfigs for the fixed slots; native slots use the caller's code as the
     * key instead.
     */
    static final String BANNER_CODE = "BANNER";
    static final String INTERSTITAL_CODE = "INTERSTITAL";
    static final String SPLASH_CODE = "SPLASH";
    static final String VIDEO_CODE = "VIDEO";

    /**
     * Double-checked creation under the class lock; repeated calls return the same object until
     * onDestroy clears it.
     */
    public static DAUAdzManager getInstance() {
        if (instance == null) {
            synchronized (DAUAdzManager.class) {
                if (instance == null) {
                    instance = new DAUAdzManager();
                }
            }
        }
        return instance;
    }

    /**
     * 给外部提供初始化 管理者 的能力
     */
    public void initManagerClass(HashMap<String, DAUAdsManagerBase> managers){
        // Shallow clone: later changes to the caller's map do not change the registered set, but
        // the manager objects themselves are shared.
        mManagerMap = (HashMap<String, DAUAdsManagerBase>) managers.clone();
    }

    /**
     * 给外部提供初始化 适配的类信息 的能力
     */
    public void initAdapterClass(HashMap<String, List<Class<?>>> adapterClasses){
        // Shallow clone, so the lists and classes inside are shared with the caller's map.
        mAdapterMap = (HashMap<String, List<Class<?>>>) adapterClasses.clone();
    }

    // 给动态解析时候 提供查找管理者的 信息
    public HashMap<String, List<Class<?>>>getAdapterClass(){
        // Returns the stored map itself, so changes made by the caller show up here.
        return mAdapterMap;
    }

    /**
     * 处理入口函数的主要动作
     */
    public void initApplication(Application app) {
        // 本地配置加载
        loadLocalConfig(app);
        // 网络请求远程配置文件
        startSynNetConfig(app);
        // 开始同步 派发号 的逻辑
        startSynNumUtil(app);

		// 接下来让 几个管理者初始化 Application
		DAUAdsManagerBase manager = getAdsManagerAdapter(DBT_MANAGER);
		// Managers are initialized only after the local load, the remote sync and NumUtil have
		// been started; any name missing from mManagerMap is skipped.
		if(manager != null)
			manager.initApplication(app);
		manager = getAdsManagerAdapter(ADMOB_MANAGER);
		if(manager != null)
			manager.initApplication(app);
		manager = getAdsManagerAdapter(GDT_MANAGER);
		if(manager != null)
			manager.initApplication(app);
    }

    private void startSynNumUtil(Application app) {
        NumUtil.getInstance().initUtil(app);
    }

    /**
     * Falls back to an empty map when the local loader returns null, so the adzConfigs.get calls
     * in the init methods do not throw.
     */
    void loadLocalConfig(Context applicationContext) {
        // 本地配置加载
        adzConfigs = DAULocalConfig.getInstance().loadConfig(applicationContext);
        if (adzConfigs == null) {
            DAULogger.LogDForConfig("没有配置本地配置文件");
            adzConfigs = new HashMap<>();
        }
    }

    void startSynNetConfig(Context applicationContext) {
        // 请求远程配置文件
        // 1、创建一个RequestQueue对象。
        RequestQueue fRequestQueue = Volley.newRequestQueue(applicationContext.getApplicationContext());
        // Both the Volley queue and DAUNetConfig receive the application context taken from the
        // argument, not the argument itself.
        mDAUNetConfig = new DAUNetConfig(applicationContext.getApplicationContext(), fRequestQueue);
        mDAUNetConfig.ReqRotaConfig();
        mDAUNetConfig.setConfigChangeListener(new DAUNetConfig.ConfigChangeListener() {
            @Override
            public void onConfigChange() {
                // On a remote change, adzConfigs is read again through the local loader rather
                // than from the listener, then handed to each registered manager.
                loadLocalConfig(applicationContext);
                DAULogger.LogDForConfig("onConfigChange adzConfigs : " +adzConfigs);
                reSetConfig();

                // banner 可以动态拿
                // interstitial 需要加载
                loadVideo();
                loadInterstitial();
            }

			// Passes the same map instance to each manager, so they all share it with this class.
			private void reSetConfig() {
				DAUAdsManagerBase manager = getAdsManagerAdapter(DBT_MANAGER);
				if(manager != null)
					manager.reSetConfig(adzConfigs);
				manager = getAdsManagerAdapter(ADMOB_MANAGER);
				if(manager != null)
					manager.reSetConfig(adzConfigs);
				manager = getAdsManagerAdapter(GDT_MANAGER);
				if(manager != null)
					manager.reSetConfig(adzConfigs);
			}
		});
    }

    /**
     * Call Activity + OnDestory()
     */
    public void onDestroy(){
        // Empties NumUtil and adzConfigs and tears down the network config; dropping the singleton
        // means the next getInstance starts with no registered managers and no picked per-kind
        // managers.
        NumUtil.getInstance().clear();
        if ( adzConfigs != null){
            adzConfigs.clear();
        }
		if ( mDAUNetConfig != null){
			mDAUNetConfig.onDestroy();
			mDAUNetConfig = null;
		}
        instance = null;
    }

    public void stopSynNetConfig(){

    }

	 /**
	  * Returns null when mManagerMap is null or lacks the key; every caller here checks for null
	  * before dispatching.
	  */
	 public DAUAdsManagerBase getAdsManagerAdapter(String adapterClassName){
		 return mManagerMap != null && mManagerMap.containsKey(adapterClassName)?mManagerMap.get(adapterClassName):null;
	 }

    /**
     * 提供生命周期方法 ， 动用 HashMap
     */
    public void resume(Context context) {

		// Forwards resume to each registered manager in DBT, ADMOB, GDT order, skipping absent
		// ones; pause, stop, configuration changes, back presses and activity results follow the
		// same pattern.
		DAUAdsManagerBase manager = getAdsManagerAdapter(DBT_MANAGER);
		if(manager != null)
			manager.resume(context);
		manager = getAdsManagerAdapter(ADMOB_MANAGER);
		if(manager != null)
			manager.resume(context);
		manager = getAdsManagerAdapter(GDT_MANAGER);
		if(manager != null)
			manager.resume(context);
    }

    public void pause(Context context) {
		DAUAdsManagerBase manager = getAdsManagerAdapter(DBT_MANAGER);
		if(manager != null)
			manager.pause(context);
		manager = getAdsManagerAdapter(ADMOB_MANAGER);
		if(manager != null)
			manager.pause(context);
		manager = getAdsManagerAdapter(GDT_MANAGER);
		if(manager != null)
			manager.pause(context);
    }

    public void stop(Context context) {
        stopSynNetConfig();
		DAUAdsManagerBase manager = getAdsManagerAdapter(DBT_MANAGER);
		if(manager != null)
			manager.stop(context);
		manager = getAdsManagerAdapter(ADMOB_MANAGER);
		if(manager != null)
			manager.stop(context);
		manager = getAdsManagerAdapter(GDT_MANAGER);
		if(manager != null)
			manager.stop(context);
    }

    public void onConfigurationChanged(Context context, Configuration newConfig){
		DAUAdsManagerBase manager = getAdsManagerAdapter(DBT_MANAGER);
		if(manager != null)
			manager.onConfigurationChanged(context, newConfig);
		manager = getAdsManagerAdapter(ADMOB_MANAGER);
		if(manager != null)
			manager.onConfigurationChanged(context, newConfig);
		manager = getAdsManagerAdapter(GDT_MANAGER);
		if(manager != null)
			manager.onConfigurationChanged(context, newConfig);
    }

    /**
     * The managers' own onBackPressed results are ignored and this method returns false in every
     * case.
     */
    public boolean onBackPressed(){
		DAUAdsManagerBase manager = getAdsManagerAdapter(DBT_MANAGER);
		if(manager != null)
			manager.onBackPressed();
		manager = getAdsManagerAdapter(ADMOB_MANAGER);
		if(manager != null)
			manager.onBackPressed();
		manager = getAdsManagerAdapter(GDT_MANAGER);
		if(manager != null)
			manager.onBackPressed();
		return false;
    }

    /**
     * Linear scan over the values of the singleton's adzConfigs; returns the first config whose
     * adzType equals the argument, and when several share a type, HashMap iteration order decides
     * which one wins.
     */
    public DAUAdzBaseConfig getConfig(int adzType){
        Iterator<DAUAdzBaseConfig> iterator = DAUAdzManager.getInstance().adzConfigs.values().iterator();
        while (iterator.hasNext()){
            DAUAdzBaseConfig config = iterator.next();
            if ( adzType == (config.adzType)){
                return config;
            }
        }
        return null;
    }

    /**
     * Matches on type plus adzCode containing code as a substring, so code "N1" matches adzCode
     * "N1_B"; an empty code matches any config of that type.
     */
    public DAUAdzBaseConfig getNativeConfig(int type, String code){
        Iterator<DAUAdzBaseConfig> iterator = DAUAdzManager.getInstance().adzConfigs.values().iterator();
        while (iterator.hasNext()){
            DAUAdzBaseConfig config = iterator.next();
            if ( type == config.adzType && config.adzCode.contains(code)){
                return config;
            }
        }
        return null;
    }

	public void initBanner(Context ctx, final DAUBannerListener listener, final ViewGroup adsContainer) {
		// Only an entry under BANNER_CODE that is a DAUBannerConfig is used; anything else is
		// logged and bannerManger is left unchanged.
		if (adzConfigs.get(BANNER_CODE) != null && (adzConfigs.get(BANNER_CODE) instanceof DAUBannerConfig)) {
			DAUBannerConfig adzConfig = (DAUBannerConfig) adzConfigs.get(BANNER_CODE);
			// adzUnionType 0 picks DBT_MANAGER, 1 ADMOB_MANAGER and 2 GDT_MANAGER; any other value
			// matches no case and leaves bannerManger at its previous value, so an earlier choice
			// stays in use.
			switch (adzConfig.adzUnionType) {
                case 0 :
					bannerManger = getAdsManagerAdapter(DBT_MANAGER);
                    break;
                case 1:
					bannerManger = getAdsManagerAdapter(ADMOB_MANAGER);
                    break;
                case 2:
					bannerManger = getAdsManagerAdapter(GDT_MANAGER);
                    break;
            }
			DAULogger.LogDByDebug(" bannerManger ： " + bannerManger);
			if (bannerManger != null)
				bannerManger.initBanner(adzConfig, ctx, listener, adsContainer);
		} else {
			DAULogger.LogDByDebug("服务器没有配置banner");
		}
	}


	/**
	 * Forwards the flag unchanged; does nothing until initBanner has picked a manager.
	 */
	public void showBanner(boolean isHighMemorySDK) {
		DAULogger.LogDByDebug(" isHighMemorySDK : " + isHighMemorySDK);
		if(bannerManger != null)
			bannerManger.showBanner(isHighMemorySDK);
	}

	public void hiddenBanner() {
		if (bannerManger != null)
			bannerManger.hiddenBanner();
	}


	public void destroyBanner() {
		if (bannerManger != null)
			bannerManger.destroyBanner();
	}

	// 广告配置
	public void initInterstitial(Context ctx, final DAUInterstitialListener listener) {
		// A missing or mistyped interstitial config is not logged, and intersManger then keeps its
		// previous value.
		if (adzConfigs.get(INTERSTITAL_CODE) != null && (adzConfigs.get(INTERSTITAL_CODE) instanceof DAUInterstitialConfig)) {
			DAUInterstitialConfig adzConfig = (DAUInterstitialConfig) adzConfigs.get(INTERSTITAL_CODE);
			switch (adzConfig.adzUnionType) {
                case 0 :
					intersManger = getAdsManagerAdapter(DBT_MANAGER);
                    break;
                case 1:
					intersManger = getAdsManagerAdapter(ADMOB_MANAGER);
                    break;
                case 2:
					intersManger = getAdsManagerAdapter(GDT_MANAGER);
                    break;
            }
			if (intersManger != null) {
				DAULogger.LogDByDebug("服务器配置了 inters");
				intersManger.initInterstitial(adzConfig, ctx, listener);
			}
		}
	}


	/**
	 * Called only from the configuration-change listener, to reload with the manager that
	 * initInterstitial picked.
	 */
	private void loadInterstitial() {
		if (intersManger != null)
			intersManger.loadInterstitial();
	}

	public void showInterstitial() {
		if (intersManger != null)
			intersManger.showInterstitial();
	}


	/**
	 * Returns false when no interstitial manager has been picked yet.
	 */
	public boolean isInterstitialReady() {
		return intersManger != null ? intersManger.isInterstitialReady() : false;
	}

	public void destroyInters() {
		if (intersManger != null)
			intersManger.destroyInters();
	}


	public void showSplash(final ViewGroup container,  Context ctx, final DAUSplashListener listener) {
		showSplashDelay(container,  ctx, listener);
	}

	private void showSplashDelay(final ViewGroup container,  Context ctx, final DAUSplashListener listener) {
		// Without a usable splash config, a non-null listener gets onReceiveAdFailed; when a
		// config exists but no manager resolves, no callback is made.
		if (adzConfigs != null && adzConfigs.get(SPLASH_CODE) != null && (adzConfigs.get(SPLASH_CODE) instanceof DAUSplashConfig)) {
			DAUSplashConfig adzConfig = (DAUSplashConfig) adzConfigs.get(SPLASH_CODE);
			switch (adzConfig.adzUnionType) {
                case 0 :
					splashManger = getAdsManagerAdapter(DBT_MANAGER);
                    break;
                case 1:
					splashManger = getAdsManagerAdapter(ADMOB_MANAGER);
                    break;
                case 2:
					splashManger = getAdsManagerAdapter(GDT_MANAGER);
                    break;
            }
			if (splashManger != null)
				splashManger.showSplash(container, adzConfig, ctx, listener);
		} else {
			DAULogger.LogDByDebug("服务器没有配置 splash");
			if (listener != null)
				listener.onReceiveAdFailed("服务器没有配置 splash");
		}
	}

	public void removeSplash() {
		if (splashManger != null)
			splashManger.removeSplash();
	}

	/**
	 * Uses the same union-type mapping as the banner; the chosen manager is kept for loadVideo,
	 * showVideo and the report calls.
	 */
	public void initVideo(Context ctx, final DAUVideoListener listener) {
		if (adzConfigs.get(VIDEO_CODE) != null && adzConfigs.get(VIDEO_CODE) instanceof DAUVideoConfig) {
			DAUVideoConfig adzConfig = (DAUVideoConfig) adzConfigs.get(VIDEO_CODE);
			switch (adzConfig.adzUnionType) {
                case 0 :
					videoManger = getAdsManagerAdapter(DBT_MANAGER);
                    break;
                case 1:
					videoManger = getAdsManagerAdapter(ADMOB_MANAGER);
                    break;
                case 2:
					videoManger = getAdsManagerAdapter(GDT_MANAGER);
                    break;
            }
			if (videoManger != null)
				videoManger.initVideo(adzConfig, ctx, listener);
		} else {
			DAULogger.LogDByDebug("服务器没有配置 video");
		}
	}

	private void loadVideo() {
		if (videoManger != null) {
			videoManger.loadVideo();
		}
	}

	public void showVideo() {
		if (videoManger != null) {
			videoManger.showVideo();
		}
	}

	public boolean isVideoReady() {
		return videoManger != null ? videoManger.isVideoReady() : false;
	}

	/**
	 * Forwards a request report to the video manager; does nothing before initVideo has picked
	 * one.
	 */
	public void setVideoRequest() {
		if (videoManger != null) {
			videoManger.reportVideoRequest();
		}
	}

	public void setVideoBack() {
		if (videoManger != null) {
			videoManger.reportVideoBack();
		}
	}

	/**
	 * adzCode is used directly as the adzConfigs key, and the manager is held in a local variable
	 * rather than a field, so it is resolved again on each call; an unknown union type leaves it
	 * null and nothing is requested.
	 */
	public void requestNativeAds(String adzCode, int requestNum, Context ctx, final DAUNativeListener listener) {

		if (adzConfigs.get(adzCode) != null && adzConfigs.get(adzCode) instanceof DAUNativeConfig) {
			DAUAdsManagerBase manager = null;
			DAUNativeConfig adzConfig = (DAUNativeConfig) adzConfigs.get(adzCode);
			switch (adzConfig.adzUnionType) {
			case 0:
					manager = getAdsManagerAdapter(DBT_MANAGER);
                    break;
                case 1:
					manager = getAdsManagerAdapter(ADMOB_MANAGER);
                    break;
                case 2:
					manager = getAdsManagerAdapter(GDT_MANAGER);
                    break;
            }
			if (manager != null)
				manager.requestNativeAds(adzConfig, requestNum, ctx, listener);
		} else {
			DAULogger.LogDByDebug("服务器没有配置 : " + adzCode);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DAUAdsManagerBase manager = getAdsManagerAdapter(DBT_MANAGER);
		if(manager != null)
			manager.onActivityResult(requestCode, resultCode, data);
		manager = getAdsManagerAdapter(ADMOB_MANAGER);
		if(manager != null)
			manager.onActivityResult(requestCode, resultCode, data);
		manager = getAdsManagerAdapter(GDT_MANAGER);
		if(manager != null)
			manager.onActivityResult(requestCode, resultCode, data);
    }
}
