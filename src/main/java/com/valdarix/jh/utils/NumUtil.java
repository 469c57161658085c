/*
 * Keeps named counters in memory, resets them when the calendar day changes, and saves them as
 * JSON in shared preferences. getInstance returns one shared object. initUtil must run first: it
 * loads the stored map and date and starts one background thread that calls PutData every 10
 * seconds. setNumCount only marks the map as changed, so new counts reach storage on the next tick
 * or on clear. canReqMaxNum compares the stored counts against a configured limit list.
 */
package com.valdarix.jh.utils;

import android.app.Application;
import android.text.TextUtils;

import com.valdarix.common.UserApp;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 计数工具类
 */

public class NumUtil {

    private static final String TAG = "NumUtil";
    /**
     * KEY_NUM holds the JSON counter map, and KEY_DAY holds the last seen date as yyyy-MM-dd.
     */
    private String KEY_NUM = "key_num";
    private String KEY_DAY = "key_day";
    private String mDayTime;
    /**
     * Set by setNumCount and cleared after a write, so ticks with no new counts skip saving the
     * map.
     */
    private boolean mNeedWrite=false;
    static NumUtil instance;
    private ScheduledExecutorService mCountScheduled = Executors.newScheduledThreadPool(1);
    private HashMap<String, Integer> mSaveNumCount;

    public static NumUtil getInstance() {
        if (instance == null) {
            synchronized (NumUtil.class) {
                if (instance == null) {
                    instance = new NumUtil();
                }
            }
        }
        return instance;
    }

    public void initUtil(Application application) {
        mSaveNumCount = getHashMapData();
        mDayTime = getDayTime();

        // Runs once at once, then every 10 seconds at a fixed rate on the pool's single thread.
        mCountScheduled.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                PutData();
            }
        }, 0, 10, TimeUnit.SECONDS);
    }

    /**
     * Saves pending counts before stopping the timer, so counts made since the last tick are kept.
     */
    public synchronized void clear() {
        PutData();
        mCountScheduled.shutdownNow();
        mCountScheduled=null;
        mSaveNumCount.clear();
    }

    public synchronized void PutData() {
        putDayData();
        putNumData();
    }

    /**
     * Compares today's date with the date held in memory, so a new day is noticed within one
     * 10-second tick. On a new day the counters are emptied and the stored map is set to null, so
     * every count starts again from zero.
     */
    private void putDayData() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new Date());
        if (!TextUtils.equals(date, mDayTime)) {
            mDayTime = date;
            try {
                ClassUtil.setSharePrefParamValue(UserApp.curApp(), KEY_DAY, mDayTime);
                mSaveNumCount.clear();
                ClassUtil.setSharePrefParamValue(UserApp.curApp(), KEY_NUM, null);
            } catch (Exception e) {
                DAULogger.LogDByDebug(TAG + " putDayData" + " e : " + e.getMessage());
            }
        }
    }

    private void putNumData() {
        if (mNeedWrite){
            try {
                Gson g1 = new Gson();
                String json = g1.toJson(mSaveNumCount);//转换成json,此时json为字符串类型
                ClassUtil.setSharePrefParamValue(UserApp.curApp(), KEY_NUM, json);
            } catch (Exception e) {
                DAULogger.LogDByDebug(TAG + " putNumData" + " e : " + e.getMessage());
            }
            mNeedWrite=false;
        }
    }

    /**
     * Returns an empty map when nothing is stored or the JSON can't be parsed, because a failed
     * parse leaves the fresh map in place.
     */
    private HashMap<String, Integer> getHashMapData() {
        String datas = ClassUtil.getSharePrefParamValue(UserApp.curApp(), KEY_NUM, null);
        HashMap<String, Integer> data = new HashMap<>();
        if (datas != null) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, Integer>>() {
                }.getType();
                data = gson.fromJson(datas, type);
            } catch (Exception e) {
                DAULogger.LogDByDebug(TAG + " getHashMapData" + " e : " + e.getMessage());
            }
        }
        return data;
    }

    private String getDayTime() {
        String ts = ClassUtil.getSharePrefParamValue(UserApp.curApp(), KEY_DAY, null);
        if (TextUtils.isEmpty(ts)) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = sDateFormat.format(new Date());
            ts = date;
            ClassUtil.setSharePrefParamValue(UserApp.curApp(), KEY_DAY, date);
        }
        return ts;
    }

    public synchronized int getNumCount(String keyName) {
        int num=0;
        if (mSaveNumCount != null && mSaveNumCount.containsKey(keyName)) {
            DAULogger.LogDByDebug("getNumCount : " + String.valueOf(mSaveNumCount.get(keyName)));
            num=mSaveNumCount.get(keyName);
        }
        return num;
    }

    /**
     * A key that isn't in the map yet starts at 1. If the map is null because initUtil hasn't run,
     * the error is caught and logged, but the changed flag is still set.
     */
    public synchronized void setNumCount(String keyName) {
        try {
            if (mSaveNumCount.containsKey(keyName)) {
                mSaveNumCount.put(keyName, mSaveNumCount.get(keyName) + 1);
            } else {
                mSaveNumCount.put(keyName, 1);
            }
        } catch (Exception e) {
            DAULogger.LogDByDebug(TAG + " setNumCount" + " e : " + e.getMessage());
        }
        mNeedWrite=true;
    }

    /**
     * timesLimit must hold at least four comma-separated integers. Entry i caps the count under
     * key adzType_platId_i, and values below 1 are skipped. Example: "0,5,0,2" with adzType 1 and
     * platId 7 returns false if 1_7_1 has reached 5 or 1_7_3 has reached 2, and true otherwise. A
     * null limit or "0,0,0,0" returns true at once.
     */
    public boolean canReqMaxNum(DAUAdPlatDistribConfig adPlatConfig, int adzType){
        if (adPlatConfig.timesLimit != null && !TextUtils.equals(adPlatConfig.timesLimit, "0,0,0,0")) {
            String[] strings = adPlatConfig.timesLimit.split(",");
            for (int i = 0; i < 4; i++) {
                int pl = Integer.parseInt(strings[i]);
                if (pl < 1) {
                    continue;
                }
                int num = getMaxNum(adzType + "_" + adPlatConfig.platId + "_" + i);
                if (num >= pl) {
                    return false;
                }
            }
        }
        return true;
    }

    private synchronized int getMaxNum(String keyName) {
        int maxNum = 0;
        try {
            if (mSaveNumCount != null && mSaveNumCount.containsKey(keyName)) {
                maxNum = mSaveNumCount.get(keyName);
            }
        } catch (Exception e) {
            DAULogger.LogDByDebug(TAG + " getMaxNum" + " e : " + e.getMessage());
            maxNum = 0;
        }

        return maxNum;
    }
}
