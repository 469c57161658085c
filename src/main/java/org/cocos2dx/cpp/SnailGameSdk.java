/*
 * Concrete SDK layer that creates video, interstitial and banner ad objects on the activity and
 * exposes them to Lua through the LuaCallCenterImpl handler. The constructor builds the handler
 * map first, then the ad objects, whose video listener reports events to Lua by posting callLua to
 * the GL thread. Lua requests hop to the UI thread for ad and settings work and post any answer
 * back to the GL thread. onDestroy destroys each ad object before the base class drops the
 * handler. Static helpers derive install age from the package's first-install time, cached in a
 * static field.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.FrameLayout;

import com.valdarix.ad.DbtBannerAd;
import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.ad.DbtSplashAd;
import com.valdarix.ad.DbtVideoAd;
import com.valdarix.ad.listener.DbtBannerListener;
import com.valdarix.ad.listener.DbtIntersListener;
import com.valdarix.ad.listener.DbtSplashListener;
import com.valdarix.ad.listener.DbtVideoListener;
import com.fingertip.zlzq.mi.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SnailGameSdk extends SdkInterface {
    /**
     * Public; the Lua handlers and the load callback read it to answer readiness queries.
     */
    public DbtVideoAd m_videoAdManager;
    private DbtInterstitialAd m_intersAdManager;
    private DbtBannerAd m_bannerAdManager;
    /**
     * Stays null until showOpenAd runs; each showOpenAd call replaces it with a newly built splash
     * ad.
     */
    private DbtSplashAd m_openAdManager;
    /**
     * Keeps showBanner from posting repeat shows; it is set on the calling thread before the
     * UI-thread show runs and cleared by hideBanner.
     */
    private boolean m_isShowBanner = false;
    /**
     * Defaults to 0, not -1, so the -1 guard in initFirstInstallTime returns at once. Nothing in
     * this class calls that method.
     */
    private long m_firstInstallTime;
    private static int s_installDays;
    /**
     * Cache shared by both static install helpers: -1 means not loaded yet, and 0 means the
     * package info came back null.
     */
    private static long s_firstInstallTime = -1;
    /**
     * A field initializer, so the debug flag is copied once at construction; a later change to the
     * flag does not affect this instance's logging.
     */
    private boolean m_isLog = Cocos2dxActivity.IsDebug;
    private static final String TAG = "SnailGameSdk";
    private String m_videoAdPointId = null;

    /**
     * Order matters: the handler map is built before the ad objects, and initBannerManager looks
     * up a view, so the activity's layout must already be set.
     */
    SnailGameSdk(AppActivity cocos2dxactivity) {
        mActivity = cocos2dxactivity;
        initLuaCallCenter();

        initVideoManager();

        initIntersManager();
        initBannerManager();
    }

    @Override
    public LuaBridge.LuaCallCenter createLuaCallCenter() {
        return new LuaCallCenterImpl();
    }

    private void initFirstInstallTime() {
        if (m_firstInstallTime != -1) {
            return;
        }
        try {
            PackageManager pm = mActivity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(mActivity.getPackageName(), 0);
            m_firstInstallTime = packageInfo != null ? packageInfo.firstInstallTime : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initVideoManager() {
        // Lua messages from these callbacks are posted with runOnGLThread, so callLua runs on the
        // engine's GL thread and not on whichever thread the callback uses.
        m_videoAdManager = new DbtVideoAd(mActivity, new DbtVideoListener() {
            @Override
            public void onVideoStarted() {
                Log.i(TAG, "onVideoStarted");
            }

            @Override
            public void onVideoRewarded(String s) {
                Log.i(TAG, "onVideoRewarded : " + m_videoAdPointId + s);

                // Message 2002 carries no payload; it is the only signal sent to Lua that a reward
                // was granted.
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        LuaBridge.callLua(2002);
                    }
                });
            }

            @Override
            public void onVideoCompleted() {
                Log.i(TAG, "onVideoCompleted");
            }

            @Override
            public void onVideoAdLoaded() {
                Log.i(TAG, "onVideoAdLoaded");

                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Readiness is read when the post runs, not when the load callback fires.
                        LuaBridge.callLua(2001, "checkVideoReady", m_videoAdManager.isVideoReady());
                    }
                });
            }

            @Override
            public void onVideoAdFailedToLoad(String s) {
                Log.i(TAG, "onVideoAdFailedToLoad error : " + s);
            }

            @Override
            public void onVideoAdClosed() {
                Log.i(TAG, "onVideoAdClosed");
            }
        });
    }

    /**
     * Interstitial events are only logged; none of them reaches Lua.
     */
    private void initIntersManager() {
        m_intersAdManager = new DbtInterstitialAd(mActivity, new DbtIntersListener() {

            @Override
            public void onShowAd() {
                Log.i(TAG, "onShowAd");
            }

            @Override
            public void onReceiveAdSuccess() {
                Log.i(TAG, "onReceiveAdSuccess");
            }

            @Override
            public void onReceiveAdFailed(String s) {
                Log.i(TAG, "onReceiveAdFailed error : " + s);
            }

            @Override
            public void onCloseAd() {
                Log.i(TAG, "onReceiveAdSuccess");
            }

            @Override
            public void onClickAd() {
                Log.i(TAG, "onReceiveAdSuccess");
            }
        });
    }

    private void initBannerManager() {
        // findViewById returns null if the activity's layout has no view with this id.
        FrameLayout bannerContainer = (FrameLayout) mActivity.findViewById(R.id.ad_container);

        m_bannerAdManager = new DbtBannerAd(mActivity, bannerContainer, new DbtBannerListener() {

            @Override
            public void onShowAd() {
                Log.d(TAG, "onShowAd");
            }

            @Override
            public void onReceiveAdSuccess() {
                Log.d(TAG, "banner onReceiveAdSuccess");
            }

            @Override
            public void onReceiveAdFailed(String s) {
                Log.d(TAG, "onReceiveAdFailed error : " + s);
            }

            @Override
            public void onCloseAd() {
                Log.d(TAG, "onCloseAd");
            }

            @Override
            public void onClickAd() {
                Log.d(TAG, "onClickAd");
            }
        });


    }

    /**
     * Ad objects are destroyed and nulled first; super then drops the handler, so onLuaCall stops
     * dispatching to methods that use them.
     */
    @Override
    public void onDestroy(AppActivity activity) {

        if (m_videoAdManager != null) {
            m_videoAdManager.destroy();
            m_videoAdManager = null;
        }

        if (m_intersAdManager != null) {
            m_intersAdManager.destroy();
            m_intersAdManager = null;
        }

        if (m_bannerAdManager != null) {
            m_bannerAdManager.destroy();
            m_bannerAdManager = null;
        }

        if (m_openAdManager != null) {
            m_openAdManager.destroy();
            m_openAdManager = null;
        }
        super.onDestroy(activity);
    }

    /**
     * Rounds elapsed time up to whole days, with a floor of 1. An install 36 hours ago gives
     * ceil(1.5) = 2, an install a minute ago gives 1, and a clock behind the install time gives a
     * non-positive count that is clamped to 1. Any exception also returns 1.
     */
    public static int getInstallDays() {
        int nInstallingDays = 1;
        try {
            // Uses the application context, so no activity is needed; if MainApp has not been
            // created while the time is still uncached, the resulting exception is caught and 1 is
            // returned.
            Context ctx = MainApp.getInstance();
            if (s_firstInstallTime == -1) {
                PackageManager pm = ctx.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
                s_firstInstallTime = packageInfo != null ? packageInfo.firstInstallTime : 0;
            }
            double nInstallingMilliSeconds = System.currentTimeMillis() - s_firstInstallTime;
            // Dividing by a double day length keeps the fraction for ceil; integer division would
            // cut 1.5 days down to 1.
            nInstallingDays = (int) Math.ceil(nInstallingMilliSeconds / (1000 * 60 * 60 * 24.0));
            if (nInstallingDays <= 0) {
                nInstallingDays = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nInstallingDays;
    }

    /**
     * Returns whole elapsed seconds truncated toward zero, so 90500 ms gives 90. Unlike
     * getInstallDays there is no floor: a clock behind the install time gives a negative count,
     * while an exception still returns 1.
     */
    public static long getInstallTimeLong() {
        long nInstallingSeconds = 1;
        try {
            Context ctx = MainApp.getInstance();
            if (s_firstInstallTime == -1) {
                PackageManager pm = ctx.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
                s_firstInstallTime = packageInfo != null ? packageInfo.firstInstallTime : 0;
            }
            double nInstallingMilliSeconds = System.currentTimeMillis() - s_firstInstallTime;
            nInstallingSeconds = (long) (nInstallingMilliSeconds / 1000.0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nInstallingSeconds;
    }


    /**
     * Every public method here taking one LuaObject becomes callable from Lua by its exact name;
     * isIntersAdReady takes no argument, so Lua cannot reach it. The methods read the outer
     * class's ad objects and flags directly.
     */
    public class LuaCallCenterImpl implements LuaBridge.LuaCallCenter {
        private boolean m_isVideoReady;

        /**
         * Answers asynchronously: the connectivity check runs on the UI thread, then message 9002
         * with key isNetworkOK and the result is posted back through the GL thread; nothing is
         * written into arg0.
         */
        public void isNetworkOK(LuaBridge.LuaObject arg0) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean status = isNetworkConnected();
                    if (m_isLog) {
                        Log.d(TAG, "isNetworkOK:" + status);
                    }
                    mActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            LuaBridge.callLua(9002, "isNetworkOK", status);
                        }
                    });
                }
            });
        }

        /**
         * Returns false when there is no activity or no active network, since getActiveNetworkInfo
         * returns null when no network is active.
         */
        private boolean isNetworkConnected() {
            if (mActivity != null) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) mActivity
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isConnected();
                }
            }
            return false;
        }

        /**
         * Opens the Wi-Fi picker only when offline; when already connected nothing happens, and
         * Lua gets no reply either way.
         */
        public void openNetworkSetting(LuaBridge.LuaObject arg0) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean networkState = isNetworkConnected();
                    if (m_isLog) {
                        Log.d("wifiSetting", "networkState:" + networkState);
                    }
                    if (!networkState) {
                        Intent intent = new Intent();
                        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                        mActivity.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Replies with message 2001, key checkVideoReady and the current readiness, the same
         * message the load callback sends, so Lua can handle both the same way.
         */
        public void checkVideoReady(LuaBridge.LuaObject arg0) {
            if (m_isLog) {
                Log.i(TAG, "checkVideoReady");
            }

            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    LuaBridge.callLua(2001, "checkVideoReady", m_videoAdManager.isVideoReady());
                }
            });


        }

        /**
         * Skips silently when no video is ready; Lua hears nothing more unless the reward callback
         * later sends 2002.
         */
        public void showVideo(LuaBridge.LuaObject arg0) {
            if (m_isLog) {
                Log.i(TAG, "showVideo");
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_videoAdManager.isVideoReady()) {
                        m_videoAdManager.showVideo();
                    }
                }
            });
        }

        public boolean isIntersAdReady() {
            return m_intersAdManager.isInterstitialReady();
        }

        public void showIntersAd(LuaBridge.LuaObject arg0) {
            // Reads the first Lua argument and hands it on as the interstitial's point label.
            String pointId = arg0.getString();
            if (m_isLog) {
                Log.i(TAG, "showDialogAd:" + pointId);
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_intersAdManager.showInterstitalView(pointId);
                }
            });
        }

        /**
         * A second call while the banner is marked shown returns at once, so only the first call
         * after a hide posts a show.
         */
        public void showBanner(LuaBridge.LuaObject arg0) {
            if (m_isShowBanner) {
                return;
            }
            m_isShowBanner = true;
            if (m_isLog) {
                Log.i(TAG, "onShowBanner:" + m_isShowBanner);
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    m_bannerAdManager.showBanner();
                }
            });
        }

        /**
         * Always posts a hide, even when no banner was shown, and re-enables showBanner.
         */
        public void hideBanner(LuaBridge.LuaObject arg0) {
            m_isShowBanner = false;
            if (m_isLog) {
                Log.i(TAG, "onHideBanner:" + m_isShowBanner);
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_bannerAdManager.hideBanner();
                }
            });
        }

        /**
         * Builds the splash ad on the UI thread with a null container argument and a default
         * listener, keeping it in m_openAdManager so onDestroy can destroy it.
         */
        public void showOpenAd(LuaBridge.LuaObject arg0) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_openAdManager = new DbtSplashAd(mActivity, null, new DbtSplashListener());
                }
            });
        }

    }
}
