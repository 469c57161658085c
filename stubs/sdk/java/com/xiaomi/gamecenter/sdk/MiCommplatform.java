// Stand-in for the Xiaomi game SDK (sign-in and exit; not served by any registry): called members only.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.ArrayList;

/**
 * Callbacks are delivered synchronously on the calling thread. miLogin answers "not logged in"
 * (-102) unless a test has set an account with setAccount; miAppExit answers that the user
 * confirmed (10001).
 */
public class MiCommplatform {
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_FAIL = -102;
    public static final int EXIT_CONFIRMED = 10001;

    private static final MiCommplatform instance = new MiCommplatform();
    private static MiAccountInfo account;

    public static void Init(Context context, MiAppInfo info, OnInitProcessListener listener) {
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    /** For tests: the account the next miLogin reports, or null for "not logged in". */
    public static void setAccount(MiAccountInfo accountInfo) {
        account = accountInfo;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        MiAccountInfo current = account;
        if (current != null) {
            listener.finishLoginProcess(LOGIN_SUCCESS, current);
        } else {
            listener.finishLoginProcess(LOGIN_FAIL, null);
        }
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(EXIT_CONFIRMED);
    }
}
