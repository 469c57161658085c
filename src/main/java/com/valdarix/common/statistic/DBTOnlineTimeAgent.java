/*
 * Tracks how long the app has been in the foreground, in seconds, and keeps the running total in
 * shared preferences so it carries over between launches. init creates the singleton and starts a
 * single-thread scheduler that runs SyncTask at once and then every DTIME seconds. The first
 * foreground run seeds the total from the stored value. Each later foreground run adds DTIME,
 * saves the total and notifies the registered callbacks. Runs while the app is in the background
 * return without counting.
 */
package com.valdarix.common.statistic;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.valdarix.common.UserApp;
import com.valdarix.common.utils.SharedPreferencesUtil;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 每隔几秒写入本地缓存，下次开启时，读取当前缓存的时间
 */
@Keep
public class DBTOnlineTimeAgent {

    private static final String TAG = "DBT-OnlineTimeAgent";

    /**
     * Serves as both the scheduling period and the amount added per run, so one tick always counts
     * as 20 seconds online.
     */
    private static final int DTIME = 20;//上次写数据间隔多少秒后，继续写入

    private static DBTOnlineTimeAgent instance;
    private static final Object lock = new Object();

    /**
     * Creates the single instance lazily under the lock; the second null check stops two threads
     * that both passed the first check from each creating one.
     */
    public static DBTOnlineTimeAgent instance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DBTOnlineTimeAgent();
                }
            }
        }
        return instance;
    }

    public List<DBTOnlineTimeCallback> timeCallbcks;
    public static String SP_KEY_LIVETIME = "liveTime";

    public static void init(Application application) {
        instance().startTimer(application);
    }

    private void startTimer(Context context) {
        // The stored total is read before scheduling, so the task starts from the value saved by
        // the previous launch.
        long liveTime = getLiveTimeSp();
        // Each call creates its own scheduler and task, so each init call adds another 20 seconds
        // per period.
        ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);
        SyncTask command = new SyncTask(context, liveTime);
        // An initial delay of 0 runs the seeding pass right away, and the period is 20 × 1000 =
        // 20000 ms.
        timer.scheduleAtFixedRate(command, 0, DTIME * 1000, TimeUnit.MILLISECONDS);
    }

    private void log(String text) {
        Log.i(TAG, text);
    }

    private static void logD(String text) {
        Log.d(TAG, text);
    }

    /**
     * 接受时间回调
     */
    public void addTimeCallbck(DBTOnlineTimeCallback c) {
        if (timeCallbcks == null) {
            // A copy-on-write list lets the timer thread iterate over a snapshot while other
            // threads add callbacks.
            timeCallbcks = new CopyOnWriteArrayList<>();
        }
        timeCallbcks.add(c);
    }

    /**
     * Runs as a plain Runnable on the scheduler; the TimerTask base class is not used with a Timer
     * here.
     */
    private class SyncTask extends TimerTask {
        private Context ctx;
        private long liveTime;
        private boolean isFirstOnce;//第一次启动的标志 用于获取第一个数据
        private Long liveTimS;

        private SyncTask(Context ctx, long liveTime) {
            this.ctx = ctx;
            this.liveTime = liveTime;
            this.isFirstOnce = true;
        }

        @Override
        public void run() {
            try {
                logD("定时器轮询开始，当前系统时间:" + System.currentTimeMillis());
                if (UserApp.isBackground()) {//如果APP在后台结束此次轮询
                    log("应用在后台结束此次轮询");
                    return;
                }
                // For example, a stored 300 gives 300 here, then 320 and 340 on the next two
                // foreground runs; if the first tick falls in the background, seeding waits for
                // the first foreground tick.
                if (isFirstOnce) {//第一次不累计，直接赋值
                    isFirstOnce = false;
                    liveTimS = liveTime;
                    log("第一次运行，获取上次在线时长（秒）：" + liveTimS);
                } else {//在线时间累加
                    liveTimS += DTIME;
                    SharedPreferencesUtil.setLong(ctx, SP_KEY_LIVETIME, liveTimS);
                    log("将当前在线时长写入手机保存：" + liveTimS);
                    if (timeCallbcks == null || timeCallbcks.isEmpty()) {//没有实体接受回调，结束此次轮询
                        return;
                    }
                    //接受写数据回调
                    for (DBTOnlineTimeCallback c : timeCallbcks) {
                        if (c != null) {
                            c.onLiveTimeSave(liveTimS, DTIME);
                        }
                    }
                }
            } catch (Exception e) {
                // Catching here keeps one failed run from stopping the later ones, because a
                // scheduled executor drops further runs of a task that throws.
                log("定时器出现异常" + e.getMessage());
            }
        }
    }

    public long getLiveTimeSp() {
        // Reads through UserApp.curApp() rather than the context given to init, with 0 passed as
        // the fallback.
        return SharedPreferencesUtil.getLong(UserApp.curApp(), SP_KEY_LIVETIME, 0);
    }
}
