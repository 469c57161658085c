/*
 * Loads the platform "app" classes listed by DAUAdzManager and creates each through its public
 * no-argument constructor. Each one runs initApp once, and later resume calls are forwarded to all
 * of them. The singleton holds the list, while subclasses override only the initApp and onResume
 * hooks.
 */
package com.valdarix.jh.adapters;

import android.app.Application;
import android.content.Context;

import com.valdarix.jh.sdk.DAUAdzManager;
import com.valdarix.jh.utils.DAULogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告平台广告位adapter 基类
 *
 */
public class DAUAdsApp {

	private static String TAG = "DAUAdsApp";
	static  DAUAdsApp instance = null;

    /**
     * Filled only on the singleton, by initApplication. A class that fails to construct or is not
     * a DAUAdsApp is logged and left out.
     */
    private List<DAUAdsApp> mDAUAdsAppList = new ArrayList<>();

    // 获取单例对象
    public static DAUAdsApp getInstance() {
        if(null == instance){
            synchronized (DAUAdsApp.class) {
                if(null == instance){
                    instance = new DAUAdsApp();
                }
            }
        }
        return instance;
    }

    public void initApplication(Application application){
        // A missing "app" key or an empty list leaves mDAUAdsAppList empty.
        List<Class<?>> apps = DAUAdzManager.getInstance().getAdapterClass().get("app");
        DAULogger.LogDByDebug(TAG + " initAppComplete apps : " + apps);

        if (apps != null && apps.size() >= 1) {
            Class[] paramClasses = new Class[0];
            for (int i = 0; i < apps.size(); i++) {
                try{
                    // getConstructor requires a public no-argument constructor; any failure is
                    // logged and the loop moves on to the next class.
                    Constructor<?> con = apps.get(i).getConstructor(paramClasses);
                    DAUAdsApp app = (DAUAdsApp) con.newInstance();
                    app.initApp(application);
                    mDAUAdsAppList.add(app);
                }catch (Exception e){
                    DAULogger.LogDByDebug(TAG + " initAppComplete Exception e : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Hook for subclasses; the base version does nothing.
     */
    public void initApp(Application application){
    }


    /**
     * Returns at once before initApplication has added any instance.
     */
    public void resume(Context ctx){
        if(mDAUAdsAppList == null || mDAUAdsAppList.size() <= 0){
            return;
        }
        for (int i = 0; i < mDAUAdsAppList.size(); i++) {
            mDAUAdsAppList.get(i).onResume(ctx);
        }
    }
    public void onResume(Context ctx){
    }
}
