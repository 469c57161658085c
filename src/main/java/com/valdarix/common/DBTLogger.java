/*
 * Writes log messages to logcat at debug, error or warning level. Unless LogEnabled is set, builds
 * not marked as test builds have each message replaced with an encrypted form wrapped in #$#
 * markers. The test-or-production decision is made lazily on the first log call by getLogSwitch
 * and cached in logStatus.
 */
package com.valdarix.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.valdarix.common.utils.EncryptUtil;
import com.valdarix.common.utils.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class DBTLogger {

	private static final String TAG = "DBT-SDK";

	/**
	 * When true, messages are logged in plain text regardless of the cached status.
	 */
	public static boolean LogEnabled = false;

	public static boolean isDebug = false;//true-本地记录DBT上报次数

	private static Context mContext;
	private static int logStatus = 0;//1-表示测试包，0-表示默认，0及以下表示正式包，都会进行加密日志信息

	public static void LogD(String msg) {
		LogD(TAG, msg);
	}

	public static void LogD(String TAG, String msg) {
		log(TAG, msg, 0);
	}

	public static void LogW(String TAG, String msg) {
		log(TAG, msg, 2);
	}

	public static void LogE(String msg) {
		LogE(TAG, msg);
	}

	public static void LogE(String TAG, String msg) {
		log(TAG, msg, 1);
	}

	private static void log(String TAG, String msg, int state) {
		// A null tag or message is dropped silently.
		if (TAG == null || msg == null) {
			return;
		}

		// getLogSwitch returns only 1 or -1, so this lookup runs once per process.
		if (logStatus == 0) {
			logStatus = getLogSwitch();
		}
		if (!LogEnabled && logStatus <= 0) {
			msg = "#$#"+EncryptUtil.DBT_EasyEncrypt(msg)+"#$#";
		}

		// State 0 is debug, 1 is error and 2 is warning; any other value logs nothing.
		if (state == 0) {
			Log.d(TAG, msg);
		} else if (state == 1) {
			Log.e(TAG, msg);
		} else if (state == 2) {
			Log.w(TAG, msg);
		}

		if (mContext != null && ((Activity) mContext).isFinishing()) {

		}
	}

	/**
	 * 判断是否为正式包 1测试包,-1正式包
	 * @return
	 */
	private static int getLogSwitch() {
		// Returns 1 when the apptool_log preference is "true", or when Downloads/ProductionApp.txt
		// has a trimmed line equal to the MD5 of the package name. Otherwise, including on any
		// read error, it returns -1.
		int isTest = 1;
		String shareName = "apptool_log";
		String value = SharedPreferencesUtil.getString(UserApp.curApp(), shareName, "");
		if (!"true".equals(value)) {
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ProductionApp.txt");
			try {
				if (file.exists()) {
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
					String temp = null;
					String pkgNameMd5 = EncryptUtil.getMd5(UserApp.getAppPkgName(UserApp.curApp()).getBytes());
					while ((temp = bufferedReader.readLine()) != null) {
						temp = temp.trim();
						if (pkgNameMd5.equals(temp)) {
							bufferedReader.close();
							return isTest;
						}
					}
					bufferedReader.close();
				}
			} catch (Exception e) {
			}
			isTest = -1;
		}
		return isTest;
	}

}
