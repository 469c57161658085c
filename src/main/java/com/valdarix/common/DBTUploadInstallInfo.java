/*
 * Reports an install event to a remote statistics endpoint once, and keeps the result in
 * SharedPreferences so a confirmed report is not sent again. upload() reads a stored state flag
 * and the install timestamps to decide whether to report. It then starts a one-thread scheduler
 * that calls doUploadDownAndOpen() at once and again every minute until a call succeeds.
 * doUploadDownAndOpen() builds a query-style string of app and device fields, encrypts it, posts
 * it, and sets the flag to 1 when the reply carries a non-negative resultCode.
 */
package com.valdarix.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valdarix.common.net.NetUtil;
import com.valdarix.common.utils.CommonUtil;
import com.valdarix.common.utils.EncryptUtil;
import com.valdarix.common.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DBTUploadInstallInfo {

    private String TAG = "DBT-UploadInstallInfo";
    /**
     * Preference key for the upload state: 0 means not started, 2 means started but not confirmed,
     * 1 means confirmed. The constructor picks the key, so the isAppsflyer mode and the plain mode
     * keep separate state.
     */
    private String UploadDownAndOpenKey = "";
    private Context ctx;
    private boolean isAppsflyer;
    private String delayDescript;
    /**
     * Period between upload attempts, in milliseconds.
     */
    private static final long RelayUploadDownTime = 60000;

    public DBTUploadInstallInfo(Context context, boolean bAppsFlyerReq, String sDelayDescript) {
        ctx = context;
        isAppsflyer = bAppsFlyerReq;
        delayDescript = sDelayDescript;

        if (isAppsflyer) {
            UploadDownAndOpenKey = "DBT_Appsflyer_UploadDownAndOpen";
            TAG += " AppsFlyerManager";
        } else {
            UploadDownAndOpenKey = "DBT_UploadDownAndOpen";
        }
    }

    public void upload() {
        UserApp.LogD(TAG, "开始上报");

        // A state of 2 does not count as done, so an upload that an earlier run left unconfirmed
        // is tried again here.
        int sUp = SharedPreferencesUtil.getInt(ctx, UploadDownAndOpenKey, 0);
        long fristInstallTime = UserApp.getFirstInstallTime();
        long currentInstallTime = UserApp.getCurrentInstallTime();

        //国外市场首次安装时间与当前安装时间不一样，说明是覆盖安装而非 全新安装 ，此时不上报安装
        if (UserApp.isForeignChannel(ctx) && fristInstallTime != currentInstallTime && sUp == 0) {
            UserApp.LogD(TAG, "国外市场，首次安装时间:" + fristInstallTime + ",当前安装时间：" + currentInstallTime);
        } else if (sUp == 1) {
            UserApp.LogD(TAG, "已经上报成功，直接返回。");
        } else {
            if (sUp == 0) {
                //先标识已经在上报安装中。
                SharedPreferencesUtil.setInt(ctx, UploadDownAndOpenKey, 2);
            }
            // Fixed-rate runs of one task never overlap, so a slow attempt only delays the next
            // one. The task keeps repeating until a run returns true and shuts the executor down.
            final ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);
            timer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    boolean result = doUploadDownAndOpen(UploadDownAndOpenKey, isAppsflyer, delayDescript);
                    if (result) {
                        if (timer != null && !timer.isShutdown()) {
                            timer.shutdown();
                        }
                    }
                }
            }, 0, RelayUploadDownTime, TimeUnit.MILLISECONDS);
        }
    }

    private boolean doUploadDownAndOpen(String UploadDownAndOpenKey, boolean isAppsflyer, String delayDescript) {
        String serverUrl = "http://upload.example/weshare_wx/adReq.do?";
        serverUrl += "srcid=ABCD";

        String installs = UserApp.getInstallInfo();
        // Install info may not be ready yet. This blocks the scheduler thread for 15 seconds,
        // reads the value once more, and sends whatever it gets then.
        if (TextUtils.isEmpty(installs)) {
            try {
                Thread.sleep(15000);//15秒后再获取一次
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            installs = UserApp.getInstallInfo();
        }

        // Caps the install info at 300 characters before it goes into the parameters.
        if (installs != null && installs.length() > 300) {
            installs = installs.substring(0, 300);
        }

        String params = "";
        String adrid = UserApp.getAndroidId();
        // Each field starts with an ampersand. The string travels only inside the encrypted
        // payload and is never appended to serverUrl.
        params += "&ostype=1"
                + "&pkgname=" + UserApp.getAppPkgName(ctx)
                + "&channel=" + UserApp.getAppChannel()
                + "&fstins=" + UserApp.getFirstInstallTime()
                + "&devid=" + UserApp.getDeviceId(false)
                + "&adrid=" + (TextUtils.isEmpty(adrid) ? "0" : adrid)
                + "&os=" + android.os.Build.VERSION.SDK_INT
                + "&clientver=" + UserApp.getVersionName(null);
        // Device identifiers are added only for non-foreign channels. Each empty value is sent as
        // 0, and root status is sent as 1 or 0.
        if (!UserApp.isForeignChannel(ctx)) {

            //空值填充默认值
            String imei    = UserApp.getIMEI();
            String imsi    = UserApp.getIMSI();
            String devsn   = UserApp.getCpuId();
            String macAddr = UserApp.getLocalMacAddress(null);
            String device  = UserApp.getPhoneInfo2();
            String phoneNo = UserApp.getPhoneNo();
            boolean isRoot = UserApp.isRootSystem();

            imei    =  (TextUtils.isEmpty(imei)    ?  "0" : imei) ;
            imsi    =  (TextUtils.isEmpty(imsi)    ?  "0" : imsi) ;
            devsn   =  (TextUtils.isEmpty(devsn)   ?  "0" : devsn) ;
            macAddr =  (TextUtils.isEmpty(macAddr) ?  "0" : macAddr) ;
            device  =  (TextUtils.isEmpty(device)  ?  "0" : device) ;
            phoneNo =  (TextUtils.isEmpty(phoneNo) ?  "0" : phoneNo) ;
            int isBreak = isRoot ? 1 : 0 ;

            params += "&imei=" + imei
                    + "&imsi=" + imsi
                    + "&devsn=" + devsn
                    + "&mac=" + macAddr
                    + "&phoneno=" + phoneNo
                    + "&device=" + device
                    + "&isbreak=" + isBreak;     //是否越狱
        }

        // The isAppsflyer mode sends reqtype 3 with the delay description. Otherwise the request
        // is reqtype 1 with the install info.
        if (isAppsflyer) {
            params += "&reqtype=3&msgext=" + delayDescript;
        } else {
            params += "&reqtype=1&installs=" + installs;
        }

        String postParams = EncryptUtil.DBT_DynamicEncrypt(params);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ENCODE_DATA", postParams);
        UserApp.LogD(TAG, "上传统计:" + params);
        try {
            String result = NetUtil.getUrlData(serverUrl, map);
            UserApp.LogD(TAG, "统计返回值:" + result);
            JSONObject jsonObj = new JSONObject(result);
            // Success needs a resultCode field of 0 or more. A network error, a non-JSON reply or
            // a negative code returns false, and the scheduler tries again later.
            if (jsonObj.has("resultCode") && jsonObj.getInt("resultCode") >= 0) {
                SharedPreferencesUtil.setInt(ctx, UploadDownAndOpenKey, 1);

                if (isAppsflyer) {
                    UserApp.LogD("AppsFlyerManager", "Appsflyer延时统计UploadApp成功(" + delayDescript + ")");
                }
                return true;
            }
        } catch (Exception e) {
            UserApp.LogD(TAG, CommonUtil.getExceptionMsg(e));
        }
        return false;
    }

}
