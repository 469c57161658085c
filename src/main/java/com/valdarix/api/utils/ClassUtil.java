/*
 * Static helpers that pass string and int preferences straight to SharedPreferencesUtil, and start
 * an activity for a result, optionally finishing the caller.
 */
package com.valdarix.api.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valdarix.common.utils.SharedPreferencesUtil;

public class ClassUtil {
	public static void setSharePrefParamValue(Context ctx, String key,
			String value) {
		SharedPreferencesUtil.setString(ctx,key,value);
	}

	public static String getSharePrefParamValue(Context ctx, String key,
			String default_value) {
		return SharedPreferencesUtil.getString(ctx, key, default_value);
	}

	public static void setSharePrefParamIntValue(Context ctx,
			String key, int value) {
		SharedPreferencesUtil.setInt(ctx,key,value);
	}

	public static int getSharePrefParamIntValue(Context ctx,
			String key, int default_value) {
		return SharedPreferencesUtil.getInt(ctx,key,default_value);
	}

	/**
	 * The context is cast to Activity for both the start and the finish, so callers must pass an
	 * Activity. Every call uses request code 0. When finish is true, the caller is finished only
	 * after the new activity has been requested.
	 */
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
