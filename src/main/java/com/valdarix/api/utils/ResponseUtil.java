/*
 * Turns ad server JSON into stored rows and ResponseData objects, and builds ResponseData from
 * configured platform lists. saveResponseData checks a server response and writes each adsinfo
 * element as JSON text to SQLite under the ad id and type. getDBTResponseData turns one such
 * element into a ResponseData, reading each optional key only when present. getApiResponseData
 * picks platforms from an AdsList, one by weighted random draw or all of them for "feeds".
 * getPlatformData fills a ResponseData from each platform, loading bitmaps through
 * addImageViewData and getApiImage, which pick a Chinese or English image folder from the default
 * locale.
 */
package com.valdarix.api.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.valdarix.api.config.bean.AdsList;
import com.valdarix.api.config.bean.Platform;
import com.valdarix.api.file.ComAssetsFile;
import com.valdarix.api.file.ComZipFile;
import com.valdarix.common.DBTLogger;
import com.valdarix.common.utils.CommonUtil;
import com.valdarix.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so calls share no state and need no set-up order.
 */
public class ResponseUtil {

    /**
     * Runs in three steps: parse the response, check its status, then insert each ad. Errors come
     * out as exceptions rather than a return value.
     */
    public static void saveResponseData(String response, Context mContext) throws JSONException, SDKException {
        // A null or empty response returns quietly, with no database write and no exception.
        if ( response == null || response.length() <= 0 ){
            return;
        }
        // Text that is not a JSON object makes this throw JSONException before any row is written.
        JSONObject object = new JSONObject(response);

        String status = "error";
        // This default is the exception message when the status check fails and the server sent no
        // msg.
        String msg = "没有获取到正确的服务器返回的信息";

        String adsType = "error";
        int DBTchange = 0;
        long adsReleaseTime = 0;
        long adsTimeRange = 0;
        int appId = 0;
        int count = 0 ;
        long oldTime = System.currentTimeMillis();
        // Each key is read only when present, so a missing key keeps the default set above. A
        // value that org.json cannot read as the requested type throws JSONException.
        if (object.has("status")) {
            status = object.getString("status");
        }

        if (object.has("msg")) {
            msg = object.getString("msg");
        }

        if (object.has("count")) {
            count = object.getInt("count");
        }

        if (object.has("type")) {
            adsType = object.getString("type");
        }

        if (object.has("DBTChange")) {
            DBTchange = object.getInt("DBTChange");
        }

        if (object.has("adid")) {
            appId = object.getInt("adid");
        }

        // The key is matched exactly as spelled here, so a response that spells it any other way
        // leaves the value at 0.
        if (object.has("adsReleaseTiem")) {
            adsReleaseTime = object.getLong("adsReleaseTiem");
        }

        if (object.has("adsTimeRange")) {
            adsTimeRange = object.getLong("adsTimeRange");
        }

        // Both conditions must hold. With status "success" but no adsinfo this throws, and with
        // adsinfo but status "fail" it also throws, using msg.
        if ( !(object.has("adsinfo") && "success".equals(status)) ){
            throw new SDKException(msg);
        }

        JSONArray adsinfoArray = object.getJSONArray("adsinfo");
        DBTLogger.LogD(adsType, "请求广告数量为:" + adsinfoArray.length());
        // Rows are inserted one by one. If element i is not a JSON object, getJSONObject throws,
        // and rows 0..i-1 stay in the database.
        for (int i = 0; i < adsinfoArray.length(); i++) {
            JSONObject adInfo = adsinfoArray.getJSONObject(i);
            DBTLogger.LogD(adsType, "第" + (i + 1) + "条存储到数据库");
            // The insert takes only appId, adsType and the element re-serialized with toString.
            // The helper gets the application context rather than the caller's context.
            SqliteHelper.getInstance(mContext.getApplicationContext()).insertAdData(appId, adsType, adInfo.toString());
        }
    }

    /**
     * @param object 广告的参数
     * @return ResponseData 封装好的广告对象
     */
    public static ResponseData getDBTResponseData(JSONObject object) throws JSONException {

        // Every field is set only when its key exists, so a missing key leaves ResponseData's own
        // default.
        ResponseData responseData = new ResponseData();
        // One map collects tracking from both action.download_track and top-level tracking, keyed
        // by tkt.
        Map<String, Object> trackingData = new HashMap<String, Object>();
        if ( object.has("adtype") ){
            String adtype = object.getString("adtype");
            responseData.setAdType(adtype);
        }
        if (object.has("url")) {
            String url = object.getString("url");
            responseData.setUrl(url);
        }

        if (object.has("cbw")) {
            int closeBtnWidth = object.getInt("cbw");
            responseData.setCloseBtnWdith(closeBtnWidth);
        }

        if (object.has("cbh")) {
            int getCloseBtnHeight = object.getInt("cbh");
            responseData.setCloseBtnHeight(getCloseBtnHeight);
        }

        // Width arrives as a string and is converted with -1 as the fallback given to TypeUtil.
        // Height below works the same way.
        if (object.has("w")) {
            String width = object.getString("w");
            responseData.setWidth(TypeUtil.ObjectToIntDef(width, -1));
        }

        if (object.has("h")) {
            String height = object.getString("h");
            responseData.setHeight(TypeUtil.ObjectToIntDef(height, -1));
        }

        if (object.has("LogoUrl")) {
            String LogoUrl = object.getString("LogoUrl");
            responseData.setLogoUrl(LogoUrl);
        }

        if (object.has("title")) {
            String briefTitle = object.getString("title");
            responseData.setTitle(briefTitle);
        }
        if (object.has("subhead")) {
            String subhead = object.getString("subhead");
            responseData.setSubhead(subhead);
        }

        if (object.has("text")) {
            String text = object.getString("text");
            responseData.setText(text);
        }

        if (object.has("bgcolor")) {
            String bgcolor = object.getString("bgcolor");
            responseData.setBgcolor(bgcolor);
        }

        if (object.has("rotate")) {
        }

        if (object.has("Iconurl")) {
            String iconurl = object.getString("Iconurl");
            responseData.setIconUrl(iconurl);
        }

        // The raw h5data is handed to H5Utils.getHtmlData, and its result is stored as the html
        // url, not the data itself.
        if (object.has("h5data")) {
            String h5data = object.getString("h5data");

            String h5Url = H5Utils.getHtmlData(h5data);
            responseData.setHtmlUrl(h5Url);
        }


        // Worked cases: "-1" only hides the countdown, "3000" shows it and sets 3000, and "0"
        // shows it and sets 5000.
        if (object.has("countdown")) {

            String countdown = object.getString("countdown");
            if (countdown.equals("-1")) {
                responseData.setHiddenCountDown(true);
            } else {
                responseData.setHiddenCountDown(false);
                int countdownInt = TypeUtil.ObjectToIntDef(countdown, 5000);
                // A zero countdown is replaced by the same 5000 used as the parse fallback.
                if (countdownInt == 0) {
                    countdownInt = 5000;
                }
                responseData.setCountDown(countdownInt);
            }
        }

        /*点击广告是否关闭*/
        if (object.has("isCc")) {
            boolean isCc = object.getBoolean("isCc");
            responseData.setIsClickClose(isCc);
        }

        /*是否显示关闭按钮*/
        if (object.has("isCst")) {
            boolean isCst = object.getBoolean("isCst");
            responseData.setIsShowCloseButton( isCst );
        }


        /*广告是否仅在webview中显示*/
        if (object.has("isSW")) {
            boolean isSW = object.getBoolean("isSW");
            responseData.setIsShowWebView(isSW);
        }

        /*广告是否进行debug*/
        if (object.has("dbug")) {
            boolean isdbug = object.getBoolean("dbug");
            responseData.setIsDeBug( isdbug );
        }
        /*广告关闭按钮类型*/
        if (object.has("adsCloseType")) {
            int adsCloseType = object.getInt("adsCloseType");
            responseData.setCloseType(adsCloseType);
        }
        /*广告深度链接*/
        if (object.has("dl")) {
            String dl = object.getString("dl");
            responseData.setAdDeepLink(dl);
        }

        //下载前是否需要用户确认下载
        if(object.has("dwconfrim")) {
            // Only a real JSON boolean is applied. A string such as "true" is ignored and leaves
            // the default.
            Object downloadConfirm = object.get("dwconfrim");
            if(downloadConfirm instanceof Boolean) {
                responseData.setShowDownloadConfirm((Boolean) downloadConfirm);
            }
        }

        if (object.has("clickReqNext")) {
            String clickReqNext = object.getString("clickReqNext");
            if(clickReqNext != null) {
                // Boolean.parseBoolean gives true only for "true" in any letter case. "yes" or "1"
                // give false.
                responseData.setClickRquestNext(Boolean.parseBoolean(clickReqNext));
            }
        }

        if (object.has("click_pos_type")) {
            String clickPosType = object.getString("click_pos_type");
            if(clickPosType != null) {
                // A value that does not convert to an int is passed 0 as the fallback.
                responseData.setClickPositionType(TypeUtil.ObjectToIntDef(clickPosType, 0));
            }
        }

        if (object.has("action")) {
            JSONObject actionObject = object.getJSONObject("action");
            Map<String, Object> urlData = new HashMap<String, Object>();

            if (actionObject.has("att")) {
                String actionType = actionObject.getString("att");
                responseData.setActionType(actionType);
            }
            // The action url goes into a one-entry map under "atu". CommonUtil also derives an
            // ".apk" file name from it for later download handling.
            if (actionObject.has("atu")) {
                String actionUrl = actionObject.getString("atu");
                urlData.put("atu", actionUrl);
                responseData.setUrlAction(urlData);

                String apkName= CommonUtil.getUrlFileName(actionUrl, ".apk");
                responseData.setAtuFileName(apkName);
            }
            if (actionObject.has("dlpkg")) {
                String downloadPkg = actionObject.getString("dlpkg");
                responseData.setDownloadPackageName(downloadPkg);
            }
            // Download tracking entries go into the same trackingData map as the top-level
            // tracking array below.
            if (actionObject.has("download_track")) {
                JSONArray arrays = actionObject.getJSONArray("download_track");
                for (int index = 0; index < arrays.length(); index++) {
                    JSONObject trakingDataObject = arrays.getJSONObject(index);
                    ArrayList<String> urlLists = new ArrayList<String>();
                    // Entries without tkt are skipped. An entry with tkt but no tku still maps
                    // that key to an empty list.
                    if (trakingDataObject.has("tkt")) {
                        if (trakingDataObject.has("tku")) {
                            JSONArray urlArray = trakingDataObject.getJSONArray("tku");
                            if (urlArray != null && urlArray.length() > 0) {
                                for (int j = 0; j < urlArray.length(); j++) {
                                    String url = urlArray.getString(j);
                                    urlLists.add(url); // 这里存放的是tkt对应的数据
                                }
                            }
                        }
                        String tktKey = trakingDataObject.getString("tkt");
                        trackingData.put(tktKey, urlLists);  //tkt 作为key，对应的数据为 tku对应的url
                    }
                }
            }
        }

        // This runs after the action block, so a tkt key present in both places ends up with this
        // array's urls. For example, "show" in download_track with [a] and in tracking with [b]
        // becomes [b].
        if (object.has("tracking")) {
            JSONArray arrays = object.getJSONArray("tracking");
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject trakingDataObject = arrays.getJSONObject(i);
                ArrayList<String> urlLists = new ArrayList<String>();
                if (trakingDataObject.has("tkt")) {
                    if (trakingDataObject.has("tku")) {
                        JSONArray urlArray = trakingDataObject.getJSONArray("tku");
                        if (urlArray != null && urlArray.length() > 0) {
                            for (int j = 0; j < urlArray.length(); j++) {
                                String url = urlArray.getString(j);
                                urlLists.add(url); // 这里存放的是tkt对应的数据
                            }
                        }
                    }
                    String tktKey = trakingDataObject.getString("tkt");
                    trackingData.put(tktKey, urlLists);  //tkt 作为key，对应的数据为 tku对应的url
                }
            }
        }
        // The map is always set, so callers get an empty map rather than null when there is no
        // tracking.
        responseData.setTracking(trackingData);

        // Each element becomes a map holding only the keys it has, stored as strings. An element
        // with none of them still adds an empty map, keeping list positions.
        if (object.has("cAd")) {
            JSONArray jsonArray = object.getJSONArray("cAd");
            List<Map<String, Object>> videoCadLists = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, Object> videoCad = new HashMap<String, Object>();
                JSONObject cAdObject = jsonArray.getJSONObject(i);
                if (cAdObject.has("occasion")) {
                    String occasion = cAdObject.getString("occasion");
                    videoCad.put("occasion", occasion);
                }
                if (cAdObject.has("cAdRes")) {
                    String cAdRes = cAdObject.getString("cAdRes");
                    videoCad.put("cAdRes", cAdRes);
                }
                if (cAdObject.has("cAdType")) {
                    String cAdType = cAdObject.getString("cAdType");
                    videoCad.put("cAdType", cAdType);
                }
                if (cAdObject.has("cAdh")) {
                    String cAdh = cAdObject.getString("cAdh");
                    videoCad.put("cAdh", cAdh);
                }
                if (cAdObject.has("cAdw")) {
                    String cAdw = cAdObject.getString("cAdw");
                    videoCad.put("cAdw", cAdw);
                }
                videoCadLists.add(videoCad);
            }
            responseData.setVideoCad(videoCadLists);
        }


        if (object.has("vDtl")) {
            JSONObject vDtlObject = object.getJSONObject("vDtl");

            if (vDtlObject.has("delivery")) {
                String delivery = vDtlObject.getString("delivery");
                responseData.setVideoDelivery(delivery);
            }
            if (vDtlObject.has("keep")) {
                int keep = vDtlObject.getInt("keep");
                responseData.setVideoKeep(keep);
            }

            if (vDtlObject.has("format")) {
                int format = vDtlObject.getInt("format");
                responseData.setVideoFormat(format);
            }

            if (vDtlObject.has("vDura")) {
                int vDura = vDtlObject.getInt("vDura");
                responseData.setVideoVdura(vDura);
            }

            if (vDtlObject.has("hs")) {
                String hs = vDtlObject.getString("hs");
                responseData.setVideoHs(hs);
            }

            // The valid time is read as a long, unlike the int fields around it.
            if (vDtlObject.has("vaildTime")) {
                long vaildTime = vDtlObject.getLong( "vaildTime" );
                responseData.setVideoVaildTime( vaildTime );
            }

            if (vDtlObject.has("vUrl")) {
                String vUrl = vDtlObject.getString("vUrl");
                responseData.setVideoVurl( vUrl );
                // A non-empty video url forces close type 3 and marks the ad as video. Because
                // vDtl is parsed last, this overrides any adsCloseType read earlier.
                if(!TextUtils.isEmpty(vUrl)) {
                   responseData.setCloseType(3);
                   responseData.setIsVideoAd(true);
                }
            }

            if (vDtlObject.has("pgt")) {
                JSONObject pgtObject = vDtlObject.getJSONObject("pgt");
                if (pgtObject.has("pgty")) {
                    String pgty = pgtObject.getString("pgty");
                    responseData.setVideoPgty( pgty );
                }
                if (pgtObject.has("pgtd")) {
                    JSONObject pgtdObject = pgtObject.getJSONObject("pgtd");
                    Map<String, Object> pgtdHashMap = new HashMap<String, Object>();

                    // Every pgtd key must map to an array of strings. Any other value throws
                    // JSONException and ends the whole parse.
                    Iterator<String> pgtdkeyIter = pgtdObject.keys();
                    while( pgtdkeyIter.hasNext() ){
                        String key = pgtdkeyIter.next();
                        JSONArray array = pgtdObject.getJSONArray( key );
                        List<String> pgtdData = new ArrayList<String>();
                        for( int pIndex = 0; pIndex < array.length(); pIndex ++ ){
                            pgtdData.add( array.getString( pIndex ) );
                        }
                        pgtdHashMap.put(key, pgtdData);
                    }

                    responseData.setVideoPgtd(pgtdHashMap);
                }
            }

            if (vDtlObject.has("evt")) {
                JSONObject evtObject = vDtlObject.getJSONObject("evt");
                Map<String, Object> evt = new HashMap<String, Object>();
                Iterator<String> iterator = evtObject.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    List<String> evtData = new ArrayList<String>();
                    // Unlike pgtd, a bad evt value is swallowed. The key still maps to a list,
                    // which is empty, or partly filled if reading fails midway.
                    try {
                        JSONArray array = evtObject.getJSONArray(key);
                        for (int eIndex = 0; eIndex < array.length(); eIndex++) {
                            evtData.add(array.getString(eIndex));
                        }
                    }catch (Exception e){/*什么都不做*/}
                    evt.put( key, evtData);
                }
                responseData.setVideoEvt(evt);
            }



        }

        return responseData;
    }

    /**
     *  获取对应的广告响应信息
     */
    public static List<ResponseData> getApiResponseData(Context context, AdsList ads){
        // Result cases: null when the platform list is null or empty, an empty list when no
        // platform has a positive ratio, one entry for non-feeds types, and every counted platform
        // for "feeds".
        String adtype = ads.getAdType();
        List<ResponseData> responseDataList = new ArrayList<ResponseData>();

        List<Platform> platList = ads.getPlatform();
        if( platList == null || platList.size() < 1 ){
            DBTLogger.LogD(adtype, "list null");
            responseDataList = null;
        } else {
            // Zero is the gameId that marks a platform as not counted, in the ratio sums and in
            // the feeds loop.
            int gameId=0;
            Platform plat = null;
            // Any type other than "feeds" gets one platform, picked with chance proportional to
            // its ratio.
            if( ! TextUtils.equals("feeds", adtype) ) {
                int sumRatios = 0;
                //统计所有有效平台的 ratio 总和
                for (int i = 0; i < platList.size(); i++) {
                    plat = platList.get(i);
                    if ( gameId != plat.getGameId() ){ //跳过 gameId 为 0 的平台
                        sumRatios += plat.getRatio(); //统计ratio总和
                    }
                }
                DBTLogger.LogD(adtype, " sum : " + sumRatios);
                // No platform with a gameId and a ratio to draw from: the list stays empty.
                if( sumRatios <= 0 ){
                    return responseDataList;
                }
                Random random = new Random();
                // nextInt(sumRatios) returns 0..sumRatios-1, which is why a sum of zero or less
                // has to return first.
                int rad = random.nextInt(sumRatios); //随机数rad存在于 sumRatios 内
                DBTLogger.LogD(adtype, " d : " + rad);
                int sum = 0;
                // Cumulative walk over the ratios. With ratios 2, 3 and 5 (sum 10), rad 0-1 picks
                // the first, rad 2-4 the second and rad 5-9 the third. For example rad 4 fails 4<2
                // and stops at 4<5.
                for (int i = 0; i < platList.size(); i++) {
                    plat = platList.get(i);
                    if ( gameId != plat.getGameId() ){ //跳过 gameId 为 0 的平台
                        sum += plat.getRatio();
                        if( rad < sum ){
                            break;
                        }
                    }
                }
                // plat is the platform where the walk stopped, or the last one checked if it never
                // broke. getPlatformData handles null by returning null.
                ResponseData responseData = getPlatformData( adtype, plat );
                responseDataList.add( responseData );
            }else{  //信息流广告：将广告列表全部加入
                // Feeds keep list order and include every platform whose gameId is not zero, with
                // no random pick.
                for (int i = 0; i < platList.size(); i++) {
                    plat = platList.get(i);
                    if ( gameId != plat.getGameId() ) { //跳过 gameId 为 0 的平台
                        ResponseData responseData = getPlatformData(adtype, plat);
                        responseDataList.add(responseData);
                    }
                }
            }
        }
        return responseDataList;
    }

    /**
     *   获取对应的数据格式 ResponseData
     */
    private static ResponseData getPlatformData( String adtype, Platform plat ){
        // A null platform is only logged, and null is returned, so the caller adds a null element
        // to its list.
        ResponseData responseData = null;
        if ( plat == null) {
            DBTLogger.LogD(adtype, "platform null");
        }else {
            responseData = new ResponseData();
            // The flag marks data built from platform config, as opposed to data parsed by
            // getDBTResponseData.
            responseData.setDbtApiResponse(true);
            responseData.setAdType(adtype);
            responseData.setId(plat.getId());
            responseData.setGameId(plat.getGameId());
            responseData.setPkg( plat.getPkg() );

            responseData.setImg(plat.getImg());
            responseData.setsubImg(plat.getsubImg());
            responseData.setIcon(plat.getIcon());

            // This must follow the three image setters, because addImageViewData reads img, subImg
            // and icon back from responseData.
            addImageViewData( responseData, adtype );

            DBTLogger.LogD(adtype, "adtype : " + adtype);
            // Close type by ad type: "ban" gives 0, "splash" gives 1, and every other type gives
            // 3.
            if( TextUtils.equals("ban", adtype) ){
                responseData.setCloseType( 0 );
            }else if ( TextUtils.equals("splash", adtype) ){
                responseData.setCloseType( 1 );
            }else {
                responseData.setCloseType( 3 );
            }

            // The action type is stored in string form, matching the string att read in
            // getDBTResponseData.
            responseData.setActionType( String.valueOf(plat.getAtt() ));
            DBTLogger.LogD(adtype, "platform.getAtu() : " + plat.getAtu());
            // The action url uses the same one-entry "atu" map layout as getDBTResponseData.
            Map<String, Object> urlData = new HashMap<String, Object>();
            urlData.put("atu", plat.getAtu());
            responseData.setUrlAction(urlData);

            // The platform pkg fills both the package and the download package name.
            responseData.setDownloadPackageName(plat.getPkg());
            responseData.setAdDeepLink(plat.getDl());
        }
        return responseData;
    }

    private static void addImageViewData( ResponseData responseData, String adtype ){
        // Each of the three lookups can return null independently, and the null is stored as is.
        Bitmap imgBitmap = getApiImage(responseData.getImg(), adtype );
        responseData.setImgView( imgBitmap );
        Bitmap subImgBitmap = getApiImage(responseData.getsubImg(), adtype );
        responseData.setsubImgView(subImgBitmap);
        Bitmap iconBp = getApiImage( responseData.getIcon(), adtype );
        responseData.setIconView( iconBp );
    }

    /**
     * Returns null for an empty name or a non-png/jpg name. Otherwise it returns whatever
     * ComZipFile loads from the locale folder.
     */
    private static Bitmap getApiImage( String name, String adtype ){
        Bitmap bitmap = null;
        DBTLogger.LogD(adtype, "doDbtApiImage name : " + name);
        if ( ! TextUtils.isEmpty( name ) ){
            // Only the last path segment is kept. For example "res/ban/a.png" becomes "a.png".
            if (name.contains("/")) {
                String[] tmp = name.split("/");
                name = tmp[tmp.length - 1];
            }
            // The suffix check is case-sensitive, so "a.PNG" or "a.jpeg" are only logged and give
            // null.
            if (!name.endsWith( ".png" ) && !name.endsWith(".jpg")) {
                DBTLogger.LogD(adtype, "doDbtApiImage name is not png jpg: " + name);
            } else {
                // The folder is the ad type plus a ComAssetsFile language suffix. ComZipFile
                // resolves that folder to a path, then loads the named image from it.
                String imgFolderName = adtype;
                if( isChineseLanguage() ) {
                    imgFolderName += ComAssetsFile._ZH;
                }else{
                    imgFolderName += ComAssetsFile._EN;
                }
                String bgFilePath = ComZipFile.getDocumentPath( imgFolderName, false );
                bitmap = ComZipFile.getImageFromFilePath(name, bgFilePath);
            }
        }
        return bitmap;
    }

    /**
     * Locale.toString examples: "zh", "zh_CN", "zh_TW_#Hant" and "zh_HK" count as Chinese, while
     * "zh_SG", "en_US" and an empty string do not.
     */
    private static boolean isChineseLanguage(){
        boolean isChineseLanguage = false;
        String language= Locale.getDefault().toString();
        if( TextUtils.isEmpty( language )){

        }else if("zh".equals(language) || language.startsWith("zh_CN") || language.startsWith("zh_TW") || language.startsWith("zh_HK")){
            isChineseLanguage = true;
        }
        return isChineseLanguage;
    }
}
