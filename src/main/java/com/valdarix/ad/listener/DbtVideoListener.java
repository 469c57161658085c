/*
 * Empty default DAUVideoListener in which every callback does nothing, so a caller can override
 * only the events it needs. onVideoRewarded receives the reward information as a string.
 */
package com.valdarix.ad.listener;

import com.valdarix.jh.listenser.DAUVideoListener;

public class DbtVideoListener implements DAUVideoListener {

	/**
	 * 视频开始播放 
	 */
	@Override
	public void onVideoStarted() {
	}

	/**
	 * 视频播放完成
	 */
	@Override
	public void onVideoCompleted() {
	}

	/**
	 * 视频加载成功
	 */
	@Override
	public void onVideoAdLoaded() {
	}

	/**
	 * 视频加载失败
	 */
	@Override
	public void onVideoAdFailedToLoad(String message) {
	}

	/**
	 * 视频广告关闭
	 */
	@Override
	public void onVideoAdClosed() {
	}

	/**
	 * 视频奖励回调
	 * rewardInfo 奖励信息
	 */
	@Override
	public void onVideoRewarded(String rewardInfo) {
	}

}
