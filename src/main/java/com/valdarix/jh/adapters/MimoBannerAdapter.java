/*
 * Shows a bottom banner through the Mimo SDK. A request passes several gates before it loads
 * anything: the ids parse, the activity is alive, the API level is at least 19, the shared
 * MimoSdkManager is initialised, and the manager's load and close throttles allow it. It then adds
 * a 54dp RelativeLayout to the bottom of rootView and asks an ad worker to load and show the
 * banner into it. The listener treats the first onAdPresent as request success plus show and
 * records the load time in the manager. Later presents only re-report when banShowTime is above
 * 30. getBannerCloseTime records the close time for the close throttle, and onFinishClearCache
 * recycles the worker and removes the container.
 */
package com.valdarix.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUBannerConfig;
import com.valdarix.jh.listenser.DAUBannerCoreListener;
import com.valdarix.jh.utils.DAULogger;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class MimoBannerAdapter extends DAUBannerAdapter {

    //平台ID
    public static final int ADPLAT_ID = 640;

    //打印tag名 为平台ID
    private static String TAG = ADPLAT_ID + "------Mimo Banner ";

    /**
     * Compared against Build.VERSION.SDK_INT; devices below API level 19 get no request.
     */
    private static int VERSION_CODES_KITKAT = 19;

    /**
     * Created fresh on every request inside rootView, and removed when a request fails before
     * showing or when the cache is cleared.
     */
    private RelativeLayout container;
    private IAdWorker mAdWorker;

    /**
     * False until the first onAdPresent of a request. It separates the first display, which
     * completes the request, from later displays of the same banner.
     */
    private boolean isShowAd = false;

    private MimoAdListener mMimoAdListener = new MimoAdListener() {
        @Override
        public void onAdPresent() {
            log(" 展示广告 ");
            if (isTimeOut) return;
            if (ctx == null || ((Activity) ctx).isFinishing()) return;

            // A present after the first, when banShowTime is above 30, is reported as a new
            // request and a new show, without notifying the framework again.
            if (isShowAd && adPlatConfig.banShowTime > 30) {
                log("上报广告请求");
                reportRequestAd();
                reportRequest();
                reportShow();

            }

            // Only the first present notifies success and show. It also stores the current time as
            // the manager's banner load time, which onFinishClearCache later resets to 0.
            if (!isShowAd) {
                notifyRequestAdSuccess();
                notifyShowAd();
                isShowAd = true;
                MimoSdkManager.getInstance().setLoadBannerTime(System.currentTimeMillis());
            }
        }

        @Override
        public void onAdLoaded(int adCount) {
            log(" 广告加载成功 ");
        }

        @Override
        public void onAdFailed(final String error) {
            final String msg = " paramString : " + error;
            log(" 请求失败 msg : " + msg);

            if (isTimeOut) return;
            if (ctx == null || ((Activity) ctx).isFinishing()) return;

            // A failure after the banner has already shown is only reported as a request when
            // banShowTime exceeds 30. It neither removes the container nor notifies failure.
            if (isShowAd && adPlatConfig.banShowTime > 30) {
                log("上报广告请求");
                reportRequestAd();
            }

            // A failure before any display removes the container on the UI thread and fails the
            // request. Errors during removal are only logged.
            if (!isShowAd) {

                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            log("onAdFailed container : " + String.valueOf(container));
                            if (container != null) {
                                container.setVisibility(View.GONE);
                            }
                            if (rootView != null) {
                                rootView.removeView(container);
                            }
                        } catch (Exception e) {
                            log("onAdFailed  e :" + e.getMessage());
                        }
                    }
                });
                isShowAd = false;
                notifyRequestAdFail(msg);
            }
        }

        @Override
        public void onAdDismissed() {
            log(" 关闭广告 ");
            // Cleared so the next present of this adapter counts as a first display again.
            isShowAd = false;
            notifyCloseAd();
        }

        @Override
        public void onAdClick() {
            log(" 点击广告");
            notifyClickAd();
        }

        @Override
        public void onStimulateSuccess() {
            log(" onStimulateSuccess ");
        }
    };

    public MimoBannerAdapter(ViewGroup viewGroup, Context context, DAUBannerConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener coreListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, coreListener);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");

        isShowAd = false;

        String ids[] = adPlatConfig.adIdVals.split(",");
        // This logs the array object itself, not the ids.
        log("ids : " + ids);
        if (ids.length >= 2) {
            final String appid = ids[0];
            final String pid = ids[1];

            log("appid : " + appid);
            log("pid : " + pid);

            // For example "app,pos" gives appid "app" and pid "pos"; an empty part on either side
            // rejects the request.
            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid) ) return false;

            if (ctx == null || ((Activity) ctx).isFinishing()) return false;

            if (Build.VERSION.SDK_INT < VERSION_CODES_KITKAT) {
                log("在API19以下不显示广告");
                return false;
            }

            // When the SDK is not initialised, this starts initialisation with appid and fails the
            // current request. A later request can proceed once isInit reports true.
            if (!MimoSdkManager.getInstance().isInit()) {
                log("SDK初始化失败");
                MimoSdkManager.getInstance().initMimoSdk(ctx, appid);
                return false;
            }

            // These two manager checks are throttles shared through the singleton; either one
            // rejecting ends the request before any view is created.
            if (!MimoSdkManager.getInstance().allowLoadBanner()) {
                log("重新请求时间没超过3600S，不去请求新广告");
                return false;
            }

            //距上次关闭广告需超过60s
            if (!MimoSdkManager.getInstance().allowShowCloseBanner()) {
                log("关闭广告时间没有超过60s，不展示广告");
                return false;
            }

            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        container = new RelativeLayout(ctx);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                dip2px(54));
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        if (rootView != null) {
                            rootView.addView(container, layoutParams);
                        }

                        // The worker is bound to this container and listener; loadAndShow both
                        // loads and displays the banner for the placement id.
                        mAdWorker = AdWorkerFactory.getAdWorker(ctx, container, mMimoAdListener, AdType.AD_BANNER);
                        mAdWorker.loadAndShow(pid);
                    } catch (Exception e) {
                        String msg = e.getMessage();
                        log("请求广告失败 error :" + msg);
                        notifyRequestAdFail(msg);
                    }
                }
            });

            return true;
        }

        return false;
    }

    @Override
    public int getBannerCloseTime() {
        // Stores the close time in the shared manager, which allowShowCloseBanner checks on later
        // requests. The returned 60000 is in milliseconds.
        MimoSdkManager.getInstance().setCloseBannerTime(System.currentTimeMillis());
        return 60000;
    }

    @Override
    public void onFinishClearCache() {
        if (ctx == null || ((Activity) ctx).isFinishing()) return;

        isShowAd = false;

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Zeroes the load time that onAdPresent recorded in the shared manager.
                    MimoSdkManager.getInstance().setLoadBannerTime(0);
                    if (mAdWorker != null) {
                        // The worker is recycled and dropped, so a new request always builds a
                        // fresh one.
                        mAdWorker.recycle();
                        mAdWorker = null;
                    }

                    log("onFinishClearCache container : " + String.valueOf(container));
                    if (container != null) {
                        container.setVisibility(View.GONE);
                    }

                    if (rootView != null) {
                        rootView.removeView(container);
                    }

                    if (mMimoAdListener != null) {
                        mMimoAdListener = null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    log("onFinishClearCache  e :" + e.getMessage());
                }
            }
        });
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // The inherited finish() ends the timed-out request; late callbacks then stop at the
        // isTimeOut checks.
        finish();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    //dp转px
    private int dip2px(float dpValue) {
        // Reads the screen density, so ctx must be non-null here; the caller runs inside a request
        // that has already checked ctx.
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel; for example
        // 54 × 2.75 = 148.5 becomes 149.
        return (int) (dpValue * scale + 0.5f);
    }

    //打印tag，前缀为平台ID
    private void log(String text) {
        // The static TAG is overwritten with the current platform id on every call, so the default
        // built from ADPLAT_ID 640 is replaced by whatever platId the config carries.
        TAG = adPlatConfig.platId + "------Mimo Banner ";
        DAULogger.LogDByDebug(TAG + text);
    }
}
