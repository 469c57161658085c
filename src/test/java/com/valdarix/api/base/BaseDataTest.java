/*
 * Checks that a stored ad answer for api id 7 and type ban is served only to that pair. The other
 * pairs ask a local HTTP server that always answers with status error, and they get its message as
 * a failure. A feed request for api id 21 then has to fail at once, since there is no local ads
 * config. The dbt.server system property points at the local server during the test and is
 * restored afterwards.
 */
package com.valdarix.api.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.valdarix.api.utils.BaseDataDelegate;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.utils.ResponseData;
import com.valdarix.api.utils.ResponseUtil;

import org.cocos2dx.cpp.GameHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Ad answers (gaps/api.md §2.1): stored per api id and position type; a failed status reaches the delegate. */
@RunWith(RobolectricTestRunner.class)
public class BaseDataTest {

    @Test
    public void storedAnswerServesOnlyItsApiIdAndTypeAndAFailedStatusReachesTheDelegate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An ad server that has no ad: it answers every request with a failed status.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer noFill = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        noFill.createContext("/", ex -> {
            // A request with no query is recorded as "null".
            asked.add(String.valueOf(ex.getRequestURI().getRawQuery()));
            byte[] body = "{\"status\":\"error\",\"msg\":\"no fill\"}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The body length is sent up front as a fixed Content-Length.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        noFill.start();
        // The old value is kept so the finally block can restore it, or clear it if it was unset.
        String server = System.getProperty("dbt.server");
        System.setProperty("dbt.server", "127.0.0.1:" + noFill.getAddress().getPort());
        try {
            // This saved answer is what lets the ban 7 request be served without a network call.
            ResponseUtil.saveResponseData("{\"status\":\"success\",\"msg\":\"\",\"adid\":7,\"type\":\"ban\","
                    + "\"adsinfo\":[{\"adtype\":\"img\",\"url\":\"http://127.0.0.1/stored.png\"}]}", app);
            Map<String, String> results = new ConcurrentHashMap<>();
            request(app, "itst", 7, results);  // same api id, other position type
            request(app, "ban", 8, results);   // same position type, other api id
            request(app, "ban", 7, results);   // the stored ad
            // Callbacks arrive asynchronously, and each request adds one key, so a size of 3 means
            // all three have answered.
            assertTrue(GameHost.settle(15000, () -> results.size() == 3));
            assertEquals("ad http://127.0.0.1/stored.png", results.get("ban7"));
            // The server's msg is passed on after a fixed prefix.
            assertEquals("failed SDK返回错误：no fill", results.get("itst7"));
            assertEquals("failed SDK返回错误：no fill", results.get("ban8"));
            // Only queries with apiid= are ad requests. Two remain because the stored answer
            // spared ban 7 the network.
            asked.removeIf(query -> !query.contains("apiid="));
            assertEquals(2, asked.size());

            // Api id 21 answers from the local ads config, and there is none.
            List<String> feed = new CopyOnWriteArrayList<>();
            // No wait follows, so the delegate must be called before requestFeed returns.
            new BaseData(app, "feeds").requestFeed(21, "app", "pid", new BaseDataDelegate() {
                @Override
                public void onRecieveSuccess(List<ResponseData> data) {
                    feed.add("ads " + data);
                }

                @Override
                public void onRecieveFailed(String msg) {
                    feed.add("failed " + msg);
                }
            });
            assertEquals(List.of("failed SDK返回错误广告数量为0"), feed);
        } finally {
            if (server == null) {
                System.clearProperty("dbt.server");
            } else {
                System.setProperty("dbt.server", server);
            }
            noFill.stop(0);
        }
    }

    private static void request(Context app, String positionType, int apiId, Map<String, String> results) {
        // Results are keyed by type and api id, so "ban" and 7 give "ban7".
        String key = positionType + apiId;
        // The Track_request tracking URL for the same type and id goes along with the request.
        new BaseData(app, positionType).request(apiId, "app", "pid",
                RequestUtil.getDobestTrackURL(app, positionType, "Track_request", apiId), new BaseDataDelegate() {
                    @Override
                    public void onRecieveSuccess(ResponseData data) {
                        results.put(key, "ad " + data.getUrl());
                    }

                    @Override
                    public void onRecieveFailed(String msg) {
                        results.put(key, "failed " + msg);
                    }
                });
    }
}
