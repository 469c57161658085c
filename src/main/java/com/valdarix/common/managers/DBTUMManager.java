/*
 * Contract for an analytics manager: setup with an app key and channel, activity resume and pause
 * hooks, custom events with an optional label and repeat count, and events that carry a duration
 * in milliseconds.
 */
package com.valdarix.common.managers;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

@Keep
public interface  DBTUMManager {

  void initUM(Context context, String umengID, String channel);

  void onResume(Activity activity);

  void onPause(Activity activity);

  void onEvent(Context context, String eid, String label);  // 带标签的自定义事件

  void onEvent(Context context, String eid, int eidNum);

  void onEvent(Context context, String eid);  // 自定义事件

  void onEvent(Context context, String eid, String label, int eidNum);

  void onEventDuration(Context context, String eid, int ms);

  void onEventDuration(Context context, String eid, String label, int ms);
}
