/*
 * Single callback that receives the outcome of resolving a click address, together with the ad
 * data.
 */
package com.valdarix.api.utils;

/**
 * 广点通点击地址解析结果，ret为1表示成功，data为解析后的广告数据
 */
public interface GDTClickDelegate {
	void onComplate(int ret, ResponseData data);
}
