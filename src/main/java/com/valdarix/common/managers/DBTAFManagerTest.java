/*
 * Fallback DBTAFManager that reports nothing and only writes a debug line for each call.
 * DBTClient.getManager creates it by adding "Test" to the interface name when no implementation is
 * registered for the interface.
 */
package com.valdarix.common.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.valdarix.common.UserApp;

@Keep
public class DBTAFManagerTest implements DBTAFManager {

  @Override public void init(Application application) {
    UserApp.LogD("DBTAFManagerTest init");
  }

  @Override public void onEventNextDayStartByAppsflyer(Activity activity) {
    UserApp.LogD("DBTAFManagerTest onEventNextDayStartByAppsflyer");
  }

  @Override
  public void onEventDurationByAppsflyer(Context context, String eid, String label, int ms) {
    // Values are joined with "/", so a null event ID or label prints as "null".
    UserApp.LogD("DBTAFManagerTest onEventDurationByAppsflyer event_id/label/ms:"+eid+"/"+label+"/"+ms);
  }

  @Override public void onEventByAds(Context context, String eid) {
    UserApp.LogD("DBTAFManagerTest onEventByAds label："+eid);
  }

  @Override public void onPause(Activity activity) {
    UserApp.LogD("DBTAFManagerTest onPause");
  }

  @Override public void onResume(Activity activity) {
    UserApp.LogD("DBTAFManagerTest onResume");
  }
}
