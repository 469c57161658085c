package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnailGameSdkTest {

    /** isNetworkOK (9002) online and offline, openNetworkSetting only offline, checkVideoReady (2001). */
    @Test
    public void networkAndVideoQueriesAnswerLua() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();  // the start's permission request

        ShadowLuaBridge.callJava("isNetworkOK");
        assertTrue(GameHost.settle(10000, () -> ShadowLuaBridge.sent.contains("nativeCallLuaSB(9002, isNetworkOK, true)")));
        ShadowLuaBridge.callJava("openNetworkSetting");
        assertNull(shadowOf(activity).getNextStartedActivity());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowLuaBridge.callJava("isNetworkOK");
        assertTrue(GameHost.settle(10000, () -> ShadowLuaBridge.sent.contains("nativeCallLuaSB(9002, isNetworkOK, false)")));
        ShadowLuaBridge.callJava("openNetworkSetting");
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(activity).getNextStartedActivity().getAction());

        ShadowLuaBridge.sent.clear();
        ShadowLuaBridge.callJava("checkVideoReady");
        assertTrue(GameHost.settle(10000, () -> ShadowLuaBridge.sent.stream()
                .anyMatch(s -> s.startsWith("nativeCallLuaSB(2001, checkVideoReady, "))));
    }
}
