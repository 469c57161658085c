/*
 * Drives DAUNetConfig through a Volley RequestQueue whose network is a lambda, so no real server
 * is contacted. The first test answers with the bundled config under another appId. It checks that
 * nothing is saved and no change is announced, and that DAULocalConfig.loadConfig does not apply
 * even a saved copy of that config. The second test makes every try time out and sums the timeout
 * each try carried. Both tests wait through GameHost.settle for the recorded calls to reach the
 * count they expect.
 */
package com.valdarix.jh.configmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdarix.jh.sdk.DAUAdzManager;

import org.cocos2dx.cpp.GameHost;
import org.cocos2dx.cpp.KeptApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J2 Sync config from server (gaps/jh.md §6a): a net config must carry the bundled appId. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeptApp.class)
public class DAUNetConfigTest {

    @Test
    public void netConfigWithAnotherAppIdIsNeitherSavedNorUsed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first request must carry this appId, the one in the bundled asset.
        String appId = bundled().get("appId").getAsString();
        JsonObject other = bundled();
        // The reply is the bundled config with only code, appId and cfgVer replaced.
        other.addProperty("code", "0");
        other.addProperty("appId", "OTHER_APP");
        other.addProperty("cfgVer", "9");
        // The config server's answer, fed in through the request queue DAUNetConfig is given;
        // a second request finds no server.
        List<String> urls = new CopyOnWriteArrayList<>();
        // NoCache means no answer comes from a cache, so every request reaches this lambda. The
        // first call returns a 200 JSON reply, and any later call throws NoConnectionError.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            urls.add(request.getUrl());
            if (urls.size() > 1) {
                throw new NoConnectionError();
            }
            return new NetworkResponse(200, other.toString().getBytes(StandardCharsets.UTF_8),
                    Collections.singletonMap("Content-Type", "application/json; charset=utf-8"), false);
        });
        queue.start();
        // A one-element array lets the lambda listener set a flag, because a captured local
        // variable must be effectively final.
        boolean[] changed = {false};
        DAUNetConfig net = new DAUNetConfig(app, queue);
        net.setConfigChangeListener(() -> changed[0] = true);
        net.startReqCfg();

        // A second URL means DAUNetConfig asked again using the appId from the reply. The flag and
        // configFileMd5IsEqual then show that nothing was announced or stored.
        assertTrue(GameHost.settle(10000, () -> urls.size() == 2));
        assertTrue(urls.get(0).contains("appId=" + appId));
        assertTrue(urls.get(1).contains("appId=OTHER_APP"));  // asked again with the server's appId
        assertFalse(changed[0]);
        assertFalse(DAUConfigFileManger.getInstance().configFileMd5IsEqual(app));  // nothing saved
        queue.stop();

        // Saved all the same, a config with another appId is not the one used.
        assertTrue(DAUConfigFileManger.getInstance().modifyNetConfig(app, other.toString()));
        // loadConfig reads what modifyNetConfig just stored, yet the manager keeps the bundled
        // appId and cfgVer 1, so the OTHER_APP config with version 9 is not applied.
        DAULocalConfig.getInstance().loadConfig(app);
        assertEquals(appId, DAUAdzManager.getInstance().appId);
        assertEquals("1", DAUAdzManager.getInstance().cfgVer);
    }

    @Test
    public void configRequestOnANetworkThatKeepsTimingOutGivesUpWithinAMinute() throws Exception {
        List<Integer> timeouts = new CopyOnWriteArrayList<>();  // each try's timeout, in ms
        // BasicNetwork wraps the lambda as its HTTP stack, so every try passes through the
        // request's retry policy. The stack records the timeout the request carries for that try,
        // then throws at once.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork((request, headers) -> {
            timeouts.add(request.getTimeoutMs());
            throw new SocketTimeoutException();
        }));
        queue.start();
        new DAUNetConfig(RuntimeEnvironment.getApplication(), queue).startReqCfg();

        // Each try throws immediately, so the timeouts are only recorded, never waited out, and
        // all 21 arrive well within settle's 10000 ms.
        assertTrue(GameHost.settle(10000, () -> timeouts.size() == 21));  // the first try and 20 retries
        queue.stop();
        // The sum is kept in a long. Every timeout must be positive and their total at most 60000
        // ms; for example, 21 tries of 2500 ms give 52500 and pass.
        long total = 0;
        for (int timeout : timeouts) {
            assertTrue(timeout > 0);
            total += timeout;
        }
        assertTrue("the tries could take " + total + " ms", total <= 60000);
    }

    /**
     * Parses a fresh copy of the bundled AdzConfig.json on each call, so callers can change it
     * freely.
     */
    private static JsonObject bundled() throws Exception {
        try (Reader in = new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open("AdzConfig.json"),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
