/*
 * Loads a DBT API SplashView and places it either over the whole Activity or inside rootView,
 * passing its callbacks to the DAU splash base class. startRequestAd reads the app and placement
 * ids, resolves an api id, and on the UI thread creates, loads and attaches the view. The delegate
 * reports success, delayed failure, display, click and close. onFinishClearCache destroys the view
 * and clears ctx; after that, the ctx checks in the callbacks drop further success, failure and
 * close events.
 */
package com.valdarix.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.view.SplashView;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUSplashConfig;
import com.valdarix.jh.listenser.DAUSplashCoreListener;
import com.valdarix.jh.utils.DAULogger;

public class DBTApiSplashAdapter extends DAUSplashAdapter {

    /**
     * 是否为 DBT API
     */
    public static final boolean IS_DBT_API = true;

    /**
     * 广告平台
     */
    public static final int ADPLAT_ID = 0;


    private static final String KEY_FIRST_LOAD = "key_first_load";

    private SplashView mSplashView;
    /**
     * Static, so all instances share one fixed log prefix.
     */
    private static String TAG ="DBTApi Splash";

    public DBTApiSplashAdapter(ViewGroup rootView, Context ctx, DAUSplashConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUSplashCoreListener coreListener) {
        super(rootView, ctx, adzConfig, adPlatConfig, coreListener);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] ids = adPlatConfig.adIdVals.split(",");
        // 测试平台使用固定 id
        if (521 == adPlatConfig.platId){
            ids = new String[]{"1","1"};
        }

        // Both ids must be present, so "100" alone returns false here.
        if (ids.length < 2) {
            return false;
        }
        final String appid = ids[0];
        final String pid = ids[1];

        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        final int[] apiIds = DBTApiAdapterConfig.getDbtApiIds(adPlatConfig.platId);
        // Only index 1 of the looked-up array is used, so that array needs at least two elements.
        final int apiId = apiIds[1];
        DAULogger.LogDByDebug("apiId : " + apiId);
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Checked again on the UI thread, since rootView or the Activity may have changed
                // between scheduling and running.
                if (rootView == null || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                mSplashView = new SplashView(ctx,apiId, appid,pid,mDBTDelegate);
                if (mSplashView!=null){
                    mSplashView.setRotate(false);
                    // load() is called before the view is attached, and the outcome arrives
                    // through mDBTDelegate.
                    mSplashView.load();
                }
                // 该 apiId 的开屏铺满整个界面，其余放入 rootView
                if (apiId == 21) {
                    // Full-size parameters make the splash cover the Activity content when it is
                    // added with addContentView.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (ctx  != null && !((Activity)ctx).isFinishing()){
                        ((Activity)ctx).addContentView(mSplashView,params);
                    }

                } else {
                    // Other api ids place the view inside the supplied rootView, with that
                    // container's default layout parameters.
                    if (rootView != null){
                        rootView.addView(mSplashView);
                    }

                }

            }
        });
        return true;
    }


    @Override
    public void onFinishClearCache() {

        // ctx is cleared only when a view existed; afterwards startRequestAd on this instance
        // returns false at its ctx check.
        if (mSplashView != null) {
            mSplashView.onDestroy();
            mSplashView = null;
            ctx  = null;
        }

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }



    private void log(String msg) {
        DAULogger.LogDByDebug(TAG+msg);
    }

    /**
     * The prepare-closed event is ignored; the success and failure callbacks drop results after a
     * timeout or once ctx is gone.
     */
    DBTDelegate mDBTDelegate = new DBTDelegate() {
        @Override
        public void onSpreadPrepareClosed() {

        }

        @Override
        public void onRecieveSuccess(View paramView) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 请求成功  ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onRecieveFailed(View paramView, final String error) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 请求失败 " + error);

            // The failure is reported one second later through a Handler on the calling thread's
            // Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyRequestAdFail(error);
                }
            }, 1000);

        }


        @Override
        public void onDisplayed(View paramView) {
            log(" 展示成功  ");
            // Display is reported without the timeout or Activity checks.
            notifyShowAd();
        }

        @Override
        public void onCompleted(View paramView) {

        }

        @Override
        public void onClicked(View paramView) {
            log(" 点击  ");
            notifyClickAd();
        }

        @Override
        public void onClosedAd(View paramView) {
            // Close needs a live Activity but does not check isTimeOut.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 关闭  ");
            notifyCloseAd();
        }
    };
}
