/*
 * Waits for the first statistics batch to reach the test server and checks its dbtid, a non-empty
 * uuid and a user_days day_1_start entry with times 1. It then waits for the local statistics
 * table to empty after the server's answer. rowsLeft turns a runtime exception from the count into
 * -1, so a database busy with the agent makes settle try again instead of failing.
 */
package com.valdarix.common.statistic;

import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdarix.AppTestBase;

import org.cocos2dx.cpp.GameHost;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Event statistics (J3): events queued through BaseActivityHelper.onEvent (here the day-1 retention event the app
 * raises at start) go up as one batch and are deleted locally once the server answers success.
 */
public class StatisticsUploadTest extends AppTestBase {

    @Test
    public void queuedEventsAreUploadedAsABatchAndDeletedAfterSuccess() throws Exception {
        assertTrue("no batch reached the server",
                GameHost.settle(15000, () -> !server.received("/eventUp/report.do").isEmpty()));
        JsonObject batch = JsonParser.parseString(server.received("/eventUp/report.do").get(0)).getAsJsonObject();
        // The whole batch text is the failure message, so a mismatch shows what was sent.
        assertTrue(batch.toString(), batch.get("dbtid").getAsString().equals("YOUR_DBT_APP_KEY")
                && !batch.get("uuid").getAsString().isEmpty());
        boolean found = false;
        // Any row may match, and found stays true once one does.
        for (JsonElement row : batch.getAsJsonArray("data")) {
            JsonObject event = row.getAsJsonObject();
            found |= event.get("event").getAsString().equals("user_days")
                    && event.get("label").getAsString().equals("day_1_start")
                    && event.get("times").getAsInt() == 1;
        }
        assertTrue(batch.toString(), found);

        StatisticSQLiteHelper db = new StatisticSQLiteHelper(RuntimeEnvironment.getApplication(), null);
        // Polls for up to 10 s because the rows are deleted only after the server answers, not
        // when the batch is sent.
        assertTrue("uploaded rows stay in the local DB", GameHost.settle(10000, () -> rowsLeft(db) == 0));
    }

    private static long rowsLeft(StatisticSQLiteHelper db) {
        try {
            // queryNumEntries counts every row in the table, whatever its status.
            return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), StatisticsDao.TABLENAME);
        } catch (RuntimeException busy) {
            return -1;
        }
    }
}
