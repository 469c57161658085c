/*
 * Runs a banner ad slot: it owns a RelativeLayout container that each banner adapter draws into,
 * builds adapters by reflection from the classes the manager lists under "banner", and passes
 * adapter events on to the app's listener. show() first tears down any earlier banner through
 * close(), then makes a fresh container and starts requests through the base controller. An
 * adapter that reports showing becomes the single stored adapter and may get a close button that
 * hides the container for a while. pause() and resume() stop and restart the request timer shared
 * with the base class.
 */
package com.valdarix.jh.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valdarix.common.utils.CommonUtil;
import com.valdarix.jh.adapters.DAUAdsAdapter;
import com.valdarix.jh.adapters.DAUBannerAdapter;
import com.valdarix.jh.config.DAUAdPlatDistribConfig;
import com.valdarix.jh.config.DAUBannerConfig;
import com.valdarix.jh.listenser.DAUBannerCoreListener;
import com.valdarix.jh.listenser.DAUBannerListener;
import com.valdarix.jh.sdk.DAUAdzManager;
import com.valdarix.jh.utils.DAULogger;

import java.lang.reflect.Constructor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DAUBannerController extends DAUBaseController implements DAUBannerCoreListener {

	static final int BANNER_HEIGHT = 50;

	/**
	 * Handed to every adapter constructor; null after close() and rebuilt by show(), and onShowAd
	 * and the close-button handlers check it so late events do nothing.
	 */
	RelativeLayout adView;

	DAUBannerListener callbackListener;

	Context ctx;

	boolean hasShowCloseBtn = false;

	public RelativeLayout getAdView() {
		return adView;
	}

	public DAUBannerController(DAUBannerConfig config, final Context ctx,
			DAUBannerListener listener) {
		super();
		this.config = config;
		this.ctx = ctx;
		this.callbackListener = listener;
		this.adapters = DAUAdzManager.getInstance().getAdapterClass().get("banner");
		DAULogger.LogDByDebug("DAUBannerController  this.adapters : " + adapters);
	}

	/**
	 * Banner展示函数
	 */
	public void show() {
		// close() nulls adView whenever it exists, so the check below always builds a new
		// container and no old adapter, timer or view stays attached.
		this.close();

		if (this.adView == null) {
			this.adView = new RelativeLayout(ctx);
		}

		this.adView.setVisibility(View.VISIBLE);
		startRequestAd();
	}

	/**
	 * Banner展示函数，支持传入是否为高内存
	 * 
	 * @param isHighMemorySDK
	 *            {@link Boolean}
	 */
	public void show(boolean isHighMemorySDK) {
		this.setHighMemorySDK(isHighMemorySDK);
		this.close();

		if (this.adView == null) {
			this.adView = new RelativeLayout(ctx);
		}

		this.adView.setVisibility(View.VISIBLE);
		startRequestAd();
	}

	public void startRequestAd() {
		super.startRequestAd(0);
	}

	@Override
	protected DAUAdsAdapter newDAUAdsdapter(Class<?> adatperClass, DAUAdPlatDistribConfig adPlatConfig) {
		DAUBannerAdapter adapter = null;
		try {
			Class[] paramClasses = { ViewGroup.class, Context.class, DAUBannerConfig.class,
					DAUAdPlatDistribConfig.class, DAUBannerCoreListener.class };
			Constructor<?> con = adatperClass.getConstructor(paramClasses);
			adapter = (DAUBannerAdapter) con.newInstance(this.adView, this.ctx, this.config, adPlatConfig, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adapter;
	}

	public void resume() {

		// Only a timer that pause() shut down is replaced: a new single-thread scheduler runs a
		// fresh ReqAdTask after 5000 ms. If close() already nulled reqTimer, nothing is scheduled.
		if (reqTimer != null && reqTimer.isShutdown()) {
			reqTimer = null;
			reqTimer = Executors.newScheduledThreadPool(1);
			if (task != null) {
				task = null;
			}

			task = new ReqAdTask();
			reqTimer.schedule(task, 5000, TimeUnit.MILLISECONDS);
		}

		if (adapter != null) {
			((DAUBannerAdapter) adapter).onResume();
		}
	}

	public void pause() {
		if (reqTimer != null) {
			// The reference is kept after shutdown, which is what lets resume() see isShutdown()
			// and restart it.
			reqTimer.shutdownNow();
		}

		if (adapter != null) {
			((DAUBannerAdapter) adapter).onPause();
		}
	}

	/**
	 * 关闭banner广告
	 */
	public void close() {
		if (this.adapter != null) {
			// The listener is cleared before finish() so the adapter cannot call back into this
			// controller while it is torn down.
			this.adapter.setReaAdListener(null);
			this.adapter.finish();
			this.adapter = null;
		}

		if (reqTimer != null) {
			reqTimer.shutdownNow();
			reqTimer = null;
		}

		if (task != null) {
			task = null;
		}

		if (adView != null) {
			// Ad views and the close button are removed and the container is detached from the
			// app's layout before the reference is dropped.
			adView.removeAllViews();
			ViewGroup parent = (ViewGroup) adView.getParent();
			if (parent != null) {
				parent.removeView(adView);
			}
			adView = null;
		}
	}

	/**
	 * 销毁banner广告
	 */
	public void destroy() {
		this.close();
		// With ctx null, onShowAd ignores any later show event.
		this.ctx = null;
	}

	public boolean onBackPressed() {
		if (adapter != null) {
			// Back presses go to the stored adapter; false means there is none.
			return adapter.onBackPressed();
		}

		return false;
	}

	@Override
	public void onReceiveAdSuccess(DAUBannerAdapter adapter) {
		callbackListener.onReceiveAdSuccess();
	}

	@Override
	public void onReceiveAdFailed(DAUBannerAdapter adapter, String msg) {
		// Only the failing adapter is detached and finished; the stored adapter is left alone and
		// the app listener is not told here.
		if (adapter != null) {
			adapter.setReaAdListener(null);
			adapter.finish();
		}
	}

	public void setTestPreference(Context context, String key, int count) {
		// Values live in the private "TEST_BANNER" file; commit() writes synchronously, and a
		// missing key reads back as 0.
		SharedPreferences sharedPreferences = context.getSharedPreferences("TEST_BANNER", Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(key, count).commit();

	}

	public int getTestPreference(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("TEST_BANNER", Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, 0);
	}

	@Override
	public void onShowAd(DAUBannerAdapter adapter) {

		if (this.adView != null && this.ctx != null) {

			// The adapter flag and the config decide whether to create the
			// close button and add it to the display layout
			if (adapter != null && adapter.showCloseBtn) {
				// The button is added only when both the adapter flag is set and the config's
				// closeBtn equals 1.
				if (((DAUBannerConfig) config).closeBtn == 1) {
					Button button = getCloseButton(ctx, this.adView);
					this.adView.addView(button);
				}
			}

			DAULogger.LogDByDebug("onShowAd------this.adapter : " + this.adapter);

			// The previous adapter is detached and finished before the new one is stored, so only
			// one adapter stays live and reports events; a repeat show of the stored one keeps it.
			if (this.adapter != null && this.adapter != adapter) {
				// 先清掉旧的广告，防止adapter多次展示时重复
				this.adapter.setReaAdListener(null);
				this.adapter.finish();
				this.adapter = null;
			}

			this.adapter = adapter;
			callbackListener.onShowAd();
		}

	}

	@Override
	public void onClickAd(DAUBannerAdapter adapter) {
		callbackListener.onClickAd();
	}

	@Override
	public void onCloseAd(DAUBannerAdapter adapter) {
		callbackListener.onCloseAd();
	}

	@Override
	protected void notifyReceiveAdFailed(String message) {
		// Request failures from the base controller reach the app listener only through this
		// method.
		callbackListener.onReceiveAdFailed(message);
	}

	private int getBannerCloseTime() {
		// The stored adapter's value wins; otherwise banCloseTime is read as seconds, e.g. 2.5
		// becomes 2500.0 and then 2500 ms after truncation.
		return adapter != null ? ((DAUBannerAdapter) adapter).getBannerCloseTime()
				: new Double(((DAUBannerConfig) config).banCloseTime * 1000.0).intValue();
	}

	private View.OnClickListener closeBtnClick = new View.OnClickListener() {
		public void onClick(View v) {
			DAULogger.LogDByDebug("closeBtnClick------onClick : ");
			if (adView != null) {
				adView.setVisibility(View.GONE);
				int closeTime = getBannerCloseTime();
				// Any time under 15000 ms becomes 60000: a 10 s setting gives 10000, raised to
				// 60000, while 20 s stays 20000.
				closeTime = closeTime < 15 * 1000 ? 60 * 1000 : closeTime;

				DAULogger.LogDByDebug("closeBtnClick------closeTime " + closeTime);

				// The Handler is bound to the clicking thread's looper, and the delayed task
				// re-reads adView, so a closed slot stays hidden and a container rebuilt by show()
				// is the one made visible.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (adView != null) {
							adView.setVisibility(View.VISIBLE);
						}
					}
				}, closeTime);
			}
			// The app hears of the close even when no container exists.
			callbackListener.onCloseAd();
		}
	};

	private Button getCloseButton(Context ctx, View parent) {
		// The drawable is found by the name "ic_ad_close" in the app's own package at run time.
		int drawableID = getResourcesID(ctx, "drawable", "ic_ad_close");
		Drawable drawable = ctx.getResources().getDrawable(drawableID);
		// 取出关闭按钮的资源ID，以及作为Button的背景图片

		Button closeBtn = new Button(ctx);// 创建按钮，并指定监听器

		closeBtn.setBackgroundDrawable(drawable);
		closeBtn.setPadding(0, 0, 0, 0);
		closeBtn.setOnClickListener(closeBtnClick);

		// 设置按钮的位置与大小
		int width = 20, height = 20;
		width = CommonUtil.dip2px(ctx, width);
		height = CommonUtil.dip2px(ctx, height);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

		// With no id on the container, the button is pinned to its top-right corner; otherwise the
		// rules align it to the top and right of the view with that id.
		int id = parent.getId();
		if (id == View.NO_ID) {// 如果父组件没有设置id，则使用右上对齐
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		} else {// 如果父组件设置了id，则依照父组件的id进行右上对齐
			params.addRule(RelativeLayout.ALIGN_TOP, id);
			params.addRule(RelativeLayout.ALIGN_RIGHT, id);
		}
		params.setMargins(0, 0, 0, 0);

		closeBtn.setLayoutParams(params);

		return closeBtn;
	}

	private int getResourcesID(Context ctx, String resourcesType, String ResourcesName) {
		ApplicationInfo applicantionInfo = ctx.getApplicationInfo();
		// getIdentifier returns 0 when no resource matches the name and type.
		return ctx.getResources().getIdentifier(ResourcesName, resourcesType, applicantionInfo.packageName);
	}
}
