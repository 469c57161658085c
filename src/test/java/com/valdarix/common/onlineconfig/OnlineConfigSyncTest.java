/*
 * Loads the values the test server serves from stubs/host/online.properties and waits for the
 * app's start-up sync to bring them in. It then checks three things: lookups through
 * BaseActivityHelper.getOnlineConfigParams, the JSON kept in SharedPreferences, and the app key in
 * the request sent to the query endpoint.
 */
package com.valdarix.common.onlineconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valdarix.AppTestBase;
import com.valdarix.common.BaseActivityHelper;

import org.cocos2dx.cpp.GameHost;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/** Online config (J2): the sync started at app start stores the server's values for getOnlineConfigParams. */
public class OnlineConfigSyncTest extends AppTestBase {

    @Test
    public void syncStoresTheServersValuesAndGetOnlineConfigParamsReturnsThem() throws Exception {
        Properties served = new Properties();
        // The file is read as UTF-8 through a Reader; Properties.load from an InputStream would
        // assume ISO-8859-1.
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/host/online.properties"), StandardCharsets.UTF_8)) {
            served.load(in);
        }
        Context ctx = RuntimeEnvironment.getApplication();

        // Polls for up to 15 s because the sync runs in the background. chapin_time must be in the
        // file, or getProperty returns null and the lambda throws.
        assertTrue("chapin_time never came from the server", GameHost.settle(15000,
                () -> served.getProperty("chapin_time").equals(BaseActivityHelper.getOnlineConfigParams(ctx, "chapin_time"))));
        assertEquals(served.getProperty("eventfreq"), BaseActivityHelper.getOnlineConfigParams(ctx, "eventfreq"));
        // An unknown key gives an empty string, not null.
        assertEquals("", BaseActivityHelper.getOnlineConfigParams(ctx, "no_such_key"));
        // Kept in SP for later launches, and asked for with the app key.
        String stored = ctx.getSharedPreferences("onlineSp", Context.MODE_PRIVATE).getString("onlineJson", "");
        // The stored JSON is matched as text, so the value must be a quoted string with no spaces
        // around the colon.
        assertTrue(stored, stored.contains("\"chapin_time\":\"" + served.getProperty("chapin_time") + "\""));
        // Only the first request to the query endpoint is checked.
        assertTrue(server.received("/opsQry/query.do").get(0).contains("\"dbtid\":\"YOUR_DBT_APP_KEY\""));
    }
}
