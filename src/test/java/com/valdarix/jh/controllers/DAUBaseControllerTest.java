package com.valdarix.jh.controllers;

import static org.junit.Assert.assertEquals;

import com.valdarix.jh.adapters.DBTApiBannerAdapter;
import com.valdarix.jh.adapters.DBTApiInterstitialAdapter;
import com.valdarix.jh.adapters.DBTApiSplashAdapter;
import com.valdarix.jh.adapters.DBTApiVideoAdapter;
import com.valdarix.jh.adapters.DBTApiVideoIntersAdapter;
import com.valdarix.jh.adapters.MimoBannerAdapter;
import com.valdarix.jh.adapters.MimoInterstitialAdapter;
import com.valdarix.jh.adapters.MimoNativeInterstitialAdapter;
import com.valdarix.jh.adapters.MimoVideoAdapter;
import com.valdarix.jh.config.DAUBannerConfig;
import com.valdarix.jh.sdk.DAUAdzManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adapter choice by platform id (gaps/jh.md §6b). */
@RunWith(RobolectricTestRunner.class)
public class DAUBaseControllerTest {

    @Test
    public void platformIdPicksTheAdapterClassOfItsAdType() {
        DAUBaseController lookup = new DAUBannerController(new DAUBannerConfig(), RuntimeEnvironment.getApplication(), null);
        lookup.adapters = DAUAdzManager.getInstance().getAdapterClass().get("banner");  // as installed at app start
        assertEquals(DBTApiBannerAdapter.class, lookup.getClassByAdPlatId(501));
        assertEquals(DBTApiBannerAdapter.class, lookup.getClassByAdPlatId(540));
        assertEquals(DBTApiBannerAdapter.class, lookup.getClassByAdPlatId(50101));  // over 10000: id / 100
        assertEquals(MimoBannerAdapter.class, lookup.getClassByAdPlatId(640));
        assertEquals(MimoBannerAdapter.class, lookup.getClassByAdPlatId(64001));
        assertEquals(null, lookup.getClassByAdPlatId(541));
        assertEquals(null, lookup.getClassByAdPlatId(643));

        lookup.adapters = DAUAdzManager.getInstance().getAdapterClass().get("inters");  // as the interstitial controller asks
        assertEquals(DBTApiInterstitialAdapter.class, lookup.getClassByAdPlatId(501, true));
        assertEquals(DBTApiVideoIntersAdapter.class, lookup.getClassByAdPlatId(522, true));
        assertEquals(DBTApiVideoIntersAdapter.class, lookup.getClassByAdPlatId(524, true));
        assertEquals(MimoInterstitialAdapter.class, lookup.getClassByAdPlatId(640, true));
        assertEquals(MimoNativeInterstitialAdapter.class, lookup.getClassByAdPlatId(643, true));
        assertEquals(MimoNativeInterstitialAdapter.class, lookup.getClassByAdPlatId(64301, true));

        lookup.adapters = DAUAdzManager.getInstance().getAdapterClass().get("splash");
        assertEquals(DBTApiSplashAdapter.class, lookup.getClassByAdPlatId(521));
        assertEquals(null, lookup.getClassByAdPlatId(640));

        lookup.adapters = DAUAdzManager.getInstance().getAdapterClass().get("video");
        assertEquals(DBTApiVideoAdapter.class, lookup.getClassByAdPlatId(522));
        assertEquals(MimoVideoAdapter.class, lookup.getClassByAdPlatId(640));
    }
}
