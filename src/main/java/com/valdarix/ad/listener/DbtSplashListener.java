/*
 * Empty default DAUSplashListener in which every callback does nothing. A caller can subclass it
 * and override only the splash events it cares about.
 */
package com.valdarix.ad.listener;

import com.valdarix.jh.listenser.DAUSplashListener;

public class DbtSplashListener implements DAUSplashListener {


	/**
	 * 广告加载成功
	 */
	@Override
	public void onReceiveAdSuccess() {

	}

	/**
	 * 广告加载失败
	 */
	@Override
	public void onReceiveAdFailed(String errorInfo) {
	}

	/**
	 * 广告展示
	 */
	@Override
	public void onShowAd() {

	}

	/**
	 * 广告内容点击
	 */
	@Override
	public void onClickAd() {

	}

	/**
	 * 广告关闭
	 */
	@Override
	public void onCloseAd() {

	}

}
