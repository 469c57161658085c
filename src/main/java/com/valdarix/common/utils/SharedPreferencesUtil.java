/*
 * Typed getters and setters over one private SharedPreferences file named by SP_FILE_NAME. Each
 * call looks the file up by name through the given Context, so values written by any caller are
 * visible to all callers without a shared reference. Setters use commit, which writes
 * synchronously and blocks the calling thread until the write ends.
 */
package com.valdarix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

@Keep
public class SharedPreferencesUtil {
	public static final String SP_FILE_NAME = "DBT_SDK_PARAM";
	public final static String TAG = SharedPreferencesUtil.class.getSimpleName();

	public static String getString(Context ctx, String key, String defaultValue) {
		SharedPreferences setting = ctx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		// The default comes back only when the key is absent. A key stored with another type makes
		// the getter throw ClassCastException, for example getInt on a value written by setLong.
		return setting.getString(key, defaultValue);
	}

	public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
		SharedPreferences setting = ctx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		return setting.getBoolean(key, defaultValue);
	}

	public static int getInt(Context ctx, String key, int defaultValue) {
		SharedPreferences setting = ctx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		return setting.getInt(key, defaultValue);
	}

	public static float getFloat(Context ctx, String key, float defaultValue) {
		SharedPreferences setting = ctx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		return setting.getFloat(key, defaultValue);
	}

	public static long getLong(Context ctx, String key, long defaultValue) {
		SharedPreferences setting = ctx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		return setting.getLong(key, defaultValue);
	}

	public static void setString(Context ctx, String key, String value) {

		SharedPreferences pref = ctx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		// Passing null as value removes the key. The boolean that commit returns is dropped, so a
		// failed write is not reported.
		pref.edit().putString(key, value).commit();

	}

	public static void setBoolean(Context ctx, String key, boolean value) {

		SharedPreferences pref = ctx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		pref.edit().putBoolean(key, value).commit();

	}

	public static void setInt(Context ctx, String key, int value) {

		SharedPreferences pref = ctx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		pref.edit().putInt(key, value).commit();

	}

	public static void setFloat(Context ctx, String key, float value) {

		SharedPreferences pref = ctx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		pref.edit().putFloat(key, value).commit();

	}

	public static void setLong(Context ctx, String key, long value) {

		SharedPreferences pref = ctx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		pref.edit().putLong(key, value).commit();

	}

}
