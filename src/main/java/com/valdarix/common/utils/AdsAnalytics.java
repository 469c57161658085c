/*
 * Reports ad events for analytics. The three public entry points check the label (the select one
 * also needs an active network) and pass an action suffix to AllEventAdsAnslytice. That method
 * strips an optional "_olvn" version tail, splits the rest on commas and reports each part.
 * EventAdsAnslytice sends each part through BaseActivityHelper.onEvent, and sends it again under a
 * version event ID when BaseActivityHelper.isInstallVersion returns true. Event IDs exist only for
 * BANNER and INSERT; every other ad type is reported under an empty ID.
 */
package com.valdarix.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.valdarix.common.BaseActivityHelper;
import com.valdarix.common.UserApp;

@Keep
public class AdsAnalytics {
	private static final String TAG = "DBTStatisticsAgent AdsAnalytics";
	
	//事件id，全量
    private static final String EVENT_TYPE_ALL	= "_all";
    //广告出来触发的事件
    private static final String EVENT_TYPE_SHOW	= "_show";
    //广告下一页选中事件标识key_select
    private static final String EVENT_TYPE_SELECT	= "_select";
    //插屏key：初始版本打包的插屏次数
    private static final String INSERT_EVENT_ID	= "Insertads";
    //插屏key：首次运行打包的插屏次数
    private static final String INSERT_VERSION_EVENT_ID	= "Insertads_version";
    //Banner key：初始版本打包的Banner次数
    private static final String BANNER_EVENT_ID	= "Bannerads";
    //Banner key：首次运行打包的Banner次数
    private static final String BANNER_VERSION_EVENT_ID	= "Bannerads_version";

	/**
	 * Only BANNER and INSERT map to event IDs in getEventId and getVersionEventId; the other
	 * constants yield empty IDs.
	 */
	public static enum ADSTYPE{
		BANNER, //普通广告，有多页
		INSERT,	//插屏广告,单页
		SPLASH,//闪屏广告，单页
		NATIVE,//原生广告，单页
		NATIVE2,
		VIDEO
	}
	
	/**
	 * 外部接口，用于展示出来所有的广告都触发(插屏，普通)
	 * @param context
	 * @param adsType
	 */
	public static void EventAdsAnalyticsAll(Context context, ADSTYPE adsType, String laberId){
		// A null or empty label is only logged, and nothing is reported.
		if( laberId == null || laberId.isEmpty() ){
			UserApp.LogD(TAG, "传入的游戏标识符为空");
		}else {
			AllEventAdsAnslytice(context, adsType, EVENT_TYPE_ALL, laberId);
		}
		
	}
	

	/**
	 * 外部接口：用于广告下一页选中时触发(普通)
	 * @param context
	 * @param adsType
	 */
	public static void EventAdsAnalyticsSelect(Context context, ADSTYPE adsType, String laberId){
		// Only the select path checks connectivity, and it does so before it looks at the label.
		if( !isNetworkAvailable(context)  ){
			UserApp.LogD(TAG, "网络不可用，不做统计");
		}else if( laberId == null || laberId.isEmpty() ){
			UserApp.LogD(TAG, "传入的游戏标识符为空");
		}else {
			AllEventAdsAnslytice(context, adsType, EVENT_TYPE_SELECT, laberId);
		}
		
	}
	
	/**
	 * 外部接口：用于广告展示时触发(普通)
	 * @param context
	 * @param adsType
	 */
	public static void EventAdsAnalyticsShow(Context context, ADSTYPE adsType, String laberId){
		if( laberId == null || laberId.isEmpty() ){
			UserApp.LogD(TAG, "传入的游戏标识符为空");
		}else {
			AllEventAdsAnslytice(context, adsType, EVENT_TYPE_SHOW, laberId);
		}
		
	}

    /**
     * Example: label "g1,g2_olvn3", BANNER, show action. The tail becomes "_olvn3" and the parts
     * are g1 and g2. The events are (Bannerads, g1_show_olvn3) and (Bannerads_g1, g2_show_olvn3),
     * and each is sent again under the version IDs on a first run.
     */
    private static void AllEventAdsAnslytice(Context context, ADSTYPE adsType, String adsActionType, String laberId){
        UserApp.LogD(TAG, String.format("%s触发%s广告的%s统计", laberId,adsType.toString(),adsActionType));
        //提取_olvn后面的内容，_olvn是自己定义的分隔数使用
        String versionString = "";
        // Only the text between the first and any second "_olvn" is kept as the tail. A label
        // ending in "_olvn" splits into one element because split drops trailing empty strings, so
        // that label is left whole.
        String[] labelIdArr = laberId.split("_olvn");
        if( labelIdArr.length > 1 ){
            versionString  = "_olvn" + labelIdArr[1];
            laberId = labelIdArr[0];		//剥离保存的数据，剩下游戏标识
        }
        //提取标识前缀
        String[] laberIdArray = laberId.split(",");
        String gameIndex = laberIdArray[0];
        String EventID = getEventId(adsType);
        String EventIDVersion = getVersionEventId(adsType);
        int lenght = laberIdArray.length;
        // The first part goes under the plain event IDs; every later part goes under the IDs with
        // "_" plus the first part added once.
        for( int i = 0; i < lenght; i++ ){
            if( i == 1 ){
                EventID +="_" + gameIndex;
                EventIDVersion += "_"+gameIndex;
            }
            // Each part gets the action suffix and then the version tail, so the tail always ends
            // the label.
            String LabelID = laberIdArray[i] + adsActionType + versionString;
            EventAdsAnslytice(context, EventID, EventIDVersion, LabelID);
        }
    }
	
	/**
	 * 原子级方法，统计(普通)
	 * @param context
	 * @param eventID	事件ID，首次运行或者初始打开
	 * @param eventIDVersion
	 * @param LabelID	分标识，这次那几个
	 */
	private static void EventAdsAnslytice(Context context, String eventID, String eventIDVersion, String LabelID){
		if( LabelID == null || LabelID.isEmpty()){
			UserApp.LogD(TAG, "labelID为空");
		}else {
			BaseActivityHelper.onEvent(context, eventID, LabelID);
			UserApp.LogD(TAG, String.format("广告统计(%s, %s)", eventID, LabelID));
			//是否首次运行
			if( BaseActivityHelper.isInstallVersion(context) ){
			    BaseActivityHelper.onEvent(context, eventIDVersion, LabelID);
			    UserApp.LogD(TAG, String.format("广告统计-首次运行(%s, %s)", eventIDVersion, LabelID));
			}	
		}
		
	}
	
	/**
	 * 获取eventId
	 * @param adsType
	 * @return
	 */
	private static String getEventId( ADSTYPE adsType ){
		String eventID = "";
		if( adsType.ordinal() == ADSTYPE.BANNER.ordinal() ){
			eventID = BANNER_EVENT_ID;
		}else if( adsType.ordinal() == ADSTYPE.INSERT.ordinal() ){
			eventID = INSERT_EVENT_ID;
		}
		return eventID;
	}
	
	/**
	 * 返回首次事件的ID
	 * @param adsType
	 * @return
	 */
	private static String getVersionEventId( ADSTYPE adsType ){
		String eventID = "";
		if( adsType.ordinal() == ADSTYPE.BANNER.ordinal() ){
			eventID = BANNER_VERSION_EVENT_ID;
		}else if( adsType.ordinal() == ADSTYPE.INSERT.ordinal() ){
			eventID = INSERT_VERSION_EVENT_ID;
		}
		return eventID;
	}
	
	/**
	 * 判断网络是否可用
	 * @param context
	 * @return
	 */
	private static boolean isNetworkAvailable(Context context) {
		Context t_context = context;
		// A null context falls back to UserApp.curApp(), so callers may pass null.
		if ( t_context == null) {
			t_context = UserApp.curApp();
		}
		ConnectivityManager connectivity = (ConnectivityManager) t_context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// Both isConnected() and a CONNECTED state are required; a missing service or no
			// active network gives false.
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

}
