/*
 * Sets the package's firstInstallTime through Robolectric's package manager shadow and checks the
 * install age SnailGameSdk reports in days and in seconds.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallAgeTest {

    /** Lua's install age: whole days rounded up (25 h is day 2), whole seconds truncated. */
    @Test
    public void installAgeCountsFromThePackagesFirstInstall() {
        Application app = RuntimeEnvironment.getApplication();
        // 25 hours and 600 ms back is 90000600 ms, a little over one day, which getInstallDays
        // must round up to 2.
        long installed = System.currentTimeMillis() - (25 * 3600 * 1000L + 600);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = installed;

        assertEquals(2, SnailGameSdk.getInstallDays());
        // The seconds are read between two clock samples, so the value must lie between the
        // truncated ages at those two moments.
        long before = System.currentTimeMillis();
        long seconds = SnailGameSdk.getInstallTimeLong();
        long after = System.currentTimeMillis();
        assertTrue(seconds >= (before - installed) / 1000 && seconds <= (after - installed) / 1000);
    }
}
