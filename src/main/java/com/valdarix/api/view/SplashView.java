/*
 * Builds the full-screen splash ad on top of BaseView. addRootView puts a translucent dark layer
 * in place. addImages then fills it in one of two ways, chosen by data.getDbtApiResponse(). The
 * DBT path shows a full-size image, an optional centred sub image shrunk to fit the screen, and
 * the ad label. The other path shows one centred image with a logo, the ad label and a close
 * button. Both paths hand over to the base addImages afterwards. Image-with-text and text-only ads
 * are refused at once with a RequestFail status. GIF and HTML content use fixed full-screen
 * centred layout params.
 */
package com.valdarix.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdarix.api.base.BaseView;
import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.common.DBTLogger;
import com.valdarix.common.BaseActivityHelper;

public class SplashView extends BaseView
{
    /**
     * Passed to BaseView as the adapter type and used as the log tag for every message here.
     */
    private static final String ADAPTERTYPE = "splash";

    public SplashView(Context ctx, int apiID, String appID,String locationID, DBTDelegate listener)
    {
        super(ctx, ADAPTERTYPE, apiID, appID,locationID, listener);
    }

    @Override
    protected void addRootView(RelativeLayout mv)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // ARGB colour: translucent black behind the ad, so the screen underneath stays faintly
        // visible.
        rootView.setBackgroundColor(0xB0000000);
        addView(rootView, params);
    }

    @Override
    protected RelativeLayout.LayoutParams getHtmlLayoutParams()
    {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, which switches the centring rule on; later addRule calls with
        // -1 work the same way.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        lp.setMargins(0, 0, 0, 0);
        return lp;
    }


    @Override
    protected void addImages(Bitmap btm)
    {
        DBTLogger.LogD(ADAPTERTYPE, "图片广告获取成功,开始填充图片广告");
        // Chooses the layout by where the response came from. Both branches call
        // super.addImages(null) only after their own views are in rootView.
        if (this.data.getDbtApiResponse())//判断是否为DBT的API
        {
            addDbtView(btm);

            super.addImages(null);
        }
        else//第三方API
        {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            layoutParams.setMargins(0, 0, 0, 0);
            ImageView mContentImageView = new ImageView(this.ctx);
            mContentImageView.setImageBitmap(btm);
            mContentImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mContentImageView.setId(Constant.VIEEWID_IMAGE);
            mContentImageView.setPadding(0, 0, 0, 0);
            // The image must be in rootView before addLogo and addCloseButton receive it.
            rootView.addView(mContentImageView, layoutParams);
            addLogo(mContentImageView);
            addAdsFont();
            addCloseButton(mContentImageView);

            // Only this branch sets the touch listener here; the DBT branch sets it inside
            // addDbtImages and addDbtSubImg.
            mContentImageView.setOnTouchListener(onTouchListener);
            super.addImages(null);
        }

    }

    private void addDbtView(Bitmap btm)
    {
        addDbtImages(btm);
        // The sub image is optional. When it is null, only the main image, its close button and
        // the ad label appear.
        Bitmap subBtm = data.getsubImgView();
        if (subBtm != null)
        {
            addDbtSubImg(subBtm);
        }
        addAdsFont();
    }

    private void addDbtImages(Bitmap btm)
    {
        DBTLogger.LogD(ADAPTERTYPE, " addDbtImages");
        ImageView contentImage = new ImageView(ctx);
        contentImage.setImageBitmap(btm);
        contentImage.setScaleType(ImageView.ScaleType.FIT_XY);
        contentImage.setId(Constant.VIEEWID_IMAGE);
        contentImage.setPadding(0, 0, 0, 0);
        contentImage.setOnTouchListener(onTouchListener);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // No centring rule here, unlike the third-party branch, so the image fills rootView from
        // its top-left corner.
        rootView.addView(contentImage, layoutParams);
        addCloseButton(contentImage);
    }

    private void addDbtSubImg(Bitmap btm)
    {
        DBTLogger.LogD(ADAPTERTYPE, " addDbtSubImg");
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT plus centring keeps the resized sub image at its own size, in the middle,
        // over the main image.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        ImageView subImage = new ImageView(ctx);
        Bitmap resizeImg = resizeSubImage(btm);
        subImage.setImageBitmap(resizeImg);
        subImage.setScaleType(ImageView.ScaleType.FIT_XY);

        subImage.setPadding(0, 0, 0, 0);
        // Touches on the sub image go to the same onTouchListener as the main image.
        subImage.setOnTouchListener(onTouchListener);
        rootView.addView(subImage, layoutParams);
    }

    @Override
    protected void doImageTxt(final Bitmap imgbtm)
    {
        // Splash does not build image-with-text ads, so the request fails at once with this error
        // instead of rendering.
        String error = "开屏暂不支持使用图文拼装广告";
        setAdStatus(AdStatus.RequestFail,error);
    }

    @Override
    protected void doTxt()
    {
        // Text-only ads are refused the same way.
        String error = "开屏暂不支持使用文本拼装广告";
        setAdStatus(AdStatus.RequestFail, error);
    }

    private Bitmap resizeSubImage(Bitmap btm)
    {
        int srcWidth = btm.getWidth();
        int srcHeight = btm.getHeight();

        DBTLogger.LogD(ADAPTERTYPE, "resizeSubImage width : " + srcWidth + " height : " + srcHeight);
        int maxWidth = BaseActivityHelper.getScreenWidth(ctx);
        int maxHeigh = BaseActivityHelper.getScreenHeight(ctx);

        // Takes the smaller of the two axis ratios so the whole image fits, then uses 90% of it.
        // Example: a 600x400 image on a 1080x1920 screen gives ratios 1.8 and 4.8, so the scale is
        // 1.62 and the result is 972x648.
        float scaleWidth = ((float) maxWidth) / srcWidth;
        float scaleHeigh = ((float) maxHeigh) / srcHeight;
        float scale = ((scaleWidth < scaleHeigh) ? (float) (scaleWidth * 0.9) : (float) (scaleHeigh * 0.9));

        Matrix mtx = new Matrix();
        mtx.postScale(scale, scale);
        // The true flag turns on bilinear filtering while the matrix scales the full source area.
        Bitmap dstbmp = Bitmap.createBitmap(btm, 0, 0, srcWidth, srcHeight, mtx, true);

        DBTLogger.LogD(ADAPTERTYPE, "resizeSubImage getWidth : " + dstbmp.getWidth() + " getHeight : " + dstbmp.getHeight());
        return dstbmp;
    }


    @Override
    protected LayoutParams getGifParams(byte[] body)
    {
        // The body bytes are not read. GIFs always get full-screen, centred params with no
        // margins.
        LayoutParams mGifParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mGifParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mGifParams.setMargins(0, 0, 0, 0);

        return mGifParams;
    }
}
