/*
 * Implements the manager as a lazily created singleton that owns one controller each for banner,
 * interstitial, splash and video ads, and forwards each call to the matching controller. The init
 * methods, and showSplash, build a fresh controller from the config, context and listener, which
 * replaces any earlier one. Later load, show, ready and lifecycle calls go to whichever controller
 * is current. Most of them log a line and do nothing when that controller is null. Native ads get
 * a new controller on every request. The banner view goes into a caller-supplied container, which
 * is held in a field until destroyBanner clears it.
 */
package com.valdarix.jh.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valdarix.common.BaseActivityHelper;
import com.valdarix.jh.adapters.DAUAdsApp;
import com.valdarix.jh.config.DAUAdzBaseConfig;
import com.valdarix.jh.config.DAUBannerConfig;
import com.valdarix.jh.config.DAUInterstitialConfig;
import com.valdarix.jh.config.DAUNativeConfig;
import com.valdarix.jh.config.DAUSplashConfig;
import com.valdarix.jh.config.DAUVideoConfig;
import com.valdarix.jh.controllers.DAUBannerController;
import com.valdarix.jh.controllers.DAUInterstitialController;
import com.valdarix.jh.controllers.DAUNativeController;
import com.valdarix.jh.controllers.DAUSplashController;
import com.valdarix.jh.controllers.DAUVideoController;
import com.valdarix.jh.listenser.DAUBannerListener;
import com.valdarix.jh.listenser.DAUInterstitialListener;
import com.valdarix.jh.listenser.DAUNativeListener;
import com.valdarix.jh.listenser.DAUSplashListener;
import com.valdarix.jh.listenser.DAUVideoListener;
import com.valdarix.jh.sdk.DAUAdzManager;
import com.valdarix.jh.sdk.DAUConstant;
import com.valdarix.jh.utils.DAULogger;

import java.util.Map;

public class DAUAdsManagerDBT extends DAUAdsManagerBase {

    /**
     * Each controller is null until its init method runs, and every forwarding method checks for
     * that.
     */
    DAUBannerController mBannerController;
    DAUInterstitialController mIntersController;
    DAUSplashController mSplashController;
    DAUVideoController mVideoController;

    /**
     * This is the container passed to initBanner; showBanner adds the ad view to it.
     */
    private ViewGroup mBannerCantiner;
    /**
     * Set only when initBanner runs in portrait. Otherwise it keeps its previous value, which is 0
     * at first.
     */
    private int mStatusBarHeight;

    /**
     * The shared instance is created on the first getInstance call.
     */
    static DAUAdsManagerDBT instance;


    /**
     * Double-checked locking: the first check skips the lock once the instance exists. The second
     * check, inside the lock, stops two threads that both saw null from creating two managers.
     */
    public static DAUAdsManagerBase getInstance() {
        if (instance == null) {
            synchronized (DAUAdsManagerDBT.class) {
                if (instance == null) {
                    instance = new DAUAdsManagerDBT();
                }
            }
        }
        return instance;
    }

    @Override
    public void initBanner(DAUBannerConfig mBannerConfig, Context activity, DAUBannerListener bannerListener, ViewGroup mMidlleContain) {
        DAULogger.LogDByDebug("initBanner2");
        // Resumes the app-level adapter with this context before the banner controller is built.
        DAUAdsApp.getInstance().resume(activity);
        mBannerCantiner = mMidlleContain;
        // Replaces any earlier banner controller without destroying the old one.
        mBannerController = new DAUBannerController(mBannerConfig, activity, bannerListener);
        Configuration configuration = activity.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mStatusBarHeight = BaseActivityHelper.getStatusBarHeight(activity);
        }
    }


    @Override
    public void showBanner(boolean normalflag) {
        if (mBannerController == null) {
            DAULogger.LogDByDebug("No init Banner");
        } else {
            // The ad view is taken off its current parent before it is added again, because
            // ViewGroup.addView throws if the child already has a parent. This detaching only
            // happens when the container already holds children.
            if (mBannerCantiner != null && mBannerCantiner.getChildCount() > 0) {
                if (mBannerController.getAdView() != null) {
                    if (mBannerController.getAdView().getParent() != null) {
                        ViewGroup parent = (ViewGroup) mBannerController.getAdView().getParent();
                        parent.removeView((mBannerController.getAdView()));
                    }
                }
            }

            // show runs before the view is attached, so getAdView is read after show.
            mBannerController.show(normalflag);
            if (mBannerCantiner != null) {
                mBannerCantiner.addView(mBannerController.getAdView());
            }
        }

    }

    @Override
    public void hiddenBanner() {
        if (mBannerController != null) {
            mBannerController.close();
        }
    }

    @Override
    public void destroyBanner() {
        if (mBannerController != null) {
            mBannerController.destroy();
        }
        if (mBannerCantiner != null) {
            mBannerCantiner.removeAllViews();
            // With the container cleared, later showBanner calls still show the banner but no
            // longer attach it, until initBanner supplies a new container. The controller itself
            // is kept.
            mBannerCantiner = null;
        }
    }

    @Override
    public void initInterstitial(DAUInterstitialConfig config, Context activity, DAUInterstitialListener interstitialListener) {
        // Only a config whose adzCode is exactly "INTERSTITAL" creates a controller. Any other
        // code leaves the previous controller, or null, in place.
        if (TextUtils.equals("INTERSTITAL", config.adzCode)) {
            mIntersController = new DAUInterstitialController(config, activity, interstitialListener);
        }
    }

    @Override
    public void loadInterstitial() {
        if (mIntersController != null) {
            mIntersController.load();
        } else {
            DAULogger.LogE("No init Interstitial");
        }
    }

    @Override
    public void showInterstitial() {
        if (mIntersController != null) {
            DAULogger.LogE("showInterstitial ");
            mIntersController.show();
        } else {
            DAULogger.LogE("No init Interstitial");
        }
    }

    @Override
    public boolean isInterstitialReady() {
        // Returns false instead of failing when no interstitial was initialized.
        return mIntersController != null ? mIntersController.isLoaded() : false;
    }


    @Override
    public void destroyInters() {
        if (mIntersController != null) {
            // Closes the controller but keeps the reference, so load and show still reach it.
            mIntersController.close();
        }
    }


    @Override
    public void showSplash(ViewGroup splashContain, DAUSplashConfig splashConfig, Context activity, DAUSplashListener splashListener) {
        // Each call builds a new splash controller and shows it at once, with no separate init
        // step.
        mSplashController = new DAUSplashController(splashContain, splashConfig, activity, splashListener);
        mSplashController.show();
    }

    @Override
    public void removeSplash() {
        if (mSplashController != null) {
            mSplashController.remove();
        }

    }

    @Override
    public void initVideo(DAUVideoConfig videoConfig, Context activity, DAUVideoListener videoListener) {
        mVideoController = new DAUVideoController(videoConfig, activity, videoListener);
    }

    @Override
    public void loadVideo() {
        if (mVideoController != null) {
            mVideoController.load();
        } else {
            DAULogger.LogE("No init Video");
        }
    }

    @Override
    public void showVideo() {
        if (mVideoController != null) {
            mVideoController.show();
        } else {
            DAULogger.LogE("No init Video");
        }
    }

    @Override
    public boolean isVideoReady() {
        // Returns false when initVideo has not run.
        return mVideoController != null ? mVideoController.isLoaded() : false;
    }

    /**
     * 上报激励视频请求
     */
    @Override
    public void reportVideoRequest() {
        if (mVideoController != null) {
            mVideoController.reportVideoRequest();
        } else {
            DAULogger.LogE("No init Video");
        }
    }

    /**
     * 上报激励视频返回
     */
    @Override
    public void reportVideoBack() {
        if (mVideoController != null) {
            mVideoController.reportVideoBack();
        } else {
            DAULogger.LogE("No init Video");
        }
    }

    @Override
    public void requestNativeAds(DAUNativeConfig nativeConfig, int num, Context context, DAUNativeListener nativeListener) {
        // The native controller is local and not kept. Each request is therefore independent, and
        // lifecycle calls never reach it.
        DAUNativeController nativeController = new DAUNativeController(nativeConfig, context, nativeListener);
        nativeController.requestAds(num);
    }

    @Override
    public void resume(Context activity) {

        // The banner, interstitial and video controllers are resumed, but not splash. The context
        // argument is not used.
        if (mBannerController != null) {
            mBannerController.resume();
        }

        if (mIntersController != null) {
            mIntersController.resume();
        }
        if (mVideoController != null) {
            mVideoController.resume();
        }
    }

    @Override
    public void pause(Context activity) {
        if (mBannerController != null) {
            mBannerController.pause();
        }

        if (mIntersController != null) {
            mIntersController.pause();
        }
        if (mVideoController != null) {
            mVideoController.pause();
        }
    }

    @Override
    public void stop(Context activity) {
        // Closes only the banner and video controllers; the interstitial controller gets no call
        // on stop.
        if (mBannerController != null) {
            mBannerController.close();
        }

        if (mVideoController != null) {
            mVideoController.close();
        }
    }


    @Override
    public boolean onBackPressed() {
        if (mBannerController != null) {
            mBannerController.onBackPressed();
        }

        if (mIntersController != null) {
            mIntersController.onBackPressed();
        }

        if (mVideoController != null) {
            mVideoController.onBackPressed();
        }

        // Returns false after notifying each controller, so the caller handles the back press
        // itself.
        return false;
    }


    @Override
    public void onConfigurationChanged(Context ctx, Configuration newConfig) {
        DAULogger.LogDByDebug(" onConfigurationChanged " + newConfig.orientation);
        // Only the interstitial controller is told about orientation changes.
        if (mIntersController != null) {
            mIntersController.onConfigChanged(newConfig.orientation);
        }
    }


    @Override
    public void initApplication(Application ctx) {
        DAUAdsApp.getInstance().initApplication(ctx);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (mIntersController != null) {
            mIntersController.onActivityResult(requestCode, resultCode, data);
        }

        if (mVideoController != null) {
            mVideoController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void reSetConfig(Map<String, DAUAdzBaseConfig> adsConfigMap) {

        // The map argument is not read; each config is fetched by type from DAUAdzManager. The
        // banner config is applied only when it is non-null, while the interstitial and video
        // configs are passed on as returned.
        if (mBannerController != null) {
            DAUBannerConfig bannerConfig = (DAUBannerConfig) DAUAdzManager.getInstance().getConfig(DAUConstant.ADS_TYPE_BANNER);
            if (bannerConfig != null) {
                mBannerController.reSetConfig(bannerConfig);
            }
        }

        if (mIntersController != null) {
            DAUInterstitialConfig config = (DAUInterstitialConfig) DAUAdzManager.getInstance().getConfig(DAUConstant.ADS_TYPE_INTERS);
            mIntersController.reSetConfig(config);
        }

        if (mVideoController != null) {
            DAUVideoConfig config = (DAUVideoConfig) DAUAdzManager.getInstance().getConfig(DAUConstant.ADS_TYPE_VIDEO);
            mVideoController.reSetConfig(config);
        }

        // Calls the empty base hook last.
        super.reSetConfig(adsConfigMap);
    }


}
