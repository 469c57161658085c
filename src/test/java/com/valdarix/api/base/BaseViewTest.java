/*
 * Builds HTML banners for api id 7 from a stored answer and drives their WebView by hand. The page
 * must fit a landscape screen 640dp wide, and a failed load must report only failure even when
 * progress reaches 100. A loaded page reports success and adds one child. onDestroy destroys the
 * WebView and empties the banner.
 */
package com.valdarix.api.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.valdarix.AppTestBase;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.utils.ResponseUtil;
import com.valdarix.api.view.BannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTML banner from a stored ad answer: its page's size, its load result and its release. */
public class BaseViewTest extends AppTestBase {
    /**
     * Filled by each banner's delegate and cleared between the two banners.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void htmlBannerFitsANarrowLandscapeScreenOnlyALoadedPageCountsAndDestroyReleasesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView failed = htmlBanner(activity);
        assertFalse(failed.isLoadAds());
        failed.load();
        WebView failedPage = failed.rootView.findViewById(101);
        // Compared with the screen width in pixels, the page must not be wider than the display.
        assertTrue(failedPage.getLayoutParams().width <= activity.getResources().getDisplayMetrics().widthPixels);
        // The page fails to load; its progress still reaches 100.
        shadowOf(failedPage).getWebViewClient().onReceivedError(failedPage, -2, "net::ERR_FAILED", "file:///ban.html");
        shadowOf(failedPage).getWebChromeClient().onProgressChanged(failedPage, 100);
        assertEquals(List.of("failed"), events);
        // A failed page leaves the banner not loaded.
        assertFalse(failed.isLoadAds());

        events.clear();
        BannerView shown = htmlBanner(activity);
        shown.load();
        WebView page = shown.rootView.findViewById(101);
        // Progress 100 with no error is what counts as loaded.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(List.of("loaded"), events);
        assertEquals(1, shown.getChildCount());
        // As the activity's own onDestroy does it.
        activity.finish();
        shown.onDestroy();
        // The WebView teardown may be posted to the main looper, so the looper is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).wasDestroyCalled());
        // Destroying the banner removes its page.
        assertEquals(0, shown.getChildCount());
    }

    /** A banner whose api id 7 has a stored HTML ad, so it loads without asking the ad server. */
    private BannerView htmlBanner(Activity activity) throws Exception {
        // Each call saves the answer again before the banner is built.
        ResponseUtil.saveResponseData("{\"status\":\"success\",\"msg\":\"\",\"adid\":7,\"type\":\"ban\","
                + "\"adsinfo\":[{\"adtype\":\"html\",\"h5data\":\"<p>Stand-in ad</p>\"}]}", activity);
        // Only load success and failure are recorded; the other callbacks do nothing.
        return new BannerView(activity, 7, "app", "pid", new DBTDelegate() {
            @Override
            public void onSpreadPrepareClosed() {
            }

            @Override
            public void onRecieveSuccess(View adView) {
                events.add("loaded");
            }

            @Override
            public void onRecieveFailed(View adView, String errorMessage) {
                events.add("failed");
            }

            @Override
            public void onDisplayed(View adView) {
            }

            @Override
            public void onClosedAd(View adView) {
            }

            @Override
            public void onClicked(View adView) {
            }

            @Override
            public void onCompleted(View adView) {
            }
        });
    }
}
