package com.valdarix.api.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valdarix.common.utils.SharedPreferencesUtil;

public class ClassUtil {
	public static void setSharePrefParamValue(Context mActivity, String key,
			String value) {
		SharedPreferencesUtil.setString(mActivity,key,value);
	}

	public static String getSharePrefParamValue(Context mActivity, String key,
			String default_value) {
		return SharedPreferencesUtil.getString(mActivity, key, default_value);
	}

	public static void setSharePrefParamIntValue(Context mActivity,
			String key, int value) {
		SharedPreferencesUtil.setInt(mActivity,key,value);
	}

	public static int getSharePrefParamIntValue(Context mActivity,
			String key, int default_value) {
		return SharedPreferencesUtil.getInt(mActivity,key,default_value);
	}

	public static void startActivityForResult(Context context, Class<?> cls, boolean finish,
			Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		((Activity) context).startActivityForResult(intent, 0);
		if(finish){
			((Activity) context).finish();
		}
	}
}
