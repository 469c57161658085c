/*
 * Callbacks an ad view uses to report its lifecycle (receive success or failure, display, click,
 * close, completion), each passing the view itself.
 */
package com.valdarix.api.utils;

import android.view.View;

/**
 * 广告View的状态回调，adView为回调的广告View本身
 */
public interface DBTDelegate {
	void onSpreadPrepareClosed();

	void onRecieveSuccess(View adView);

	void onRecieveFailed(View adView, String errorMessage);

	void onDisplayed(View adView);

	void onClosedAd(View adView);

	void onClicked(View adView);

	void onCompleted(View adView);
}
