/*
 * Hooks ad API setup into app start and resume; both initApp and onResume pass a Context to
 * initApiSdk.
 */
package com.valdarix.jh.adapters;

import android.app.Application;
import android.content.Context;

import com.valdarix.api.config.DobestAdsManager;
import com.valdarix.api.file.ComAssetsFile;
import com.valdarix.jh.utils.DAULogger;

public class DBTApiApp extends DAUAdsApp {

	private static String TAG = "DBTApiApp";

	@Override
	public void initApp(Application app) {
		DAULogger.LogD(TAG + " initApp");
		initApiSdk(app.getBaseContext());
	}

	@Override
	public void onResume(Context context) {
		DAULogger.LogD(TAG + " onResume");
		initApiSdk(context);
	}

	private void initApiSdk(Context context) {
		// With hideApi fixed at true, each call deletes old sources through ComAssetsFile, and
		// DobestAdsManager is not initialized.
		final boolean hideApi = true;
		if (hideApi) {
			ComAssetsFile.deleteOldSource();
		} else {
			DobestAdsManager.getInstance().initSDK(context);
		}
	}
}
