/*
 * Wraps the DAUAdzManager ad service in one app-wide singleton that the game calls for splash,
 * banner, interstitial and rewarded video ads. Each ad type is set up by an init call that hands
 * DAUAdzManager one of the listener fields below. Those listeners update shared flags and then
 * forward each event to an optional caller listener set through the setters. The flags link the ad
 * types: an interstitial's show time feeds the minimum-interval check, the ad-shown flag blocks a
 * "home" interstitial until one second after an ad closes, and on the oppo channel a pending
 * interstitial hides the banner. init(Application) runs first, and initInterstital supplies the
 * context and game name that interstitial analytics use.
 */
package com.valdarix.ad.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valdarix.common.BaseActivityHelper;
import com.valdarix.common.UserApp;
import com.valdarix.common.utils.AdsAnalytics;
import com.valdarix.common.utils.TypeUtil;
import com.valdarix.jh.listenser.DAUBannerListener;
import com.valdarix.jh.listenser.DAUInterstitialListener;
import com.valdarix.jh.listenser.DAUSplashListener;
import com.valdarix.jh.listenser.DAUVideoListener;
import com.valdarix.jh.sdk.DAUAdzManager;
import com.valdarix.jh.utils.DAULogger;

public class DbtAdSdkManager {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static DbtAdSdkManager instance;
    /**
     * Prefixed to every message written through Log.
     */
    private static String TAG = DbtAdSdkManager.class.getSimpleName();
    /**
     * Reset when a video starts and set when it rewards, so the close log shows whether this play
     * earned a reward.
     */
    private boolean isVideoReward = false;
    private boolean isShowBanner = false;
    /**
     * Set by needHighMemory and passed to DAUAdzManager each time showBannerView shows the banner.
     */
    private boolean isHighMemorySDK = false;
    /**
     * On the oppo channel, true while an interstitial judged ready is on screen; while it is true,
     * showBannerView hides the banner instead of showing it.
     */
    private boolean isShowInsert = false;
    private boolean isAdsManagerInit = false;
    /**
     * True once an interstitial shows or a video starts, cleared one second after either closes; a
     * "home" interstitial request is dropped while it is true.
     */
    private boolean isInterVideoShow = false;
    /**
     * Assigned only in initInterstital and used as the analytics context for interstitial events.
     */
    private Context mContext;
    private DAUSplashListener mDAUSplashListener;
    private DAUBannerListener mBannerAdsListener;
    private DAUInterstitialListener mIntersAdsListener;
    private DAUVideoListener mDAUVideoListener;
    private String mGameName;
    /**
     * Handed to DAUAdzManager by initBanner; logs each banner event and forwards it to
     * mBannerAdsListener when one is set.
     */
    DAUBannerListener DAUBannerListener = new DAUBannerListener() {
        @Override
        public void onShowAd() {
            Log(" banner show");
            if(mBannerAdsListener != null){
                mBannerAdsListener.onShowAd();
            }
        }

        @Override
        public void onReceiveAdSuccess() {
            Log(" banner success");
            if(mBannerAdsListener != null){
                mBannerAdsListener.onReceiveAdSuccess();
            }
        }

        @Override
        public void onReceiveAdFailed(String error) {
            Log(" banner fail error " + error);
            if(mBannerAdsListener != null){
                mBannerAdsListener.onReceiveAdFailed(error);
            }
        }

        @Override
        public void onCloseAd() {
            Log(" banner close");
            if(mBannerAdsListener != null){
                mBannerAdsListener.onCloseAd();
            }
        }

        @Override
        public void onClickAd() {
            Log(" banner click");
            if(mBannerAdsListener != null){
                mBannerAdsListener.onClickAd();
            }
        }
    };
    /**
     * Handed to DAUAdzManager by initInterstital; keeps the interstitial flags and show time
     * current before forwarding to mIntersAdsListener.
     */
    DAUInterstitialListener DAUInterstitialListener = new DAUInterstitialListener() {
        @Override
        public void onShowAd() {
            isInterVideoShow = true;
            AdsAnalytics.EventAdsAnalyticsShow(mContext, AdsAnalytics.ADSTYPE.INSERT, mGameName);
            // The interval in canShowIntertitial is measured from here, so it counts from when an
            // ad actually appeared, not from when it was requested.
            lastShowTime = System.currentTimeMillis();
            if(mIntersAdsListener != null){
                mIntersAdsListener.onShowAd();
            }
        }

        @Override
        public void onReceiveAdSuccess() {
            Log(" inters 请求成功");
            if(mIntersAdsListener != null){
                mIntersAdsListener.onReceiveAdSuccess();
            }
        }

        @Override
        public void onReceiveAdFailed(String error) {
            Log(" inters 请求失败 error " + error);
            // A failed load clears the flag so that showBannerView can show the banner again on
            // oppo.
            isShowInsert = false;
            if(mIntersAdsListener != null){
                mIntersAdsListener.onReceiveAdFailed(error);
            }
        }

        @Override
        public void onCloseAd() {
            Log(" inters 点击关闭");
            // Must be cleared before showBannerView runs below, or showBannerView would see the
            // interstitial as still showing and hide the banner again.
            isShowInsert = false;
            if(mIntersAdsListener != null){
                mIntersAdsListener.onCloseAd();
            }
            if(isOppoProject() && isShowBanner){
                showBannerView();
            }

            // Keeps isInterVideoShow true for one more second after the close.
            setShowInterDelay();
        }

        @Override
        public void onClickAd() {
            Log(" inters 点击跳转");
            if(mIntersAdsListener != null){
                mIntersAdsListener.onClickAd();
            }
        }
    };
    /**
     * Handed to DAUAdzManager by initVideo; tracks the reward flag and shares isInterVideoShow
     * with interstitials before forwarding to mDAUVideoListener.
     */
    DAUVideoListener DAUVideoListener = new DAUVideoListener() {
        @Override
        public void onVideoStarted() {
            Log(" onVideoStarted");
            isVideoReward = false;
            isInterVideoShow = true;
            if(mDAUVideoListener != null){
                mDAUVideoListener.onVideoStarted();
            }
        }

        @Override
        public void onVideoRewarded(String s) {
            Log(" onVideoRewarded");
            isVideoReward = true;
            if(mDAUVideoListener != null){
                mDAUVideoListener.onVideoRewarded(s);
            }

        }

        @Override
        public void onVideoCompleted() {
            Log(" onVideoCompleted");
            if(mDAUVideoListener != null){
                mDAUVideoListener.onVideoCompleted();
            }

        }

        @Override
        public void onVideoAdLoaded() {
            Log(" onVideoAdLoaded");
            if(mDAUVideoListener != null){
                mDAUVideoListener.onVideoAdLoaded();
            }

        }

        @Override
        public void onVideoAdFailedToLoad(String s) {
            Log(" onVideoAdFailedToLoad");
            if(mDAUVideoListener != null){
                mDAUVideoListener.onVideoAdFailedToLoad(s);
            }

        }

        @Override
        public void onVideoAdClosed() {
            Log(" onVideoAdClosed isVideoReward : " + isVideoReward);
            // Same one-second hold as after an interstitial closes, so a "home" interstitial
            // cannot follow a video at once.
            setShowInterDelay();

            if(mDAUVideoListener != null){
                mDAUVideoListener.onVideoAdClosed();
            }
        }
    };
    /**
     * Milliseconds since epoch of the last interstitial show; 0 means none yet, so the first
     * interval check passes, since the current time minus 0 exceeds any interval.
     */
    private long lastShowTime = 0;
    /**
     * Interval in seconds given to TypeUtil.ObjectToIntDef as the default when reading the
     * "chapin_time" online setting; changed by setTimeInterval.
     */
    private int mInterTimeInterval = 30;

    /**
     * Double-checked creation: the class lock is taken only while no instance exists yet.
     */
    public static DbtAdSdkManager getInstance() {
        if (instance == null) {
            synchronized (DbtAdSdkManager.class) {
                if (instance == null) {
                    instance = new DbtAdSdkManager();
                }
            }
        }
        return instance;
    }


    private void Log(String msg){
        DAULogger.LogDByDebug(TAG + msg);
    }

    /**
     * Registers ad classes and the application with DAUAdzManager, then hooks every activity's
     * resume and pause to the ad pause and resume calls.
     */
    public void init(Application application){
        initAds(application);
        registerActivityStates(application);
    }

    /**
     * Manager and adapter classes from AdsClassLoader are registered before the application is
     * passed in.
     */
    public void  initAds(Application application){
        Log(" initAds Application");
        DAUAdzManager.getInstance().initManagerClass(AdsClassLoader.getManagerClass());
        DAUAdzManager.getInstance().initAdapterClass(AdsClassLoader.getAdapterClass());
        DAUAdzManager.getInstance().initApplication(application);
    }
    /**
     * 初始化广告
     */
    public void initAds(Context ctx){
        // The first call only sets the flag; any later call finishes the given context, which must
        // be an Activity or the cast throws.
        Log(" initAds isAdsManagerInit : " + isAdsManagerInit);
        if(isAdsManagerInit){
            ((Activity)ctx).finish();
        }else {
            isAdsManagerInit = true;
        }
    }

    /**
     *  init splash
     */
    public void initSplash(final Context ctx, ViewGroup layoutview) {
        // The context must be an Activity, since it is cast for addContentView and later for
        // runOnUiThread.
        Log(" initSplash");

        // With no container given, a full-screen RelativeLayout is added on top of the activity's
        // content to hold the splash.
        if(layoutview == null){
            layoutview = new RelativeLayout(ctx);
            ((Activity)ctx).addContentView(layoutview, new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Final copy so the anonymous listener below can capture the container and remove it on
        // close.
        final ViewGroup viewGroup = layoutview;
        DAUSplashListener DAUSplashListener = new DAUSplashListener() {
            @Override
            public void onShowAd() {
                Log("splash 展示成功");
                if(mDAUSplashListener != null){
                    mDAUSplashListener.onShowAd();
                }
            }

            @Override
            public void onReceiveAdSuccess() {
                Log("splash 请求成功");
                if(mDAUSplashListener != null){
                    mDAUSplashListener.onReceiveAdSuccess();
                }
            }

            @Override
            public void onReceiveAdFailed(String error) {
                Log("splash 请求失败" + error);
                if(mDAUSplashListener != null){
                    mDAUSplashListener.onReceiveAdFailed(error);
                }
            }

            @Override
            public void onCloseAd() {
                Log("splash 点击关闭");
                removeSplashView(ctx, viewGroup);
                if(mDAUSplashListener != null){
                    mDAUSplashListener.onCloseAd();
                }
                // Cleared after forwarding the close, so later splash events reach no caller until
                // setSplashListener is called again.
                mDAUSplashListener = null;
            }

            @Override
            public void onClickAd() {
                Log("splash 点击跳转");
                if(mDAUSplashListener != null){
                    mDAUSplashListener.onClickAd();
                }
            }
        };
        DAUAdzManager.getInstance().showSplash(viewGroup, ctx, DAUSplashListener);
    }

    private void removeSplashView(final Context ctx, final ViewGroup viewGroup){
        Log("removeSplashView viewGroup " + viewGroup);
        // Does nothing, not even removeSplash, when the context is null or the activity is
        // finishing; otherwise the view work is posted to the UI thread.
        if(ctx != null && !((Activity)ctx).isFinishing()){
            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(viewGroup != null){
                        viewGroup.setVisibility(View.GONE);
                        viewGroup.removeAllViews();
                        // Detaching the emptied container keeps it out of the activity's view tree
                        // after the splash ends.
                        ViewGroup rootParent = (ViewGroup) viewGroup.getParent();
                        if(rootParent != null){
                            rootParent.removeView(viewGroup);
                        }
                    }
                    DAUAdzManager.getInstance().removeSplash();
                }
            });
        }
    }

    /**
     * Instructions for release resources, destroy splash view
     */
    public void onDestroySplash() {

        // Dropping the caller listener first stops any later splash event from being forwarded.
        mDAUSplashListener = null;
        DAUAdzManager.getInstance().removeSplash();
    }

    /**
     * 初始化banner广告
     */
    public void initBanner(Context ctx, ViewGroup adsContainer) {
        Log(" initBanner");

        // Always passes the shared banner listener; callers receive events through
        // setBannerListener instead.
        DAUAdzManager.getInstance().initBanner(ctx, DAUBannerListener, adsContainer);
    }

    /**
     * 设置banner类型
     */
    public void needHighMemory(boolean need) {
        isHighMemorySDK = need;
    }

    /**
     * 展示banner view
     */
    public void showBannerView(){

        Log("  showBannerView isHighMemorySDK : " + isHighMemorySDK);

        // On oppo, a banner request made while an interstitial is showing hides the banner
        // instead.
        if(isOppoProject() && isShowInsert){
            hiddenBannerView();
        }else {
            DAUAdzManager.getInstance().showBanner(isHighMemorySDK);
        }
    }

    /**
     *  隐藏banner
     */
    public void hiddenBannerView() {

        Log(" hiddenBannerView");
        DAUAdzManager.getInstance().hiddenBanner();
    }

    public void destroyBanner() {
        // Clears the caller listener so banner events are only logged from now on.
        mBannerAdsListener = null;
        DAUAdzManager.getInstance().destroyBanner();
    }

    /**
     * 初始化插屏广告
     */
    public void initInterstital(Context ctx) {
        Log(" initInterstital");
        // Resets the oppo flag and stores the context and the package name as the default game
        // name for analytics.
        isShowInsert = false;
        mContext = ctx;
        mGameName =  UserApp.getAppPkgName(mContext);
        DAUAdzManager.getInstance().initInterstitial(ctx,DAUInterstitialListener);
    }

    public boolean isInterstitialReady(){
        // True only when DAUAdzManager has an ad loaded and the minimum interval since the last
        // show has passed.
        return  DAUAdzManager.getInstance().isInterstitialReady() && canShowIntertitial();
    }

    public void showInterstitalView(String game){
        // Overrides the game name that analytics use and the "home" check compares against.
        mGameName = game;
        showInterstitalView();
    }
    public void showInterstitalView(){

        // The "all" event is recorded for every request; the "select" event below only for
        // requests that pass the interval check.
        AdsAnalytics.EventAdsAnalyticsAll(mContext, AdsAnalytics.ADSTYPE.INSERT, mGameName);

        if(canShowIntertitial()) {

            AdsAnalytics.EventAdsAnalyticsSelect(mContext, AdsAnalytics.ADSTYPE.INSERT, mGameName);
            // A request whose game name is exactly "home" is dropped while isInterVideoShow is
            // true, that is during an ad or within one second after it closes.
            Log(" showInterstitalView isVideoShow ： " + isInterVideoShow);
            // 回到首頁则不做处理
            if(TextUtils.equals("home", mGameName) && isInterVideoShow){
                return;
            }
            // On oppo, readiness is checked first so the banner is hidden only when an
            // interstitial is really about to appear.
            if(isOppoProject()){
                //判断插屏是否ok，ok则隐藏banner
                if(DAUAdzManager.getInstance().isInterstitialReady()){
                    isShowInsert = true;
                    if(isShowBanner){
                        hiddenBannerView();
                    }

                }else {
                    isShowInsert = false;
                }
            }

            // Called whenever the interval allows, even when the oppo readiness check failed.
            DAUAdzManager.getInstance().showInterstitial();
        }
    }

    /**
     *  释放插屏资源
     */
    public void destroyInters() {
        // Clears the caller listener; the internal listener still updates flags if events arrive.
        mIntersAdsListener = null;
        DAUAdzManager.getInstance().destroyInters();
    }
    /**
     * 初始化广告
     */
    public void initVideo(Context ctx) {

        // Always passes the shared video listener; callers receive events through
        // setVideoListener.
        DAUAdzManager.getInstance().initVideo(ctx, DAUVideoListener);
    }
    public boolean isVideoReady(){
        // Unlike isInterstitialReady, no minimum interval applies to videos.
        return DAUAdzManager.getInstance().isVideoReady();
    }
    public void showVideo(){
        DAUAdzManager.getInstance().showVideo();
    }

    /**
     * Called on every activity pause through the lifecycle callbacks; null is passed as the
     * activity.
     */
    private void onPause() {

        Log(" onPause");
        DAUAdzManager.getInstance().pause(null);
    }

    private void onResume() {

        Log(" onResume");
        // Called on every activity resume through the lifecycle callbacks, again with null.
        DAUAdzManager.getInstance().resume(null);

    }
    /**
     * Adaptive screen orientation, handled by the ad manager
     */
    public void onConfigurationChanged(Context ctx, Configuration newConfig) {
        DAUAdzManager.getInstance().onConfigurationChanged(ctx, newConfig);
    }

    /**
     * BackPress
     */
    public boolean onBackPressed() {
        Log(" onBackPressed");
        return DAUAdzManager.getInstance().onBackPressed();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread with one,
     * such as the main thread; the flag clears 1000 ms after the close callback.
     */
    private void setShowInterDelay(){

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isInterVideoShow = false;
            }
        }, 1000);
    }

    private boolean isOppoProject(){
        // The channel must equal "oppo" exactly; a null or differently cased channel counts as not
        // oppo.
        return TextUtils.equals(UserApp.getAppChannel(), "oppo");
    }

    /**
     * Release ad manager resources
     */
    public void onDestory() {
        Log(" onDestory : ");
        DAUAdzManager.getInstance().onDestroy();
    }
    /**
     * activity result
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log(" onActivityResult : ");
        DAUAdzManager.getInstance().onActivityResult(requestCode, resultCode,data);
    }

    /**
     * Passing null stops forwarding; the internal listener keeps logging and updating flags.
     */
    public void setBannerListener(DAUBannerListener adsListener){
        mBannerAdsListener = adsListener;
    }

    public void setIntersListener(DAUInterstitialListener dauIntersListener){
        mIntersAdsListener = dauIntersListener;
    }

    public void setVideoListener(DAUVideoListener dauVideoListener){
        mDAUVideoListener = dauVideoListener;
    }

    public void setSplashListener(DAUSplashListener dauSplashListener){
        mDAUSplashListener = dauSplashListener;
    }


    /**
     * Only resume and pause are used, and they fire for each activity in the app, not only the one
     * showing ads.
     */
    private void registerActivityStates(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                onResume(); // 应用切到前台 处理业务逻辑
            }

            @Override
            public void onActivityPaused(Activity activity) {
                onPause(); // 应用切到后台 处理业务逻辑
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    protected boolean canShowIntertitial()
    {
        long currentTime = System.currentTimeMillis();
        // Read on each check, so a changed online value applies at once; mInterTimeInterval is the
        // fallback default.
        int intertitial_interval = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(UserApp.curApp(), "chapin_time"),mInterTimeInterval);

        // Example: with an interval of 30 and the last show 20 s ago, 20000 >= 30000 is false and
        // the show is refused; at 31 s it passes.
        if(currentTime - lastShowTime >= intertitial_interval * 1000)
        {
            Log(String.format("插屏的间隔时间：%d,大于配置时间:%d,允许展示插屏",((currentTime - lastShowTime) / 1000),intertitial_interval));
            //show advertisement
            return true;
        }
        else
        {
            Log(String.format("插屏的间隔时间：%d,小于配置时间:%d,**不允许展示插屏",((currentTime - lastShowTime) / 1000),intertitial_interval));
            return false;
        }
    }

    public void setTimeInterval(int intervalTime) {
        // Sets the default in seconds; the "chapin_time" online setting is passed in as the
        // primary value.
        mInterTimeInterval = intervalTime;
    }

}
