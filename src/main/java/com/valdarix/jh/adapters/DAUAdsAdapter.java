/*
 * Base for one ad platform's adapter in one ad slot. It holds the slot and platform configs and
 * runs a single-thread timeout timer. It turns request, success, show, click and timeout events
 * into report query strings, sent through DAUConstant, and into optional ReaAdListener callbacks.
 * Subclasses call the protected report methods from their notify methods, and startTimer runs
 * before a request so that, if no result arrives in time, the timer thread reports a timeout and
 * calls notifyRequestAdFail and requestTimeOut. canReportClick ties clicks to shows: a reported
 * show enables one click report, and startTimer or a reported click disables it again.
 */
package com.valdarix.jh.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.valdarix.common.BaseActivityHelper;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUAdzBaseConfig;
import com.valdarix.jh.sdk.DAUAdzManager;
import com.valdarix.jh.sdk.DAUConstant;
import com.valdarix.jh.utils.DAULogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 广告平台adapter 基类
 *
 */
public abstract class DAUAdsAdapter {

    /**
     * 超时定义的变量
     */
    protected boolean isTimeOut = false;
    /**
     * 控制点击
     */
    protected boolean canReportClick = false;
    /**
     * 时长计时器
     */
    protected ScheduledExecutorService reqTimeListenerTimer;
    /**
     * Timeout in milliseconds used by the no-argument startTimer; setReqOutTime changes it.
     */
    protected int reqOutTime = 2000;
    public static final boolean IS_DBT_API = false;
    public static final int ADPLAT_ID = 0;
    protected DAUAdzBaseConfig adzConfig;
    protected DAUAdPlatDistribConfig adPlatConfig;
    protected Context ctx;

    /**
     * Optional; every report method checks it for null, so leaving it unset only skips the
     * callbacks.
     */
    private ReaAdListener mReaAdListener;

    public int getReqOutTime() {
        return reqOutTime;
    }

    public void setReqOutTime(int reqOutTime) {
        this.reqOutTime = reqOutTime;
    }

    /**
     * Called on the timer thread after the timeout report has been sent, notifyRequestAdFail has
     * run and isTimeOut is set.
     */
    public abstract void requestTimeOut();

    public boolean onBackPressed() {
        return false;
    }

    /**
     * 开始广告计时
     */
    public void startTimer(int time) {
        // A negative delay is logged and no timer is started; zero schedules the timeout to run at
        // once.
        if (time < 0) {
            DAULogger.LogE("startTimer time < 0");
            return;
        }
        // A new request starts with clicks disabled until the next reported show.
        canReportClick = false;
        // The previous timer is shut down first, so each adapter has at most one pending timeout.
        if (reqTimeListenerTimer != null) {
            reqTimeListenerTimer.shutdownNow();
            reqTimeListenerTimer = null;
        }
        reqTimeListenerTimer = Executors.newScheduledThreadPool(1);
        reqTimeListenerTimer.schedule(new Runnable() {
            @Override
            public void run() {
                // notifyRequestAdFail runs before isTimeOut is set because the banner and native
                // versions return early once isTimeOut is true; swapping these lines would drop
                // the failure callback.
                reportTimeOutFail();
                notifyRequestAdFail("requestTimeOut");
                isTimeOut = true;
                requestTimeOut();
            }
        }, time, TimeUnit.MILLISECONDS);
    }

    public void startTimer() {
        startTimer(reqOutTime);
    }

    /**
     * Does nothing when no timer is running, so it may be called repeatedly.
     */
    public void stopTimer() {
        if (reqTimeListenerTimer != null) {
            reqTimeListenerTimer.shutdownNow();
            reqTimeListenerTimer = null;
        }
    }

    @Override
    public Object clone() {
        // Object.clone makes a shallow copy, so the clone shares configs, context, listener and
        // timer with this adapter; if the runtime class is not Cloneable, the exception is printed
        // and null is returned.
        DAUAdsAdapter adapter = null;
        try {
            adapter = (DAUAdsAdapter) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return adapter;
    }

    private void reportSever(String param) {
        DAUConstant.getInstance().reportSever(param);
    }

    /**
     * Builds the query string shared by all reports. setParam refreshes the DAUConstant fields
     * first, and moreParam is inserted only when adsUpMoreDtl is exactly "1" (a null value does
     * not match). adzConfig and adPlatConfig must be set before any report.
     */
    private String getReportParam() {
        DAUConstant con = DAUConstant.getInstance();
        con.setParam();
        String more = "";

        if (TextUtils.equals(DAUAdzManager.getInstance().adsUpMoreDtl, "1")) {
            more = con.moreParam;
        }
        String param = "appVer=" + con.appVer + "&adzType="
                + adzConfig.adzType + "&osVer=" + con.osVer
                + "&platformId=" + adPlatConfig.platId + "&adzId=" + adzConfig.adzId
                + "&devType=1&appId=" + con.appId
                + "&pkg=" + con.pkg
                + "&chnl=" + con.chnl
                + "&deviceId=" + con.deviceId + "&isbroken=" + con.isbroken
                + more
                + "&upVer=" + con.upVer;
        return param;
    }

    /**
     * upType codes used in this class: 1 request started, 2 request succeeded, 3 shown, 4 clicked,
     * 10 timed out.
     */
    protected void reportRequestAd() {
        String param = getReportParam();
        param += "&upType=1";
        reportSever(param);
    }

    protected void reportRequestAdFail() {
        if (mReaAdListener != null) {
            mReaAdListener.ReqCallBack(false);
        }
    }

    /**
     * The listener hears of the success before the upType=2 report is sent.
     */
    protected void reportRequestAdScucess() {
        if (mReaAdListener != null) {
            mReaAdListener.ReqCallBack(true);
        }
        reportRequest();
    }

    protected void reportShowAd(){
        if (mReaAdListener != null) {
            mReaAdListener.ShowCallBack();
        }
        reportShow();
    }

    protected void reportClickAd(){
        // A click before a show, or a second click after the first reported one, is ignored here
        // and again inside reportClick.
        if (!canReportClick){
            return;
        }
        if (mReaAdListener != null) {
            mReaAdListener.ClickCallBack();
        }
        reportClick();
    }
    public void setReaAdListener(ReaAdListener listener) {
        this.mReaAdListener = listener;
    }

    protected void reportRequest() {
        String param = getReportParam();
        param += "&upType=2";
        reportSever(param);
    }

    /**
     * Setting canReportClick here is what lets the next click be reported.
     */
    protected void reportShow() {
        canReportClick = true;
        String param = getReportParam();
        param += "&upType=3";
        reportSever(param);

        // Only types 0 to 3 have entries in EventShowType; any other type skips this analytics
        // event.
        if (adzConfig.adzType == 0 || adzConfig.adzType == 1
                || adzConfig.adzType == 2 || adzConfig.adzType == 3) {
            BaseActivityHelper.onEvent(ctx, DAUAdzManager.getInstance().appId + "_" + adzConfig.adzId, EventShowType[adzConfig.adzType]);
        }

    }

    protected void reportClick() {
        if (!canReportClick) {
            return;
        }
        // Cleared before sending, so one show yields at most one click report.
        canReportClick = false;

        String param = getReportParam();
        param += "&upType=4";
        reportSever(param);

        if (adzConfig.adzType == 0 || adzConfig.adzType == 1
                || adzConfig.adzType == 2 || adzConfig.adzType == 3) {
            BaseActivityHelper.onEvent(ctx, DAUAdzManager.getInstance().appId + "_" + adzConfig.adzId, EventClickType[adzConfig.adzType]);
        }

        // Unlike the event above, this one is sent for any adzType; AdEventClick also has a fifth
        // entry, for type 4.
        BaseActivityHelper.onEventByAds(AdEventClick[adzConfig.adzType]);
    }


    /**
     * Sends the upType=10 report; called from the timer here and from the interstitial adapter's
     * handler timeout.
     */
    public void reportTimeOutFail() {
        String param = getReportParam();
        param += "&upType=10";
        reportSever(param);
    }


    /**
     * Indexed by adzType: 0 banner, 1 interstitial, 2 splash, 3 native, the same order as
     * AdEventClick.
     */
    public String[] EventShowType = new String[]{
            "dbtAds_ban_show",
            "dbtAds_itst_show",
            "dbtAds_splash_show",
            "dbtAds_native_show",
    };

    public String[] EventClickType = new String[]{
            "dbtAds_ban_click",
            "dbtAds_itst_click",
            "dbtAds_splash_click",
            "dbtAds_native_click"
    };

    public String[] AdEventClick = new String[]{
            "banner_click",//ADZ_TYPE_BANNER
            "inters_click",//ADZ_TYPE_INTERSTITIAL
            "splash_click",//ADZ_TYPE_SPLASH
            "native_click",//ADZ_TYPE_NATIVE
            "video_click"//ADZ_TYPE_REWARDVIDEO
    };

    //请求广告，返回true代表已发起请求
    public abstract boolean handle(int reqCount);

    public abstract void finish();

    /**
     * 请求广告失败回调
     * @param error 错误信息
     */
    public abstract void notifyRequestAdFail(String error);

    /**
     * 请求广告成功回调
     */
    public abstract void notifyRequestAdSuccess();

    public abstract void notifyShowAd();

    public abstract void notifyClickAd();


    /**
     * Callbacks arrive on the thread that calls the report method, which after a timeout can be
     * the timer thread.
     */
    public interface ReaAdListener{
        //请求回调 bl  true请求成功, false 请求失败
        void ReqCallBack(Boolean bl);
        //展示回调
        void ShowCallBack();
        //点击回调
        void ClickCallBack();
    }

}
