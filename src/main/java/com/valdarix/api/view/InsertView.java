/*
 * Builds an interstitial ad on top of BaseView: a full-screen layer that swallows touches, with
 * image, GIF and HTML content scaled to fit inside 80% of the screen and centered. Image-and-text
 * and text-only assembled ads are reported as request failures. Video ads are handed to VideoAct:
 * doVideo must run before showView, because showView reads every playback field from the
 * controller that doVideo creates. The activity's result comes back through onActivityResult,
 * which reports click or completion and then closes the view. Close-button placement and size come
 * from setClsBtn; until it is called, the getters fall back to BaseView's defaults.
 */
package com.valdarix.api.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdarix.api.act.VideoAct;
import com.valdarix.api.base.BaseView;
import com.valdarix.api.utils.ClassUtil;
import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.common.DBTLogger;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.video.VideoController;

public class InsertView extends BaseView {
    /**
     * Type tag passed to the base constructor and used as the log tag; onActivityResult also
     * compares the returned position_type against it, so it must match what VideoAct sends back.
     */
    private static final String ADAPTERTYPE="itst";
    /**
     * Close-button mode: 1 places the button inside the ad view, 2 places it outside, and any
     * other value (including the default 0) defers to BaseView.
     */
    private int mClsPosition = 0;
    /**
     * Close-button width in pixels; getCloseBtnWidth honours it only when it is above 10, while
     * getCloseBtnHeight derives its height from it.
     */
    private int mWidth = 0;
    private VideoController mVideoController;

    public InsertView(Context ctx, int apiID, String appID, String locationID, DBTDelegate listener) {
        super(ctx, ADAPTERTYPE, apiID, appID, locationID, listener);
    }

    /**
     * The root fills the parent, and its touch listener returns true, so every touch on the dimmed
     * area is consumed and never reaches views beneath the interstitial.
     */
    protected void addRootView(RelativeLayout layout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        this.rootView.setBackgroundColor(-1342177280);
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        addView(this.rootView, params);
    }

    protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
        RelativeLayout.LayoutParams params;
        // Video ads keep the base layout; other HTML ads use the declared size from data, falling
        // back to 480x700 when either side is zero or negative.
        if (data.getIsVideoAd())
		{
			params= super.getHtmlLayoutParams();
		}
		else
		{
			int width = data.getWidth();
	        int height = data.getHeight();
	        if (width <= 0 || height <= 0) {
	            width = 480;
	            height = 700;
	        }
	        int maxWidth = (int) ((double) RequestUtil.getDeviceSceenWidth(ctx) * 0.8);
	        int maxHeight = (int) ((double) RequestUtil.getDeviceSceenHeight(ctx) * 0.8);
	        // Fits to width if the resulting height stays within maxHeight, otherwise fits to
	        // height. Example: a 1080x1920 screen gives limits of 864x1536; for 480x700 the width
	        // scale is 864/480 = 1.8, and 700 * 1.8 = 1260 < 1536, so the view becomes 864x1260.
	        float scale = (float) maxWidth / width * height < (float)maxHeight ? (float) maxWidth / width : (float) maxHeight / height;
	        width = (int) (width * scale);
	        height = (int) (height * scale);
	       params =
	                new RelativeLayout.LayoutParams(width, height);
	        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	        params.setMargins(0, 0, 0, 0);
	        DBTLogger.LogD(ADAPTERTYPE,"html webview size:" + width + "-" + height);
		}
       
        return params;
	}

    protected void addImages(Bitmap bitmap) {
    	
    	  // Stops when there is no context or the activity is finishing; the cast requires ctx to
    	  // be an Activity.
    	  if (ctx == null||((Activity) ctx).isFinishing())return;
        DBTLogger.LogD(ADAPTERTYPE, "图片广告获取成功,开始填充图片广告");
        
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maxWidth = (int) ((double) RequestUtil.getDeviceSceenWidth(ctx) * 0.8);
        int maxHeight = (int) ((double) RequestUtil.getDeviceSceenHeight(ctx) * 0.8);
        // Same fit rule as the HTML path. A 600x300 image on a 1080x1920 screen scales by 864/600
        // = 1.44 and becomes 864x432.
        float scale = (float) maxWidth / width * height < (float)maxHeight ? (float) maxWidth / width : (float) maxHeight / height;
        width = (int) (width * scale);
        height = (int) (height * scale);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, 0);
        ImageView imageView = new ImageView(ctx);
        imageView.setImageBitmap(bitmap);
        // FIT_XY stretches the bitmap to the params, but the params already keep the bitmap's
        // aspect ratio, so only rounding distorts it.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setId(Constant.VIEEWID_IMAGE);
        imageView.setPadding(0, 0, 0, 0);
        this.rootView.addView(imageView, params);
        // The logo is added only when data reports getDbtApiResponse as false.
        if(!data.getDbtApiResponse())
        {
        	addLogo(imageView);
        }
        
        addAdsFont();
        // The close button is anchored to the image; its type and size come from the overrides
        // below.
        addCloseButton(imageView);

        imageView.setOnTouchListener(onTouchListener);
        // Runs the base implementation with null after this view has built its own image layout.
        super.addImages(null);
    }

    protected void doImageTxt(Bitmap bitmap) {
        setAdStatus(AdStatus.RequestFail,"插屏暂不支持使用图文拼装广告");
    }

    protected void doTxt() {
        setAdStatus(AdStatus.RequestFail,"插屏暂不支持使用文本拼装广告");
    }

    /**
     * Stores the close-button mode and width that the getCloseButtomType, getCloseBtnWidth and
     * getCloseBtnHeight overrides read.
     */
    public void setClsBtn(int position, int width) {
        this.mClsPosition = position;
        this.mWidth = width;
        DBTLogger.LogD(ADAPTERTYPE, "mClsPosition : " + mClsPosition + " mWidth : " + mWidth);
    }

    protected BaseView.CloseButtomType getCloseButtomType() {
        if (this.mClsPosition == 1) {
            return BaseView.CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW;
        } else if (this.mClsPosition == 2) {
            return BaseView.CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW;
        } else {
            return super.getCloseButtomType();
        }
    }

    protected int getCloseBtnWidth() {
        DBTLogger.LogD(ADAPTERTYPE, "getCloseBtnWidth  : " + this.mWidth);
        // A width of 10 or less, including the unset 0, falls back to the base default.
        return this.mWidth > 10 ? this.mWidth : super.getCloseBtnWidth();
    }

    protected int getCloseBtnHeight() {
        DBTLogger.LogD(ADAPTERTYPE, "getCloseBtnHeight  : " + this.mWidth);
        // Mode 1 gives a square of mWidth. Mode 2 gives mWidth * 53 / 32 with integer division, so
        // a width of 64 gives 3392 / 32 = 106. Unlike the width, the height has no minimum of 10.
        return this.mClsPosition == 1 ? this.mWidth : (this.mClsPosition == 2 ? this.mWidth * 53 / 32 : super.getCloseBtnHeight());
    }

    /**
     * Decodes the bytes only to read the pixel size, then applies the same 80%-of-screen fit as
     * images; returns null when the bytes do not decode.
     */
    protected RelativeLayout.LayoutParams getGifParams(byte[] gif) {
        RelativeLayout.LayoutParams params = null;

        Bitmap bitmap = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        if (bitmap == null) {
            return params;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        DBTLogger.LogD(ADAPTERTYPE, "width : " + width + " height : " + height);
        int maxWidth = (int) ((double) RequestUtil.getDeviceSceenWidth(ctx) * 0.8);
        int maxHeight = (int) ((double) RequestUtil.getDeviceSceenHeight(ctx) * 0.8);
        float scale = (float) maxWidth / width * height < (float)maxHeight ? (float) maxWidth / width : (float) maxHeight / height;
        width = (int) (width * scale);
        height = (int) (height * scale);
        params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, 0);
        return params;
    }

    @Override
    public void doVideo() {
        DBTLogger.LogD(ADAPTERTYPE, "开始处理视频做插屏广告");
        // Each call replaces mVideoController. The listener turns the load result into
        // RequestSuccess or RequestFail, so success is reported only after load() finishes.
        mVideoController = new VideoController(ctx);

        mVideoController.setVideoData(data);
        mVideoController.setVideoStateListener(new VideoController.VideoStateListener() {
            @Override
            public void LoadSuccess(Boolean bSuccess) {
                setAdStatus(bSuccess ? AdStatus.RequestSuccess : AdStatus.RequestFail);
            }
        });
        mVideoController.load();
    }

    @Override
    public void showView() {
        DBTLogger.LogD(ADAPTERTYPE, "showView");
        // Packs the controller's playback, tracking and click data, plus this view's position type
        // and API id, into the extras that VideoAct receives.
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", mVideoController.getFilePath());
        bundle.putInt("videoDura", mVideoController.getVideoDura());
        bundle.putSerializable("videoPgtMap", mVideoController.getPgtMap());
        bundle.putSerializable("videoEvtMap", mVideoController.getEvtMap());
        bundle.putString("cadStart", mVideoController.getCadStartFile());
        bundle.putString("cadEnd", mVideoController.getCadEndFile());
        bundle.putString("dpUrl", mVideoController.getDeepLink());
        bundle.putInt("urlAtt", mVideoController.getUrlAtt());
        bundle.putString("urlAtu", mVideoController.getUrlAtu());
        bundle.putInt("clickPosType", mVideoController.getClickPosType());
        bundle.putSerializable("trackMap", mVideoController.getTrackMap());
        bundle.putString("positionType", positionType);
        bundle.putInt("apiId", mApiID);
        bundle.putString("dlpkg", mVideoController.getDlPkg());
        bundle.putInt("keep", mVideoController.getKeepTime());

        // The result of this launch arrives in onActivityResult below.
        ClassUtil.startActivityForResult(ctx, VideoAct.class, false, bundle);
        super.showView();
    }

    @Override
    public void removeVideo()
	{
        DBTLogger.LogD(ADAPTERTYPE, "removeVideo");
		super.removeVideo();
	}
    /**
     * Acts only on RESULT_OK when the returned api_id equals mApiID and position_type equals this
     * view's type, so results from other ad views' activities are ignored (a missing api_id reads
     * as -1). Click and completion are reported independently, and the view closes in every
     * matched case.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DBTLogger.LogD(ADAPTERTYPE, "onActivityResult  requestCode : " + requestCode + "  resultCode : " + resultCode + "  data : " + data);
        int apiID = data.getIntExtra("api_id", -1);
        String positionType = data.getStringExtra("position_type");
        if (resultCode == Activity.RESULT_OK && mApiID == apiID && TextUtils.equals(positionType, ADAPTERTYPE)) {
            Boolean click = data.getBooleanExtra("video_click", false);
            if (click) {
                setAdStatus(AdStatus.ClickAPI,"");
            }
            Boolean close = data.getBooleanExtra("video_complete", false);
            if (close) {
                setAdStatus(AdStatus.Complete);
            }
            close();
        }
    }
}
