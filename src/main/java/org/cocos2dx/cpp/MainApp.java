/*
 * Application subclass that records itself as a static singleton on process start, initializes the
 * ad SDK with logging enabled, and shuts the ad manager down in onTerminate.
 */
package org.cocos2dx.cpp;

import android.app.Application;
import android.content.Context;

import com.valdarix.ad.manager.DbtAdSdkManager;
import com.valdarix.common.VALDARIXConfigure;

public class MainApp extends Application {

    private static MainApp sApp;
    private static final String TAG = "MainApp";

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any SDK call so getInstance already works there; getContext dereferences
        // it and so must not run before onCreate.
        sApp = this;

        VALDARIXConfigure.setLogEnabled(true);

		VALDARIXConfigure.initSDK(this, "YOUR_DBT_APP_KEY");
        // initialize the DBT-AD SDK

        DbtAdSdkManager.getInstance().init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        DbtAdSdkManager.getInstance().onDestory();
    }


    public static MainApp getInstance() {
        return sApp;
    }

    public static Context getContext() {
        return sApp.getApplicationContext();
    }
}
