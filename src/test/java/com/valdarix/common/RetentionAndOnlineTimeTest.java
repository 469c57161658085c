package com.valdarix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valdarix.AppTestBase;
import com.valdarix.common.statistic.DBTStatisticsAgent;
import com.valdarix.common.statistic.StatisticsBean;
import com.valdarix.common.utils.SharedPreferencesUtil;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameHost;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

/** Day-N retention event (user_days/day_N_start, once a day) and the online time kept in SP liveTime. */
public class RetentionAndOnlineTimeTest extends AppTestBase {

    @Test
    public void dayNStartIsSentOncePerDayAndOnlineTimeGrowsInTheForeground() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The start-up on the first day is counted and uploaded with the statistics.
        assertTrue(GameHost.settle(15000, () -> server.received("/eventUp/report.do").stream()
                .anyMatch(batch -> batch.contains("\"user_days\"") && batch.contains("\"day_1_start\""))));

        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        // First played two days ago: the next return to the foreground is day 3, counted once that day.
        SharedPreferencesUtil.setInt(app, "user_firstPlayTime", (int) (System.currentTimeMillis() / 1000L) - 2 * 24 * 3600);
        assertEquals(0, counted("day_3_start"));
        // pause, stop, restart and resume is one return to the foreground, the moment the day is
        // counted.
        game.pause().stop().restart().resume();
        assertEquals(1, counted("day_3_start"));
        assertTrue(SharedPreferencesUtil.getBoolean(app, "dbt_user_3_day_start_key", false));
        // A second return on the same day adds nothing, because the day-3 flag above is already
        // set.
        game.pause().stop().restart().resume();
        assertEquals(1, counted("day_3_start"));

        // One 20 s step of foreground time is written to SP liveTime.
        assertTrue(GameHost.settle(45000, () -> SharedPreferencesUtil.getLong(app, "liveTime", 0) >= 20));
        assertEquals(20, SharedPreferencesUtil.getLong(app, "liveTime", 0));
    }

    /** Times the event user_days/label waits in the statistics agent's cache for the next upload. */
    @SuppressWarnings("unchecked")
    private static int counted(String label) throws Exception {
        // Reflection by the field name as spelled; renaming the field breaks this lookup.
        Field field = DBTStatisticsAgent.class.getDeclaredField("caheMap");
        field.setAccessible(true);
        Map<String, StatisticsBean> cache = (Map<String, StatisticsBean>) field.get(DBTStatisticsAgent.instance());
        int times = 0;
        // A cache that is still null counts as zero.
        if (cache != null) {
            for (StatisticsBean bean : cache.values()) {
                if ("user_days".equals(bean.getEvent()) && label.equals(bean.getLabel())) {
                    // Times are summed over all matching beans, not just counted.
                    times += bean.getTimes();
                }
            }
        }
        return times;
    }
}
