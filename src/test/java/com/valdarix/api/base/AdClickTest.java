/*
 * Taps the splash ad through four click actions served by the test server. With att 0 the landing
 * URL opens in a browser, with att 1 in the in-app web page, and a deep link opens that link. With
 * att 2 the landing file is downloaded and handed to the package installer. Each round waits for
 * the show and click tracking counts on the server, and these counts add up across rounds.
 */
package com.valdarix.api.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valdarix.AppTestBase;
import com.valdarix.api.view.SplashView;
import com.valdarix.common.WebviewAct;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameHost;
import org.cocos2dx.cpp.ShadowLuaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

/** A tap on an ad (here the splash from Lua showOpenAd) runs the ad's click action and sends the click tracking. */
public class AdClickTest extends AppTestBase {
    private static final String DEEP_LINK = "zlzqgame://detail?id=7";
    private static final String APK = "application/vnd.android.package-archive";

    @Test
    public void tapOpensBrowserInAppPageDeepLinkOrDownloadsAndInstalls() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The landing URL that each click action except the deep link is expected to use.
        String landing = server.baseUrl() + "click?adid=21&type=splash";

        server.clickAtt = "0";
        // clicks is a running total: the server's counts are shared by all rounds, so round n
        // waits for n shows and n clicks.
        Intent browser = tapNextSplash(game, 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(landing), browser.getData());

        server.clickAtt = "1";
        Intent page = tapNextSplash(game, 2);
        assertEquals(WebviewAct.class.getName(), page.getComponent().getClassName());
        assertEquals(landing, page.getStringExtra("onlineUrl"));

        server.deepLink = DEEP_LINK;
        // The deep link wins over att 1 here, since clickAtt is still "1".
        Intent deepLink = tapNextSplash(game, 3);
        assertEquals(Uri.parse(DEEP_LINK), deepLink.getData());
        assertTrue(deepLink.hasCategory(Intent.CATEGORY_BROWSABLE));
        // Cleared so that the download round does not also open the deep link.
        server.deepLink = null;

        // Download: DownloadManager fetches the APK, then the installer gets it through the FileProvider.
        server.clickAtt = "2";
        // A download starts no activity, so the tap returns null.
        assertNull(tapNextSplash(game, 4));
        DownloadManager downloads = game.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        assertTrue(enqueued.moveToFirst());
        // The id of the single queued request gives access to its shadow, which holds the URI and
        // the destination.
        long id = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        assertEquals(Uri.parse(landing), request.getUri());
        File apk = new File(request.getDestination().getPath());
        // The download is simulated: a few bytes are written to the destination and the request is
        // marked successful.
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // An installer activity that accepts VIEW with the APK type is registered so that the
        // install intent resolves to it.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter installs = new IntentFilter(Intent.ACTION_VIEW);
        installs.addDataType(APK);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(installer, installs);
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Idling the main looper delivers the completion broadcast to the app's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = lastStarted(game);
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        // The file is offered through the app's FileProvider under download/ and keeps its
        // downloaded name.
        assertEquals(Uri.parse("content://com.fingertip.zlzq.mi.DBTFileProvider/download/" + apk.getName()), install.getData());
        // Without the read grant the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Plays showOpenAd, taps the splash image as a finger does, then skips the splash; returns the activity
     * the tap started (or null) once the click tracking count reaches clicks.
     */
    private static Intent tapNextSplash(AppActivity game, int clicks) throws InterruptedException {
        ViewGroup content = game.findViewById(android.R.id.content);
        ShadowLuaBridge.callJava("showOpenAd");
        // showOpenAd works asynchronously, so the test polls for the splash for up to 10 s.
        assertTrue(GameHost.settle(10000, () -> splashImage(content) != null));
        View image = splashImage(content);
        // The show tracking goes out first; a click counts only after it.
        assertTrue(GameHost.settle(10000, () -> server.hits("/track/Track_Show") >= clicks));
        // Drops earlier starts so that the one read after the tap belongs to the tap.
        lastStarted(game);
        // A down and then an up at (10, 10) make the tap, delivered as real touch events.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent started = lastStarted(game);
        // Exact equality also checks that one tap sent exactly one click tracking request.
        assertTrue(GameHost.settle(10000, () -> server.hits("/track/Track_Click") == clicks));
        ((View) content.findViewById(105).getParent()).performClick();  // skip
        // Waits for the splash to leave the view tree so that the next round finds a new one.
        assertTrue(GameHost.settle(5000, () -> splashImage(content) == null));
        return started;
    }

    /** The activity start recorded last (Robolectric hands them out newest first); forgets the older ones. */
    private static Intent lastStarted(Activity activity) {
        Intent last = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes what it returns, so this loop empties the rest of the
        // list.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // older starts
        }
        return last;
    }

    /** The ad image (id 100) of a splash view on screen, or null. */
    private static View splashImage(View view) {
        // The search is depth first. A SplashView yields its id 100 child, which may be null, and
        // a null result lets the search go on with later siblings.
        if (view instanceof SplashView) {
            return view.findViewById(100);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View image = splashImage(((ViewGroup) view).getChildAt(i));
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }
}
