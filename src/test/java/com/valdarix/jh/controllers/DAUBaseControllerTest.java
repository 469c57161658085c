/*
 * Tests DAUBaseController in two parts. getClassByAdPlatId maps a platform id to an adapter class
 * from the per-ad-type lists the manager installed. The rotation started by startRequestAd makes
 * one adapter for each platform it tries. rotation() builds a controller whose newDAUAdsdapter
 * adds every TestAdapter it makes to a shared list, so a test can count tries and fail a chosen
 * one by hand. Adapters appear asynchronously, so tests poll with waitFor, and a plain sleep shows
 * that no further adapter is made.
 */
package com.valdarix.jh.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valdarix.jh.adapters.DAUAdsAdapter;

import com.valdarix.jh.adapters.DBTApiBannerAdapter;
import com.valdarix.jh.adapters.DBTApiInterstitialAdapter;
import com.valdarix.jh.adapters.DBTApiSplashAdapter;
import com.valdarix.jh.adapters.DBTApiVideoAdapter;
import com.valdarix.jh.adapters.DBTApiVideoIntersAdapter;
import com.valdarix.jh.adapters.MimoBannerAdapter;
import com.valdarix.jh.adapters.MimoInterstitialAdapter;
import com.valdarix.jh.adapters.MimoNativeInterstitialAdapter;
import com.valdarix.jh.adapters.MimoVideoAdapter;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUAdzBaseConfig;
import com.valdarix.jh.config.DAUBannerConfig;
import com.valdarix.jh.sdk.DAUAdzManager;

import org.cocos2dx.cpp.KeptApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Adapter choice by platform id and the rotation over a zone's platforms (gaps/jh.md §6b, §6c). */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeptApp.class)
public class DAUBaseControllerTest {

    @Test
    public void platformIdPicksTheAdapterClassOfItsAdType() {
        // The banner controller only hosts getClassByAdPlatId, and its listener is null since
        // nothing here reports. Assigning adapters switches the class list the lookup searches.
        DAUBaseController lookup = new DAUBannerController(new DAUBannerConfig(), RuntimeEnvironment.getApplication(), null);
        lookup.adapters = DAUAdzManager.getInstance().getAdapterClass().get("banner");  // as installed at app start
        assertEquals(DBTApiBannerAdapter.class, lookup.getClassByAdPlatId(501));
        assertEquals(DBTApiBannerAdapter.class, lookup.getClassByAdPlatId(540));
        // 50101 / 100 is 501, so it resolves like 501; in the same way 64001 and 64301 reduce to
        // 640 and 643.
        assertEquals(DBTApiBannerAdapter.class, lookup.getClassByAdPlatId(50101));  // over 10000: id / 100
        assertEquals(MimoBannerAdapter.class, lookup.getClassByAdPlatId(640));
        assertEquals(MimoBannerAdapter.class, lookup.getClassByAdPlatId(64001));
        // 541 and 643 have no class in the banner list, so the lookup yields null and not some
        // default class.
        assertEquals(null, lookup.getClassByAdPlatId(541));
        assertEquals(null, lookup.getClassByAdPlatId(643));

        lookup.adapters = DAUAdzManager.getInstance().getAdapterClass().get("inters");  // as the interstitial controller asks
        // The two-argument form is used with the inters list: 522 and 524 both map to the video
        // interstitial adapter, and 643 maps to a class distinct from 640's.
        assertEquals(DBTApiInterstitialAdapter.class, lookup.getClassByAdPlatId(501, true));
        assertEquals(DBTApiVideoIntersAdapter.class, lookup.getClassByAdPlatId(522, true));
        assertEquals(DBTApiVideoIntersAdapter.class, lookup.getClassByAdPlatId(524, true));
        assertEquals(MimoInterstitialAdapter.class, lookup.getClassByAdPlatId(640, true));
        assertEquals(MimoNativeInterstitialAdapter.class, lookup.getClassByAdPlatId(643, true));
        assertEquals(MimoNativeInterstitialAdapter.class, lookup.getClassByAdPlatId(64301, true));

        lookup.adapters = DAUAdzManager.getInstance().getAdapterClass().get("splash");
        assertEquals(DBTApiSplashAdapter.class, lookup.getClassByAdPlatId(521));
        // The splash list has no class for 640, so the lookup returns null.
        assertEquals(null, lookup.getClassByAdPlatId(640));

        lookup.adapters = DAUAdzManager.getInstance().getAdapterClass().get("video");
        assertEquals(DBTApiVideoAdapter.class, lookup.getClassByAdPlatId(522));
        assertEquals(MimoVideoAdapter.class, lookup.getClassByAdPlatId(640));
    }

    @Test
    public void failureFromAReplacedRotationIsDropped() throws Exception {
        List<TestAdapter> made = new CopyOnWriteArrayList<>();
        // Two platforms, 901 at priority 1 and 902 at priority 2, each with weight 0.5; the steps
        // below expect 901 to be tried first and 902 next.
        DAUBaseController controller = rotation(made, plat(901, 1, 0.5), plat(902, 2, 0.5));
        controller.startRequestAd(0);
        assertTrue(waitFor(() -> made.size() == 1));
        // The second call starts a new rotation, seen as a second adapter, while the first
        // adapter's load is still open.
        controller.startRequestAd(0);  // asked again while 901 is still loading
        assertTrue(waitFor(() -> made.size() == 2));

        // A failure from the replaced rotation's adapter must not move anything on: after 500 ms
        // the list still holds two adapters.
        made.get(0).fail();  // the first rotation's 901 fails late
        Thread.sleep(500);
        assertEquals(2, made.size());
        // Only the current adapter's failure makes a third adapter, the one for 902; the next 500
        // ms wait shows that no fourth adapter follows.
        made.get(1).fail();  // the current rotation moves on to 902
        assertTrue(waitFor(() -> made.size() == 3));
        Thread.sleep(500);
        assertEquals(3, made.size());
        assertEquals(902, made.get(2).plat.platId);
    }

    @Test
    public void tiedPlatformsWhoseWeightsTruncateToZeroAreStillTried() throws Exception {
        List<TestAdapter> made = new CopyOnWriteArrayList<>();
        // Both platforms share priority 1 and a weight of 0.001. The test passes once any adapter
        // is made, so such a tie must still leave the rotation something to try.
        rotation(made, plat(901, 1, 0.001), plat(902, 1, 0.001)).startRequestAd(0);
        assertTrue(waitFor(() -> made.size() == 1));
    }

    /** A controller over one zone whose platforms all load through TestAdapter. */
    private static DAUBaseController rotation(List<TestAdapter> made, DAUAdPlatDistribConfig... plats) {
        // newDAUAdsdapter ignores the class it is given and always makes a TestAdapter for the
        // platform. notifyReceiveAdFailed is left empty, so a rotation that runs out reports
        // nowhere.
        DAUBaseController controller = new DAUBaseController() {
            @Override
            protected DAUAdsAdapter newDAUAdsdapter(Class<?> adpaterClass, DAUAdPlatDistribConfig plat) {
                TestAdapter adapter = new TestAdapter(plat);
                made.add(adapter);
                return adapter;
            }

            @Override
            protected void notifyReceiveAdFailed(String message) {
            }
        };
        controller.config = new DAUAdzBaseConfig();
        controller.config.adzType = 1;
        Collections.addAll(controller.config.adPlatDistribConfigs, plats);
        // TestAdapter is the only class the lookup can return for this controller.
        controller.adapters = Collections.singletonList(TestAdapter.class);
        return controller;
    }

    private static DAUAdPlatDistribConfig plat(int platId, int priority, double percent) {
        DAUAdPlatDistribConfig plat = new DAUAdPlatDistribConfig();
        plat.platId = platId;
        plat.priority = priority;
        plat.percent = percent;
        return plat;
    }

    /**
     * Checks the condition up to 100 times, 50 ms apart, about 5 s in all, then returns its final
     * value, so a condition that becomes true late still passes.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** A platform whose load starts and then waits for the test to end it. */
    public static class TestAdapter extends DAUAdsAdapter {
        public static final int ADPLAT_ID = 901;
        public static final int ADPLAT_ID2 = 902;
        final DAUAdPlatDistribConfig plat;

        public TestAdapter(DAUAdPlatDistribConfig plat) {
            this.plat = plat;
        }

        /**
         * Calls the base class's reportRequestAdFail, letting a test end a load at a moment of its
         * choosing.
         */
        void fail() {
            reportRequestAdFail();
        }

        @Override public void requestTimeOut() { }
        /**
         * handle returns true and nothing ever completes the load, so each adapter stays loading
         * until the test calls fail().
         */
        @Override public boolean handle(int reqCount) { return true; }
        @Override public void finish() { }
        @Override public void notifyRequestAdFail(String error) { }
        @Override public void notifyRequestAdSuccess() { }
        @Override public void notifyShowAd() { }
        @Override public void notifyClickAd() { }
    }
}
