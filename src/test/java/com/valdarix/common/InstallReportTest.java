package com.valdarix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.valdarix.AppTestBase;
import com.valdarix.common.utils.SharedPreferencesUtil;

import org.cocos2dx.cpp.GameHost;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

/** Install report (J4): sent once per install at app start; SP DBT_UploadDownAndOpen becomes 1 and a later start sends nothing. */
public class InstallReportTest extends AppTestBase {
    private static final String PATH = "/weshare_wx/adReq.do";

    @Test
    public void installIsReportedOnceAndMarkedDone() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Installed after the app's start, while the report still waits to look again.
        installOtherApp("com.example.other");
        // A 32-bit device: the platform's 64-bit ABI list is empty, not null.
        ShadowBuild.setSupported64BitAbis(new String[0]);
        // The ABI list in the device info comes from these 32-bit values.
        ShadowBuild.setSupported32BitAbis(new String[] {"armeabi-v7a", "armeabi"});

        // With no other app installed at start the report waits 15 s and looks again.
        assertTrue("no install report", GameHost.settle(25000,
                () -> SharedPreferencesUtil.getInt(ctx, "DBT_UploadDownAndOpen", 0) == 1));
        // Waiting past the 15 s retry is why the settle above allows 25 s.
        assertEquals(1, server.hits(PATH));
        String sent = server.received(PATH).get(0);
        // The body starts with OS type, package and channel and ends with the request type and the
        // other app found.
        assertTrue(sent, sent.startsWith("&ostype=1&pkgname=com.fingertip.zlzq.mi&channel=xiaomi")
                && sent.endsWith("&reqtype=1&installs=com.example.other"));
        // The MAC goes in its own field ("0" when unknown), not as the phone number; the device info names the ABIs.
        String mac = UserApp.getLocalMacAddress(null);
        // The MAC is read here the same way for comparison; an empty one must be sent as "0".
        assertTrue(sent, sent.contains("&mac=" + (mac.isEmpty() ? "0" : mac) + "&phoneno=0&device=MANUFACTURER:"));
        assertTrue(sent, sent.contains(",CPU_ABI:armeabi-v7a,armeabi,DEVICE:"));

        // The next start (the app list now non-empty, so a report would go at once) sends nothing.
        BaseActivityHelper.uploadDownAndOpenInThread(ctx);
        // The condition is never true, so this only waits 3 s for a report that must not come.
        GameHost.settle(3000, () -> false);
        assertEquals(1, server.hits(PATH));
    }

    private static void installOtherApp(String name) {
        // The package manager needs both names set to list the app.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
