/*
 * Adapts video ads to the interstitial flow: startloadInter asks the subclass for an ad, posts a
 * 60000 ms watchdog that calls startloadInter again if no answer comes, and counts the request. On
 * failure the watchdog is cleared and, on the UI thread, reloadVideoForFailed either schedules a
 * retry or sets the state to FAIL, which isLoadFaile reports. A success resets the retry count and
 * tells the listener, and closing an ad resets the state and posts an immediate reload. The
 * Handler holds every watchdog and retry, finish removes them all, and events are counted in
 * NumUtil under keys 1_platId_event.
 */
package com.valdarix.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUInterstitialConfig;
import com.valdarix.jh.listenser.DAUInterstitialCoreListener;
import com.valdarix.jh.utils.DAULogger;
import com.valdarix.jh.utils.NumUtil;

public abstract class DAUVideoIntersAdapter extends DAUInterstitialAdapter {

    public static int STATE_START = 0;
    public static int STATE_SUCCESS = 1;
    public static int STATE_FAIL = 2;
    protected int mVideoInterState = STATE_START;
    private int DELAY_TIME = 60 * 1000;
    private double mReqInter = 5;
    private double mRetryTimes = 3;
    private Runnable TimeDownRunnable = new Runnable() {

        @Override
        public void run() {
            DAULogger.LogDByDebug("TimeDownRunnable run videoInter");
            startloadInter();
        }
    };

    protected DAUInterstitialCoreListener coreListener;

    private Handler mHandler;

    public DAUVideoIntersAdapter(Context context, DAUInterstitialConfig dauAdz, DAUAdPlatDistribConfig adzPlant,
                                 DAUInterstitialCoreListener videoListener) {
        // The fields are set again after the super constructor, and the retry settings replace the
        // defaults of 3 retries and 5 s only when positive.
        super(context, dauAdz, adzPlant, videoListener);
        ctx = context;
        adzConfig = dauAdz;
        adPlatConfig = adzPlant;
        coreListener = videoListener;

        mHandler = new Handler();
        if (adzPlant.retryTimes > 0)
            mRetryTimes = adzPlant.retryTimes;
        if (adzPlant.reqInter > 0)
            mReqInter = adzPlant.reqInter;
    }

    public int getAdPlatId() {
        return adPlatConfig.platId;
    }

    public double getAdPriorityPercent() {
        // Example: priority 1, percent 0.25 and platId 522 give 125 + 0.000522 = 125.000522; the
        // platId term separates adapters with equal priority and percent.
        return (adPlatConfig.priority + adPlatConfig.percent) * 100.0 + (double) adPlatConfig.platId / 1000000;
    }

    public int getAdPriority() {
        return adPlatConfig.priority;
    }

    public double getAdPercent() {
        return adPlatConfig.percent;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void startloadInter() {
        DAULogger.LogDByDebug("DAUVideoIntersAdapter startloadInter");
        // No stop flag is checked here; a request goes out whenever canRequstAd and startRequestAd
        // both return true.
        mVideoInterState = STATE_START;
        if (canRequstAd() && startRequestAd()) {
            // The watchdog is posted only if the state is still START, so a success reported
            // during startRequestAd skips it.
            if (mVideoInterState == STATE_START) {
                mHandler.postDelayed(TimeDownRunnable, DELAY_TIME);
            }
            reportRequestAd();
            setNumCount(0);
        }
    }

    private boolean canRequstAd() {
        return NumUtil.getInstance().canReqMaxNum(adPlatConfig,1);
    }

    private void setNumCount(int event) {
        // Event 2 (a show) is always counted; request, load and click events are counted only when
        // timesLimit is set and is not 0,0,0,0.
        if(event == 2||(!(adPlatConfig.timesLimit==null||TextUtils.equals(adPlatConfig.timesLimit,"0,0,0,0")))){
            NumUtil.getInstance().setNumCount("1"+"_"+adPlatConfig.platId+"_"+event);
        }
    }

    public abstract boolean startRequestAd();

    public abstract boolean isLoaded();

    @Override
    public boolean isLoadFaile() {
        // Only reloadVideoForFailed sets FAIL, so this stays false while retries are still
        // pending.
        return mVideoInterState == STATE_FAIL;
    }

    public abstract void startShowAd();

    public abstract void onFinishClearCache();

    @Override
    public Double getShowNumPercent() {
        DAULogger.LogDByDebug("adPlatConfig.percent : " + adPlatConfig.percent);
        // Example: 2 counted shows and percent 0.5 give 4.0.
        return NumUtil.getInstance().getNumCount("1" + "_" + adPlatConfig.platId+"_2") / adPlatConfig.percent;
    }

    @Override
    public void finish() {
        onFinishClearCache();
        coreListener = null;
        // Removing every posted runnable stops a pending watchdog, retry or post-close reload from
        // running after finish.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void notifyRequestAdFail(String error) {
        DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdFail:" + error);
        mHandler.removeCallbacks(TimeDownRunnable);
        // The cast requires ctx to be an Activity; while it is finishing, no retry is scheduled
        // and the state is left as it was.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadVideoForFailed();
                }
            });
        }
    }

    @Override
    public void notifyRequestAdSuccess() {
        DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdSuccess");
        // The state becomes SUCCESS before the listener is told, so isLoadFaile is already false
        // inside onReceiveAdSuccess.
        mVideoInterState = STATE_SUCCESS;
        reloadCount = 0;
        mHandler.removeCallbacks(TimeDownRunnable);
        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(this);
        }
        reportRequestAdScucess();
        setNumCount(1);
    }

    @Override
    public void notifyShowAd() {
        DAULogger.LogD(getClass().getSimpleName() + " notifyShowAd");
        reportShowAd();
        if (coreListener != null) {
            coreListener.onShowAd(this);
        }
        setNumCount(2);
    }

    @Override
    public void notifyClickAd() {
        DAULogger.LogD(getClass().getSimpleName() + " notifyClickAd");
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(this);
        }
        setNumCount(3);
    }

    @Override
    public void notifyCloseAd() {
        DAULogger.LogD(getClass().getSimpleName() + " notifyCloseAd");
        mVideoInterState = STATE_START;
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
        // A zero delay still goes through the Handler, so the reload runs after this callback
        // returns rather than inside it.
        reloadVideoDelay(0);
    }

    int reloadCount = 0;

    protected void reloadVideoForFailed() {
        boolean netAvailable = isNetworkAvailable(ctx);
        long delaytime = (long) (mReqInter * 1000);
        // Without network the count resets to 0 and retries go on every 60000 ms with no end; only
        // failures with network in a row (a success resets the count) reach mRetryTimes (default
        // 3) and mark the state FAIL.
        if (netAvailable) {
            delaytime = (long) (mReqInter * 1000);
            reloadCount++;
        } else {
            reloadCount = 0;
            delaytime = 60000;
        }
        // Example with defaults and the network up: failures 1 and 2 retry after 5 × 1000 = 5000
        // ms; the third makes reloadCount 3, which is not below 3, so the state becomes FAIL.
        if (reloadCount < mRetryTimes)
            reloadVideoDelay(delaytime);
        else
            mVideoInterState = STATE_FAIL;
    }

    private void reloadVideoDelay(long delaytime) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startloadInter();

            }

        }, delaytime);
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Returns true once any network reports CONNECTED; no service or no list gives false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
