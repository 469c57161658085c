/*
 * Builds an ad answer with a show URL and a click URL on the test server, then fires show and
 * click events through TrackUtils and watches the Volley queue and the server. A click counts only
 * after a show, and only once per show. The click URL gets the tap's x filled in. No request goes
 * to the DBT track URL, whose counts are stored in the local database instead.
 */
package com.valdarix.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.volley.VolleySingleton;
import com.valdarix.AppTestBase;
import com.valdarix.common.DBTLogger;

import org.cocos2dx.cpp.GameHost;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Impression/event reporting (gaps/api.md §2.2 trackers, §2.3 local DBT track URL). */
public class TrackUtilsTest extends AppTestBase {

    @Test
    public void trackingUrlsReachTheServerAndDbtTrackUrlsStayLocal() throws Exception {
        DBTLogger.isDebug = true;  // DBT track URLs are then counted in api.db
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VolleySingleton volley = VolleySingleton.getInstance(activity);
        List<String> sent = new CopyOnWriteArrayList<>();
        // Records the URL of every finished Volley request, failed ones included.
        volley.getRequestQueue().addRequestFinishedListener(request -> sent.add(request.getUrl()));
        String show = server.baseUrl() + "track/show";
        // {DBT_DOWN_X} is replaced by position.down_x, so 12 appears as 12.0.
        String click = server.baseUrl() + "track/click?x={DBT_DOWN_X}";
        ResponseData data = ResponseUtil.getDBTResponseData(new JSONObject("{\"tracking\":["
                + "{\"tkt\":\"Track_Show\",\"tku\":[\"" + show + "\"]},{\"tkt\":\"Track_Click\",\"tku\":[\"" + click + "\"]}]}"));
        Position position = new Position();
        position.down_x = 12;

        TrackUtils track = new TrackUtils(activity, volley, 7, "ban");
        track.doTrack(data, "Track_Click", position);  // no show yet: not reported
        track.doTrack(data, "Track_Show", position);
        track.doTrack(data, "Track_Click", position);
        track.doTrack(data, "Track_Click", position);  // one click per show

        String clicked = server.baseUrl() + "track/click?x=12.0";
        // Requests finish asynchronously, so the test waits up to 15 s for both.
        assertTrue(GameHost.settle(15000, () -> sent.contains(show) && sent.contains(clicked)));
        assertEquals(1, server.hits("/track/show"));
        assertEquals(1, server.hits("/track/click"));
        String dbtPrefix = EncodeUtil.getBase64Decode(Constant.DBTTRACKURL);
        // DBT track URLs must only be counted locally, never sent through Volley.
        assertFalse(sent.stream().anyMatch(url -> url.startsWith(dbtPrefix)));
        SqliteHelper db = SqliteHelper.getInstance(activity.getApplicationContext());
        // One show and one accepted click each leave a count of 1 for api id 7 and type ban.
        assertEquals(1, db.queryAll(7, "ban", "Track_Show").get(0).count);
        assertEquals(1, db.queryAll(7, "ban", "Track_Click").get(0).count);
        // a second show sends the DBT track URL once more, not once for each earlier show too
        track.doTrack(data, "Track_Show", position);
        assertEquals(2, db.queryAll(7, "ban", "Track_Show").get(0).count);
    }
}
