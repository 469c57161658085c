/*
 * Plain holder for an ad's width and height in pixels, read and written directly.
 */
package com.valdarix.api.utils;

/**
 * 广告的宽高（像素）
 */
public class AdSize {
	public int width;
	public int height;
}
