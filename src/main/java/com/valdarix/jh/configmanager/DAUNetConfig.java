/*
 * Fetches the ad configuration from a server on a fixed schedule and saves valid responses through
 * DAUConfigFileManger.modifyNetConfig, telling the registered ConfigChangeListener after each
 * successful save. ReqRotaConfig schedules ReqRotaTask every 600 seconds on a one-thread executor,
 * and each run skips the request while UserApp.getDesignMode returns 1. The request URL carries
 * cfgVer openly and packs the appId plus the base parameters built in the constructor into one
 * value passed through EncryptUtil.DBT_EasyEncrypt. A response whose appId differs from
 * DAUAdzManager's is not saved; that appId is adopted and a new request sent. onDestroy stops both
 * the queue and the executor.
 */
package com.valdarix.jh.configmanager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valdarix.common.UserApp;
import com.valdarix.common.utils.EncryptUtil;
import com.valdarix.jh.config.bean.AdzConfig;
import com.valdarix.jh.sdk.DAUAdzManager;
import com.valdarix.jh.sdk.DAUConstant;
import com.valdarix.jh.utils.ClassUtil;
import com.valdarix.jh.utils.DAULogger;
import com.valdarix.jh.utils.EncodeUtil;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 支持动态更新广告位ID;
 */

public class DAUNetConfig {
	/**
	 * Encoded server root; getRootUrl passes it through EncodeUtil.getBase64Decode unless the
	 * dbt.server system property is set.
	 */
	private static final String URL_ROOT = "vAHch9SeyF1ckF2LuNmLyFGdzJ2bt5SeyF3ckF2LvoDc0RHa";
	// URl配置请求
	private static final String URL_CFG = "getAdzCfg.do";
	
	/** 请求参数字段 **/
	public static final String key_appId = "appId";
	public static final String key_pkg = "pkg";
	public static final String key_appVer = "appVer";
	public static final String key_chnl = "chnl";
	public static final String key_adzId = "adzId";

	public static final String key_deviceModel = "deviceModel";
	
	public static final String key_apiVer = "apiVer";
	public static final String key_devType = "devType";
	
	public static final String key_sdkVer = "sdkVer";
	public static final String key_osVer = "osVer";
	
	/**
	 * cfgVer and ENCODE_DATA are the only names written straight into the query string; the other
	 * keys used here name fields inside the encrypted ENCODE_DATA value.
	 */
	public static final String key_cfgVer = "cfgVer";
	public static final String key_ENCODE_DATA = "ENCODE_DATA";
	public static final String key_upVer = "upVer";
	public static final String key_constantVer = "constantVer";
	
    //设置请求超时的时间和重连次数值
    private static final int ReqTimeOut = 2000;    //单位毫秒
    /**
     * Volley retries up to 20 times. With a backoff multiplier of 0 every try keeps the 2000 ms
     * timeout.
     */
    private static final int ReqRetryMax = 20;     //重试次数
    private static final int ReqRetryIntercalTime = 0;   // 超时退避系数
    	
	/**
	 * When this preference is empty the first run waits 1 second, otherwise it starts at once;
	 * this class only reads the key.
	 */
	private static final String KEY_FIRST_LOAD = "key_first_load";
	
	
	private RequestQueue requestQueue;
	
	private Context ctx;

	/**
	 * Starts at "0" and takes DAUAdzManager's cfgVer in getURL whenever that is non-empty, keeping
	 * the last such value otherwise.
	 */
	private String CFGVER = "0";
	
    private Gson gson = null;
    
    private ConfigChangeListener mConfigChangeListener;
    
	ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
	
	/**
	 * Parameters sent with every request, filled once by getBaseParams in the constructor.
	 */
	HashMap<String, Object> mParamsHashMap = new HashMap<String, Object>();
	
	public DAUNetConfig(Context ctx, RequestQueue requestQueue) {
        this.gson = new Gson();
		this.ctx = ctx;
		this.requestQueue = requestQueue;
		getBaseParams(ctx);
	}
	
	/**
	 * Each call adds another repeating task to the same executor, so calling it twice doubles the
	 * request rate.
	 */
	public void ReqRotaConfig() {
		final ReqRotaTask task = new ReqRotaTask();
		long initialDelay = 0;
		// 检测是否首次启动
		String initNum = ClassUtil.getSharePrefParamValue(ctx, KEY_FIRST_LOAD, null);
		if(TextUtils.isEmpty(initNum)) {
			initialDelay = 1;
		}
		service.scheduleAtFixedRate(task, initialDelay, 10 * 60, TimeUnit.SECONDS); // 10分钟
	}
	
	class ReqRotaTask implements Runnable {
		
		@Override
		public void run() {
			if(!isShenhe()) {
				startReqCfg();
			}
		}
	}
	
	public void onDestroy() {
		if(requestQueue!=null) {
			requestQueue.stop();
			requestQueue = null;
		}
		if(service!=null) {
			// service and requestQueue become null here; startReqCfg skips a null requestQueue.
			service.shutdownNow();
			service = null;
		}
		this.ctx = null;
	}

	/**
	 * @Description: 请求配置
	 */
	public void startReqCfg() {

		Response.Listener<String> ConfigCuccesslistener = new Response.Listener<String>() {
			@Override
			public void onResponse(String data) {
				DAULogger.LogDForConfig("配置请求成功 data : "+data);
				
				AdzConfig jsonBean = null;
				try{
					jsonBean = gson.fromJson(data,AdzConfig.class);	
				}catch(Exception e){
					DAULogger.LogDForConfig("Exception e : "+data);
				}
				boolean copySuccess = false;
				// Code, appId and cfgVer must all be non-empty and code must end in "0" (so "0" or
				// "200" pass, "201" fails). needFixAppId is checked last, so its re-request only
				// happens once the other checks pass.
				if(jsonBean != null&&
						!TextUtils.isEmpty(jsonBean.getCode())&&
						!TextUtils.isEmpty(jsonBean.getAppId())&&
						!TextUtils.isEmpty(jsonBean.getCfgVer())&&
						jsonBean.getCode().endsWith("0")&&!needFixAppId(jsonBean.getAppId())) {
					
					// The raw response text is saved, not the parsed bean; the listener fires only
					// when that save reports success.
					copySuccess = DAUConfigFileManger.getInstance().modifyNetConfig(ctx,data);
					if(copySuccess&&mConfigChangeListener!=null) {
						// 通知配置更新
						mConfigChangeListener.onConfigChange();
					}	
				}
				
			}
		};

		Response.ErrorListener ConfigErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DAULogger.LogDForConfig("配置请求网络失败："+error);
			}
		};
		// mParamsHashMap holds no appId, so the putAll keeps the current DAUAdzManager appId,
		// which needFixAppId may just have changed.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put(DAUNetConfig.key_appId, DAUAdzManager.getInstance().appId);
		hashMap.putAll(mParamsHashMap);
		String rootUrl = getRootUrl();
		// The map is never empty here, so getURL returns a full URL rather than null.
		String url = getURL(rootUrl+URL_CFG, hashMap);
		DAULogger.LogDByDebug("startReqRotaConfig url : "+url);
		StringRequest request = new StringRequest(url, ConfigCuccesslistener,
				ConfigErrorListener);
		request.setRetryPolicy(new DefaultRetryPolicy(
				ReqTimeOut, ReqRetryMax, ReqRetryIntercalTime)); 
		// A call that runs after onDestroy has set requestQueue to null sends nothing.
		if (requestQueue != null) {
			requestQueue.add(request);
		}
		
	}
	
	/**
	 * Example: manager appId A, response appId B. The manager switches to B, a new request goes
	 * out at once, and true makes the caller drop this response; a later response carrying B is
	 * then saved.
	 */
	private boolean needFixAppId(String netAppId) {
		DAULogger.LogDForConfig("needFixAppId appId : "+DAUAdzManager.getInstance().appId);
		DAULogger.LogDForConfig("needFixAppId netAppId : "+netAppId);
		if(!TextUtils.equals(DAUAdzManager.getInstance().appId, netAppId)) {
			DAUAdzManager.getInstance().appId = netAppId;
			startReqCfg();
			return true;
		}
		
		return false;
	}
	
	private String getRootUrl() {
		String server = System.getProperty("dbt.server");
		return TextUtils.isEmpty(server) ? EncodeUtil.getBase64Decode(URL_ROOT) : "http://" + server + "/";
	}
	
	/**
	 * Builds url?cfgVer=<CFGVER>&ENCODE_DATA= and appends the encrypted string k1=v1&k2=v2 of all
	 * params; String values are URL-encoded, others such as devType 1 or sdkVer 1.1 use their text
	 * form, and key order follows HashMap iteration. The return sits inside the loop after the
	 * last entry, so null or empty params give null.
	 */
	public String getURL(String url, HashMap<String, Object> params) {
		if(!TextUtils.isEmpty(DAUAdzManager.getInstance().cfgVer)) {
			CFGVER = DAUAdzManager.getInstance().cfgVer;
		}
		
		StringBuilder nonEncryUrl = new StringBuilder();
		nonEncryUrl.append(url);
		StringBuilder postData = new StringBuilder();
		if (params != null && !params.isEmpty()) {
			nonEncryUrl.append("?")
					.append(key_cfgVer)
					.append("=")
					.append(CFGVER)
					.append("&")
					.append(key_ENCODE_DATA)
					.append("=");
			Iterator<Map.Entry<String, Object>> iterator = params.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> param = iterator.next();
				if (param.getValue() instanceof String)
					postData.append(param.getKey())
							.append('=')
							.append(urlEncode((String) param.getValue()));
				else
					postData.append(param.getKey()).append('=')
							.append(param.getValue());
				if (iterator.hasNext())
					postData.append('&');
				else{
					return nonEncryUrl.toString()+(EncryptUtil.DBT_EasyEncrypt(postData.toString()));
				}
					
			}
		}
		return null;
	}


	private String urlEncode(String value) {
		// A null String parameter is sent as an empty value; UTF-8 is always supported, so the
		// catch below does not run.
		if (value == null) {
			return "";
		}
		try {
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return value;
	}
	
	private void getBaseParams(Context ctx) {
		
		mParamsHashMap.put(DAUNetConfig.key_pkg, UserApp.getAppPkgName(ctx));
		mParamsHashMap.put(DAUNetConfig.key_appVer, UserApp.getVersionName(ctx));
		mParamsHashMap.put(DAUNetConfig.key_chnl, UserApp.getAppChannel());
		mParamsHashMap.put(DAUNetConfig.key_devType, 1);
		mParamsHashMap.put(DAUNetConfig.key_osVer, Build.VERSION.RELEASE);
		mParamsHashMap.put(DAUNetConfig.key_sdkVer, 1.1);
		
		// The device model is a String, so getURL URL-encodes it once.
		mParamsHashMap.put(DAUNetConfig.key_deviceModel, UserApp.getMode());
		mParamsHashMap.put(DAUNetConfig.key_constantVer, DAUConstant.SDK_VER);
		mParamsHashMap.put(DAUNetConfig.key_upVer,"2.0");
		mParamsHashMap.put(DAUNetConfig.key_apiVer,"2.0");

	}

	
	public static interface ConfigChangeListener{
		
		public void onConfigChange();
		
	}
	
	public void setConfigChangeListener(ConfigChangeListener configChangeListener) {
		this.mConfigChangeListener = configChangeListener;
	}
	
	private boolean isShenhe() {
		// Once onDestroy has cleared ctx this returns false without asking UserApp.
		if(ctx!=null&&UserApp.getDesignMode(ctx)==1) {
			DAULogger.LogDForConfig("shenhe 1 ");
			return true;
		}else {
			DAULogger.LogDForConfig("shenhe 0 ");
			return false;
		}
	}
	
}
