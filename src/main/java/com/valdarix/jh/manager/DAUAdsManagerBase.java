/*
 * Defines the contract an ad manager meets to drive banner, interstitial, splash, rewarded video
 * and native ads and to follow host lifecycle events. Most operations are abstract. The video
 * reporting hooks, loadVideoInters, onActivityResult and reSetConfig are empty defaults that a
 * subclass may override. A format is normally set up with its init call before its load, show and
 * ready calls are used.
 */
package com.valdarix.jh.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.valdarix.jh.config.DAUAdzBaseConfig;
import com.valdarix.jh.config.DAUBannerConfig;
import com.valdarix.jh.config.DAUInterstitialConfig;
import com.valdarix.jh.config.DAUNativeConfig;
import com.valdarix.jh.config.DAUSplashConfig;
import com.valdarix.jh.config.DAUVideoConfig;
import com.valdarix.jh.listenser.DAUBannerListener;
import com.valdarix.jh.listenser.DAUInterstitialListener;
import com.valdarix.jh.listenser.DAUNativeListener;
import com.valdarix.jh.listenser.DAUSplashListener;
import com.valdarix.jh.listenser.DAUVideoListener;

import java.util.Map;

public abstract class DAUAdsManagerBase {

    /**
     * Static methods are hidden rather than overridden, so this always returns null. Callers get a
     * working manager through a subclass's own static getInstance.
     */
    public static DAUAdsManagerBase getInstance() {
        return null;
    }


    /**
     * The container is where an implementation places the banner view when the banner is shown.
     */
    public abstract void initBanner(DAUBannerConfig mBannerConfig, Context context, DAUBannerListener listener, ViewGroup mMidlleContain);

    public abstract void showBanner(boolean normalflag);

    public abstract void hiddenBanner();

    public abstract void destroyBanner();


    public abstract void initInterstitial(DAUInterstitialConfig mInterstitialConfig, Context activity, DAUInterstitialListener interstitialListener);

    public abstract void loadInterstitial();

    public abstract void showInterstitial();

    public abstract boolean isInterstitialReady();

    public abstract void destroyInters();

    public abstract void showSplash(ViewGroup splashContain, DAUSplashConfig splashConfig, Context activity, DAUSplashListener splashListener);

    public abstract void removeSplash();


    public abstract void initVideo(DAUVideoConfig videoConfig, Context activity, DAUVideoListener videoListener);

    public abstract void loadVideo();

    public abstract void showVideo();

    public abstract boolean isVideoReady();

    /**
     * Does nothing by default, so a subclass that does no reporting can leave all three of these
     * hooks alone.
     */
    public void reportVideoRequest() {

    }

    public void reportVideoBack() {

    }

    public void loadVideoInters() {

    }


    public abstract void requestNativeAds(DAUNativeConfig nativeConfig, int num, Context activity, DAUNativeListener nativeListener);


    public abstract void resume(Context activity);

    public abstract void pause(Context activity);

    public abstract void stop(Context activity);

    public abstract boolean onBackPressed();


    public abstract void onConfigurationChanged(Context ctx, Configuration newConfig);

    public abstract void initApplication(Application ctx);


    /**
     * Empty default, so only managers whose ads need activity results have to override it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * Empty base hook. An overriding subclass can still call it after applying its own configs.
     */
    public void reSetConfig(Map<String, DAUAdzBaseConfig> adsConfigMap) {

    }



}
