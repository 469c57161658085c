/*
 * Loads a banner through the DBT API BannerView and passes its callbacks to the DAU banner base
 * class. startRequestAd splits adIdVals into an app id and a placement id and looks up an api id
 * from DBTApiAdapterConfig. It then builds and loads the BannerView on the UI thread. The shared
 * mDBTDelegate receives the outcome: it reports success and adds the returned view, or reports
 * failure a second later. requestTimeOut calls finish, and onFinishClearCache destroys and drops
 * the banner so a later request builds a new one.
 */
package com.valdarix.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.view.BannerView;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUBannerConfig;
import com.valdarix.jh.listenser.DAUBannerCoreListener;
import com.valdarix.jh.utils.DAULogger;

/**
 * DBTApi 横幅广告
 */

public class DBTApiBannerAdapter extends DAUBannerAdapter {

    /**
     * 是否为 DBT API
     */
    public static final boolean IS_DBT_API = true;

    /**
     * 广告平台
     */
    public static final int ADPLAT_ID = 0;



    /**
     * Assigned on the UI thread inside startRequestAd's runnable and cleared in
     * onFinishClearCache, so it is null until that runnable has run.
     */
    private BannerView banner ;
    public DBTApiBannerAdapter(ViewGroup rootView, Context ctx, DAUBannerConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener coreListener) {
        super(rootView, ctx, adzConfig, adPlatConfig, coreListener);
    }

    @Override
    public boolean startRequestAd() {

        DAULogger.LogDByDebug("------DBTApi Banner广告开始");
        // adIdVals is read as "appid,pid": "100,200" gives appid "100" and pid "200", while "100"
        // alone leaves pid empty, so the check below returns false.
        String[] ids = adPlatConfig.adIdVals.split(",");
        // 测试平台使用固定 id
        if (521 == adPlatConfig.platId){
            ids = new String[]{"1","1"};
        }

        // The array can be empty: "," splits to no elements because String.split drops trailing
        // empty strings.
        if (ids.length >= 1) {

            final String appid = ids[0];
            String pid = "";
            if (ids.length >= 2) {
                pid = ids[1];
            }
            final String pId = pid;

            // Returning false tells the caller that no request was started; the cast assumes ctx
            // is an Activity.
            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid) || ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            final int[] apiIds = DBTApiAdapterConfig.getDbtApiIds(adPlatConfig.platId);
            // Only index 1 of the array from getDbtApiIds is used, so that array needs at least
            // two elements.
            final int apiId = apiIds[1];
            DAULogger.LogDByDebug("apiId : " + apiId);

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view is built inside the UI-thread runnable, and load() reports back
                    // only through mDBTDelegate.
                    banner = new BannerView(ctx, apiId, appid, pId, mDBTDelegate);
                    if (banner != null) {
                        banner.setRotate(false);
                        banner.showClose(false);
                        banner.load();
                    }

                }
            });
            // True means only that the load was scheduled; the result comes later through the
            // delegate callbacks.
            return true;
        } else {
            return false;
        }
    }

    /**
     * The banner needs no lifecycle handling here, so resume and pause do nothing.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFinishClearCache() {

        DAULogger.LogDByDebug("DBT API Banner onFinishClearCache banner ： " + banner);
        // Destroying and nulling the view lets the next startRequestAd create a fresh BannerView.
        if (banner != null) {
            banner.onDestroy();
            banner = null;
        }
    }

    @Override
    public void requestTimeOut() {
        DAULogger.LogDByDebug("DBT API Banner requestTimeOut");
        finish();
    }


    /**
     * The success, failure and display callbacks first check isTimeOut and the Activity, so
     * results that arrive after a timeout or after the screen closes are dropped.
     */
    DBTDelegate mDBTDelegate = new DBTDelegate() {
        @Override
        public void onSpreadPrepareClosed() {
            DAULogger.LogDByDebug("DBTAPI Banner SpreadPrepareClosed");
        }

        @Override
        public void onRecieveSuccess(View paramView) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            DAULogger.LogDByDebug("DBTAPI Banner 请求成功  paramView : " + paramView);
            // Success is reported before the view is added, so listeners learn of the fill before
            // the banner is placed.
            notifyRequestAdSuccess();
            addAdView(paramView);
        }

        @Override
        public void onRecieveFailed(View paramView, final String error) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            DAULogger.LogDByDebug("DBTAPI Banner 请求失败 " + error);

            // The failure is reported one second later through a Handler bound to the calling
            // thread's Looper, so that thread must have one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyRequestAdFail(error);
                }
            }, 1000);

        }

        @Override
        public void onDisplayed(View paramView) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
        }

        @Override
        public void onCompleted(View paramView) {

        }

        @Override
        public void onClicked(View paramView) {

            DAULogger.LogDByDebug("DBTAPI Banner 点击  ");
            // Clicks are reported without the timeout or Activity checks.
            notifyClickAd();
        }

        @Override
        public void onClosedAd(View paramView) {
            // Close skips the isTimeOut check but still needs a live Activity.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            DAULogger.LogDByDebug("DBTAPI Banner 关闭  ");
            notifyCloseAd();
        }


    };
}
