/*
 * Native code's entry point for dispatching a Lua call into Java: it wraps the method name and
 * call ID in a LuaObject and hands it to the activity's game SDK. Any exception becomes a
 * stack-trace string that is logged and passed to sendErrorMsg.
 */
package org.cocos2dx.cpp;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NativeCall {

    static AppActivity s_activity;

    static void init(AppActivity activity) {
        s_activity = activity;
    }

    static void onDestory(AppActivity activity) {
        s_activity = null;
    }

    // call from native
    static void call(String method, long callid) {
        // Calls arriving before init or after onDestory are dropped silently, with no result
        // written.
        if (s_activity == null) {
            return;
        }

        LuaBridge.LuaObject object = new LuaBridge.LuaObject(method, callid);
        try {
			if (AppActivity.IsDebug) {
              AppActivity.logDebug("NativeCall method:" + method);
            }
            object.reset();
			
			s_activity.m_gameSdk.onLuaCall(object);
			
        } catch (Exception e) {
            // Reporting is guarded too, so a failure while reporting cannot propagate out of call.
            try {
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                String ret = writer.toString();
                AppActivity.logDebug(ret);
                s_activity.sendErrorMsg(ret);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
