/*
 * Sends analytics through the Umeng SDK. Setup runs only when both the key and the channel are
 * non-empty; it turns on encryption and uses the application context. Event calls forward to
 * MobclickAgent. The count overloads send the same event eidNum times without logging, and the
 * duration overloads send ms as the event's numeric value together with an attribute map.
 */
package com.valdarix.common.managers;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.valdarix.common.UserApp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;

import java.util.HashMap;
import java.util.Map;

@Keep
public class DBTUMManagerImp implements DBTUMManager {
  public static final String TAG = "DBT-UMManagerImp";

  @Override public void initUM(Context context, String umengID, String channel) {
    if ((!TextUtils.isEmpty(umengID)) && (!TextUtils.isEmpty(channel))) {
      // The application context is used so the SDK keeps no reference to an Activity.
      UMUtils.setChannel(context.getApplicationContext(), channel);
      UMConfigure.setEncryptEnabled(true);
      UMConfigure.init(context.getApplicationContext(), umengID, channel,
          UMConfigure.DEVICE_TYPE_PHONE, null);
      UserApp.LogD(TAG, "初始化Umeng,umengId:" + umengID + ", channel:" + channel);
    } else {
      UserApp.LogD(TAG, "初始化Umeng,umengId/channel：无效没有成功初始化");
    }
  }

  @Override public void onResume(Activity activity) {
    MobclickAgent.onResume(activity);
  }

  @Override public void onPause(Activity activity) {
    MobclickAgent.onPause(activity);
  }

  @Override public void onEvent(Context context, String eid, String label) {
    UserApp.LogD(TAG, "onEvent, event_id:" + eid + ", label:" + label);

    MobclickAgent.onEvent(context, eid, label);
  }

  @Override public void onEvent(Context context, String eid, int eidNum) {
    // Example: eidNum 3 sends three identical events; zero or a negative count sends none.
    for (int ii = 0; ii < eidNum; ii++) {
      MobclickAgent.onEvent(context, eid);
    }
  }

  @Override public void onEvent(Context context, String eid) {
    UserApp.LogD(TAG, "onEvent, event_id:" + eid);

    MobclickAgent.onEvent(context, eid);
  }

  @Override public void onEvent(Context context, String eid, String label, int eidNum) {
    for (int ii = 0; ii < eidNum; ii++) {
      MobclickAgent.onEvent(context, eid, label);
    }
  }

  @Override public void onEventDuration(Context context, String eid, int ms) {
    UserApp.LogD(TAG, "onEventDuration, event_id:" + eid + ", ms:" + ms);

    // The event ID is repeated as an "event_id" attribute, and ms is the value that onEventValue
    // records.
    Map<String, String> map = new HashMap<String, String>();
    map.put("event_id", eid);
    MobclickAgent.onEventValue(context, eid, map, ms);
  }

  @Override public void onEventDuration(Context context, String eid, String label, int ms) {
    UserApp.LogD(TAG, "onEventDuration, event_id:" + eid + ",label:" + label + ", ms:" + ms);

    Map<String, String> map = new HashMap<String, String>();
    map.put("event_id", eid);
    // HashMap accepts a null label, which is then stored as a null attribute value.
    map.put("label", label);
    MobclickAgent.onEventValue(context, eid, map, ms);
  }
}
