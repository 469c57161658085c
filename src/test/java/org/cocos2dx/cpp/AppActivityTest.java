package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.fingertip.zlzq.mi.R;
import com.valdarix.ad.manager.DbtAdSdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * The start builds the SDK's ad managers under the banner container; then NativeCall.call routes a
     * Lua call by name to LuaCallCenterImpl with its arguments, ignores unknown names, and hands a
     * handler's exception to sendErrorMsg.
     */
    @Test
    public void startSetsUpTheSdkAndRoutesLuaCallsByName() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertNotNull(activity.m_gameSdk.m_videoAdManager);
        // These managers are private, so they are read by reflection.
        assertNotNull(ReflectionHelpers.getField(activity.m_gameSdk, "m_intersAdManager"));
        assertNotNull(ReflectionHelpers.getField(activity.m_gameSdk, "m_bannerAdManager"));
        View container = activity.findViewById(R.id.ad_container);
        assertTrue(container instanceof FrameLayout);
        // isShown is true only if the container and all its parents are visible.
        assertTrue(container.isShown());
        // Cleared so that logs from startup don't count as errors of the calls below.
        ShadowLog.clear();

        ShadowLuaBridge.callJava("showIntersAd", "home", "extra");
        assertEquals("home", ReflectionHelpers.getField(DbtAdSdkManager.getInstance(), "mGameName"));

        ShadowLuaBridge.callJava("noSuchCall", "x");
        // Neither call may log an error; both are ignored without a trace.
        ShadowLuaBridge.callJava("isIntersAdReady");  // public, but takes no LuaObject: not callable from Lua
        assertNull(error());

        // The exception from the handler is logged by sendErrorMsg with the call's name in the
        // message.
        ShadowLuaBridge.callJava("showIntersAd");  // no argument: reading it fails inside the handler
        String error = error();
        assertNotNull(error);
        assertTrue(error, error.contains("showIntersAd"));
    }

    /** The first error-level log of AppActivity (sendErrorMsg), or null. */
    private static String error() {
        // Only the first error-level entry is returned.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
            if (item.type == Log.ERROR) {
                return item.msg;
            }
        }
        return null;
    }
}
