/*
 * Fallback DBTBuglyManager that sets up no crash reporting and only logs the ID it received.
 */
package com.valdarix.common.managers;

import android.content.Context;
import android.support.annotation.Keep;

import com.valdarix.common.UserApp;

@Keep
public class DBTBuglyManagerTest implements DBTBuglyManager {
  @Override public void initBugly(Context context, String buglyID) {
    UserApp.LogD("DBTBuglyManagerTest initBugly buglyId:"+buglyID);
  }
}
