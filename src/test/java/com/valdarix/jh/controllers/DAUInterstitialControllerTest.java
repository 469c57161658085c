/*
 * Tests DAUInterstitialController with a stub adapter that loads at once under a landscape
 * configuration, and tests the failure bookkeeping of DAUVideoIntersAdapter. The first test
 * installs OrientationInters as the only adapter class. Its static counter shown records every
 * startShowAd call, and because it is static it is reset before use. The second test drives an
 * anonymous video interstitial through failure and success notices and checks that isLoadFaile
 * stays false.
 */
package com.valdarix.jh.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;

import com.valdarix.jh.adapters.DAUInterstitialAdapter;
import com.valdarix.jh.adapters.DAUVideoIntersAdapter;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUInterstitialConfig;
import com.valdarix.jh.listenser.DAUInterstitialCoreListener;
import com.valdarix.jh.listenser.DAUInterstitialListener;

import org.cocos2dx.cpp.KeptApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** J4 Interstitial preload and show (gaps/jh.md §6c): the controller and its adapters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeptApp.class)
public class DAUInterstitialControllerTest {

    @Test
    @Config(qualifiers = "land")
    public void loadedAdIsShownInAnAppThatStaysInLandscape() {
        DAUInterstitialConfig config = new DAUInterstitialConfig();
        config.adzType = 1;
        DAUAdPlatDistribConfig plat = new DAUAdPlatDistribConfig();
        plat.platId = 901;
        plat.priority = 1;
        // A single platform, 901 with priority 1 and weight 1, makes up the whole zone, so
        // OrientationInters is the only adapter the rotation can pick.
        plat.percent = 1;
        config.adPlatDistribConfigs.add(plat);
        DAUInterstitialController controller = new DAUInterstitialController(config, RuntimeEnvironment.getApplication(), new Listener());
        controller.adapters = Collections.singletonList(OrientationInters.class);
        // shown is static, so it outlives any earlier test in the same JVM; it is zeroed before
        // the load.
        OrientationInters.shown = 0;

        controller.load();  // the ad loads at once
        // load() reaches startRequestAd, which reports success before it returns, so show()
        // already finds a loaded ad and shown becomes exactly 1.
        controller.show();

        assertEquals(1, OrientationInters.shown);
    }

    @Test
    public void videoInterstitialKeepsLoadingWhenEachFailureIsFollowedBySuccess() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The core listener is null; the overrides make every load start and keep isLoaded false.
        DAUVideoIntersAdapter adapter = new DAUVideoIntersAdapter(activity, new DAUInterstitialConfig(),
                new DAUAdPlatDistribConfig(), null) {
            @Override public boolean startRequestAd() { return true; }
            @Override public boolean isLoaded() { return false; }
            @Override public void startShowAd() { }
            @Override public void onFinishClearCache() { }
            @Override public void requestTimeOut() { }
        };
        // After three rounds, each a failure followed by a success, one more failure must still
        // not mark the adapter as failed to load.
        for (int i = 0; i < 3; i++) {  // three loads over the adapter's life, each failing once first
            adapter.notifyRequestAdFail("no fill");
            adapter.notifyRequestAdSuccess();
        }
        adapter.notifyRequestAdFail("no fill");
        assertFalse(adapter.isLoadFaile());
    }

    /** An interstitial that loads at once and asks to be reloaded after an orientation change. */
    public static class OrientationInters extends DAUInterstitialAdapter {
        public static final int ADPLAT_ID = 901;
        static int shown;

        public OrientationInters(Context ctx, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig,
                                 DAUInterstitialCoreListener coreListener) {
            super(ctx, adzConfig, adPlatConfig, coreListener);
        }

        /**
         * Reports success before returning true, which makes the load complete synchronously.
         */
        @Override public boolean startRequestAd() { notifyRequestAdSuccess(); return true; }
        @Override public boolean isLoaded() { return true; }
        @Override public void startShowAd() { shown++; }
        @Override public boolean reLoadByConfigChang() { return true; }
        @Override public void onFinishClearCache() { }
        @Override public void requestTimeOut() { }
    }

    private static class Listener implements DAUInterstitialListener {
        @Override public void onCloseAd() { }
        @Override public void onClickAd() { }
        @Override public void onShowAd() { }
        @Override public void onReceiveAdSuccess() { }
        @Override public void onReceiveAdFailed(String error) { }
    }
}
