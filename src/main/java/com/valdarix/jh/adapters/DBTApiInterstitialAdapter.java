/*
 * Requests a DBT API InsertView interstitial, shows it over the Activity on demand and maps its
 * callbacks onto the DAU interstitial base class. startRequestAd parses the app and placement ids
 * and picks an api id. Then, on the UI thread, it builds the view, sizes its close button from
 * adPlatConfig and starts loading. On success the delegate sets isloaded, which controls whether a
 * close is reported, while isLoaded asks the view itself. startShowAd attaches the view full
 * screen only while it has no parent, and onFinishClearCache destroys it and resets the flag.
 */
package com.valdarix.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.view.InsertView;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUInterstitialConfig;
import com.valdarix.jh.listenser.DAUInterstitialCoreListener;
import com.valdarix.jh.utils.DAULogger;

public class DBTApiInterstitialAdapter extends DAUInterstitialAdapter {

    /**
     * 是否为 DBT API
     */
    public static final boolean IS_DBT_API = true;

    /**
     * 广告平台
     */
    public static final int ADPLAT_ID = 0;

    /**
     * Start of the current request in milliseconds, read only to log how long a success took.
     */
    private long time;
    /**
     * Rebuilt on each request to prefix logs with the platform id: platId 7 gives "7---DBTApi
     * Inters---".
     */
    private  String TAG = "DBTApi Inters ";
    private InsertView instertitial;

    /**
     * Set only by a success callback and cleared at each request start and on cache clear;
     * onClosedAd ignores closes while it is false.
     */
    private boolean isloaded = false;

    public DBTApiInterstitialAdapter(Context ctx, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener coreListener) {
        super(ctx, adzConfig, adPlatConfig, coreListener);
    }

    @Override
    public boolean startRequestAd() {
        TAG = String.valueOf(adPlatConfig.platId) + "---DBTApi Inters---";

        log("广告开始");
        time = System.currentTimeMillis();
        // Cleared before any early return, so a success from an earlier request cannot leave it
        // set for this one.
        isloaded = false;
        String[] ids = adPlatConfig.adIdVals.split(",");
        // 测试平台使用固定 id
        if (521 == adPlatConfig.platId) {
            ids = new String[]{"1", "1"};
        }

        // 该平台不请求插屏
        if (523 == adPlatConfig.platId) {
            return false;
        }
        // Both ids are required here: "100" alone splits to one element and fails.
        if (ids.length < 2) {
            return false;
        }
        final String appid = ids[0];
        final String pid = ids[1];
        log("appid : " + appid);
        log("pid : " + pid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        final int[] apiIds = DBTApiAdapterConfig.getDbtApiIds(adPlatConfig.platId);
        // Only index 1 of the looked-up array is used, so that array needs at least two elements.
        final int apiId = apiIds[1];
        log("apiId : " + apiId);
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instertitial = new InsertView(ctx, apiId, appid, pid, mDBTDelegate);
                if (instertitial != null) {
                    instertitial.setRotate(false);
                }
                // Screen density converts the configured close-button width from dp to pixels.
                final DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
                final float density = dm.density;


                String clsbtnSize = adPlatConfig.clsbtnSize;
                int width = 0;
                log(" adPlatConfig.clsbtnPosition : " + adPlatConfig.clsbtnPosition);
                // A custom close button needs a nonzero position and a size string, and only the
                // first comma-separated value (the width) is read.
                if (adPlatConfig.clsbtnPosition != 0 && clsbtnSize != null) {
                    String[] size = clsbtnSize.split(",");
                    try {
                        // With density 3.0 and width "20", 3.0 * 20 + 0.5 = 60.5 truncates to 60
                        // px. An unparsable or zero width leaves width at 0, which is still passed
                        // to setClsBtn with the configured position.
                        double widthsize = Double.parseDouble(size[0]);
                        if (widthsize != 0) {
                            width = (int) (density * widthsize + 0.5);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        log(" parseDouble failed" + e);
                    }
                    log(" width : " + width + "  adPlatConfig.clsbtnPosition : " + adPlatConfig.clsbtnPosition);
                    if (instertitial != null) {
                        instertitial.setClsBtn(adPlatConfig.clsbtnPosition, width);
                    }

                } else if (instertitial != null) {
                    // Without a configured close button, position 1 and 22 dp are set.
                    instertitial.setClsBtn(1,(int) (22 * density));
                }
                if (instertitial != null) {
                    instertitial.load();
                }
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {

        // The view is shown only while the Activity is alive. The parent check stops it from being
        // added to the content a second time, since Android rejects adding a view that already has
        // a parent.
        if (instertitial != null && ctx != null && !((Activity) ctx).isFinishing()) {
            ViewGroup parent = (ViewGroup) instertitial.getParent();
            if (parent == null) {
                ((Activity) ctx).addContentView(instertitial, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                instertitial.show();
            }
        }

    }

    @Override
    public boolean isLoaded() {
        // Readiness comes from the view's own isLoadAds, not from the isloaded flag.
        return instertitial != null ? instertitial.isLoadAds() : false;
    }

    @Override
    public void onFinishClearCache() {
        // Resetting the flag means a close from the destroyed view is not reported.
        isloaded = false;
        if (instertitial != null) {
            instertitial.onDestroy();
            instertitial = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log(" onActivityResult");
        if (instertitial != null) {
            // Activity results go to the view first and then to the base class.
            instertitial.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void log(String msg) {
        DAULogger.LogDByDebug(TAG + msg);
    }


    /**
     * The success and failure callbacks drop results after a timeout or once the Activity is
     * finishing; display and click are reported without those checks.
     */
    DBTDelegate mDBTDelegate = new DBTDelegate() {
        @Override
        public void onSpreadPrepareClosed() {
            log("SpreadPrepareClosed");
        }

        @Override
        public void onRecieveSuccess(View paramView) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            // Logs the milliseconds elapsed since startRequestAd recorded time.
            log("请求成功  " + (System.currentTimeMillis() - time));
            isloaded = true;
            notifyRequestAdSuccess();
        }

        @Override
        public void onRecieveFailed(View paramView, final String error) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("请求失败 " + error);

            // The failure is reported one second later through a Handler on the calling thread's
            // Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyRequestAdFail(error);
                }
            }, 1000);

        }


        @Override
        public void onDisplayed(View paramView) {
            log("展示成功  ");
            notifyShowAd();
        }

        @Override
        public void onCompleted(View paramView) {

        }

        @Override
        public void onClicked(View paramView) {
            log("点击  ");
            notifyClickAd();
        }

        @Override
        public void onClosedAd(View paramView) {
            log("onClosedAd isloaded : " + isloaded);
            // A close that comes before any successful load, or after a cache clear, is not
            // reported.
            if (ctx == null || ((Activity) ctx).isFinishing() || !isloaded) {
                return;
            }
            log("关闭  ");
            notifyCloseAd();
        }


    };
}
