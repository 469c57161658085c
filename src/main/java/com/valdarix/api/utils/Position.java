package com.valdarix.api.utils;

/**
 * 点击位置：按下/抬起的坐标，以及相对广告View的千分比坐标(r)
 */
public class Position {
	public int down_x;
	public int down_y;
	public int up_x;
	public int up_y;

	/**
	 * Per-mille of the ad view's size: 500 means the middle.
	 */
	public int down_r_x;
	public int down_r_y;
	public int up_r_x;
	public int up_r_y;
}
