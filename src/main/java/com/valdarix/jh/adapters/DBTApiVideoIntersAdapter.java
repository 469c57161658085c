/*
 * Bridges a full-screen insert view from the api library into the video interstitial framework.
 * startRequestAd reads an app id and a placement id from the config and loads an InsertView on the
 * UI thread. The view is created on the first request and reused by later ones. The delegate
 * passes load, display, click and close events to the framework. startShowAd attaches the view to
 * the activity's content the first time it is shown. isLoaded asks the view itself, while the
 * isloaded flag only decides whether a close is reported.
 */
package com.valdarix.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.view.InsertView;
import com.valdarix.common.UserApp;
import com.valdarix.common.utils.CommonUtil;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUInterstitialConfig;
import com.valdarix.jh.listenser.DAUInterstitialCoreListener;
import com.valdarix.jh.utils.DAULogger;

public class DBTApiVideoIntersAdapter extends DAUVideoIntersAdapter {

    public static final boolean IS_DBT_API = true;
    public static final boolean IS_VIDEO_INTERS = true;
    public static final int ADPLAT_ID = 0;
    //log日志的标记
    private String TAG = "DBTApi" + " Video Inters";

    private InsertView instertitial;
    /**
     * Request start time, used only to log how many milliseconds the load took.
     */
    private long time;
    /**
     * Set on a successful load; cleared at request start and by onFinishClearCache, so a close
     * that arrives after either of those is not reported.
     */
    private boolean isloaded = false;

    DBTDelegate mDBTDelegate = new DBTDelegate() {
        @Override
        public void onRecieveFailed(View paramView, String error) {
            // Unlike the video adapter's delegate, these callbacks do not check isTimeOut, so a
            // result that arrives after a timeout still notifies the framework.
            if (ctx == null || ((Activity) ctx).isFinishing()) return;
            log("请求失败 " + error);
            notifyRequestAdFail(error);
        }

        @Override
        public void onRecieveSuccess(View paramView) {
            if (ctx == null || ((Activity) ctx).isFinishing()) return;
            log("请求成功  " + (System.currentTimeMillis() - time));
            isloaded = true;
            notifyRequestAdSuccess();
        }

        @Override
        public void onDisplayed(View paramView) {
            log("展示成功  ");
            notifyShowAd();
        }

        @Override
        public void onClicked(View paramView) {
            log("点击  ");
            notifyClickAd();
        }

        @Override
        public void onClosedAd(View paramView) {
            // This is logged before the activity check, so it appears even when the close is then
            // ignored.
            log("onClosedAd isloaded : " + isloaded);
            if (ctx == null || ((Activity) ctx).isFinishing()) return;
            if (isloaded){
                log("关闭  ");
                notifyCloseAd();
            }
        }

        @Override
        public void onSpreadPrepareClosed() {
            log("SpreadPrepareClosed");
        }

        @Override
        public void onCompleted(View paramView) {

        }
    };

    public DBTApiVideoIntersAdapter(Context context, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener coreListener) {
        super(context, adzConfig, adPlatConfig, coreListener);
    }

    @Override
    public boolean startRequestAd() {
        // The tag is rebuilt with the platform id on every request, so each log line names the
        // platform.
        TAG = adPlatConfig.platId + "---DBTApi Video Inters---";
        log("广告开始");
        time = System.currentTimeMillis();

        isloaded = false;

        // For example "abc,123" splits into appid "abc" and pid "123"; fewer than two parts makes
        // the method return false.
        String ids[] = adPlatConfig.adIdVals.split(",");
        // Platform id 521 always uses ids "1" and "1", and platform id 523 never requests through
        // this adapter.
        if (521 == adPlatConfig.platId) {
            ids = new String[]{"1","1"};
        } else if (523 == adPlatConfig.platId){
            return false;
        }
        if (ids.length >= 2) {
            final String appid = ids[0];
            final String pid = ids[1];
            log("appid : " + appid);
            log("pid : " + pid);
            if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(pid)) {
                if (ctx == null || ((Activity) ctx).isFinishing()) return false;
                // Only index 1 of the returned array is read, as the api id.
                int[] dbtApiIds = DBTApiAdapterConfig.getDbtApiIds(adPlatConfig.platId);
                final int apiId = dbtApiIds[1];
                log("apiId : " + apiId);
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view is built once, with rotation turned off; later requests call
                        // load() on the same instance, so the appid, pid and api id of the first
                        // request stay in effect.
                        if (null == instertitial) {
                            instertitial = new InsertView(ctx, apiId, appid, pid, mDBTDelegate);
                            instertitial.setRotate(false);
                        }
                        if (null != instertitial) {
                            instertitial.load();
                        }
                    }
                });
                // True means the load was posted to the UI thread, not that an ad is ready.
                return true;
            }
        }
        return false;
    }

    private boolean checkImeiFail() {
        String udid = UserApp.getIMEI();
        return !CommonUtil.checkIMEI(udid);
    }

    @Override
    public void startShowAd() {
        if (instertitial == null || ctx == null || ((Activity) ctx).isFinishing()) return;
        // The view is added to the activity's content, filling it, and shown only while it has no
        // parent. If it is still attached from an earlier show, this call neither re-adds nor
        // shows it.
        ViewGroup parent = (ViewGroup) instertitial.getParent();
        if (parent == null) {
            ((Activity) ctx).addContentView(
                    instertitial,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT));
            instertitial.show();
        }
    }

    @Override
    public boolean isLoaded() {
        // Readiness comes from the view's own loaded state rather than from isloaded; it is false
        // before the first request has created the view.
        return null != instertitial ? instertitial.isLoadAds() : false;
    }

    @Override
    public void onFinishClearCache() {
        isloaded = false;
    }

    @Override
    public void requestTimeOut() {
        // Only logs; unlike the video adapter it does not call finish().
        log("requestTimeOut");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log(" onActivityResult");
        if (instertitial != null) {
            instertitial.onActivityResult(requestCode,resultCode,data);
        }
        // The view gets the activity result first, then the base adapter's handling runs.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void log(String text) {
        DAULogger.LogDByDebug(TAG + text);
    }
}
