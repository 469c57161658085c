/*
 * Builds a banner ad view on top of BaseView, choosing an image, image-and-text, text or GIF
 * layout for the loaded ad data. addImages shows the picture at the size from
 * SDKCommonFunc.getBannerSize, but in portrait, when that width is at most half the screen, it
 * sets the ad type to "img_txt" and switches to doImageTxt. doImageTxt uses a given icon or
 * fetches data.getIconUrl() through Volley, whose callbacks fall back to text only on a null
 * bitmap or an error. addText lays out one or two lines of text, right of an optional icon, then
 * adds the logo, the ad label and the close button and reports the result through setAdStatus.
 */
package com.valdarix.api.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.valdarix.api.base.BaseView;
import com.valdarix.api.utils.AdSize;
import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.common.DBTLogger;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.utils.SDKCommonFunc;

public class BannerView extends BaseView {
    private static final String ADAPTERTYPE = "ban";
	private boolean showClose = false;

	public BannerView(Context context, int apiID, String appID, String locationID, DBTDelegate listener) {
		super(context, ADAPTERTYPE, apiID, appID, locationID, listener);
	}

	/**
	 * A View can have only one parent, so rootView is detached from any earlier one before it is
	 * added here at full width, with a height from changeDensity(ctx, 100).
	 */
	@Override
	protected void addRootView(RelativeLayout rl) {
		
        if(rootView.getParent()!=null){
        	((ViewGroup)rootView.getParent()).removeView(rootView);
        }
		RelativeLayout.LayoutParams layoutParams_main = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RequestUtil.changeDensity(ctx, 100)
		);
		
   	    addView(rootView, layoutParams_main);
	}

	/**
	 * Width is the full screen width, except in landscape where it is capped: if dw is 2000 and
	 * changeDensity(ctx, 720) returns 1440, the web view is 1440 wide.
	 */
	@Override
	protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
		
		int dw = RequestUtil.getDeviceSceenWidth(ctx);
		int dh = RequestUtil.getDeviceSceenHeight(ctx);
		int width = dw;
		if(dw > dh){//表示当前设置是横屏，
			width = Math.min(dw, RequestUtil.changeDensity(ctx, 720));
		}
		
		RelativeLayout.LayoutParams adParams_html = new RelativeLayout.LayoutParams(
			width, RequestUtil.changeDensity(ctx, 100)
		);
		adParams_html.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		adParams_html.setMargins(0, 0, 0, 0);
		DBTLogger.LogD(ADAPTERTYPE, "html webview size:" + width + "-" + 100);
		return adParams_html;
	}

	@Override
	protected void addImages(Bitmap bitmap) {
		// ctx is cast to Activity, so this view needs an Activity context; nothing is drawn once
		// that Activity is finishing.
		if(ctx==null || ((Activity)ctx).isFinishing()){return;}
		rootView.removeAllViews();
		
		int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    
	    AdSize as = SDKCommonFunc.getBannerSize(ctx, width, height);
	    // Worked case: on a 1080x1920 portrait screen, a banner size whose width comes out at 540
	    // or less is treated as too narrow and rebuilt as an image-and-text ad.
	    if(RequestUtil.getDeviceSceenWidth(ctx) < RequestUtil.getDeviceSceenHeight(ctx) && 
	    		as.width <= RequestUtil.getDeviceSceenWidth(ctx)/2){//竖屏时, 图片宽度不超过屏幕一半, 转为图文广告处理
	    	DBTLogger.LogD(ADAPTERTYPE, String.format("当前Banner图片宽高:(%d, %d), 不适合作为Banenr, 转为图文广告处理。", width, height));
	    	// The ad data's type is rewritten to img_txt, and passing null makes doImageTxt fetch
	    	// the icon URL instead of reusing this bitmap.
	    	data.setAdType("img_txt");
	    	doImageTxt(null);
	    	return;
	    }
	    
	    DBTLogger.LogD(ADAPTERTYPE, "图片广告获取成功,开始填充图片广告");
	    RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
			as.width, as.height
		);
		adParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		adParams.setMargins(0, 0, 0, 0);
		
		ImageView imageView = new ImageView(ctx);
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setId(Constant.VIEEWID_IMAGE);
		imageView.setPadding(0, 0, 0, 0);
		rootView.addView(imageView, adParams);
		
		// The logo is added only when getDbtApiResponse is false; the ad label and close button
		// are added either way.
		if(!data.getDbtApiResponse()){
			addLogo(imageView);
		}
		addAdsFont();
		addCloseButton(imageView);
		// In this layout, touches go to onTouchListener through the image rather than through the
		// whole root.
		imageView.setOnTouchListener(onTouchListener);
		super.addImages(null);
	}

	@SuppressLint("NewApi")
	@Override
	protected void doImageTxt(Bitmap bitmap) {
		if(ctx==null || ((Activity)ctx).isFinishing()){return;}
		rootView.removeAllViews();
		
		DBTLogger.LogD(ADAPTERTYPE, "开始处理图文广告");
		if(bitmap==null){
			String iconUrl = data.getIconUrl();
			DBTLogger.LogD(ADAPTERTYPE, "图文广告URL:" + iconUrl);
			// With a max width and height of 0, Volley keeps the decoded size; the result arrives
			// in doIconSuccess or doIconFail, and both check the Activity again because it may
			// have closed in the meantime.
			ImageRequest imgRequest = new ImageRequest(iconUrl, doIconSuccess, 0, 0, ScaleType.FIT_XY, Config.RGB_565, doIconFail);
			volleySingleton.addToRequestQueue(imgRequest);
		} else{
			addIcon(bitmap);
		}
	}

	@Override
	protected void doTxt() {
		DBTLogger.LogD(ADAPTERTYPE, "开始处理文本广告");
		// Passing no anchor view makes the text layout clear rootView first, and the whole root
		// then takes touches.
		addText(null, data.getTitle(), data.getText());
		rootView.setOnTouchListener(onTouchListener);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void addIcon(Bitmap icon) {
		if(!ADAPTERTYPE.equals(BannerView.ADAPTERTYPE)){
			DBTLogger.LogW(ADAPTERTYPE, "图文广告只适配banner广告位。");
			data.setAdType("txt");
			this.setAdStatus(AdStatus.RequestFail);
			return;
		}
		
		// The icon is scaled by resizeImage and its pixel size is run through changeDensity; it
		// sits at the left with the shared image id, which addText uses as its RIGHT_OF anchor.
		icon = SDKCommonFunc.resizeImage(ctx, icon, 100);
		int width = icon.getWidth();
	    int height = icon.getHeight();
	    DBTLogger.LogD(ADAPTERTYPE, "图文广告获取成功,开始填充图文广告");
	    RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
			RequestUtil.changeDensity(ctx, width), RequestUtil.changeDensity(ctx, height)
		);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		adParams.setMargins(10, 0, 0, 0);
		
		ImageView image_ico = new ImageView(ctx);
		image_ico.setImageBitmap(icon);
		image_ico.setScaleType(ScaleType.FIT_XY);
		image_ico.setId(Constant.VIEEWID_IMAGE);
		image_ico.setPadding(0, 0, 0, 0);
		rootView.addView(image_ico, adParams);
		
		this.addText(image_ico,data.getTitle(), data.getText());
		rootView.setOnTouchListener(onTouchListener);
	}

	/**
	 * 文字(图文)广告处理
	 * @param frin_view 哪个元素的id (排列方式), 为null时表示去掉之前动态添加元素
	 * @param t1 标题1
	 * @param t2 标题2
	 */
	@SuppressWarnings("deprecation")
	@Override
    protected void addText(View frin_view, String t1,String t2){
		// Empty means null or zero length. If both are empty the request fails; if only one is
		// present it becomes a single line; if both are present the title sits over the text.
		if((t1==null || t1.length()==0)&&(t2==null || t2.length()==0)){
			
			this.setAdStatus(AdStatus.RequestFail, "文本(图文)广告请求错误,文本内容为空");
			return;
		}
		if((t1==null || t1.length()==0) && (t2!=null && t2.length()>0)){
			
			this.setOnlyOneLine(frin_view,t2);
		}
		else if((t1!=null && t1.length()>0) && (t2==null || t2.length()==0)){
			
			this.setOnlyOneLine(frin_view,t1);
		}
		else{
			
			this.setTwoLine(frin_view, t1, t2);
		}
		
        // These come after the text helpers, whose removeAllViews for a null anchor would
        // otherwise drop them.
        addLogo(null);
        addAdsFont();
        addCloseButton(null);
        
        rootView.setBackgroundColor(Color.WHITE);
	    this.setAdStatus(AdStatus.RequestSuccess);
	    
	}

    /**
     * Lays out a single text of up to two lines, ellipsized at the end. A null anchor clears
     * rootView first; with an anchor the icon stays and the text goes RIGHT_OF its id, unless that
     * id is -1 (View.NO_ID), in which case no side rule is added.
     */
    private void setOnlyOneLine(View frin_view, String t) {
        TextView tv1 = new TextView(ctx);
        tv1.setText(t);
        tv1.setTextSize(16);
        tv1.setGravity(Gravity.CENTER_VERTICAL);
        tv1.getPaint().setFakeBoldText(true);
        tv1.setEllipsize(TruncateAt.END);
        tv1.setMaxLines(2);
        tv1.setTextColor(Color.parseColor("#333333"));
        
        RelativeLayout.LayoutParams mParams_toptext = null;
        int fid = -1;
        if(frin_view==null){
        	mParams_toptext = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
			);
        	fid = -1;
        	rootView.removeAllViews();
        }
        else{
        	mParams_toptext = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
			);
        	fid = frin_view.getId();
        }
        if(fid!=-1){
        	mParams_toptext.addRule(RelativeLayout.RIGHT_OF, fid);
        }
        mParams_toptext.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        mParams_toptext.setMargins(15, 2, 0, 0);
        rootView.addView(tv1, mParams_toptext);
    }

    /**
     * The title is pinned to the top and the body to the bottom, each on one ellipsized line, with
     * the same anchor and clearing rules as setOnlyOneLine.
     */
    private void setTwoLine(View frin_view, String t1, String t2) {
        TextView tv1 = new TextView(ctx);
        tv1.setText(t1);
        tv1.setTextSize(16);
        tv1.setGravity(Gravity.CENTER_VERTICAL);
        tv1.getPaint().setFakeBoldText(true);
        tv1.setEllipsize(TruncateAt.END);
        tv1.setSingleLine();
        tv1.setTextColor(Color.parseColor("#333333"));
        
        TextView tv2 = new TextView(ctx);
        tv2.setTextSize(12);
        tv2.setText(t2==null||t2.length()==0?t1:t2);
        tv2.setGravity(Gravity.CENTER_VERTICAL);
        tv2.setEllipsize(TruncateAt.END);
        tv2.setSingleLine();
        tv2.setTextColor(Color.parseColor("#333333"));
        
        RelativeLayout.LayoutParams mParams_toptext = null;
        int fid = -1;
        if(frin_view==null){
        	mParams_toptext = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
			);
        	fid = -1;
        	rootView.removeAllViews();
        }
        else{
        	mParams_toptext = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
			);
        	fid = frin_view.getId();
        }
        if(fid!=-1){
        	mParams_toptext.addRule(RelativeLayout.RIGHT_OF, fid);
        }
        mParams_toptext.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        mParams_toptext.setMargins(15, 2, 0, 0);
        
        RelativeLayout.LayoutParams mParams_main2 = null;
        if(fid==-1){
        	mParams_main2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
			);
        }
        else{
        	mParams_main2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
			);
        	mParams_main2.addRule(RelativeLayout.RIGHT_OF, fid);
        }
        mParams_main2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        mParams_main2.setMargins(15, 0, 0, 2);
        rootView.addView(tv1, mParams_toptext);
        rootView.addView(tv2, mParams_main2);
    }

	/**
	 * The close button stays hidden unless showClose(true) has been called.
	 */
	@Override
	protected CloseButtomType getCloseButtomType() {
		if(!showClose){
			return CloseButtomType.CLOSEBUTTONTYPE_HIDDEN;
		}
		return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW;
	}
	
	public void showClose(boolean isShow){
		showClose = isShow;
	}

	/**
	 * BitmapFactory decodes a still image from the GIF bytes, used here only for its size. Null is
	 * returned when the bytes cannot be decoded; otherwise the params are sized by getBannerSize
	 * and centred.
	 */
	@Override
	protected RelativeLayout.LayoutParams getGifParams(byte[] gifByte) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(gifByte, 0, gifByte.length);
	    if(bitmap == null){
	           return null;
	    } else{
	    
	    	//获取图片的宽和高
		    final int width = bitmap.getWidth();
		    final int height = bitmap.getHeight();
		    //按图片宽高计算Banner尺寸
		    AdSize as = SDKCommonFunc.getBannerSize(ctx, width, height);
		    
		    //重新定义广告包的大小。
		    DBTLogger.LogD(ADAPTERTYPE, "width : "+width+" height : "+height);
		    RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
					as.width, as.height
			);
			adParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			adParams.setMargins(0, 0, 0, 0);
			return adParams;
	    }
	}
	
    /**
     * A null bitmap drops to the text-only layout instead of the icon layout.
     */
    @SuppressWarnings("deprecation")
	private Response.Listener<Bitmap> doIconSuccess = new Response.Listener<Bitmap>() {
		@Override
	    public void onResponse(Bitmap response) {
			if(ctx==null || ((Activity)ctx).isFinishing()){
				return;
			}
	    	Bitmap icon = response;
	        if(icon==null){
	        	DBTLogger.LogW(ADAPTERTYPE, "图文广告bitmap为空,转为文字广告处理.");
	        	doTxt();
	        }
	        else{
	        	addIcon(icon);
	        }
	    }
	};
	/**
	 * Any request error also falls back to text only, so an ad that has text can still show after
	 * a failed icon load.
	 */
	private Response.ErrorListener doIconFail = new Response.ErrorListener() {
		@Override
	    public void onErrorResponse(VolleyError error) {
			if(ctx==null || ((Activity)ctx).isFinishing()){
				return;
			}
			DBTLogger.LogW(ADAPTERTYPE, "图文广告bitmap为空,转为文字广告处理.请求错误:" + error.getMessage());
	    	doTxt();
	    }
	};
}
