/*
 * Shows a Mimo newsfeed-type ad as a self-built interstitial: the adapter draws its own overlay
 * with a close button and places the SDK's ad view inside it. startRequestAd resets the flags,
 * parses the ids, and starts SDK initialisation if needed. It then builds the views with initView
 * and loads a worker bound to adContainer on the UI thread. mMimoAdListener sets isloaded and
 * forwards events. startShowAd fills adContainer and attaches the overlay; the close button or
 * onAdDismissed detach it, and onFinishClearCache tears down views, listener and worker.
 */
package com.valdarix.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valdarix.common.ct.CtUrlHelper;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUInterstitialConfig;
import com.valdarix.jh.listenser.DAUInterstitialCoreListener;
import com.valdarix.jh.utils.DAULogger;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class MimoNativeInterstitialAdapter extends DAUInterstitialAdapter{

	public final static int ADPLAT_ID = 643;
	private static int VERSION_CODES_KITKAT = 19;
	private static String TAG = "643------" + "Mimo NativeInterstitial";

	/**
	 * Set only by onAdLoaded and cleared on failure, a new request or cleanup; isLoaded returns it
	 * directly instead of asking the worker.
	 */
	private boolean isloaded = false;
	/**
	 * Guards startShowAd so the overlay is attached at most once until it is closed or dismissed.
	 */
	private boolean isShow = false;
	private IAdWorker mAdWorker = null;
	/**
	 * Root overlay built by initView, holding adContainer and the close button; it stays null
	 * until a request reaches the UI thread.
	 */
	private ViewGroup interstitialContainer = null;
	private ViewGroup adContainer = null;
	public MimoNativeInterstitialAdapter(Context ctx, DAUInterstitialConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUInterstitialCoreListener listener) {
		super(ctx, adzConfig, adPlatConfig,listener);
	}

	@Override
	public boolean isLoaded() {
		return isloaded;
	}

	@Override
	public void onFinishClearCache() {
		if(ctx != null && !((Activity)ctx).isFinishing()){
			isloaded = false;
			isShow = false;
			((Activity)ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {

						// The overlay is detached from its parent before the reference is dropped,
						// so it does not remain on screen.
						if(interstitialContainer != null){
							ViewGroup parent = (ViewGroup)interstitialContainer.getParent();
							if(parent != null){
								parent.removeView(interstitialContainer);
							}
							interstitialContainer = null;
						}
						
						if(mMimoAdListener != null){
							mMimoAdListener = null;
						}
						
						if(mAdWorker!=null){
							mAdWorker.recycle();
						}

						log("onFinishClearCache adContainer : "+adContainer);
						if(adContainer!=null){
							adContainer.removeAllViews();
							adContainer = null;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public boolean startRequestAd() {
		// The flags are reset before the config is checked, so even a rejected request leaves the
		// adapter reporting not loaded.
		isloaded = false;
		isShow = false;
		log( "请求广告");
		String[] appIdAndPid = adPlatConfig.adIdVals.split(",");
		if(appIdAndPid.length>=2){
			String appId = appIdAndPid[0];
			final String pid = appIdAndPid[1];
			log( "appid : "+appId);
			log( "pid : "+pid);
			if(TextUtils.isEmpty(appId)||TextUtils.isEmpty(pid)){
				return false;
			}
			if(ctx != null && !((Activity)ctx).isFinishing()){
				if (Build.VERSION.SDK_INT < VERSION_CODES_KITKAT) {
					return false;
				}
				if(!MimoSdkManager.getInstance().isInit()){
					log( "SDK初始化失败");
					MimoSdkManager.getInstance().initMimoSdk(ctx, appId);
				}

				
				((Activity)ctx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							initView((Activity)ctx);
							// initView must run first because the worker is bound to the
							// adContainer it creates; each request builds a fresh overlay.
							mAdWorker = AdWorkerFactory.getAdWorker(ctx, adContainer, mMimoAdListener, AdType.AD_STANDARD_NEWSFEED);
							mAdWorker.load(pid);
						} catch (Exception e) {
							String error = e.getMessage();
							log("请求广告失败 error :" + error);
							notifyRequestAdFail(error);
						}
					}
				});		
				
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	@Override
	public void startShowAd() {
		final Activity ctx = (Activity)this.ctx;
		// Nothing is shown before a request has built the overlay, or while one is already
		// showing.
		if(ctx != null && !ctx.isFinishing() && interstitialContainer!=null && !isShow){
			((Activity)this.ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						
						if(mAdWorker != null){
							// The SDK renders the ad view, which goes into the centred
							// adContainer.
							View view = mAdWorker.updateAdView(null,0);
							adContainer.addView(view);
						}
						
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						params.gravity = Gravity.CENTER;
						
						// A view can have only one parent, so any earlier attachment is removed
						// before addContentView adds the overlay again.
						ViewGroup parent = (ViewGroup)interstitialContainer.getParent();
						if(parent != null){
							parent.removeView(interstitialContainer);
						}
						
						ctx.addContentView(interstitialContainer, params);
						isShow = true ;
						
					}catch(Exception e){
						e.printStackTrace();
					}

				}
			});
		}

	}

	@Override
	public void requestTimeOut() {
		finish();
	}

	private MimoAdListener mMimoAdListener = new MimoAdListener() {

		@Override
		public void onAdLoaded(int adCount) {
			if(isTimeOut){
				return;
			}
			if(ctx==null||((Activity)ctx).isFinishing()){
				return;
			}
			log( "onAdLoaded");
			isloaded = true;
			notifyRequestAdSuccess();
		}

		@Override
		public void onAdFailed(String error) {
			if(isTimeOut){
				return;
			}
			if(ctx==null||((Activity)ctx).isFinishing()){
				return;
			}
			log( "onAdFailed s : "+error);
			isloaded = false;
			notifyRequestAdFail(error);
		}

		@Override
		public void onAdDismissed() {
			log( "onAdDismissed");
			// SDK dismissal mirrors the close button: detach the overlay, notify the close, then
			// allow a later show.
			if(interstitialContainer != null){
				ViewGroup parent = (ViewGroup)interstitialContainer.getParent();
				if(parent != null){
					parent.removeView(interstitialContainer);
				}
			}
			notifyCloseAd();
			isShow = false;
		}

		@Override
		public void onAdPresent() {
			log( "onAdPresent");
			notifyShowAd();
		}

		@Override
		public void onAdClick() {
			log( "onAdClick");
			notifyClickAd();
		}

		@Override
		public void onStimulateSuccess() {
			log( "onStimulateSuccess");
		}
	};

	private void initView(Activity act){
		interstitialContainer = new RelativeLayout(ctx);
		adContainer = new FrameLayout(ctx);
		RelativeLayout.LayoutParams adparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		interstitialContainer.addView(adContainer, adparams);
		// A fixed id lets the close button's relative rules refer to adContainer.
		adContainer.setId(10000);

		Drawable drawable=ctx.getResources().getDrawable(CtUrlHelper.getIdByName("drawable","ic_ad_close"));
		// The button size always comes from ic_ad_close, even when the outview drawable is chosen
		// below.
		int clsbtnw = drawable.getIntrinsicWidth();
		int clsbtnh = drawable.getIntrinsicHeight();
		log( " adPlatConfig.clsbtnPosition : "+adPlatConfig.clsbtnPosition);
		if(adPlatConfig.clsbtnPosition == 1){
			drawable=ctx.getResources().getDrawable(CtUrlHelper.getIdByName("drawable","ic_ad_close"));
		}else if(adPlatConfig.clsbtnPosition == 2){
			drawable=ctx.getResources().getDrawable(CtUrlHelper.getIdByName("drawable","ic_ad_close_outview"));
		}
		RelativeLayout.LayoutParams paramsclsbtn = new RelativeLayout.LayoutParams(clsbtnw,clsbtnh);

		// With clsbtnPosition 2 the button sits above the ad. Any other value aligns it with the
		// ad's top edge, and both cases align it to the ad's right edge.
		if(adPlatConfig.clsbtnPosition == 2 ){
			paramsclsbtn.addRule(RelativeLayout.ABOVE, adContainer.getId());
		}else{
			paramsclsbtn.addRule(RelativeLayout.ALIGN_TOP, adContainer.getId());
		}
		paramsclsbtn.addRule(RelativeLayout.ALIGN_RIGHT, adContainer.getId());
		Button btn = new Button(ctx);
		btn.setBackgroundDrawable(drawable);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(interstitialContainer != null){
					ViewGroup parent = (ViewGroup)interstitialContainer.getParent();
					if(parent != null){
						parent.removeView(interstitialContainer);
					}
				}
				notifyCloseAd();
				isShow = false;
			}
		});
		interstitialContainer.addView(btn,paramsclsbtn);
	}
	private void log(String msg){
		TAG = adPlatConfig.platId + "------" + "Mimo NativeInterstitial ";
		DAULogger.LogDByDebug(TAG+msg);
	}
}
