// Stand-in for the Xiaomi Mimo ad SDK (not served by any registry): init always succeeds, reported on the main looper.
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MimoSdk {

    private static volatile boolean sdkReady = false;

    public static boolean isSdkReady() {
        return sdkReady;
    }

    public static void setEnableUpdate(boolean enable) {
    }

    public static void init(Context context, String appId, String appKey, String appToken,
                            final IMimoSdkListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdkReady = true;
                if (listener != null) {
                    listener.onSdkInitSuccess();
                }
            }
        });
    }
}
