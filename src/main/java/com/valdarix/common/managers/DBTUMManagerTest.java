/*
 * Stands in for the analytics manager by logging every call through UserApp.LogD instead of
 * recording anything. Initialization, the resume and pause lifecycle hooks, and each event and
 * duration overload all reduce to one debug log line built from their arguments.
 */
package com.valdarix.common.managers;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import com.valdarix.common.UserApp;

@Keep
public class DBTUMManagerTest implements DBTUMManager {

    /**
     * Only the app key is logged; the context and channel are ignored, so nothing is set up and
     * the other calls need no prior init.
     */
    public void initUM(Context context, String appkey, String channel) {
        UserApp.LogD("DBTUMManagerTest initUMeng umengId:" + appkey);
    }

    public void onResume(Activity context) {
        UserApp.LogD("DBTUMManagerTest onResume");
    }

    public void onPause(Activity context) {
        UserApp.LogD("DBTUMManagerTest onPause");
    }

    /**
     * Each event overload just concatenates its arguments into the message, so a null id or label
     * prints as the text null instead of failing.
     */
    public void onEvent(Context context, String event_id, String label) {
        UserApp.LogD("DBTUMManagerTest onEnvent:" + "event_id=" + event_id + " label=" + label);
    }

    public void onEvent(Context context, String event_id, int eidNum) {
        UserApp.LogD("DBTUMManagerTest onEvent:" + "event_id=" + event_id + " n=" + eidNum);
    }

    public void onEvent(Context context, String event_id) {
        UserApp.LogD("DBTUMManagerTest onEvent:" + "event_id=" + event_id);
    }

    public void onEvent(Context context, String event_id, String label, int eidNum) {
        UserApp.LogD("DBTUMManagerTest onEvent:" + "event_id=" + event_id + " label=" + label + " n=" + eidNum);
    }

    public void onEventDuration(Context context, String event_id, int ms) {
        UserApp.LogD("DBTUMManagerTest onEventDuration:" + "event_id=" + event_id + " ms=" + ms);
    }

    public void onEventDuration(Context context, String event_id, String label, int ms) {
        UserApp.LogD("DBTUMManagerTest onEventDuration:" + "event_id=" + event_id + " label=" + label + " ms=" + ms);
    }
}
