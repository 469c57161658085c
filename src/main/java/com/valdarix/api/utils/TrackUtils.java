/*
 * Sends impression and click tracking reports for one ad position. The ResponseData overload of
 * doTrack allows a click only after an impression, then passes the response's tracking map to the
 * map overload. That overload takes the URL list for the report type, appends one URL from
 * RequestUtil and fills coordinates into click URLs. It hands each URL to the single-URL doTrack,
 * which queues a Volley GET with the device User-Agent unless the URL starts with a fixed decoded
 * prefix. After clear, reports made through the ResponseData overload are ignored.
 */
package com.valdarix.api.utils;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.valdarix.common.DBTLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于发送曝光、点击上报
 *
 */
public class TrackUtils {
	private Context ctx;
	private int apiID;
	private String positionType;
	
	/**
	 * Set by an impression and used up by the first click after it, so only one click is reported
	 * per impression; a request report resets it. Example: show, click, click sends the first
	 * click and drops the second.
	 */
	protected boolean canReportClick = false;
	protected VolleySingleton volleySingleton;

	RequestUtil dbtRequestUtil;
	
	public TrackUtils(Context ctx, final VolleySingleton volleySingleton, int apiID, String positionType) {
		this.ctx = ctx;
		this.volleySingleton = volleySingleton;
		this.apiID = apiID;
		this.positionType = positionType;
		dbtRequestUtil = new RequestUtil();
		dbtRequestUtil.initParams(ctx);
	}

	public void doTrack(ResponseData data, String type) {
		doTrack(data, type, null);
	}

	/**
	 * Returns without reporting when data or the context is null or the activity is finishing; the
	 * context must be an Activity for the cast. Any other report type passes straight through.
	 */
	public void doTrack(ResponseData data, String type, Position position) {
		if(data == null) {
			return;
		}
        if (null == ctx) {
            return;
        }
        if (((Activity)ctx).isFinishing()) {
            return;
        }
		switch (type) {
			case "Track_Show":
				canReportClick = true;
				break;
			case "Track_Click":
				DBTLogger.LogD(positionType, "TrackType.CLICK canReportClick : " + canReportClick);
				if (canReportClick) {
					canReportClick = false;
				} else {
					return;
				}
				break;
			case "Track_request":
				canReportClick = false;
				break;
			default:
				break;
		}
		Map<String, Object> trackMap = data.getTracking();
		doTrack(trackMap, type, position);
	}

	/**
	 * A null map, or a map with no entry for type, sends nothing. The entry must be a List of URL
	 * strings.
	 */
	public void doTrack(Map<String, Object> map, String type, Position positon) {
		DBTLogger.LogD(positionType, type +":开始上报" );
		if (map == null) {
			return;
		}
		List<String> trackList = new ArrayList<String>();
		if (map.containsKey(type)) {
			// A copy of the response map's list, so the extra URL is added once per report.
			trackList = new ArrayList<String>((List<String>) map.get(type));
			String dobestUrl = RequestUtil.getDobestTrackURL(ctx, positionType, type, apiID);
			trackList.add(dobestUrl);
		}
		
		if (null != trackList && trackList.size() > 0) {
			DBTLogger.LogD(positionType, type +":开始上报" );
			for (String url : trackList) {
				if ("Track_Click".equals(type)) {
					url = replaceUrl(url, positon);
				}
				DBTLogger.LogD(positionType, type +":开始上报:" + url );
				doTrack(url);
			}
		}
	}

	/**
	 * URLs that start with the decoded prefix are not sent over the network, but every URL is
	 * still passed to trackData.
	 */
	public void doTrack(String url) {
		if (!url.startsWith(EncodeUtil.getBase64Decode("==wbk5yajFmc09iclZnclNVawF0ckF0LuNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa"))) {
			StringRequest request = new StringRequest(url, null, null) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("User-Agent", dbtRequestUtil.getDeviceUA(ctx));
					return headers;
				}
			};
			volleySingleton.addToRequestQueue(request);
		}

		trackData(url);
	}

	/**
	 * Acts only in debug logging mode and only on prefixed URLs: it reads the tcktype query
	 * parameter and stores it with the api id and position type through SqliteHelper.
	 */
	private void trackData(String url) {
		if (DBTLogger.isDebug && url.startsWith(EncodeUtil.getBase64Decode("==wbk5yajFmc09iclZnclNVawF0ckF0LuNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa"))) {
			String tcktype = (String) dbtRequestUtil.getUrlParams(url).get("tcktype");
			SqliteHelper sqliteHelper = SqliteHelper.getInstance(ctx.getApplicationContext());
			sqliteHelper.insertTrackData(apiID, positionType, tcktype);
		}
	}

	/**
	 * Replaces placeholders only when one of the four float placeholders is present; the integer
	 * {DBT_R_...} ones are filled only inside that branch. A null position leaves the URL
	 * unchanged. Example: down_x 12.5 turns {DBT_DOWN_X} into 12.5.
	 */
	public static String replaceUrl(String url, Position position) {
		if (url.contains("{DBT_DOWN_X}") || url.contains("{DBT_DOWN_Y}")
				|| url.contains("{DBT_UP_X}") || url.contains("{DBT_UP_Y}")) {
			if (position == null) {
				return url;
			}
			int c = 0;
			if (url.contains("{DBT_DOWN_X}")) {
				url = url.replace("{DBT_DOWN_X}", Float.toString(position.down_x));
				c++;
			}
			if (url.contains("{DBT_DOWN_Y}")) {
				url = url.replace("{DBT_DOWN_Y}", Float.toString(position.down_y));
				c++;
			}
			if (url.contains("{DBT_UP_X}")) {
				url = url.replace("{DBT_UP_X}", Float.toString(position.up_x));
				c++;
			}
			if (url.contains("{DBT_UP_Y}")) {
				url = url.replace("{DBT_UP_Y}", Float.toString(position.up_y));
				c++;
			}

			if (url.contains("{DBT_R_DOWN_X}")) {
				url = url.replace("{DBT_R_DOWN_X}", Integer.toString(position.down_r_x));
				c++;
			}
			if (url.contains("{DBT_R_DOWN_Y}")) {
				url = url.replace("{DBT_R_DOWN_Y}", Integer.toString(position.down_r_y));
				c++;
			}
			if (url.contains("{DBT_R_UP_X}")) {
				url = url.replace("{DBT_R_UP_X}", Integer.toString(position.up_r_x));
				c++;
			}
			if (url.contains("{DBT_R_UP_Y}")) {
				url = url.replace("{DBT_R_UP_Y}", Integer.toString(position.up_r_y));
				c++;
			}
		}
		
		return url;
	}
	
	/**
	 * A playTime of -1 leaves {DBT_PLAY_SEC} in place; any other value, 0 included, replaces it.
	 */
	public static String replaceUrl(String url, int playTime) {
		if (url.contains("{DBT_PLAY_SEC}")) {
			if (playTime != -1) {
				url = url.replace("{DBT_PLAY_SEC}", Integer.toString(playTime));
			}
		}
		return url;
	}

	public void clear() {
		ctx = null;
	}
}
