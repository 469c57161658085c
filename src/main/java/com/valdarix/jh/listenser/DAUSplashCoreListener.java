/*
 * Callbacks a splash adapter uses to report close, click, display and load outcome, passing
 * itself.
 */
package com.valdarix.jh.listenser;

import com.valdarix.jh.adapters.DAUSplashAdapter;

public interface DAUSplashCoreListener {
    public void onCloseAd(DAUSplashAdapter adapter);
    public void onClickAd(DAUSplashAdapter adapter);
    public void onShowAd(DAUSplashAdapter adapter);
    public void onReceiveAdSuccess(DAUSplashAdapter adapter);
    public void onReceiveAdFailed(DAUSplashAdapter adapter, String error);
}
