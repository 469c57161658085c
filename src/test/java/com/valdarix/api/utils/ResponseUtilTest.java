package com.valdarix.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valdarix.api.config.bean.AdsList;
import com.valdarix.api.config.bean.Platform;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** Ad entry keys (gaps/api.md §2.2): click action, tracking map and video details; the API ad draw. */
@RunWith(RobolectricTestRunner.class)
public class ResponseUtilTest {

    @Test
    public void readsClickActionTrackingAndVideoDetails() throws Exception {
        JSONObject entry = new JSONObject("{\"adtype\":\"video\",\"adsCloseType\":1,"
                + "\"action\":{\"att\":\"2\",\"atu\":\"http://127.0.0.1/dl/game.apk\",\"dlpkg\":\"com.example.game\","
                + "  \"download_track\":[{\"tkt\":\"download_begin\",\"tku\":[\"http://127.0.0.1/t/db\"]},"
                + "                      {\"tkt\":\"Track_Show\",\"tku\":[\"http://127.0.0.1/t/old\"]}]},"
                + "\"tracking\":[{\"tkt\":\"Track_Show\",\"tku\":[\"http://127.0.0.1/t/s1\",\"http://127.0.0.1/t/s2\"]}],"
                + "\"vDtl\":{\"vUrl\":\"http://127.0.0.1/v.mp4\",\"vDura\":15000,\"keep\":3,"
                + "  \"pgt\":{\"pgty\":\"percent\",\"pgtd\":{\"50\":[\"http://127.0.0.1/t/p50\"]}},"
                + "  \"evt\":{\"pbtk\":[\"http://127.0.0.1/t/pb\"],\"stk\":\"not-an-array\"}}}");
        ResponseData data = ResponseUtil.getDBTResponseData(entry);

        assertEquals("2", data.getActionType());
        // The action keys stay readable from the urlAction map.
        assertEquals("http://127.0.0.1/dl/game.apk", data.getUrlAction().get("atu"));
        assertEquals("com.example.game", data.getDownloadPackageName());
        // download_track and tracking share one map keyed by tkt; tracking wins on a shared key
        Map<String, Object> tracking = data.getTracking();
        // A download_track key that tracking lacks is kept.
        assertEquals(Arrays.asList("http://127.0.0.1/t/db"), tracking.get("download_begin"));
        // The download_track URL for Track_Show is replaced, not merged.
        assertEquals(Arrays.asList("http://127.0.0.1/t/s1", "http://127.0.0.1/t/s2"), tracking.get("Track_Show"));
        // a video URL makes it a video ad with close type 3, whatever adsCloseType said
        assertTrue(data.getIsVideoAd());
        assertEquals(3, data.getCloseType());
        assertEquals("http://127.0.0.1/v.mp4", data.getVideoVurl());
        assertEquals(15000, data.getVideoVdura());
        assertEquals(3, data.getVideoKeep());
        assertEquals("percent", data.getVideoPgty());
        assertEquals(Arrays.asList("http://127.0.0.1/t/p50"), data.getVideoPgtd().get("50"));
        // a non-array evt value is kept as an empty list; a non-array pgtd value fails the entry
        assertEquals(Arrays.asList("http://127.0.0.1/t/pb"), data.getVideoEvt().get("pbtk"));
        assertEquals(Collections.emptyList(), data.getVideoEvt().get("stk"));
        // The new pgtd value is a string, not an array.
        entry.getJSONObject("vDtl").getJSONObject("pgt").getJSONObject("pgtd").put("75", "http://127.0.0.1/t/p75");
        try {
            // The same entry now has to throw a JSONException.
            ResponseUtil.getDBTResponseData(entry);
            fail("a pgtd value that is not an array must fail the entry");
        } catch (JSONException expected) {
        }

        // an ads list with no platform to draw from (gameId 0, or ratio 0) gives no ad
        Platform unset = new Platform();
        // gameId stays 0 here, and ratio stays 0 on the second platform.
        unset.setRatio(5);
        Platform unweighted = new Platform();
        unweighted.setGameId(3);
        AdsList ads = new AdsList();
        ads.setAdType("ban");
        ads.setPlatform(Arrays.asList(unset, unweighted));
        // An empty list, not null, when no platform can be drawn.
        assertEquals(Collections.emptyList(), ResponseUtil.getApiResponseData(RuntimeEnvironment.getApplication(), ads));
    }
}
