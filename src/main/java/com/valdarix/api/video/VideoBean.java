/*
 * Holds the fields of a video ad as plain mutable state: each setter stores the value it is given
 * and the matching getter returns it, with no checks and no defaults beyond Java's zero and null.
 */
package com.valdarix.api.video;

import java.util.Map;

/**
 * 视频广告数据实体类
 *
 */
public class VideoBean {
	
	private String mVideoOccasion; //插屏广告出现侧重位置
	private String mVideoCadType;
	private String mVideoCadRes; //插屏尾帧url
	private String mVideoCadh; //插屏广告素材的高度（单位：像素），该字段不一定和实际的大小一致，只需按比例展示素材即可
	private String mVideoCadw; //插屏广告素材的宽度（单位：像素）
	private String mVideoDelivery; //广告投放类型
	private int mVideoKeep; //视频广告最短播放时间（单位：秒）
	private int mVideoFormat; //视频格式:0电视，1平板
	/**
	 * Milliseconds, unlike mVideoKeep, which is in seconds, so a 15-second video is stored here as
	 * 15000.
	 */
	private int mVideoVdura; //视频广告播放时长（单位：毫秒）
	private String mVideoHs; //视频广告全局的hash值 （采用MD5 hash算法,32个字节, 大写)
	/**
	 * Boxed, so it stays null until setVideoVaildTime runs; getVideoVaildTiem unboxes it to long,
	 * so it must be set to a non-null value before that getter is called.
	 */
	private Long mVideoVaildTime; //视频广告有效使用时间（分钟）
	private String mVideoVurl; //视频广告播放url
	private String mVideoPgty; //视频中点击的节点类型
	private Map<String, Object> mVideoPgtd; //视频中点击的节点
	private String mVideoEvt;
	private String mVideoCvtk; //插屏曝光
	private String mVideoDstk; //插屏广告展示结束上报，广告展示结束上报地址
	private String mVideoEfstk; //普通视频广告首帧上报
	private String mVideoFstk; //普通视频广告首帧上报(默认前3)
	private String mVideoLpcltk; //视频尾帧关闭上报
	private String mVideoLpcstk; //视频落地页随跳关闭
	private String mVideoMtk; //视频中帧上报
	private String mVideoPbktk; //视频广告后台播放
	private String mVideoPbtk; //视频广告进度上报
	private String mVideoPetk; //一次性跨屏内跳发送
	private String mVideoPgt; //视频中点击节点时长或关键帧
	private String mVideoPtk; //视频广告按百分比时上报
	private String mVideoRptk; //视频广告播放暂停上报
	private String mVideoRstk; //视频广告播放恢复上报
	private String mVideoStk; //视频曝光
	private String mVideoUmtk; //视频后台播放
	private String mVideoUpctk; //关闭上报信息
	
	public void setVideoOccasion(String occasion) {
		mVideoOccasion = occasion;
	}
	
	public String getVideoOccasion() {
		return mVideoOccasion;
	}
	
	public void setVideoCadRes(String cadRes) {
		mVideoCadRes = cadRes;
	}
	
	public String getVideoCadRes() {
		return mVideoCadRes;
	}
	
	public void setVideoCadType(String cadtype) {
		mVideoCadType = cadtype;
	}
	
	public String getVideoCadType() {
		return mVideoCadType;
	}
	
	public void setVideoCadh(String cadh) {
		mVideoCadh = cadh;
	}
	
	public String getVideoCadh() {
		return mVideoCadh;
	}
	
	public void setVideoCadw(String cadw) {
		mVideoCadw = cadw;
	}
	
	public String getVideoCadw() {
		return mVideoCadw;
	}
	
	public void setVideoDelivery(String delivery) {
		mVideoDelivery = delivery;
	}
	
	public String getVideoDelivery() {
		return mVideoDelivery;
	}
	
	public void setVideoKeep(int keep) {
		mVideoKeep = keep;
	}
	
	public int getVideoKeep() {
		return mVideoKeep;
	}
	
	public void setVideoFormat(int format) {
		mVideoFormat = format;
	}
	
	public int getVideoFormat() {
		return mVideoFormat;
	}
	
	public void setVideoVdura(int duration) {
		mVideoVdura = duration;
	}
	
	public int getVideoVdura() {
		return mVideoVdura;
	}
	
	public void setVideoHs(String hs) {
		mVideoHs = hs;
	}
	
	public String getVideoHs() {
		return mVideoHs;
	}
	
	public void setVideoVaildTime(Long vaildtime) {
		mVideoVaildTime = vaildtime;
	}
	
	public long getVideoVaildTiem() {
		return mVideoVaildTime;
	}
	
	public void setVideoVurl(String videUrl) {
		mVideoVurl = videUrl;
	}
	
	public String getVideoVurl() {
		return mVideoVurl;
	}
	
	public void setVideoPgty(String pgty) {
		mVideoPgty = pgty;
	}
	
	public String getVideoPgty() {
		return mVideoPgty;
	}
	
	/**
	 * Keeps the caller's map object itself, so later changes to that map show through
	 * getVideoPgtd.
	 */
	public void setVideoPgtd(Map<String, Object> pgtd) {
		mVideoPgtd = pgtd;
	}
	
	public Map<String, Object> getVideoPgtd() {
		return mVideoPgtd;
	}
}
