/*
 * Sets up Bugly crash reporting with the app channel and the given ID. Reports are tagged with the
 * IMEI, or with the Android ID when the IMEI is empty. An empty or null ID skips setup and only
 * logs.
 */
package com.valdarix.common.managers;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.valdarix.common.UserApp;
import com.tencent.bugly.crashreport.CrashReport;

@Keep
public class DBTBuglyManagerImp implements DBTBuglyManager {
  public static final String TAG = "DBT-BuglyManagerImp";

  @Override public void initBugly(Context context,String buglyID) {
    if (!TextUtils.isEmpty(buglyID)) {
      CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
      strategy.setAppChannel(UserApp.getAppChannel());
      // 初始化Bugly
      CrashReport.initCrashReport(context, buglyID, false, strategy);
      // The user ID prefers the IMEI and falls back to the Android ID only when the IMEI is empty.
      String imei = UserApp.getIMEI();
      if (!TextUtils.isEmpty(imei)) {
        CrashReport.setUserId(imei);
      } else {
        CrashReport.setUserId(UserApp.getAndroidId());
      }
      UserApp.LogD(TAG, "初始化Bugly,BuglyID："+buglyID);
    } else {
      UserApp.LogD(TAG, "初始化Bugly,BuglyID：无效没有成功初始化");
    }


  }
}
