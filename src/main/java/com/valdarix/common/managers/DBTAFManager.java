/*
 * Declares the attribution and event reporting manager that is resolved through DBTClient: app
 * init, an activity pause and resume hook, and event calls with an optional label and duration.
 */
package com.valdarix.common.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

@Keep
public interface DBTAFManager {

  void init(Application application);

  void onEventNextDayStartByAppsflyer(Activity activity);

  void onEventDurationByAppsflyer(Context context, String eid, String label, int ms);

  void onEventByAds(Context context, String eid);

  public void onPause(Activity activity);

  public void onResume(Activity activity);
}
