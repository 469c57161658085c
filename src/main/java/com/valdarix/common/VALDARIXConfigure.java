/*
 * Static entry points that apps call to start and use the SDK. initSDK() checks its arguments,
 * stores the app key and initializes UserApp, and on bad input it logs and returns early. The
 * payment methods fetch the DBTPayManager from DBTClient on every call and forward to it. The
 * remaining methods delegate to the feedback, activity helper, channel and logger code.
 */
package com.valdarix.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.valdarix.common.managers.DBTClient;
import com.valdarix.common.managers.DBTPayManager;
import com.valdarix.common.pay.DBTPayData;
import com.valdarix.common.permission.PermissionHelper;
import com.valdarix.feedback.FeedbackAgent;

@Keep
public class VALDARIXConfigure {
    private static final String TAG = VALDARIXConfigure.class.getSimpleName();

    /**
     * A null application or an empty key only logs an error and returns, so the key is not stored
     * and setInitSDKResult is never reached.
     */
    public static void initSDK(Application app, String s_AppKey) {
        if (app == null) {
            Log.e(TAG, "Application is empty");
            return;
        }
        if (!(app instanceof Application)) {
            Log.e(TAG, "app is not Application");
            return;
        }
        if (TextUtils.isEmpty(s_AppKey)) {
            Log.e(TAG, "AppKey is empty");
            return;
        }

        Log.d(TAG, "VALDARIX init appKey:" + s_AppKey + ", ver:" + DBTConstant.SDK_VERSION);
        UserApp.setAppKey(app, s_AppKey);
        UserApp.getInstance().initUserApp(app);
        // The success flag is recorded only after initUserApp has returned.
        UserApp.getInstance().setInitSDKResult(true);
    }


    /**
     * Starts the permission request for the given activity, then initializes payment with that
     * same activity.
     */
    public static void initMainAct(Activity act) {
        PermissionHelper mPermissionHelper = new PermissionHelper(act);
        mPermissionHelper.requestPermissions();
        DBTPayManager payManager = DBTClient.getManager(DBTPayManager.class);
        payManager.init(act);
    }

    public static void exit(Activity act , final DBTPayManager.ExitDelegate delegate) {
        DBTPayManager payManager = DBTClient.getManager(DBTPayManager.class);
        payManager.exit(act, delegate);
    }

    /**
     * The host activity forwards its results here so the payment manager receives them.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        DBTPayManager payManager = DBTClient.getManager(DBTPayManager.class);
        payManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void buyProduct(Activity act, DBTPayData devPayInfo, final DBTPayManager.PayDelegate payDelegate) {
        DBTPayManager payManager = DBTClient.getManager(DBTPayManager.class);
        payManager.buyProduct(act, devPayInfo , payDelegate);
    }
    
    public static void notifyProductRes(Activity act, DBTPayData resIds, final DBTPayManager.PayDelegate payDelegate) {
        DBTPayManager payManager = DBTClient.getManager(DBTPayManager.class);
        payManager.notifyProductRes(act, resIds , payDelegate);
    }

    public static void showFeedback(Context context) {
        FeedbackAgent.showFeedback(context);
    }

    public static String getGameBanhao() {
        return BaseActivityHelper.getGameBanhao();
    }

    public static void jumpToPrivacyPolicyView(Activity act) {
        BaseActivityHelper.jumpToPrivacyPolicyView(act);
    }

    public static void jumpToUserAgreementView(Activity act) {
        BaseActivityHelper.jumpToUserAgreementView(act);
    }

    public static String getChannel(Context context) {
        return UserApp.getAppChannel();
    }

    public static void setLogEnabled(boolean bEnabled) {
        // A static flag on DBTLogger, shared across the process.
        DBTLogger.LogEnabled = bEnabled;
    }
}
