/*
 * Bridges a video view from the api library into the video ad framework. startRequestAd takes an
 * app id and a placement id from the comma-separated config and builds and loads a VideoView on
 * the UI thread. The delegate turns the view's load, display, close and completion callbacks into
 * framework notifications. isLoaded reports the mIsLoad flag, which only the delegate sets to
 * true. startShowAd, the lifecycle hooks and activity results act on the view only after a request
 * has created it.
 */
package com.valdarix.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.view.VideoView;
import com.valdarix.common.UserApp;
import com.valdarix.common.utils.CommonUtil;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUVideoConfig;
import com.valdarix.jh.listenser.DAUVideoCoreListener;
import com.valdarix.jh.utils.DAULogger;

public class DBTApiVideoAdapter extends DAUVideoAdapter {

    public static final boolean IS_DBT_API = true;
    public static final int ADPLAT_ID = 0;
    /**
     * startRequestAd replaces this with a tag that starts with the platform id, so only log lines
     * written before the first request use this default.
     */
    private String TAG = "DBTApi" + " Video";

    /**
     * Cleared at the start of every request and on failure, and set only by a successful load
     * callback.
     */
    private boolean mIsLoad = false;
    private VideoView mVideoView;

    DBTDelegate mDBTDelegate = new DBTDelegate() {
        @Override
        public void onRecieveSuccess(View paramView) {
            // Once the inherited isTimeOut flag is set, a late load result is dropped, so the
            // framework gets no success or failure for a request it has already given up on.
            if (isTimeOut) return;
            // ctx is cast to Activity, so an adapter built with a non-Activity context would fail
            // here; callbacks that arrive while the activity is finishing are ignored.
            if (ctx == null || ((Activity) ctx).isFinishing()) return;
            log(" 请求成功  ");
            mIsLoad = true;
            notifyRequestAdSuccess();
        }

        @Override
        public void onRecieveFailed(View paramView, String error) {
            if (isTimeOut) return;
            if (ctx == null || ((Activity) ctx).isFinishing()) return;
            log(" 请求失败 " + error);
            mIsLoad = false;
            notifyRequestAdFail(error);
        }

        @Override
        public void onSpreadPrepareClosed() {

        }

        @Override
        public void onDisplayed(View paramView) {
            log(" 展示视频  ");
            notifyVideoStarted();
        }

        @Override
        public void onClicked(View paramView) {
            log(" 点击  ");
        }

        @Override
        public void onClosedAd(View paramView) {
            if (ctx == null || ((Activity) ctx).isFinishing()) return;
            log(" 关闭视频");
            notifyCloseVideoAd();
        }

        @Override
        public void onCompleted(View paramView) {
            // A finished video reports both completion and a reward, and the reward is passed an
            // empty string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }
    };

    public DBTApiVideoAdapter(Context context, DAUVideoConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUVideoCoreListener coreListener) {
        super(context, adzConfig, adPlatConfig, coreListener);
    }

    @Override
    public boolean startRequestAd() {
        TAG = adPlatConfig.platId + "---DBTApi Video---";
        log("广告开始");
        // For example "abc,123" gives appid "abc" and pid "123"; a value with no comma gives one
        // element, and the request returns false; parts after the second are ignored.
        String ids[] = adPlatConfig.adIdVals.split(",");
        // For platform id 521 the configured ids are replaced by "1" and "1", so the request goes
        // ahead whatever adIdVals holds.
        if (521 == adPlatConfig.platId) {
            ids = new String[]{"1","1"};
        }
        mIsLoad = false;
        if (ids.length >= 2) {
            final String appid = ids[0];
            final String pid = ids[1];
            if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(pid)) {
                if (ctx == null || ((Activity) ctx).isFinishing()) return false;
                // Only the second element of the returned array is used, as the api id handed to
                // the view.
                int[] dbtApiIds = DBTApiAdapterConfig.getDbtApiIds(adPlatConfig.platId);
                final int apiId = dbtApiIds[1];
                log("apiId : " + apiId);
                log("appid : " + appid);
                log("pid : " + pid);
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mVideoView = new VideoView(ctx, apiId, appid, pid, mDBTDelegate);
                        mVideoView.load();
                    }
                });
                return true;
            }
        }
        return false;
    }

    private boolean checkImeiFail() {
        String udid = UserApp.getIMEI();
        return !CommonUtil.checkIMEI(udid);
    }

    @Override
    public void startShowAd() {
        // Does nothing until a request has created the view.
        if (mVideoView == null || ctx == null || ((Activity) ctx).isFinishing()) return;
        mVideoView.show();
    }

    @Override
    public boolean isLoaded() {
        return mIsLoad;
    }

    @Override
    public void onResume() {
        if(mVideoView != null){
            mVideoView.onResume();
        }
    }

    @Override
    public void onPause() {
        if(mVideoView != null){
            mVideoView.onPause();
        }
    }

    @Override
    public void onFinishClearCache() {

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // The inherited finish() ends this request after a timeout.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log(" onActivityResult");
        if(mVideoView != null){
            mVideoView.onActivityResult(requestCode,resultCode,data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void log(String text) {
        DAULogger.LogDByDebug(TAG + text);
    }
}
