/*
 * Base ad container that requests an ad, builds its views inside a hidden root layout and reports
 * each lifecycle step to a delegate. load() creates the message handler and the root layout, then
 * request() fetches ad data whose type picks the html, image, gif, text or video path. The html,
 * image and gif paths add views to rootView and then report RequestSuccess or RequestFail through
 * setAdStatus, the only method that calls getDelegate(); for positions other than "itst" and
 * "video", success also calls show() at once. show() makes the root visible, hands it to the
 * addRootView hook and queues a show-tracking message that handleMessage processes. Touches and
 * WebView navigations feed adsClickAction, which tries a deep link before opening a URL, an in-app
 * page or a download.
 */
package com.valdarix.api.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.valdarix.common.WebviewAct;
import com.valdarix.api.file.ComAssetsFile;
import com.valdarix.api.gif.GifImageRequest;
import com.valdarix.api.gif.GifImageView;
import com.valdarix.api.utils.BaseDataDelegate;
import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.CustomWebView;
import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.utils.DownLoadUtils;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.api.utils.GDTClickDelegate;
import com.valdarix.api.utils.GDTClickUtils;
import com.valdarix.common.DBTLogger;
import com.valdarix.api.utils.Position;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.utils.ResponseData;
import com.valdarix.api.utils.SDKCommonFunc;
import com.valdarix.api.utils.TrackUtils;
import com.valdarix.common.BaseActivityHelper;
import com.valdarix.common.UserApp;
import com.valdarix.common.ct.CtUrlHelper;
import com.valdarix.common.utils.TypeUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The view is its own Handler.Callback, so every message posted to handler, such as the skip
 * countdown and show tracking, arrives in handleMessage on the thread that created the handler in
 * load().
 */
public class BaseView extends RelativeLayout implements Handler.Callback {
	/**
	 * Each constant is sent as its ordinal in Message.what, so reordering the constants changes
	 * the codes handleMessage compares against.
	 */
	protected enum MsgWhat {
		MSG_SKIP_COUNTDOWN,
		MSG_BANNER_ROTATE,
		MSG_INSERT_ROTATE,
		MSG_TRACK_SHOW
	}
	
	/**
	 * getCloseButtomType maps the server's integer close type onto these constants by ordinal, so
	 * declaration order is the mapping: 0 hidden, 1 skip, 2 transparent, 3 inside the ad view, 4
	 * outside it.
	 */
	public enum CloseButtomType{
		CLOSEBUTTONTYPE_HIDDEN,
		CLOSEBUTTONTYPE_SKIP,
		CLOSEBUTTONTYPE_TRNSPARENT,
		CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW,
		CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW
	}
	
	/**
	 * show() accepts any status whose ordinal is at least RequestSuccess, so the order of these
	 * constants decides when an ad counts as ready to display.
	 */
	public enum AdStatus {
		RequestStart,
		LoadAPIFail,
		LoadAPICuccess,
		RequestFail, 
		RequestSuccess, 
		ShowAPI,
		ClickAPI,
		CloseAPI,
		Destory,
		Complete
	}
	
	protected RelativeLayout rootView;
	protected Context ctx;
	protected Handler handler;
	protected String positionType;
	/**
	 * May be null; getDelegate() substitutes a delegate that only logs, and onDestroy() clears
	 * this field.
	 */
	private DBTDelegate listener = null;
	protected AdStatus adStatus;
	protected RequestUtil dbtRequestUtil;
	protected VolleySingleton volleySingleton;
	private long mImgRequest = 0;
	private int startCount = 0, finishCount = 0, errorCount = 0;
	protected ResponseData data;
	protected int mApiID;
	private String mAppID;
	private String mLocationID;
	public TrackUtils trackUtils;
	/**
	 * Set by any touch on the ad view and cleared when a click is handled, so a WebView navigation
	 * arriving while it is false is treated as one the user did not start.
	 */
	private boolean touchWebview;
	/**
	 * Holds an interstitial image between the download finishing and show(), because interstitials
	 * are not laid out until they are shown.
	 */
	private Bitmap mIntersBitmap;
	DownLoadUtils mDownLoadUtils;
	
	/**
	 * Only stores identifiers and prepares request helpers; no handler or root layout exists until
	 * load() runs.
	 */
	public BaseView(Context ctx, String pt, int apiID, String appID, String locationID, DBTDelegate listener) {
		super(ctx);
		this.ctx = ctx;
		this.positionType = pt;
		this.listener = listener;
		mApiID = apiID;
		mAppID = appID;
		mLocationID = locationID;
		DBTLogger.LogD(positionType, " mApiID : " + mApiID);
		dbtRequestUtil = new RequestUtil();
		dbtRequestUtil.initParams(ctx);
		// The shared request queue is built from the application context so it is not bound to
		// this activity.
		volleySingleton = VolleySingleton.getInstance(this.ctx
				.getApplicationContext());
	}
	
	public void load(){
		// Handler and rootView must exist before request() starts, because the asynchronous
		// callbacks add views to rootView and addCloseButton does nothing while handler is null.
		handler = new Handler(this);
		rootView = new RelativeLayout(ctx);
		// Stays hidden while views are assembled; show() makes it visible.
		rootView.setVisibility(View.GONE);
		
		DBTLogger.LogD(positionType, "load mApiID : " + mApiID);
		request(mApiID, mAppID, mLocationID);
		
		startRotateCountDown();
	}
	
	/**
	 * Returns true only when the status has reached RequestSuccess or any later status and the
	 * handler still exists; otherwise it logs and returns false without changing anything.
	 */
	public boolean show(){
		boolean ret = false;
		if(adStatus != null
				&& adStatus.ordinal() >= AdStatus.RequestSuccess.ordinal()
				&& handler != null) {
			DBTLogger.LogD(positionType, " data.getIsVideoAd() : " + data.getIsVideoAd() + 
					"  data.getAdType() : " + data.getAdType());
			// Video ads are displayed through the showView hook instead of adding rootView.
			if(data.getIsVideoAd() && "video".equals(data.getAdType())) {
				showView();
			}else{
				// The interstitial bitmap saved by doImageSuccess is laid out only now.
				if("itst".equals(data.getPositionType()) && mIntersBitmap != null ) {
					addImages(mIntersBitmap);
				}
				rootView.setVisibility(View.VISIBLE);
				addRootView(rootView);
			}
			DBTLogger.LogD(positionType, "广告View设置为Visible");
			// Show tracking is posted to the handler; handleMessage sends Track_Show and sets
			// ShowAPI, which calls the delegate's onDisplayed.
			Message msg = new Message();
			msg.what = MsgWhat.MSG_TRACK_SHOW.ordinal();
			handler.sendMessage(msg);
			ret = true;
		}else {
			DBTLogger.LogD(positionType, "广告未加载成功，请确定在加载成功之后在调用show函数");
		}
		return ret;
	}
	
	public void showView(){
		
	}

	/**
	 * Narrower than the test in show(): only RequestSuccess, ShowAPI and ClickAPI count, so a
	 * closed, destroyed or completed ad reports false.
	 */
	public boolean isLoadAds() {
		return AdStatus.RequestSuccess.equals(adStatus)
				|| AdStatus.ShowAPI.equals(adStatus)
				|| AdStatus.ClickAPI.equals(adStatus);
	}

	/**
	 * Order matters: the status becomes CloseAPI, which calls onClosedAd, before the views are
	 * torn down; afterwards rootView is null until load() builds a new one.
	 */
	public void close() {
		DBTLogger.LogD(positionType, "关闭广告");
		removeVideo();
		setAdStatus(AdStatus.CloseAPI);
		if(rootView != null){
			// The WebView is found by the same constant addHtml gave it, and is destroyed before
			// its parent's children are removed.
			if (data != null && "html".equals(data.getAdType())) {
				WebView wvAd = (WebView) SDKCommonFunc.getChildViewByTag(rootView, Constant.VIEEWID_WEBVIEW);
				wvAd.clearHistory();
				wvAd.clearCache(true);
				wvAd.destroy();
			}
			if (handler != null) {
				// Dropping queued messages stops the skip countdown and show tracking from firing
				// after close; the null handler also makes handleMessage and addCloseButton return
				// early.
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
			rootView.removeAllViews();
			ViewGroup parentView = (ViewGroup)rootView.getParent();
			if (parentView != null) {
				parentView.removeView(rootView);
			}
			rootView = null;
		}
	}

	private OnClickListener closeClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			DBTLogger.LogD(positionType, "手动关闭广告");
			close();
		}
	};
	public void removeVideo(){
		
	}
	protected void startRotateCountDown() {
		
	}

	/**
	 * TrackUtils is created once and reused if the ad is loaded again; the app and location ids
	 * are trimmed before the request.
	 */
	protected void request(int apiID, String appID, String popID) {
		if (trackUtils == null) {
			trackUtils = new TrackUtils(ctx, volleySingleton, apiID, positionType);
		}
		BaseData baseData = new BaseData(ctx,positionType);
		String trackUrl = RequestUtil.getDobestTrackURL(ctx, positionType, "Track_request", apiID);
		baseData.request(apiID, appID.trim(), popID.trim(),trackUrl, new BaseDataDelegate() {
			@Override
			public void onRecieveSuccess(ResponseData obj) {
				// The context is cast to Activity, so it must be one; results that arrive after
				// the activity starts finishing are dropped.
				if (ctx != null && !((Activity) ctx).isFinishing()) {
					doApiData(obj);
				}
			}

			@Override
			public void onRecieveFailed(String err) {
				if (ctx != null && !((Activity) ctx).isFinishing()) {
					setAdStatus(AdStatus.LoadAPIFail,"API数据请求错误:" + err);
				}
			}
		});
	}

	/**
	 * LoadAPICuccess is silent in setAdStatus; the delegate only hears about the later success or
	 * failure of the chosen ad path.
	 */
	private void doApiData(ResponseData obj) {
		setAdStatus(AdStatus.LoadAPICuccess);
		obj.setPositionType(positionType);
		data = obj;
		// For this kind of response a bitmap may already be decoded; without one the zip asset
		// state is reset and reinitialised and no status is reported here.
		if (data.getDbtApiResponse()) {
			Bitmap bitmap = obj.getImgView();
			if (bitmap != null) {
				addImages(bitmap);
			} else {
				ComAssetsFile.setZipFileExists(null);
				ComAssetsFile.initZipFile(ctx);
			}

		} else {
			// An ad type other than the five below does nothing, leaving the status at
			// LoadAPICuccess and the delegate uninformed.
			if ("html".equals(data.getAdType())) {
				doHtml();
			} else if ("img".equals(data.getAdType())) {
				doImage();
			} else if ("txt".equals(data.getAdType())) {
				doTxt();
			} else if ("img_txt".equals(data.getAdType())) {
				doImageTxt(null);
			}else if("video".equals(data.getAdType())){
				doVideo();
			}
		}
	}
	
	public void doVideo() {
        
    }


	/**
	 * Builds a WebView whose clients turn page progress and errors into a single RequestSuccess or
	 * RequestFail, and whose link navigations become ad clicks.
	 */
	private void doHtml() {
		DBTLogger.LogD(positionType, "开始处理html广告");
		// Counters are reset so each html load reports success or failure at most once.
		startCount = 0;
		finishCount = 0;
		errorCount = 0;
		WebViewClient wc = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DBTLogger.LogD(positionType, "点击html广告:" + url);
				String params = BaseActivityHelper.getOnlineConfigParams(
						ctx, "ApiAutoJump");
				UserApp.LogD("AutoSkip", "params：" + params);
				if (TextUtils.isEmpty(params)) {
					params = "0";
				}
				if (touchWebview) {
					UserApp.LogD("AutoSkip", "点击html广告");
				} else { // 判断广告是不是手动点击的
					UserApp.LogD("AutoSkip",
									"试图自动跳转的广告信息 mApiID:"
											+ mApiID
											+ " mAppID:"
											+ mAppID
											+ " mLocationID:"
											+ mLocationID
											+ " html:"
											+ data.getHtmlUrl());
					BaseActivityHelper.onEvent(
							"ApiAutoJumpTrack",TypeUtil.ObjectToString(Integer.valueOf(mApiID)));
					Throwable t = new Throwable(
							"自动跳转的Html广告信息 mApiID:"
									+ mApiID
									+ " mAppID:"
									+ mAppID
									+ " mLocationID:"
									+ mLocationID
									+ " html:"
									+ data.getHtmlUrl());
					// With the online setting "ApiAutoJump" equal to "1", a navigation that no
					// touch preceded is swallowed; any other value, including empty which becomes
					// "0", lets it through as a click.
					if ("1".equals(params)) {
						return true;
					}
				}
				adsClickAction(null, url, url);
				return true;
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				DBTLogger.LogD(positionType, "shouldOverrideKeyEvent");
				return super.shouldOverrideKeyEvent(view, event);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				startCount += 1;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				DBTLogger.LogD(positionType,
						"html广告，onReceivedError:code = " + errorCode
								+ " description = " + description);
				// Only the first error reports RequestFail; later errors just raise the count,
				// which also blocks the success report below.
				if(errorCount == 0) {
					setAdStatus(AdStatus.RequestFail);
				}
				errorCount += 1;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				DBTLogger.LogD(positionType,
						"html广告，onReceivedSslError = " + error.toString());
				if(errorCount == 0) {
					setAdStatus(AdStatus.RequestFail);
				}
				errorCount += 1;
				// The default WebViewClient handling cancels the load after an SSL error.
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
			}

		};

		WebChromeClient webChromeClient = new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress can reach 100 more than once; success is reported only the first time
				// and only if no error came earlier. For example, an error followed by 100 reports
				// nothing more, while 100 then an error reports success and then RequestFail.
				if(100 == newProgress){
					if(finishCount == 0 && errorCount == 0){
						DBTLogger.LogD(positionType, "html广告onPageFinished");
						setAdStatus(AdStatus.RequestSuccess);
						addLogo(view);
						addAdsFont();
					}
					finishCount += 1;
				}
			}
		};
		
		// Clears any earlier ad views so only this WebView and its overlays remain.
		rootView.removeAllViews();
		
		CustomWebView webView = new CustomWebView(ctx);
		webView.setWebViewClient(wc);
		webView.setWebChromeClient(webChromeClient);
		DBTLogger.LogD(positionType, "add WebView");
		rootView.addView(webView, getHtmlLayoutParams());
		addHtml(webView);
	}

	/**
	 * An empty URL requests nothing and reports no status.
	 */
	private void doImage() {
		String url = data.getUrl();
		DBTLogger.LogD(positionType, "开始处理图片广告 url ："+url);
		if (!TextUtils.isEmpty(url)) {
			// The suffix check is case-sensitive, so a URL ending in ".GIF" is fetched as an
			// ordinary bitmap.
			if(url.endsWith(".gif")){
				RequestGifImage(url);
			}else {
				// Max width and height of 0 ask Volley for the image at its decoded size; RGB_565
				// uses two bytes per pixel.
				ImageRequest ir = new ImageRequest(url, doImageSuccess, 0, 0,
						ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, doImageFail);
				volleySingleton.addToRequestQueue(ir);
			}
		}
	}

	private void RequestGifImage(String gifUrl) {
		GifImageRequest gifRequst = new GifImageRequest(gifUrl,
				doGifImageSuccess, doImageFail);

		DBTLogger.LogD(positionType, " RequestGifImage ");
		volleySingleton.addToRequestQueue(gifRequst);
	}
	
	protected void doImageTxt(Bitmap bitmap) {
		
	}
	
	/**
	 * Builds an animated image from the raw gif bytes, overlays label, logo and close button, and
	 * then reports success.
	 */
	protected void addGifImages(byte[] gifImage) {
		
		DBTLogger.LogD(positionType, "addGifImages ctx is null "+(ctx == null));
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			if(gifImage == null){
				DBTLogger.LogW(positionType, "gif 为空");
				return;
			}
			GifImageView gifView = new GifImageView(ctx);
			gifView.setId(Constant.VIEEWID_IMAGE);
			gifView.setGifResource(gifImage);
			gifView.play();
			RelativeLayout.LayoutParams params = getGifParams(gifImage);
			// The base getGifParams returns null, so without a subclass override the gif is never
			// added and no status is reported.
			if(params == null){
				DBTLogger.LogW(positionType, "params 为空");
				return;
			}
			rootView.addView(gifView, params);
			// The logo is added only when the response is not of the preloaded kind handled in
			// doApiData.
			if(!data.getDbtApiResponse()){
				addLogo(gifView);
			}
			addAdsFont();
			addCloseButton(gifView);
			gifView.setOnTouchListener(onTouchListener);
			
			// Success is reported after every child is added, because for auto-shown positions
			// setAdStatus calls show() immediately.
			setAdStatus(AdStatus.RequestSuccess);
		}
	}
	
	protected RelativeLayout.LayoutParams getGifParams(byte[] gifImage){
		
		return null;
	}
	
	protected void addRootView(RelativeLayout rootView){
		
	}
	
	/**
	 * Fills the root layout and centres the WebView with no margins; subclasses may return other
	 * sizes.
	 */
	protected RelativeLayout.LayoutParams getHtmlLayoutParams(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		params.setMargins(0, 0, 0, 0);
		return params;
	}
	
	/**
	 * The html content from the response is written to a file named after the position type and
	 * that file is loaded; the id set here is what close(), onDestroy() and addAdsFont() look up.
	 */
	protected void addHtml(WebView webView) {
		String filename = SDKCommonFunc.writeHtml2File(ctx, positionType
				+ ".html", data.getHtmlUrl());
		webView.loadUrl(filename);
		webView.setId(Constant.VIEEWID_WEBVIEW);
		webView.setOnTouchListener(onTouchListener);

		addCloseButton(webView);
	}

	/**
	 * For interstitials success is reported by doImageSuccess when the image arrives, so this base
	 * version skips it for them.
	 */
	protected void addImages(Bitmap bitmap) {
		if(!"itst".equals(data.getPositionType())) {
			setAdStatus(AdStatus.RequestSuccess);
		}
	}

	protected void doTxt() {

	}

	protected void addIcon(Bitmap bitmap) {

	}

	protected void addText(View ref, String title, String txt) {

	}

	
	private Response.Listener<byte[]> doGifImageSuccess = new Response.Listener<byte[]>(){
		
		@Override
		public void onResponse(byte[] bytes) {
			addGifImages(bytes);
		}
		
	};
	
	/**
	 * A null bitmap is only logged, so no status is reported and the delegate is never told; an
	 * interstitial image is stored for show() instead of being laid out.
	 */
	private Response.Listener<Bitmap> doImageSuccess = new Response.Listener<Bitmap>() {

		@Override
		public void onResponse(Bitmap bitmap) {
			if (ctx != null && !((Activity) ctx).isFinishing()) {
				if (bitmap == null) {
					DBTLogger.LogW(positionType, "图片广告bitmap为空");
				}else if("itst".equals(data.getPositionType())){
					mIntersBitmap = bitmap;
					setAdStatus(AdStatus.RequestSuccess);
				} else {
					addImages(bitmap);
				}
			}
		}

	};

	private Response.ErrorListener doImageFail = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (ctx != null && !((Activity) ctx).isFinishing()) {
				setAdStatus(AdStatus.RequestFail,"图片广告请求错误:" + error.getMessage());
			}
		}

	};

	private Response.ErrorListener doLogoFail = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (ctx != null && !((Activity) ctx).isFinishing()) {
				DBTLogger.LogD(positionType, "尝试获取网络Logo图片失败");
			}
		}

	};

	/**
	 * Shows the downloaded logo and saves it as PNG under a name taken from the logo URL, so the
	 * next addLogo call reads it from disk instead of the network; write errors are only printed.
	 */
	private Response.Listener<Bitmap> doLogoSuccess = new Response.Listener<Bitmap>() {
		@Override
		public void onResponse(Bitmap bitmap) {
			if (ctx != null && !((Activity) ctx).isFinishing()) {
				if (bitmap == null) {
					DBTLogger.LogD(positionType, "尝试获取网络Logo图片失败");
				} else {
					DBTLogger.LogD(positionType, "尝试获取网络Logo图片成功");
					addLogoToView(bitmap);

					String locatDirPath = FileUtils.getLocatDirPath();
					if (locatDirPath != null) {
						String logoFileName = SDKCommonFunc.getUrlFileName(
								data.getLogoUrl(), ".png");
						File logoFile = new File(FileUtils.getLocatDirPath() + "/"
								+ logoFileName);
						try {
							FileOutputStream out = new FileOutputStream(
									logoFile);
							bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
							out.flush();
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	/**
	 * Uses the cached logo file when it exists, otherwise requests the logo URL; an empty URL
	 * means no logo and no request.
	 */
	protected void addLogo(View ref) {
		String logoFileName = SDKCommonFunc.getUrlFileName(data.getLogoUrl(), ".png");
		
		File logoFile = new File(FileUtils.getLocatDirPath() + "/" + logoFileName);
		if(!logoFile.exists()){
			String url = data.getLogoUrl();
			DBTLogger.LogD(positionType, "本地logo不存在,尝试获取网络logo:" + url);
			if (!TextUtils.isEmpty(url)) {
				ImageRequest ir = new ImageRequest(url, doLogoSuccess, 0, 0,
						ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, doLogoFail);
				volleySingleton.addToRequestQueue(ir);
			}
		}else {
			DBTLogger.LogD(positionType, "读取本地logo:" + logoFileName);
			Bitmap logobit = BitmapFactory.decodeFile(logoFile.getPath());
			if (logobit != null) {
				addLogoToView(logobit);
			}
		}
	}
	

	/**
	 * Adds the small ad label at the bottom-left of the WebView or image; with no such child,
	 * attachId stays -1 and the label goes to the root's bottom-left corner.
	 */
	protected void addAdsFont() {
		if (ctx != null) {
			TextView tv_adStr = new TextView(ctx);
			tv_adStr.setBackgroundColor(Color.argb(180, 30, 30, 30));
			tv_adStr.setTextColor(Color.rgb(180, 180, 180));
			tv_adStr.setTextSize(9);
			tv_adStr.setText(ctx.getResources().getString(CtUrlHelper.getIdByName("string", "api_ad")));
			
			int attachId = -1;
			if ("html".equals(data.getAdType())) {
				View wvAd = SDKCommonFunc.getChildViewByTag(rootView, Constant.VIEEWID_WEBVIEW);
				if(wvAd != null){
					attachId = wvAd.getId();
				}
			} else if (data.getDbtApiResponse() || "img".equals(data.getAdType())) {
				View imageView = SDKCommonFunc.getChildViewByTag(rootView, Constant.VIEEWID_IMAGE);
				if(imageView != null){
					attachId = imageView.getId();
				}
			}

			RelativeLayout.LayoutParams paramsLogo = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (attachId == -1) {
				paramsLogo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
				paramsLogo.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			}else {
				paramsLogo.addRule(RelativeLayout.ALIGN_BOTTOM, attachId);
				paramsLogo.addRule(RelativeLayout.ALIGN_LEFT, attachId);
			}
			if(rootView != null) {
				rootView.addView(tv_adStr, paramsLogo);
			}
		}
	}

	/**
	 * Places the logo at the bottom-right of the WebView or image; unlike the label, only the
	 * "html" and "img" types anchor it, other types use the root's bottom-right.
	 */
	private void addLogoToView(Bitmap logobit) {
		int attachId = -1;
		if ("html".equals(data.getAdType())) {
			View wvAd = SDKCommonFunc.getChildViewByTag(rootView, Constant.VIEEWID_WEBVIEW);
			if(wvAd != null){
				attachId = wvAd.getId();
			}
		} else if ("img".equals(data.getAdType())) {
			View imageView = SDKCommonFunc.getChildViewByTag(rootView, Constant.VIEEWID_IMAGE);
			if(imageView != null){
				attachId = imageView.getId();
			}
		}

		RelativeLayout.LayoutParams paramsLogo = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsLogo.setMargins(0, 0, 0, 0);
		if (attachId == -1) {
			paramsLogo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			paramsLogo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		}else {
			paramsLogo.addRule(RelativeLayout.ALIGN_BOTTOM, attachId);
			paramsLogo.addRule(RelativeLayout.ALIGN_RIGHT, attachId);
		}
		ImageView logoImagView = new ImageView(ctx);
		logoImagView.setImageBitmap(logobit);
		logoImagView.setScaleType(ImageView.ScaleType.FIT_XY);
		logoImagView.setPadding(0, 0, 0, 0);
		if(rootView != null) {
			rootView.addView(logoImagView, paramsLogo);
		}
	}

	/**
	 * Does nothing when handler is null, which is the case before load() and after close(); the
	 * transparent type has no branch, so it adds nothing.
	 */
	protected void addCloseButton(View ref) {
		if (handler != null) {
			DBTLogger.LogD(positionType, "开始添加关闭按钮");
			int attachId = -1;
			if (ref != null) {
				attachId = ref.getId();
			}
			
			CloseButtomType closeButtom = getCloseButtomType();
			if(CloseButtomType.CLOSEBUTTONTYPE_HIDDEN.equals(closeButtom)){
				DBTLogger.LogD(positionType, "不添加关闭按钮");
			}else if(CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW.equals(closeButtom)) { //广告内部
				int closeBtnImgID = SDKCommonFunc.getIdByName(ctx, "drawable", "ic_ad_close");
				Drawable closeBg = ctx.getResources().getDrawable(closeBtnImgID);
				Button buttonClose = new Button(ctx);
				buttonClose.setBackgroundDrawable(closeBg);
				buttonClose.setPadding(0, 0, 0, 0);
				buttonClose.setId(Constant.VIEEWID_CLOSE_IN_VIEW);
				buttonClose.setOnClickListener(closeClick);
				int btnWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
				int btnHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
				
				//判断是否设置过关闭按钮大小
				int bannerButtomWidth = getCloseBtnWidth();
				int bannerButtomHeight = getCloseBtnHeight();
				// Both sizes must be nonzero to override wrap content; a width of 60 with a height
				// of 0 keeps both at wrap content.
				if (bannerButtomWidth != 0 && bannerButtomHeight != 0) {
					btnWidth = bannerButtomWidth;
					btnHeight = bannerButtomHeight;
				}
				DBTLogger.LogD(positionType,
						"关闭按钮在广告View内:" + btnWidth + "-" + btnHeight);
				RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
						btnWidth,
						btnHeight);
				if (attachId == -1) {
					closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
					closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				}else {
					closeParams.addRule(RelativeLayout.ALIGN_TOP, attachId);
					closeParams.addRule(RelativeLayout.ALIGN_RIGHT, attachId);
				}
				closeParams.setMargins(0, 0, 0, 0);
				rootView.addView(buttonClose, closeParams);
			}else if(CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW.equals(closeButtom)){
				DBTLogger.LogD(positionType, "广告样式为：广告外部");
				int closeBtnImgID = SDKCommonFunc.getIdByName(ctx, "drawable", "ic_ad_close_outview");
				Drawable closeBg = ctx.getResources().getDrawable(closeBtnImgID);
				Button buttonClose = new Button(ctx);
				buttonClose.setBackgroundDrawable(closeBg);
				buttonClose.setId(Constant.VIEEWID_CLOSE_OUT_VIEW);
				buttonClose.setPadding(0, 0, 0, 0);
				buttonClose.setOnClickListener(closeClick);
				int btnWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
				int btnHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
				//判断是否设置过关闭按钮大小
				int bannerButtomWidth = getCloseBtnWidth();
				int bannerButtomHeight = getCloseBtnHeight();
				if (bannerButtomWidth != 0 && bannerButtomHeight != 0) {
					btnWidth = bannerButtomWidth;
					btnHeight = bannerButtomHeight;
				}
				DBTLogger.LogD(positionType,
						"关闭按钮在广告View外:" + btnWidth + "-" + btnHeight);
				RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
						btnWidth,
						btnHeight);
				if (attachId == -1) {
					closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
					closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				}else {
					closeParams.addRule(RelativeLayout.ALIGN_TOP, attachId);
					closeParams.addRule(RelativeLayout.ALIGN_RIGHT, attachId);
				}
				closeParams.setMargins(0, 0, 0, 0);
				rootView.addView(buttonClose, closeParams);
				
				//布局完成后把按钮上移自身高度，放到广告View外
				final RelativeLayout.LayoutParams params = closeParams;
				final Button button = buttonClose;
				ViewTreeObserver vto = button.getViewTreeObserver();
		        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

		          @Override
		          public void onGlobalLayout() {
		        	  params.setMargins(0, -button.getHeight(), 0, 0);
		        	  button.setLayoutParams(params);
		        	  button.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		          }
		        });
			}else if(CloseButtomType.CLOSEBUTTONTYPE_SKIP.equals(closeButtom)){
				// The skip control is a drawable with a countdown on the left and a skip label on
				// the right, wrapped in a larger clickable parent.
				DBTLogger.LogD(positionType, "广告样式为：跳过广告");
				
				//屏幕density
				DisplayMetrics dm = new DisplayMetrics();  
				((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				
				int btnImage = SDKCommonFunc.getIdByName(ctx, "drawable", "ic_ad_skip");
				Drawable closeBg = ctx.getResources().getDrawable(btnImage);
				
				RelativeLayout skip_layout = new RelativeLayout(ctx);
				skip_layout.setBackgroundDrawable(closeBg);
				skip_layout.setPadding(0, 0, 0, 0);
				skip_layout.setId(Constant.VIEEWID_CLOSE_SKIP);
				
				int btnWidth = closeBg.getIntrinsicWidth();
				int btnHeight = closeBg.getIntrinsicHeight();
				RelativeLayout.LayoutParams skip_paramsLogo = new RelativeLayout.LayoutParams(
						btnWidth,
						btnHeight);
				skip_paramsLogo.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
				
				//建个父view，作为跳过按钮点击区域，点击父view就相当于点击跳过广告按钮
				RelativeLayout parent_view = new RelativeLayout(ctx);
				parent_view.setOnClickListener(closeClick);
				// The parent enlarges the touch target by density-scaled padding: a 100x40 pixel
				// drawable at density 2 gives a 140x120 pixel clickable area.
				RelativeLayout.LayoutParams parent_paramsLogo = new RelativeLayout.LayoutParams(
						btnWidth + (int)(20 * density),
						btnHeight + (int)(40 * density));
				parent_paramsLogo.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
				parent_paramsLogo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				parent_view.addView(skip_layout, skip_paramsLogo);
				parent_paramsLogo.setMargins(0, (int)(10 * density), (int)(20 * density), 0);
				rootView.addView(parent_view, parent_paramsLogo);
				
				//倒计时信息，居中居左显示
				RelativeLayout.LayoutParams paramsCountDownTime = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramsCountDownTime.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
				paramsCountDownTime.addRule(RelativeLayout.CENTER_VERTICAL,-1);
				paramsCountDownTime.setMargins((int)(btnWidth * 0.15f), 0, 0, 0);
				TextView tv_countDown = new TextView(ctx);
				// The countdown starts in whole seconds: 5000 ms shows "5".
				tv_countDown.setText(Integer.toString(data.getCountDown()/1000));
				tv_countDown.setTextColor(Color.WHITE);
				skip_layout.addView(tv_countDown, paramsCountDownTime);
				
				//跳过按钮信息，居右居中显示
				RelativeLayout.LayoutParams paramsSkip = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramsSkip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				paramsSkip.addRule(RelativeLayout.CENTER_VERTICAL,-1);
				paramsSkip.setMargins(0, 0, (int)(btnWidth * 0.14f), 0);
				TextView tv_skip = new TextView(ctx);
				tv_skip.setText(Constant.Ln_Skip);
				tv_skip.setTextColor(Color.WHITE);
				skip_layout.addView(tv_skip, paramsSkip);
				tv_skip.setOnClickListener(closeClick);
				
				// handleMessage decrements the number once a second and closes the ad when it is
				// read as 0, so "5" shows 4, 3, 2, 1, 0 and closes on the sixth tick.
				Message msg = new Message();
				msg.what = MsgWhat.MSG_SKIP_COUNTDOWN.ordinal();
				msg.obj = tv_countDown;
				handler.sendMessageDelayed(msg, 1000);
			}
		}
	}
	
	/**
	 * Any value outside 0 to 4 falls back to hidden; for example 3 gives the button inside the ad
	 * view and 7 gives no button.
	 */
	protected CloseButtomType getCloseButtomType(){
		int closebuttonType = data.getCloseType();
		DBTLogger.LogD(positionType, " closeType : " + closebuttonType);
		if(closebuttonType == CloseButtomType.CLOSEBUTTONTYPE_HIDDEN.ordinal()) { // 不显示
			return CloseButtomType.CLOSEBUTTONTYPE_HIDDEN;
		} else if(closebuttonType == CloseButtomType.CLOSEBUTTONTYPE_SKIP.ordinal()) { //跳过
			return CloseButtomType.CLOSEBUTTONTYPE_SKIP;
		} else if(closebuttonType == CloseButtomType.CLOSEBUTTONTYPE_TRNSPARENT.ordinal()) { //透明
			return CloseButtomType.CLOSEBUTTONTYPE_TRNSPARENT;
		} else if(closebuttonType == CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW.ordinal()) { //显示在广告View里
			return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW;
		} else if(closebuttonType == CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW.ordinal()) { //紧靠广告View的右上角
			return CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW;
		} else {
			return CloseButtomType.CLOSEBUTTONTYPE_HIDDEN;
		}
	}
	
	/**
	 * Returning 0 keeps the close button at its drawable's wrap-content size; subclasses return
	 * pixel sizes to override.
	 */
	protected int getCloseBtnWidth() {
		return 0;
	}
	
	protected int getCloseBtnHeight() {
		return 0;
	}

	/**
	 * Takes the deep link and the "atu" URL from the ad data, removes every space from both, and
	 * delegates to the three-argument version.
	 */
	protected void adsClickAction(Position pos) {
		if(data != null){
			String dpUrl = data.getAdDeepLink();
			if(dpUrl != null) {
				dpUrl = dpUrl.replaceAll(" ", "");
			}
			DBTLogger.LogW(positionType, "dpUrl : " + dpUrl);
			String atu = TypeUtil.ObjectToStringDef(data.getUrlAction().get("atu"), null);
			if(atu != null ){
				atu = atu.replaceAll(" ", "");
			}
			DBTLogger.LogW(positionType, "url : " + atu);
			adsClickAction(pos, dpUrl, atu);
		}
	}
	
	/**
	 * Tries the deep link first; otherwise it normalises the URL and opens it according to the
	 * ad's action type, then tracks the click.
	 */
	protected void adsClickAction(final Position pos, String dpUrl, String url) {
		if (data == null) {
			return;
		}
		
		// Reset so that the next WebView navigation without a fresh touch is treated as not
		// started by the user.
		if(touchWebview){
			touchWebview = false;
			UserApp.LogD("AutoSkip", "touchWebview = false");
		}
		
		//先尝试DeepLink，失败再打开URL
		int dplinkRet = SDKCommonFunc.deepLink(ctx, dpUrl);
		// A return of 1 means the deep link opened; only tracking runs then, and ClickAPI is not
		// set on this path.
		if (dplinkRet == 1) {
			DBTLogger.LogW(positionType, "deeplink成功，不在继续打开URL.");
			trackUtils.doTrack(data, "Track_deeplink");
			trackUtils.doTrack(data, "Track_Click", pos);
		}else {
			url = TrackUtils.replaceUrl(url, pos);
			if(!TextUtils.isEmpty(url) && !url.startsWith("http")){
				dplinkRet = SDKCommonFunc.deepLink(ctx, url);
				if(dplinkRet == 1){
					trackUtils.doTrack(data, "Track_Click", pos);
					DBTLogger.LogW(positionType, "url不是一个正常的url，尝试使用deeplink打开。");
					return;
				}else if(dplinkRet == 2){
					String[] tmp = url.split("://");
					if(tmp.length > 1){
						url = url.replace(tmp[0], "http");
					}
				}
			}
			
			if (TextUtils.isEmpty(url)) {
				DBTLogger.LogW(positionType, "点击广告URL为空");
				return;
			}
			if (pos != null) {
				DBTLogger.LogD(positionType, String.format("点击广告,位置为：down(%d, %d),up(%d, %d), url=%s", pos.down_x, pos.down_y, pos.up_x, pos.up_y, url));
			}
			
			// The action type is parsed as an integer on every branch, so a non-numeric value
			// throws.
			if (Constant.DBTActionType.DOWNLOAD_GDT == Integer.parseInt(data.getActionType())) {
				GDTClickUtils clickUtils = new GDTClickUtils();
				// For this action type the download address is fetched first; on success the new
				// data replaces the current data and the whole click is run again from its URL
				// fields.
				clickUtils.getGDTApkUrl(ctx, volleySingleton, data, new GDTClickDelegate(){
					@Override
					public void onComplate(int ret, ResponseData data) {
						if (ctx == null || ((Activity) ctx).isFinishing()) {
							return;
						}
						if (ret == 1 && data != null) {
							BaseView.this.data = data;
							adsClickAction(pos);
						}
					}
				});
			}
			else {
				if(Constant.DBTActionType.WEBVIEWINAPP == Integer.parseInt(data.getActionType())){
					
					Intent intent = new Intent(ctx, WebviewAct.class);
					intent.putExtra("onlineUrl", url);
					ctx.startActivity(intent);
				}else if(Constant.DBTActionType.DOWNLOAD == Integer.parseInt(data.getActionType())){
					DBTLogger.LogD("API", "DOWNLOAD url: " + url);
					downloadApp(ctx, url, data);
				}else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
					ctx.startActivity(intent);
				}
				trackUtils.doTrack(data, "Track_Click", pos);
			}
			// Reached on the URL paths only, including while the GDTClickUtils fetch is still
			// pending; the deep-link returns above skip it.
			setAdStatus(AdStatus.ClickAPI, "");
		}
	}
	
	@SuppressWarnings("unused")
	private void startGooglePlay(Context context, String url) {
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			Uri uri = Uri.parse("market://details?id=" + data.getPkg());
			DBTLogger.LogD(positionType, "startGooglePlay uri : " + uri);
			intent.setData(uri);
			intent.setPackage("com.android.vending");
			DBTLogger.LogD(positionType, "startGooglePlay intent : " + intent.resolveActivity(context.getPackageManager()));
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
			} else {
				intent = new Intent("android.intent.action.VIEW");
				uri = Uri.parse("https://play.google.com/store/apps/details?id=" + data.getPkg());
				DBTLogger.LogD(positionType, "startGooglePlay uri : " + uri);
				intent.setData(uri);
				DBTLogger.LogD(positionType, "startGooglePlay intent2 : " + intent.resolveActivity(context.getPackageManager()));
				if (intent.resolveActivity(context.getPackageManager()) != null) {
					context.startActivity(intent);
				}

			}
		} catch (ActivityNotFoundException anfe) {
			DBTLogger.LogD(positionType, "GoogleMarket Intent not found");
		}
	}
	
	/**
	 * When the ad asks for confirmation a dialog must be accepted before the download starts;
	 * cancelling only dismisses it.
	 */
	private void downloadApp(final Context ctx, final String url,
			final ResponseData data) {
		if (data.isShowDownloadConfirm()) {
			AlertDialog.Builder b = new AlertDialog.Builder(ctx);
			b.setMessage("下载提示框");
			b.setPositiveButton("确定下载",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadAppAction(ctx, url, data);
							dialog.dismiss();
						}
					});
			b.setNeutralButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog alertDialog = b.create();
			alertDialog.show();
		} else {
			downloadAppAction(ctx, url, data);
		}
	}

	private void downloadAppAction(final Context ctx, final String url,
			final ResponseData data) {
		// Each download makes a new DownLoadUtils and replaces the previous reference.
		mDownLoadUtils = new DownLoadUtils(ctx, url, data, trackUtils);
		mDownLoadUtils.downloadAPK();
	}
	

	protected void setAdStatus(AdStatus state) {
		setAdStatus(state, "");
	}

	/**
	 * The status is stored before callbacks run, so delegate code and show() already see the new
	 * value.
	 */
	protected void setAdStatus(AdStatus state, String errorMsg) {
		adStatus = state;
		// These two states are recorded without any callback or log.
		if (AdStatus.RequestStart.equals(state)
				|| AdStatus.LoadAPICuccess.equals(state)) {
			return;
		} else if (AdStatus.LoadAPIFail.equals(state)) {
			DBTLogger.LogD(positionType, "API请求失败:" + errorMsg);
			getDelegate().onRecieveFailed(this, errorMsg);
		} else if (AdStatus.RequestFail.equals(state)) {
			DBTLogger.LogD(positionType, "广告请求失败:" + errorMsg);
			getDelegate().onRecieveFailed(this, errorMsg);
		} else if (AdStatus.RequestSuccess.equals(state)) {

			DBTLogger.LogD(positionType, "广告请求成功");
			trackUtils.doTrack(data, "Track_draw");
			getDelegate().onRecieveSuccess(this);
			// Banner-like positions appear as soon as they load; interstitial and video positions
			// wait for the caller to invoke show().
			if(!"itst".equals(positionType) && !"video".equals(positionType)){
				show();
			}
		} else if (AdStatus.ShowAPI.equals(state)) {
			getDelegate().onDisplayed(this);
		} else if (AdStatus.ClickAPI.equals(state)) {
			getDelegate().onClicked(this);
		} else if (AdStatus.CloseAPI.equals(state)) {
			getDelegate().onClosedAd(this);
		} else if (AdStatus.Complete.equals(state)) {
			getDelegate().onCompleted(this);
		}
	}

	/**
	 * Lazily creates a delegate that only logs, so setAdStatus can call it without null checks.
	 */
	private DBTDelegate getDelegate() {
		if (listener == null) {
			listener = new DBTDelegate() {

				@Override
				public void onSpreadPrepareClosed() {
					DBTLogger.LogD(positionType, "DBTListener onSpreadPrepareClosed");
				}

				@Override
				public void onRecieveSuccess(View adView) {
					DBTLogger.LogD(positionType, "DBTListener onRecieveSuccess");
				}

				@Override
				public void onRecieveFailed(View adView, String errorMessage) {
					DBTLogger.LogD(positionType, "DBTListener onSpreadPrepareClosed");
				}

				@Override
				public void onDisplayed(View adView) {
					DBTLogger.LogD(positionType, "DBTListener onDisplayed");
				}

				@Override
				public void onClosedAd(View adView) {
					DBTLogger.LogD(positionType, "DBTListener onClosedAd");
				}

				@Override
				public void onClicked(View adView) {
					DBTLogger.LogD(positionType, "DBTListener onClicked");
				}

				@Override
				public void onCompleted(View adView) {
					DBTLogger.LogD(positionType, "DBTListener onCompleted");
				}
			};
		}

		return listener;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (handler == null) {
			return false;
		}
		// A copy is sent for the next tick because the message being handled is still in use by
		// the looper and cannot be sent again.
		Message newMsg = new Message();
		newMsg.what = msg.what;
		newMsg.obj = msg.obj;
		
		if (msg.what == MsgWhat.MSG_SKIP_COUNTDOWN.ordinal()) {
			// The countdown keeps its state in the TextView's text, so the number shown is the
			// number parsed on the next tick.
			String cur = ((TextView)msg.obj).getText().toString();
			int curTime = Integer.parseInt(cur);
			if(curTime != 0){
				handler.sendMessageDelayed(newMsg, 1000);
				((TextView)msg.obj).setText(Integer.toString(curTime - 1));
			}else {
				close();
			}
		}else if(msg.what == MsgWhat.MSG_TRACK_SHOW.ordinal()){
			DBTLogger.LogD(positionType, "满足条件，开始上报展示.");
			// Drops any other queued show messages so repeated show() calls track at most once per
			// pending batch.
			handler.removeMessages(msg.what);
			
			DBTLogger.LogD(positionType, "mApiID ： " + mApiID
					+ "  data.getActionType() : " + data.getActionType());
			// API id 23 never sends Track_Show, and id 22 sends it only when the action type is
			// DOWNLOAD; every other id always sends it.
			if (mApiID != 23 && 
					(mApiID != 22 || (Constant.DBTActionType.DOWNLOAD == Integer.parseInt(data.getActionType())))) {
				DBTLogger.LogD(positionType, "track show");
				trackUtils.doTrack(data, "Track_Show");
			}else{
				DBTLogger.LogD(positionType, "do not track show");
			}
			
			setAdStatus(AdStatus.ShowAPI);
		}
		return false;
	}

	public void setRotate(boolean isRotate){
		
	}
	
	/**
	 * Destory has no branch in setAdStatus, so the status changes without notifying the delegate;
	 * the rest of the cleanup runs on the UI thread.
	 */
	public void onDestroy() {
		DBTLogger.LogD(positionType, "销毁广告:onDestroy");
		setAdStatus(AdStatus.Destory);
		if(ctx != null){
			((Activity)ctx).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(listener != null){
						listener = null;
					}
					if(rootView != null){
						if (data != null && "html".equals(data.getAdType())) {
							WebView wvAd = (WebView) SDKCommonFunc.getChildViewByTag(rootView, Constant.VIEEWID_WEBVIEW);
							wvAd.clearHistory();
							wvAd.clearCache(true);
							wvAd.destroy();
						}
						rootView.removeAllViews();
						ViewGroup vg = (ViewGroup)rootView.getParent();
						if (vg != null) {
							vg.removeView(rootView);
							rootView = null;
						}
					}
					if (handler != null) {
						handler.removeCallbacksAndMessages(null);
						handler = null;
					}
					// Clearing ctx last makes later network callbacks, which check ctx first, drop
					// their results.
					ctx = null;
				}
			});
		}
	}

	/**
	 * Records where a touch went down and came up and fires the click on ACTION_UP; every touch
	 * also marks touchWebview.
	 */
	protected OnTouchListener onTouchListener = new OnTouchListener() {
		// One Position is shared by all events, so down coordinates stay until the matching up
		// uses them.
		Position pos = new Position();
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean consumed = false;
			
			if(!touchWebview){
				UserApp.LogD("AutoSkip", "touchWebview = true");
				touchWebview = true;
			}
			
			String atu = TypeUtil.ObjectToStringDef(data.getUrlAction().get("atu"), null);
			UserApp.LogD("AutoSkip", "touchWebview url:" + atu);
			// When the action URL is not a valid URL the touch is not consumed and no click
			// happens.
			if (!SDKCommonFunc.isUrl(atu) || data == null) {
				return false;
			}
			int [] locaitons = new int[2];
			view.getLocationOnScreen(locaitons);
			int [] size = new int[2];
			size[0] = view.getWidth();
			size[1] = view.getHeight();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Type 1 records screen coordinates: a touch at x 30 in a view whose left edge is
				// at 200 is stored as 230.
				if (data.getClickPositionType() == 1) {
					pos.down_x = (int) (locaitons[0] + event.getX());
					pos.down_y = (int) (locaitons[1] + event.getY());
				} else {
					pos.down_x = (int) event.getX();
					pos.down_y = (int) event.getY();
					// Other types also store the position in thousandths of the view size: x 100
					// in a 400 pixel wide view gives 250.
					pos.down_r_x = (int) ((event.getX() / size[0]) * 1000);
					pos.down_r_y = (int) ((event.getY() / size[1]) * 1000);
				}
			}
				break;
			case MotionEvent.ACTION_UP: {
				if (data.getClickPositionType() == 1) {
					pos.up_x = (int) (locaitons[0] + event.getX());
					pos.up_y = (int) (locaitons[1] + event.getY());
				} else {
					pos.up_x = (int) event.getX();
					pos.up_y = (int) event.getY();
					pos.up_r_x = (int) ((event.getX() / size[0]) * 1000);
					pos.up_r_y = (int) ((event.getY() / size[1]) * 1000);
				}
				adsClickAction(pos);
			}
				break;
			}
			// Every event that passes the URL check is consumed, so the view itself does not also
			// handle it.
			consumed = true;
			return consumed;
		}
	};
}
