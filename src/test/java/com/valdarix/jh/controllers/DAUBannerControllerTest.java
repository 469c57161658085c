/*
 * Tests the banner path in two ways. In a full AppActivity, a Lua call must make the bundled
 * BANNER zone move past platform 501 to 640 and report the show through the game's listener log. A
 * DAUBannerController is also driven directly with an anonymous adapter whose loads always start:
 * the test calls its notify methods by hand and counts the clicks that reach the
 * DAUBannerListener. countText walks the view tree to count the label the shown banner puts in the
 * ad container.
 */
package com.valdarix.jh.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleySingleton;
import com.fingertip.zlzq.mi.R;
import com.valdarix.jh.adapters.DAUBannerAdapter;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUBannerConfig;
import com.valdarix.jh.listenser.DAUBannerListener;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameHost;
import org.cocos2dx.cpp.KeptApp;
import org.cocos2dx.cpp.ShadowLuaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J3 Banner with rotation (gaps/jh.md §6c). */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeptApp.class)
public class DAUBannerControllerTest {

    /** The bundled BANNER zone (501 first, then Mimo 640) while the ad API server cannot be reached. */
    @Test
    public void bannerRotatesPastAFailingApiToMimoAndReportsTheShow() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        List<String> requests = new CopyOnWriteArrayList<>();
        // A finished-listener on the shared Volley queue records the URL of every finished
        // request, failed ones included, so the later check can see that 501 was asked.
        VolleySingleton.getInstance(activity).getRequestQueue().addRequestFinishedListener(r -> requests.add(r.getUrl()));

        ShadowLuaBridge.callJava("showBanner");

        // The show is detected through a log entry under tag SnailGameSdk with message onShowAd.
        assertTrue(GameHost.settle(20000, () -> ShadowLog.getLogsForTag("SnailGameSdk").stream()
                .anyMatch(log -> "onShowAd".equals(log.msg))));  // the game's DbtBannerListener.onShowAd
        assertTrue(requests.stream().anyMatch(url -> url.contains("adtype=ban&apiid=2&")));  // 501 was asked first
        ViewGroup container = activity.findViewById(R.id.ad_container);
        // A count of exactly one, not just presence, checks that the banner's label appears once
        // in the container.
        assertEquals(1, countText(container, "Mimo ad"));
    }

    /** A platform that shows its banner again (a refresh) stays the current one and keeps reporting. */
    @Test
    public void bannerShownAgainByTheSameAdapterStillReportsItsClicks() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        int[] clicks = {0};
        DAUBannerConfig config = new DAUBannerConfig();
        config.adzType = 0;
        DAUBannerController controller = new DAUBannerController(config, activity, new DAUBannerListener() {
            @Override public void onCloseAd() { }
            @Override public void onClickAd() { clicks[0]++; }
            @Override public void onShowAd() { }
            @Override public void onReceiveAdSuccess() { }
            @Override public void onReceiveAdFailed(String error) { }
        });
        // adView is set by hand because the adapter is built on it and show() is never called in
        // this test.
        controller.adView = new RelativeLayout(activity);  // as show() makes it
        DAUBannerAdapter adapter = new DAUBannerAdapter(controller.adView, activity, config,
                new DAUAdPlatDistribConfig(), controller) {
            @Override public void onResume() { }
            @Override public void onPause() { }
            @Override public void onFinishClearCache() { }
            @Override public boolean startRequestAd() { return true; }
            @Override public void requestTimeOut() { }
        };

        // Two show notices in a row stand for a refresh; the single click after them must still
        // reach the listener, so clicks[0] ends at 1.
        adapter.notifyShowAd();
        adapter.notifyShowAd();
        adapter.notifyClickAd();

        assertEquals(1, clicks[0]);
    }

    /**
     * Counts the view itself if it is a TextView whose text equals the given text, then adds the
     * counts of all its descendants. contentEquals compares the CharSequence without turning it
     * into a String.
     */
    private static int countText(View view, String text) {
        int n = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += countText(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return n;
    }
}
