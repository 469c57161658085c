/*
 * Resolves a click-address ad by requesting its atu url through Volley. A JSON reply with ret 0
 * rewrites the ResponseData in place: it becomes a download ad for the returned dstlink, and the
 * returned clickid goes into its tracking urls. The delegate is called with 1 after such a
 * rewrite. It is called with 0, and the data unchanged, on a network error, unparsable JSON or a
 * nonzero ret.
 */
package com.valdarix.api.utils;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.valdarix.common.DBTLogger;
import com.valdarix.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广点通下载类广告：请求点击地址，得到真实的下载地址和clickid
 */
public class GDTClickUtils {
	private static final String TAG = "API GDTClickUtils";

	/**
	 * The click address answers {"ret":0,"data":{"dstlink":...,"clickid":...}}. On success the ad
	 * becomes a plain download ad (att 2) for dstlink, the clickid goes into its tracking urls,
	 * and the delegate gets ret 1; otherwise ret 0 and the data unchanged.
	 */
	public void getGDTApkUrl(Context ctx, VolleySingleton volleySingleton, final ResponseData data,
			final GDTClickDelegate delegate) {
		// The address comes from the atu entry of urlAction; when the entry is missing, the
		// default given here is null.
		String atu = TypeUtil.ObjectToStringDef(data.getUrlAction().get("atu"), null);
		DBTLogger.LogD(TAG, "getGDTApkUrl atu : " + atu);
		StringRequest request = new StringRequest(atu, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				DBTLogger.LogD(TAG, "getGDTApkUrl result : " + result);
				try {
					JSONObject object = new JSONObject(result);
					// The server's success code is 0, while the delegate's success code is 1.
					if (object.getInt("ret") == 0) {
						JSONObject clickData = object.getJSONObject("data");
						// Overwrites atu with the real target, so later download handling uses
						// dstlink instead of the click address.
						data.getUrlAction().put("atu", clickData.getString("dstlink"));
						data.setActionType(String.valueOf(Constant.DBTActionType.DOWNLOAD));
						// optString gives an empty string when clickid is absent, and the tag is
						// then simply removed from the urls.
						replaceClickId(data.getTracking(), clickData.optString("clickid"));
						delegate.onComplate(1, data);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached on a nonzero ret or a JSON parse failure; in both cases nothing in data
				// has been changed.
				delegate.onComplate(0, data);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DBTLogger.LogD(TAG, "getGDTApkUrl error : " + error.getMessage());
				// Network or HTTP failure: the ad is reported as unresolved, with its data
				// unchanged.
				delegate.onComplate(0, data);
			}
		});
		volleySingleton.addToRequestQueue(request);
	}

	/**
	 * Replaces the clickid tag in every url of every tracking list, writing into the lists in
	 * place. Each value must be an ArrayList of strings, or the cast throws ClassCastException.
	 * Example: with clickid abc, each occurrence of the tag in a url becomes abc.
	 */
	@SuppressWarnings("unchecked")
	private void replaceClickId(Map<String, Object> tracking, String clickId) {
		// An ad without tracking urls has nothing to rewrite.
		if (tracking == null) {
			return;
		}
		for (Object value : tracking.values()) {
			ArrayList<String> urls = (ArrayList<String>) value;
			for (int i = 0; i < urls.size(); i++) {
				urls.set(i, urls.get(i).replace(Constant.UrlTag.CLICKID, clickId));
			}
		}
	}
}
