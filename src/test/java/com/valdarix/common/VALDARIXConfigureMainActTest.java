/*
 * Starts AppActivity under Robolectric with only READ_PHONE_STATE granted, then checks three
 * things initMainAct does from onCreate: the permission request, the channel login through
 * DBTPayManager's target, and exit on Back. The pay manager's flags are read and set by reflection
 * on the object DBTClient proxies. The main looper is advanced by hand, so the 3 s retry runs in
 * test time. loginFailedLogged reads the captured log.
 */
package com.valdarix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.valdarix.common.managers.DBTPayManager;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class VALDARIXConfigureMainActTest {

    /** initMainAct from AppActivity.onCreate: missing permissions, Xiaomi login (retried until init); exit on the back key. */
    @Test
    public void mainActivityAsksMissingPermissionsLogsInThroughXiaomiAndExits() {
        // Granted before the activity is built, so the request checked below must leave it out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Compared as sets, so the order of the requested permissions does not matter.
        assertEquals(new HashSet<String>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)), new HashSet<String>(Arrays.asList(request.requestedPermissions)));

        Object pay = VALDARIXConfigureTest.target(DBTPayManager.class);
        assertTrue(loginFailedLogged());
        assertFalse((Boolean) ReflectionHelpers.getField(pay, "isLoginSuccess"));

        // While the channel SDK has not finished its init, the login waits and retries every 3 s.
        ReflectionHelpers.setField(pay, "isInitSuccess", false);
        // Clearing the log means only messages from this second initMainAct count.
        ShadowLog.clear();
        VALDARIXConfigure.initMainAct(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3 s with init still false, no failure is logged, so the login has not been tried
        // yet.
        assertFalse(loginFailedLogged());
        ReflectionHelpers.setField(pay, "isInitSuccess", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Once init is true, the next 3 s step lets the retry run, and it fails with the same
        // code.
        assertTrue(loginFailedLogged());
        assertFalse((Boolean) ReflectionHelpers.getField(pay, "isLoginSuccess"));

        // Back key: VALDARIXConfigure.exit, the stand-in confirms, ExitDelegate.onExit finishes the activity.
        activity.onBackPressed();
        // isFinishing shows that finish() was called; the activity is not destroyed at this point.
        assertTrue(activity.isFinishing());
    }

    /** The Xiaomi stand-in's "not logged in" (-102) reached DBTPayManagerCom.loginFail. */
    private static boolean loginFailedLogged() {
        // Only the DBT-PayManager tag is searched, and a message containing -102 anywhere counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DBT-PayManager")) {
            if (item.msg.contains("-102")) {
                return true;
            }
        }
        return false;
    }
}
