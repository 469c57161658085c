/*
 * Adapts a rewarded-video ad SDK to the DAUVideoAdapter contract. startRequestAd reads an app id
 * and a zone id from the platform config, starts the SDK if it is not yet started, then builds and
 * loads a reward video worker on the UI thread. Results arrive later through adListener, which
 * sets isLoaded and calls the base notify methods. startShowAd does nothing until a load has
 * succeeded. A reward is reported at dismissal only if the video played to completion, and the
 * isLoaded and allowReward flags link the request, show and callback paths.
 */
package com.valdarix.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUVideoConfig;
import com.valdarix.jh.listenser.DAUVideoCoreListener;
import com.valdarix.jh.utils.DAULogger;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

/***
 * 小米激励视频
 *
 */
public class MimoVideoAdapter extends DAUVideoAdapter {

    public final static int ADPLAT_ID = 640;
    /**
     * Static, so all instances share it; log rewrites it with the calling instance's platId before
     * each use.
     */
    private static String TAG = "------Mimo Video ";

    /**
     * Null until the request runnable runs; onFinishClearCache sets it back to null.
     */
    private IRewardVideoAdWorker mAdWorker = null;
    private boolean isLoaded;          //广告是否被加载
    /**
     * Set by onVideoComplete and cleared by onAdDismissed, so one completed view yields at most
     * one reward.
     */
    private boolean allowReward;

    public MimoVideoAdapter(Context context, DAUVideoConfig adzconfig, DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener coreListener) {
        super(context, adzconfig, adPlatConfig, coreListener);
    }

    @Override
    public boolean startRequestAd() {
        log("请求广告");

        // Cleared before any early return, so a failed or repeated request never leaves an earlier
        // load marked ready.
        isLoaded = false;

        // adIdVals must be "appId,zoneId". For example, "a,b" gives appId "a" and adzId "b", while
        // "a," splits to one element because String.split drops trailing empty strings, so it
        // returns false.
        String[] idsarr = adPlatConfig.adIdVals.split(",");
        if (idsarr.length < 2) {
            return false;
        }

        final String appId = idsarr[0];
        final String adzId = idsarr[1];
        log("appid : " + appId);
        log("pid : " + adzId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(adzId)) {
            return false;
        }
        // ctx is cast to Activity here and in both runnables, so it must be one; a finishing
        // activity fails the request at once.
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }

        // The request goes ahead even if initialization does not succeed; a failure then surfaces
        // through onAdFailed or the catch below.
        if (!MimoSdkManager.getInstance().isInit()) {
            log("SDK初始化失败");
            MimoSdkManager.getInstance().initMimoSdk(ctx, appId);
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from creating or loading the worker is turned into a request
                    // failure, not thrown to the caller.
                    mAdWorker = AdWorkerFactory.getRewardVideoAdWorker(ctx, adzId, AdType.AD_REWARDED_VIDEO);
                    mAdWorker.setListener(adListener);
                    mAdWorker.load();
                } catch (Exception e) {
                    String error = e.getMessage();
                    log("请求广告失败 error :" + error);
                    notifyRequestAdFail(error);
                }
            }
        });
        // True only means the load was started; success or failure comes later via onAdLoaded,
        // onAdFailed or the catch.
        return true;
    }

    @Override
    public void startShowAd() {
        // A show call before onAdLoaded, or after onVideoStart has cleared the flag, is ignored
        // with no callback.
        if (!isLoaded || mAdWorker == null) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAdWorker.show();
                } catch (Exception e) {
                    String error = e.getMessage();
                    log("展示广告失败 error :" + error);
                    // A show error is reported as a close, so the caller sees the ad end, not a
                    // request failure.
                    notifyCloseVideoAd();
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Detaching the listener first keeps late SDK callbacks from reaching this adapter after
        // cleanup.
        if (mAdWorker != null) {
            mAdWorker.setListener(null);
            mAdWorker = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    private MimoRewardVideoListener adListener = new MimoRewardVideoListener() {

        @Override
        public void onVideoStart() {
            log("onVideoStart");
            notifyVideoStarted();
            // Cleared once playback starts, so the same ad is not offered for showing again.
            isLoaded = false;
        }

        @Override
        public void onVideoPause() {
            log("onVideoPause");
        }

        @Override
        public void onVideoComplete() {
            log("onVideoComplete");
            notifyVideoCompleted();
            allowReward = true;
        }

        @Override
        public void onAdPresent() {
            log("onAdPresent");
        }

        @Override
        public void onAdClick() {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdDismissed() {
            log("onAdDismissed");
            // Reward only if onVideoComplete ran before dismissal; closing early skips straight to
            // the close notice.
            if (allowReward) {
                notifyVideoRewarded("");
                allowReward = false;
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onAdFailed(String error) {
            log("onAdFailed:" + error);
            notifyRequestAdFail(error);
        }

        @Override
        public void onAdLoaded(int adCount) {
            log("onAdLoaded");
            notifyRequestAdSuccess();
            // Marks the ad ready, which enables startShowAd and makes isLoaded() return true.
            isLoaded = true;
        }

        @Override
        public void onStimulateSuccess() {
            log("onStimulateSuccess");
        }
    };

    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Mimo Video ";
        DAULogger.LogDByDebug(TAG + msg);
    }
}
