/*
 * Builds the query-string urls for ad requests, offline config requests and DBT tracking from
 * ordered parameter maps. getAdParams adds the ad fields and then the device and app fields from
 * getBaseParams, and buildURL encodes them in insertion order. Hosts are Base64-encoded Constant
 * addresses, chosen by foreign or domestic channel, unless the dbt.server system property names
 * another host. initParams should run before getURL, or ua is sent empty; getUrlParams parses such
 * a query back into a map.
 */
package com.valdarix.api.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.valdarix.common.DBTLogger;
import com.valdarix.common.UserApp;
import com.valdarix.common.utils.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 拼接广告请求、离线配置请求和DBT上报的地址，以及设备UA、屏幕相关的工具方法
 */
public class RequestUtil {
	private static final String TAG = "API RequestUtil";

	/**
	 * System property with the host:port of a server standing in for the API hosts; when it is
	 * not set the encoded addresses in Constant are used.
	 */
	private static final String KEY_DBT_SERVER = "dbt.server";

	/** 请求参数字段 **/
	private static final String key_adType = "adtype";
	private static final String key_apiId = "apiid";
	private static final String key_appId = "appid";
	private static final String key_pid = "pid";
	private static final String key_count = "count";
	private static final String key_sdkVer = "sdkver";
	private static final String key_cfgVer = "cfgver";
	private static final String key_trackType = "tcktype";
	private static final String key_deviceId = "did";
	private static final String key_androidId = "aid";
	private static final String key_model = "model";
	private static final String key_osVer = "osv";
	private static final String key_lang = "lang";
	private static final String key_pkg = "pkg";
	private static final String key_appVer = "appver";
	private static final String key_chnl = "chnl";
	private static final String key_screenWidth = "sw";
	private static final String key_screenHeight = "sh";
	private static final String key_ua = "ua";

	/**
	 * The device UA, read once by initParams and kept for the process, so getDeviceUA can be
	 * called from Volley's network thread.
	 */
	private static String mDeviceUA = null;

	/**
	 * Reads the WebView default user agent once and keeps it for the process; later calls keep the
	 * cached value. If reading throws, it falls back to the JVM http.agent property.
	 */
	public void initParams(Context ctx) {
		if (TextUtils.isEmpty(mDeviceUA)) {
			try {
				mDeviceUA = WebSettings.getDefaultUserAgent(ctx);
			} catch (Exception e) {
				DBTLogger.LogD(TAG, "initParams e : " + e.getMessage());
				mDeviceUA = System.getProperty("http.agent");
			}
		}
	}

	/**
	 * Returns only the cached value, which is null until initParams has set it.
	 */
	public String getDeviceUA(Context ctx) {
		return mDeviceUA;
	}

	/**
	 * 广告请求地址
	 */
	public String getURL(Context ctx, String positionType, int apiID, String appID, String pid) {
		// Foreign-channel apps get the foreign address; a dbt.server property overrides both.
		String url = getServerURL(UserApp.isForeignChannel(ctx) ? Constant.URL_FOREIGN : Constant.URL);
		Map<String, Object> params = getAdParams(ctx, positionType, apiID, appID, pid);
		// ua goes after the base fields; a null agent becomes an empty value in urlEncode.
		params.put(key_ua, mDeviceUA);
		return buildURL(url, params);
	}

	/**
	 * 离线广告配置请求地址
	 */
	public String getConfigURL(Context ctx, String positionType, int apiID, String appID, String pid) {
		String url = getServerURL(UserApp.isForeignChannel(ctx) ? Constant.API_OFFLINE_URL_FOREIGN : Constant.API_OFFLINE_URL);
		Map<String, Object> params = getAdParams(ctx, positionType, apiID, appID, pid);
		// cfgver is appended after the base fields, so it is the last parameter.
		params.put(key_cfgVer, Constant.CONFIGVERSION);
		return buildURL(url, params);
	}

	/**
	 * DBT上报地址。Always built on the domestic DBTTRACKURL: TrackUtils sends no url with that
	 * prefix over the network and only counts it locally.
	 */
	public static String getDobestTrackURL(Context ctx, String positionType, String trackType, int apiID) {
		// Query order is tcktype, adtype, apiid, then the base fields.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put(key_trackType, trackType);
		params.put(key_adType, positionType);
		params.put(key_apiId, apiID);
		params.putAll(getBaseParams(ctx));
		return buildURL(EncodeUtil.getBase64Decode(Constant.DBTTRACKURL), params);
	}

	/**
	 * 解析url中的参数
	 */
	public Map<String, Object> getUrlParams(String url) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Everything after the first '?' is the query; a url without '?' gives an empty map.
		int index = url.indexOf('?');
		if (index < 0) {
			return params;
		}
		// Example: x?a=1&b=%20&c gives a="1", b=" " and c=""; names are kept undecoded.
		String[] pairs = url.substring(index + 1).split("&");
		for (String pair : pairs) {
			int eq = pair.indexOf('=');
			// eq > 0 requires a nonempty name, so a pair such as "=5" is dropped; a repeated name
			// keeps its last value.
			if (eq > 0) {
				params.put(pair.substring(0, eq), urlDecode(pair.substring(eq + 1)));
			} else if (pair.length() > 0) {
				params.put(pair, "");
			}
		}
		return params;
	}

	/**
	 * Converts dp to pixels for the device density, using CommonUtil.
	 */
	public static int changeDensity(Context ctx, int dp) {
		return CommonUtil.dip2px(ctx, dp);
	}

	public static int getDeviceSceenWidth(Context ctx) {
		return CommonUtil.getScreenWidth(ctx);
	}

	public static int getDeviceSceenHeight(Context ctx) {
		return CommonUtil.getScreenHeight(ctx);
	}

	private static String getServerURL(String encodeUrl) {
		String server = System.getProperty(KEY_DBT_SERVER);
		return TextUtils.isEmpty(server) ? EncodeUtil.getBase64Decode(encodeUrl) : "http://" + server + "/";
	}

	/**
	 * Order is adtype, apiid, appid, pid, count, then the base fields; LinkedHashMap keeps that
	 * order in the url.
	 */
	private static Map<String, Object> getAdParams(Context ctx, String positionType, int apiID, String appID, String pid) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put(key_adType, positionType);
		params.put(key_apiId, apiID);
		params.put(key_appId, appID);
		params.put(key_pid, pid);
		params.put(key_count, Constant.requestAdsCount);
		params.putAll(getBaseParams(ctx));
		return params;
	}

	/**
	 * 设备和应用信息
	 */
	private static Map<String, Object> getBaseParams(Context ctx) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put(key_sdkVer, Constant.VERSION);
		params.put(key_deviceId, UserApp.getDeviceId(false));
		params.put(key_androidId, UserApp.getAndroidId());
		params.put(key_model, UserApp.getMode());
		params.put(key_osVer, UserApp.getOsVersion());
		params.put(key_lang, UserApp.getOsLanguage(ctx));
		params.put(key_pkg, UserApp.getAppPkgName(ctx));
		params.put(key_appVer, UserApp.getVersionName(ctx));
		params.put(key_chnl, UserApp.getAppChannel());
		params.put(key_screenWidth, getDeviceSceenWidth(ctx));
		params.put(key_screenHeight, getDeviceSceenHeight(ctx));
		return params;
	}

	private static String buildURL(String url, Map<String, Object> params) {
		StringBuilder builder = new StringBuilder(url);
		// With an empty map, the result ends in a bare '?' or '&'.
		builder.append(url.contains("?") ? '&' : '?');
		boolean first = true;
		for (Map.Entry<String, Object> param : params.entrySet()) {
			if (!first) {
				builder.append('&');
			}
			first = false;
			builder.append(param.getKey()).append('=').append(urlEncode(param.getValue()));
		}
		return builder.toString();
	}

	private static String urlEncode(Object value) {
		// A null value becomes an empty value, as in "ua=".
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value.toString();
		}
	}

	/**
	 * A malformed escape such as a lone % makes decode throw IllegalArgumentException; it is
	 * caught here and the raw value is returned.
	 */
	private static String urlDecode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}
}
