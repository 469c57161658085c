/*
 * Tests the statistics upload order, resending after a failure, and adding events up per day.
 * OlderVersionApp seeds three unsent rows of two older versions before MainApp's own onCreate.
 * serverDownAtStart stops the test server first, so the early upload rounds fail. The test watches
 * the agent's own StatisticSQLiteHelper, read by reflection, through queryBuilderUpFail and
 * queryBuilder. It restarts the server on the same port to see the failed batch go out, then
 * queues new events to check how they merge into rows.
 */
package com.valdarix.common.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdarix.AppTestBase;
import com.valdarix.common.BaseActivityHelper;
import com.valdarix.server.StandInServer;

import org.cocos2dx.cpp.GameHost;
import org.cocos2dx.cpp.MainApp;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

@Config(application = DBTStatisticsAgentTest.OlderVersionApp.class)
public class DBTStatisticsAgentTest extends AppTestBase {
    private static final String REPORT = "/eventUp/report.do";
    /**
     * Kept so the restarted server listens on the port the app already uses.
     */
    private static int port;

    /** The statistics server is down while the app starts, so the first batch fails. */
    @BeforeClass
    public static void serverDownAtStart() {
        port = server.port();
        // Runs before the application of the test is created, so even the first upload fails.
        server.stop();
    }

    /** Rows an older install left unsent (two of 0.9, one of 0.8), in the app's database before it starts. */
    public static class OlderVersionApp extends MainApp {
        @Override
        public void onCreate() {
            // The rows are written before super.onCreate, so the agent finds them already waiting
            // when it starts.
            StatisticSQLiteHelper helper = new StatisticSQLiteHelper(this, null);
            helper.init(helper.getWritableDatabase(), new StatisticsDao());
            helper.insertOrReplaceInTx(Arrays.asList(row("old_a", "0.9"), row("old_b", "0.9"), row("older_c", "0.8")));
            // Closed before super.onCreate, so the agent opens the database itself.
            helper.close();
            super.onCreate();
        }

        private static StatisticsBean row(String event, String ver) {
            StatisticsBean bean = new StatisticsBean();
            bean.setUuid(UUID.randomUUID().toString());
            bean.setEvent(event);
            bean.setLabel("l");
            // Every seeded row has times 2, the value the sent batch is checked against below.
            bean.setTimes(2);
            bean.setDu(0L);
            bean.setDate("20240101");
            bean.setTstamp(0L);
            bean.setStatus(1);
            bean.setVer(ver);
            return bean;
        }
    }

    @Test
    public void batchesGoOlderVersionFirstAreResentAfterFailureAndEventsAddUpPerDay() throws Exception {
        StatisticSQLiteHelper db = ReflectionHelpers.getField(DBTStatisticsAgent.instance(), "dao");

        // Server down: the first round batches the rows of one older version only; the other
        // version and this version's rows (the start's user_days event) wait.
        assertTrue(GameHost.settle(15000, () -> !db.queryBuilderUpFail(1).isEmpty()));
        String upid = db.queryBuilderUpFail(1).get(0).getUpid();
        // The predicate never holds, so settle just waits the full 4.5 s; its result is ignored.
        GameHost.settle(4500, () -> false);  // two more failed rounds
        List<StatisticsBean> batch = db.queryBuilderUpFail(1);
        // After more failures the batch still holds only the two 0.9 rows, so a failed batch is
        // retried as it is and nothing is added to it.
        assertEquals(set("old_a", "old_b"), events(batch));
        for (StatisticsBean bean : batch) {
            // Every row in the batch keeps the upid from the first failure.
            assertEquals(upid, bean.getUpid());
        }
        Set<String> waiting = events(db.queryBuilder(1, 100));
        // The 0.8 row and the start's user_days event stay among the pending rows.
        assertTrue(waiting.toString(), waiting.contains("older_c") && waiting.contains("user_days"));

        // Server back: the failed batch is sent again under its id and version, then deleted.
        server = new StandInServer().start(port);
        // Waits until no failed rows remain and at least one report has arrived.
        assertTrue(GameHost.settle(15000, () -> db.queryBuilderUpFail(1).isEmpty() && server.hits(REPORT) > 0));
        JsonObject sent = JsonParser.parseString(server.received(REPORT).get(0)).getAsJsonObject();
        // The batch goes out under the upid it got on its first failure and with its rows' version
        // 0.9, not the app's 1.0.
        assertEquals(upid, sent.get("uuid").getAsString());
        assertEquals("0.9", sent.get("appVer").getAsString());
        Set<String> sentEvents = new HashSet<String>();
        for (JsonElement item : sent.getAsJsonArray("data")) {
            sentEvents.add(item.getAsJsonObject().get("event").getAsString());
            assertEquals(2, item.getAsJsonObject().get("times").getAsInt());
        }
        assertEquals(set("old_a", "old_b"), sentEvents);

        // Events of one event+label+day add up in one row; more than ten events write the cache.
        Context ctx = RuntimeEnvironment.getApplication();
        BaseActivityHelper.onEvent(ctx, "lvl_start", "1");
        BaseActivityHelper.onEvent(ctx, "lvl_start", "1");
        // With the two single calls and this one counting 3, the lvl_start/1 row should reach
        // times 1 + 1 + 3 = 5.
        BaseActivityHelper.onEvent(ctx, "lvl_start", "1", 3);
        BaseActivityHelper.onEvent(ctx, "lvl_start", "2");
        // Durations of one event and label add up: 500 + 700 gives du 1200 and times 2.
        BaseActivityHelper.onEventDuration(ctx, "play", "1", 500);
        BaseActivityHelper.onEventDuration(ctx, "play", "1", 700);
        // Eleven events go past ten, which makes the cache write to the database.
        for (int i = 0; i < 11; i++) {
            BaseActivityHelper.onEvent(ctx, "flush");
        }
        // Polls for up to 10 s because the rows are written later; there must be exactly one row
        // and it must have times 5.
        assertTrue(GameHost.settle(10000, () -> rows(db, "lvl_start", "1").size() == 1
                && rows(db, "lvl_start", "1").get(0).getTimes() == 5));
        StatisticsBean level1 = rows(db, "lvl_start", "1").get(0);
        // The row's date must equal today's date in GMT+8, as formatted by today().
        assertEquals(today(), level1.getDate());
        // New rows carry the app's current version 1.0, unlike the seeded ones.
        assertEquals("1.0", level1.getVer());
        // A different label gets a row of its own.
        assertEquals(1, rows(db, "lvl_start", "2").size());
        assertEquals(1, (int) rows(db, "lvl_start", "2").get(0).getTimes());
        StatisticsBean play = rows(db, "play", "1").get(0);
        assertEquals(1, rows(db, "play", "1").size());
        assertEquals(2, (int) play.getTimes());
        assertEquals(1200L, (long) play.getDu());
    }

    private static List<StatisticsBean> rows(StatisticSQLiteHelper db, String event, String label) {
        List<StatisticsBean> found = new ArrayList<StatisticsBean>();
        // Only the pending rows returned by queryBuilder(1, 100) are scanned.
        for (StatisticsBean bean : db.queryBuilder(1, 100)) {
            if (event.equals(bean.getEvent()) && label.equals(bean.getLabel())) {
                found.add(bean);
            }
        }
        return found;
    }

    private static Set<String> events(List<StatisticsBean> beans) {
        Set<String> events = new HashSet<String>();
        for (StatisticsBean bean : beans) {
            events.add(bean.getEvent());
        }
        return events;
    }

    private static Set<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    private static String today() {
        // The expected date is worked out in GMT+8, whatever the JVM's default zone is.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
        // Calendar months start at zero, hence the + 1. The result is yyyyMMdd with zero padding.
        return String.format(Locale.ENGLISH, "%04d%02d%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }
}
