/*
 * Replaces the test server with a JDK HttpServer on the same port. It answers every request with
 * HTTP 200 and a JSON body whose code is 1001, and counts requests to the report path. The test
 * waits until that path has been hit twice, showing the refused batch was tried again. It then
 * checks that the statistics table still holds rows. The counter is shared between the server's
 * handler thread and the test thread, so it is an AtomicInteger.
 */
package com.valdarix.common.statistic;

import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.sun.net.httpserver.HttpServer;
import com.valdarix.AppTestBase;

import org.cocos2dx.cpp.GameHost;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** Event statistics (J3): a batch the server answers with an error code stays in the local DB and is sent again. */
public class StatisticsErrorAnswerTest extends AppTestBase {
    private static final AtomicInteger reports = new AtomicInteger();
    private static HttpServer refusing;

    /** In place of the stand-in, a server that answers every request with an error code. */
    @BeforeClass
    public static void serverAnswersAnError() throws IOException {
        int port = server.port();
        server.stop();
        refusing = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // The root context catches every path, so every call the app makes gets the same error
        // body.
        refusing.createContext("/", ex -> {
            // Only requests whose path ends in the report endpoint are counted.
            if (ex.getRequestURI().getPath().endsWith("/eventUp/report.do")) {
                reports.incrementAndGet();
            }
            byte[] body = "{\"code\":1001,\"msg\":\"sign error\"}".getBytes(StandardCharsets.UTF_8);
            // Status 200 with the body's length, so the failure is carried only by the code inside
            // the JSON.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        refusing.start();
    }

    @AfterClass
    public static void stopRefusing() {
        // stop(0) closes at once, without waiting for open exchanges.
        refusing.stop(0);
    }

    @Test
    public void batchAnsweredWithAnErrorCodeIsKeptAndSentAgain() throws Exception {
        // One report alone would not show a resend, so two are required, within 20 s.
        assertTrue("the refused batch was not sent again", GameHost.settle(20000, () -> reports.get() >= 2));
        StatisticSQLiteHelper db = new StatisticSQLiteHelper(RuntimeEnvironment.getApplication(), null);
        // A row count above zero means the refused rows were kept rather than deleted.
        assertTrue(DatabaseUtils.queryNumEntries(db.getReadableDatabase(), StatisticsDao.TABLENAME) > 0);
    }
}
