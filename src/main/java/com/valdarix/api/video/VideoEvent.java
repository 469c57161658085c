/*
 * Fires tracking URLs for a video ad and carries out its click action. The constructor sets up
 * TrackUtils and RequestUtil. setBundle must run next, to fill the URL maps, the click target, the
 * action type and the download package. Progress and event keys select lists of URLs, and each URL
 * is sent through TrackUtils. A click first tries a deep link, then opens the landing URL in a web
 * view, as a download, or through an ACTION_VIEW intent, and its Track_Click report goes out at
 * most once per instance.
 */
package com.valdarix.api.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleySingleton;
import com.valdarix.common.WebviewAct;
import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.DownLoadUtils;
import com.valdarix.common.DBTLogger;
import com.valdarix.api.utils.Position;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.utils.SDKCommonFunc;
import com.valdarix.api.utils.TrackUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class VideoEvent {
	/**
	 * Starts as "video", the value the constructor hands to TrackUtils; setBundle later replaces
	 * it with the position type, which then changes only the log tag written in onClickAction.
	 */
	private String ADAPTERTYPE = "video";
	private RequestUtil dbtRequestUtil;
	private VolleySingleton volleySingleton;
	private TrackUtils trackUtils;
	
	private Map<String, Object> mVideoPgtMap = new HashMap<String, Object>();
	private Map<String, Object> mVideoEvtMap = new HashMap<String, Object>();
	private Map<String, Object> mTrackMap = new HashMap<String, Object>();
	private int mVideoDura;
	private String mVideoPath;
	private String mDlPkg;
	private String mPositionType;
	private String mUrlAtu;
	private String mDeepLink;
	private int mUrlAtt;
	private int mClickPosType;
	/**
	 * Time of the last accepted click in milliseconds; it starts at 0, so the first click always
	 * passes the one-second check.
	 */
	private long mClickTime;
	private boolean canReportClick = true;
	private DownLoadUtils mDownLoadUtils;
	@SuppressWarnings("deprecation")
	public VideoEvent(Context ctx){
		this.volleySingleton = VolleySingleton.getInstance(ctx.getApplicationContext());
		if(this.trackUtils==null){
			this.trackUtils = new TrackUtils(ctx, this.volleySingleton, -1, ADAPTERTYPE);
		}
		dbtRequestUtil = new RequestUtil();
		dbtRequestUtil.initParams(ctx);
	}

    /**
     * Must run before any tracking or click call; a missing int key reads as 0 and a missing
     * string key as null.
     */
    public void setBundle(Bundle b) {
    	mVideoPath = b.getString("videoPath");
    	mVideoDura = b.getInt("videoDura");
    	mVideoPgtMap = getSerializableMap(b, "videoPgtMap");
    	mVideoEvtMap = getSerializableMap(b, "videoEvtMap");
    	mUrlAtt = b.getInt("urlAtt");
    	mUrlAtu = b.getString("urlAtu");
    	mDeepLink = b.getString("dpUrl");
    	mClickPosType = b.getInt("clickPosType");
    	mTrackMap = getSerializableMap(b, "trackMap");
    	mPositionType = b.getString("positionType");
    	ADAPTERTYPE = mPositionType;
    	mDlPkg = b.getString("dlpkg");
    }

    /**
     * If the key is absent, getSerializable yields null and getMap throws a NullPointerException,
     * so all three map keys are required in the Bundle.
     */
    private Map<String, Object> getSerializableMap(Bundle b, String key) {
    	SerializableMap sm = (SerializableMap) b.getSerializable(key);
    	return sm.getMap();
    }
	
	private void doVideoPgtTrack(String pgtKey) {
		List<String> videoPgtUrl = (List<String>) mVideoPgtMap.get(pgtKey);
		if (videoPgtUrl == null || videoPgtUrl.size() <= 0) {
			return;
		}
		Iterator<String> it = videoPgtUrl.iterator();
        while (it.hasNext()) {
            String url = it.next();
    		trackUtils.doTrack(url);
        }
	}
	
	public void doVideoEvtTrack(String evtKey){
		doVideoEvtTrack(evtKey, -1);
	}
	
	/**
	 * playTime is substituted into each URL by TrackUtils.replaceUrl; the one-argument overload
	 * passes -1.
	 */
	public void doVideoEvtTrack(String evtKey, int playTime) {
		if (mVideoEvtMap != null) {
			List<String> videoTrackerUrl = (ArrayList<String>) mVideoEvtMap.get(evtKey);
			if (null != videoTrackerUrl && videoTrackerUrl.size() > 0) {
				Iterator<String> it = videoTrackerUrl.iterator();
		        while (it.hasNext()) {
		            String url = it.next();
		            url = TrackUtils.replaceUrl(url, playTime);
		    		trackUtils.doTrack(url);
		        }
			}
		}
	}
	
	public void doVideoTimeTrack(String  progress) {
		if (mVideoPgtMap.containsKey(progress)) {
			doVideoPgtTrack(progress);
		}
	}
	
	private void doVideoClickTrack(String key, Position pos) {
		if (!canReportClick) {
			return;
		}
		canReportClick = false;
		trackUtils.doTrack(mTrackMap, key, pos);
	}
	
	/**
	 * Unlike the click report, show events are not guarded and fire on every call.
	 */
	public void doVideoShowTrack(String key, Position pos) {
		trackUtils.doTrack(mTrackMap, key, pos);
	}
	
	public void onClickAction(Context ctx, Position pos) {
		// Drops clicks within 1000 ms of the last accepted one: with clicks at t and t+600 the
		// second returns here, while one at t+1200 is handled.
		if(System.currentTimeMillis() - mClickTime < 1000) {
			return;
		}
		else {
			mClickTime = System.currentTimeMillis();
			DBTLogger.LogW(ADAPTERTYPE, "onClickAction");
		}
		
		// A result of 1 ends the click after sending the deep-link track and the click track; any
		// other result falls through to the landing URL.
		int deepLinkReturn = SDKCommonFunc.deepLink(ctx, mDeepLink);
		if(deepLinkReturn == 1){
			trackUtils.doTrack(mTrackMap, "Track_deeplink", null);
			doVideoClickTrack("Track_Click", pos);
		}
		else{
			String apkName = SDKCommonFunc.getUrlFileName(mUrlAtu, ".apk");
			// The substituted URL is kept apart from the field, so a later click fills in its own
			// position.
			String urlAtu = TrackUtils.replaceUrl(mUrlAtu, pos);
			
			if(TextUtils.isEmpty(urlAtu)){
				DBTLogger.LogW(mPositionType, "点击广告URL为空");
				return;
			}
			if(!urlAtu.startsWith("http")){
				deepLinkReturn = SDKCommonFunc.deepLink(ctx, urlAtu);
				if(deepLinkReturn == 1){
					doVideoClickTrack("Track_Click", pos);
					return;
				}
				else if(deepLinkReturn == 2){
					String[] split = urlAtu.split("://");
					if(split.length>1){
						urlAtu = urlAtu.replace(split[0], "http");
					}
				}
			}
			if(Constant.DBTActionType.WEBVIEWINAPP==mUrlAtt){
				Intent intent = new Intent(ctx, WebviewAct.class);
				intent.putExtra("onlineUrl", urlAtu);
				ctx.startActivity(intent);
			}
			else if(Constant.DBTActionType.DOWNLOAD==mUrlAtt){
				downloadAppAction(ctx, urlAtu, apkName);
			}
			else {
				final Uri uri = Uri.parse(urlAtu);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				ctx.startActivity(intent);
			}
			// Sent only after the action has started; if startActivity throws, no click is
			// recorded.
			doVideoClickTrack("Track_Click", pos);
		}
	}
	
    /**
     * Only the first call's url reaches the DownLoadUtils constructor; later calls reuse that
     * instance and pass just the package, track map and file name through setValue.
     */
    private void downloadAppAction(Context ctx, String url, String fileName){
    	if(mDownLoadUtils == null){
    		mDownLoadUtils = new DownLoadUtils(ctx.getApplicationContext(), url, null, trackUtils);
    	}
    	mDownLoadUtils.setValue(mDlPkg, mTrackMap, fileName);
    	mDownLoadUtils.downloadAPK();
    }

    public boolean hasClicked() {
		return !canReportClick;
	}
}
