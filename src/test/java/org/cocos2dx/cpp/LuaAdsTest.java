package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;

import com.valdarix.AppTestBase;
import com.valdarix.api.act.VideoAct;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.api.view.InsertView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/**
 * Banner, interstitial and rewarded video as the game drives them from Lua: each loads from the ad API, shows and
 * sends its show tracking; interstitials keep the "home" rule and the chapin_time gap between shows.
 */
public class LuaAdsTest extends AppTestBase {

    @Test
    public void bannerInterstitialAndVideoLoadFromTheAdApiShowAndTrack() throws Exception {
        // The device would read the downloaded clip's length; Robolectric decodes no media.
        ShadowMediaMetadataRetriever.addMetadata(new File(FileUtils.getLocatDirPath(), "clip.mp4").getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        ShadowLuaBridge.callJava("showBanner");
        assertTrue("banner not shown", GameHost.settle(20000, () -> tracked("Track_Show", "ban") > 0));
        assertTrue(askedFor("ban"));

        // The video must be loaded before showVideo, or there is nothing to show.
        assertTrue("video not loaded", GameHost.settle(20000, () -> tracked("Track_draw", "video") > 0));
        ShadowLuaBridge.callJava("showVideo");
        assertTrue("video not shown", GameHost.settle(10000, () -> tracked("Track_Show", "video") > 0));
        assertTrue(askedFor("video"));
        // Each call to getNextStartedActivityForResult consumes one started intent.
        assertTrue("VideoAct not started for a result", startedForResult(Shadows.shadowOf(activity), VideoAct.class));

        assertTrue("interstitial not loaded", GameHost.settle(20000, () -> tracked("Track_draw", "itst") > 0));
        // "home" while a video is up (or just closed) is left out.
        ShadowLuaBridge.callJava("showIntersAd", "home");
        // A condition that is never true turns this into a plain 2 s wait; its result is ignored.
        GameHost.settle(2000, () -> false);
        assertEquals(0, tracked("Track_Show", "itst"));
        ShadowLuaBridge.callJava("showIntersAd", "level");
        assertTrue("interstitial not shown", GameHost.settle(10000, () -> tracked("Track_Show", "itst") == 1));
        assertTrue(askedFor("itst"));
        // Closed by the player, it loads again; the next one within chapin_time seconds is not shown.
        first(activity.findViewById(android.R.id.content), InsertView.class).findViewById(103).performClick();
        assertTrue("interstitial not reloaded", GameHost.settle(20000, () -> tracked("Track_draw", "itst") > 1));
        // This falls within chapin_time of the first show, so the count must stay at 1.
        ShadowLuaBridge.callJava("showIntersAd", "level");
        GameHost.settle(2000, () -> false);
        assertEquals(1, tracked("Track_Show", "itst"));
    }

    /** Tracking hits of a kind for ads of the given adtype. */
    private static long tracked(String kind, String adType) {
        // type is the last query field, hence endsWith.
        return server.received("/track/" + kind).stream().filter(q -> q.endsWith("&type=" + adType)).count();
    }

    private static boolean askedFor(String adType) {
        // The trailing "&" keeps a type from matching a longer one that starts with the same
        // letters.
        return server.received("/").stream().anyMatch(q -> q.startsWith("adtype=" + adType + "&"));
    }

    /**
     * Depth-first; returns the first match or null.
     */
    private static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean startedForResult(ShadowActivity activity, Class<?> target) {
        // Drains the recorded starts until one targets the class.
        for (ShadowActivity.IntentForResult started; (started = activity.getNextStartedActivityForResult()) != null; ) {
            Intent intent = started.intent;
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return true;
            }
        }
        return false;
    }
}
