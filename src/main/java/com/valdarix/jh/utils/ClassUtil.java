/*
 * URL-encodes text, and wraps the shared-preferences helper so callers can read and write string,
 * int and boolean settings by name. Each getter and setter comes in two forms: one takes an
 * explicit Context, and the other uses UserApp.curApp(). Both forms go through the same
 * SharedPreferencesUtil calls, so a value written through one is read back through the other.
 */
package com.valdarix.jh.utils;

import android.content.Context;

import com.valdarix.common.UserApp;
import com.valdarix.common.utils.SharedPreferencesUtil;

import java.net.URLEncoder;

/**
 * 工具类
 *
 */
public class ClassUtil {
	/**
	 * Encodes text as UTF-8 URL form data, so "a b&c" becomes "a+b%26c". Null or empty input, and
	 * any encoding failure, give back an empty string rather than null, and the input is logged
	 * through DAULogger.
	 */
	public static String toURLEncoded(String text) {
		String str="";

		if (text == null || text.equals("")) {

			DAULogger.LogDByDebug("toURLEncoded error:" + text);
			return str;
		}

		try {

			str = URLEncoder.encode(new String(text.getBytes(), "UTF-8"), "UTF-8");
		} catch (Exception e) {

			DAULogger.LogDByDebug("toURLEncoded error:" + text + e);

			return str;

		}

		return str;

	}

	public static void setSharePrefParamValue(Context context,String prefName, String paramValue) {
		SharedPreferencesUtil.setString(context,prefName,paramValue);
	}

	public static String getSharePrefParamValue(Context context,String prefName, String defaultValue) {
		return SharedPreferencesUtil.getString(context, prefName, defaultValue);
	}

	public static void setSharePrefParamIntValue(Context context,String prefName, int paramValue) {
		SharedPreferencesUtil.setInt(context, prefName,paramValue);
	}

	public static int getSharePrefParamIntValue(Context context,String prefName, int defaultValue) {
		return SharedPreferencesUtil.getInt(context, prefName,defaultValue);
	}

	/**
	 * Same as the Context overload above, but uses UserApp.curApp() as the context.
	 */
	public static void setSharePrefParamValue(String prefName, String paramValue) {
		SharedPreferencesUtil.setString(UserApp.curApp(), prefName,paramValue);
	}

	public static String getSharePrefParamValue(String prefName, String defaultValue) {
		return SharedPreferencesUtil.getString(UserApp.curApp(), prefName, defaultValue);
	}

	public static void setSharePrefParamIntValue(String prefName, int paramValue) {
		SharedPreferencesUtil.setInt(UserApp.curApp(), prefName,paramValue);
	}

	public static int getSharePrefParamIntValue(String prefName, int defaultValue) {
		return SharedPreferencesUtil.getInt(UserApp.curApp(), prefName,defaultValue);
	}

	public static void setSharePrefParamBooleanValue(String prefName, boolean paramValue) {
		SharedPreferencesUtil.setBoolean(UserApp.curApp(), prefName, paramValue);
	}

	public static boolean getSharePrefParamBooleanValue(String prefName, boolean defaultValue) {
		return SharedPreferencesUtil.getBoolean(UserApp.curApp(), prefName, defaultValue);
	}
}
