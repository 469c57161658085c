/*
 * Checks how ad-zone config is loaded, using Robolectric with KeptApp as the application. The
 * first test reads the zones the manager already holds from the bundled AdzConfig.json, then feeds
 * an edited copy of that file to jsonBeanToConfig. The second test saves a net config through
 * DAUConfigFileManger and then rewrites the stored file directly, so getConfigContant has to fall
 * back to the bundled asset. Each test gets a freshly parsed copy of the asset from bundled(), so
 * its edits to the JSON never reach the asset itself.
 */
package com.valdarix.jh.configmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUAdzBaseConfig;
import com.valdarix.jh.config.DAUBannerConfig;
import com.valdarix.jh.config.DAUInterstitialConfig;
import com.valdarix.jh.config.DAUSplashConfig;
import com.valdarix.jh.config.DAUVideoConfig;
import com.valdarix.jh.sdk.DAUAdzManager;

import org.cocos2dx.cpp.KeptApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** J1 Load ad-zone config (gaps/jh.md §6a): the bundled AdzConfig.json and the stored one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeptApp.class)
public class DAULocalConfigTest {

    @Test
    public void bundledConfigGivesOneConfigPerZoneWithPlatformsInPriorityOrder() throws Exception {
        // adzConfigs is read as it stands, with no load call, so this relies on the app start
        // having loaded the bundled config. Each of the four keys, INTERSTITAL included as
        // written, must map to its own config subclass.
        Map<String, DAUAdzBaseConfig> zones = DAUAdzManager.getInstance().adzConfigs;  // loaded as the app started
        assertEquals(4, zones.size());
        assertTrue(zones.get("BANNER") instanceof DAUBannerConfig);
        assertTrue(zones.get("INTERSTITAL") instanceof DAUInterstitialConfig);
        assertTrue(zones.get("SPLASH") instanceof DAUSplashConfig);
        assertTrue(zones.get("VIDEO") instanceof DAUVideoConfig);
        // platIds keeps the order adPlatDistribConfigs holds, so these lists check order as well
        // as which platforms are present.
        assertEquals(Arrays.asList(501, 640), platIds(zones.get("BANNER")));
        assertEquals(Arrays.asList(501, 640, 643), platIds(zones.get("INTERSTITAL")));
        assertEquals(Arrays.asList(521, 640), platIds(zones.get("SPLASH")));
        assertEquals(Arrays.asList(501, 640), platIds(zones.get("VIDEO")));
        // closeBtn and banRefreshTime come from the bundled BANNER entry; the delta of 0 demands
        // exactly 10.0.
        assertEquals(1, ((DAUBannerConfig) zones.get("BANNER")).closeBtn);
        assertEquals(10.0, ((DAUBannerConfig) zones.get("BANNER")).banRefreshTime, 0);

        // priority, not the order in the file, orders the platforms; priority 0 drops one
        JsonObject config = bundled();
        // The second entry of adzs is taken as the interstitial zone; in the file its idsInfo ends
        // with 643, which the reversal below moves to the front.
        JsonArray ids = config.getAsJsonArray("adzs").get(1).getAsJsonObject().getAsJsonArray("idsInfo");
        JsonArray reordered = new JsonArray();
        // Copies the entries last to first, so a loader that kept file order would give 643, 640,
        // 501 instead of an order set by priority.
        for (int i = ids.size() - 1; i >= 0; i--) {
            reordered.add(ids.get(i));
        }
        reordered.get(0).getAsJsonObject().addProperty("priority", 0);  // 643, now first, is dropped
        // The reversed array replaces idsInfo inside the same parsed object, and config.toString()
        // passes the edited JSON to jsonBeanToConfig; the asset itself is not touched.
        config.getAsJsonArray("adzs").get(1).getAsJsonObject().add("idsInfo", reordered);
        // The expected list is 501, 640: 643 is gone because its priority is 0, and the other two
        // come back in the bundled order even though the file now lists them reversed.
        assertEquals(Arrays.asList(501, 640),
                platIds(DAULocalConfig.getInstance().jsonBeanToConfig(config.toString()).get("INTERSTITAL")));
    }

    @Test
    public void storedConfigThatNoLongerMatchesItsSavedMd5GivesWayToTheBundledOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject net = bundled();
        // cfgVer 7 tells the stored copy apart from the bundled one. modifyNetConfig returns true
        // once it has saved, and getConfigContant then returns that saved text.
        net.addProperty("cfgVer", "7");
        assertTrue(DAUConfigFileManger.getInstance().modifyNetConfig(app, net.toString()));
        assertEquals("7", cfgVer(DAUConfigFileManger.getInstance().getConfigContant(app)));

        // The file is rewritten with FileWriter instead of modifyNetConfig, so its content no
        // longer matches the MD5 recorded at the first save.
        net.addProperty("cfgVer", "8");  // the stored file changes after its MD5 was saved
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), DAUConfigFileManger.ADZ_CONFIG_FILE))) {
            out.write(net.toString());
        }
        // getConfigContant now returns the bundled text, so cfgVer is whatever the asset holds,
        // neither 7 nor 8.
        assertEquals(bundled().get("cfgVer").getAsString(), cfgVer(DAUConfigFileManger.getInstance().getConfigContant(app)));
    }

    private static String cfgVer(String config) {
        return JsonParser.parseString(config).getAsJsonObject().get("cfgVer").getAsString();
    }

    /**
     * Parses the asset anew on each call, so every caller gets its own JsonObject to change; the
     * stream is decoded as UTF-8 and closed by try-with-resources.
     */
    private static JsonObject bundled() throws Exception {
        try (Reader in = new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open("AdzConfig.json"),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /**
     * Collects platId from each of the zone's platform configs, in list order.
     */
    private static List<Integer> platIds(DAUAdzBaseConfig zone) {
        List<Integer> ids = new ArrayList<>();
        for (DAUAdPlatDistribConfig plat : zone.adPlatDistribConfigs) {
            ids.add(plat.platId);
        }
        return ids;
    }
}
