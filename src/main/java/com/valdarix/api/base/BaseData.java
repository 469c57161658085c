/*
 * Fetches ad data for one position type and hands it to a BaseDataDelegate, taking it from locally
 * stored data, from the loaded ad config, or from a network request on the shared Volley queue.
 * request returns one ResponseData: after a tracking call and the isShenheOpen gate, it tries
 * SQLite first, and only on a miss downloads the data, stores it through ResponseUtil and reads it
 * back. requestFeed returns a list, either by rereading local storage after a download or, for
 * Constant.DBT_AdapterID, from the config section whose ad type matches positionType.
 */
package com.valdarix.api.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.valdarix.api.config.DobestAdsManager;
import com.valdarix.api.config.bean.AdsList;
import com.valdarix.api.config.bean.ConfigRootBean;
import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.BaseDataDelegate;
import com.valdarix.common.DBTLogger;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.utils.ResponseData;
import com.valdarix.api.utils.ResponseUtil;
import com.valdarix.api.utils.SDKException;
import com.valdarix.api.utils.SqliteHelper;
import com.valdarix.api.utils.TrackUtils;
import com.valdarix.common.UserApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseData {
    /**
     * Used for assets, the SQLite helper, the config lookup and URL building, and passed to the
     * tracking helper.
     */
    protected Context ctx;
    protected String positionType;
    /**
     * Shared queue obtained once in the constructor; every request made here goes through it.
     */
    protected VolleySingleton volleySingleton;
    private long mRequestTime = 0;

    public BaseData(Context context, String positionType) {
        this.ctx = context;
        this.positionType = positionType;
        volleySingleton = VolleySingleton.getInstance(ctx);
    }

    // 读取 assets 资源文件
    public String readAssestConfig(Context context, String assestConfigName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(assestConfigName)))) {
            String line;
            // readLine strips line terminators and none are added back, so the file comes back as
            // one line.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // A read failure is only printed, and the caller gets whatever was read before it,
            // which is an empty string if open itself failed.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Same reading as readAssestConfig, but private to this class.
     */
    private String readAssets(Context context, String assestConfigName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(assestConfigName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    protected void request(final int apiID, String appID, String pid, String trackRequest,
                           final BaseDataDelegate delegate) {
        // Tracking is sent before the gate check, so it happens even when the request is then
        // refused.
        TrackUtils trackUtils = new TrackUtils(ctx, volleySingleton, apiID, positionType);
        trackUtils.doTrack(trackRequest);
        Response.Listener<String> requestApiSuccess = new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                DBTLogger.LogD( positionType,"---------result" + result);
                try {
                    // The raw body is stored first and then read back through readLocalData, so
                    // network and cached results reach the delegate in the same parsed form; if
                    // the reread finds nothing, the delegate gets neither callback.
                    ResponseUtil.saveResponseData(result, ctx);
                    ResponseData responseData = readLocalData(apiID, positionType);
                    if (responseData != null) {
                        delegate.onRecieveSuccess(responseData);
                    }
                } catch (SDKException e) {
                    // Errors thrown while storing or parsing the response are turned into
                    // onRecieveFailed with the exception message.
                    delegate.onRecieveFailed("SDK返回错误：" + e.getMessage());
                    e.printStackTrace();
                } catch (JSONException e) {
                    delegate.onRecieveFailed("解析JSON错误");
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener requestApiFail = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // VolleyError messages can be null, in which case the text null is appended.
                delegate.onRecieveFailed("API数据请求错误:" + error.getMessage());
            }
        };
        if (isShenheOpen(ctx)) {
            delegate.onRecieveFailed("shen he kai");
        } else {
            // Stored data wins: the network is used only when nothing is stored for this apiID and
            // position type.
            ResponseData responseData = readLocalData(apiID, positionType);
            if (responseData == null) {
                RequestUtil dbtRequestUtil = new RequestUtil();
                String url = dbtRequestUtil.getURL(ctx, positionType, apiID, appID, pid);
                StringRequest request = new StringRequest(url, requestApiSuccess, requestApiFail);
                volleySingleton.addToRequestQueue(request);
            } else {
                delegate.onRecieveSuccess(responseData);
            }
        }
    }


    protected void requestFeed(final int apiID, String appID, String pid,
                               final BaseDataDelegate delegate) {
        DBTLogger.LogD( positionType,"-------------------开始请求" + apiID + "广告平台的数据");
        TrackUtils trackUtils = new TrackUtils(ctx,volleySingleton,apiID,positionType);
        // Unlike request, the tracking URL is built here from the position type and apiID.
        trackUtils.doTrack(RequestUtil.getDobestTrackURL(ctx,positionType,"Track_request", apiID));

        Response.Listener<String> requestApiSuccess = new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    ResponseUtil.saveResponseData(result, ctx);
                    List<ResponseData> rawData = new ArrayList<ResponseData>();
                    ResponseData responseData = null;
                    // Entries are collected until readLocalData returns null, so the list size
                    // depends on how many consecutive reads SqliteHelper answers with data.
                    while ((responseData = readLocalData(apiID, positionType)) != null) {
                        rawData.add(responseData);
                    }
                    // An empty result is reported as a failure, not as an empty success.
                    if (rawData.size() > 0) {
                        delegate.onRecieveSuccess(rawData);
                    } else {
                        delegate.onRecieveFailed("SDK返回错误广告数量为0");
                    }
                } catch (SDKException e) {
                    delegate.onRecieveFailed("SDK返回错误：" + e.getMessage());
                    e.printStackTrace();
                } catch (JSONException e) {
                    delegate.onRecieveFailed("解析JSON错误");
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener requestApiFail = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                delegate.onRecieveFailed("API数据请求错误:" + error.getMessage());
            }
        };

        if (isShenheOpen(ctx)) {
            delegate.onRecieveFailed("shen he kai");
            // The return keeps both the config path and the network path from running once the
            // gate is on.
            return;
        }

        // apiID 21 is served from the local config instead of a network request
        if (apiID == Constant.DBT_AdapterID) {
            // A null list (no config or no ad lists) and an empty list (no matching ad type) both
            // end in the same failure message.
            List<ResponseData> rawData = getResponseList(positionType);
            if (rawData != null && rawData.size() > 0) {
                delegate.onRecieveSuccess(rawData);
            } else {
                delegate.onRecieveFailed("SDK返回错误广告数量为0");
            }
        } else {
            RequestUtil dbtRequestUtil = new RequestUtil();
            String url = dbtRequestUtil.getURL(ctx, positionType, apiID, appID, pid);
            StringRequest request = new StringRequest(url, requestApiSuccess, requestApiFail);
            volleySingleton.addToRequestQueue(request);
        }
    }


    /**
     * Returns null when nothing is stored or the stored text is not valid JSON; the parse error is
     * swallowed, so callers treat it as a cache miss.
     */
    private ResponseData readLocalData(int apiID, String adType) {
        DBTLogger.LogD( positionType,"读取本地数据 readLocalData apiID : "+apiID);
      	String local_data = SqliteHelper.getInstance(ctx.getApplicationContext()).getAdData(apiID, adType);
        if (local_data != null) {
            DBTLogger.LogD( positionType,"读取本地数据");
            try {
                ResponseData data = ResponseUtil.getDBTResponseData(new JSONObject(local_data));
                DBTLogger.LogD( positionType,"data : "+data);
                return data;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Accepts only a list of exactly one entry; for example, a config yielding two entries gives
     * null, the same as an empty one.
     */
    private ResponseData getResponseData(String adType){
        List<ResponseData> rawData = getResponseList(adType);
            if(rawData != null && rawData.size()==1){
                return rawData.get(0);
            }
        return  null;
    }

    /**
     * Returns null when the config is not loaded or has no ad lists, an empty list when no entry
     * matches adtype, and otherwise the converted data of the first match only.
     */
    private List<ResponseData> getResponseList(String adtype) {
        List<ResponseData> rawData = new ArrayList<ResponseData>();
        ConfigRootBean configRootBean = DobestAdsManager.getInstance().getConfig(ctx);
        if (configRootBean != null) {
            List<AdsList> adsLists = configRootBean.getAdsList();
            if (adsLists != null && adsLists.size() >= 1) {
                for (int i = 0; i < adsLists.size(); i++) {
                    AdsList adsList = adsLists.get(i);
                    // TextUtils.equals also treats two nulls as equal, so a null adtype matches an
                    // entry whose ad type is null.
                    if (TextUtils.equals(adtype, adsList.getAdType())) {
                        rawData = ResponseUtil.getApiResponseData(ctx, adsList);
                        break;
                    }
                }
                return rawData;
            } else {
                DBTLogger.LogD( "getResponseData","adsLists null");
            }
        }
        return null;
    }


    private boolean isShenheOpen(Context context) {
        boolean shenhe_open = false;
        // True only for a non-null context whose design mode is exactly 1; any other mode or a
        // null context gives false.
        if (context != null && UserApp.getDesignMode(context) == 1) {
            shenhe_open = true;
            DBTLogger.LogD( positionType,"isShenheOpen shenhe 1 ");
        }
        return shenhe_open;
    }
}
