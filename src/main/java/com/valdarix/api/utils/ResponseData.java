/*
 * Mutable holder for one API ad: creative content (image, html, text), size and close-button
 * layout, countdown, click action, tracking urls, video settings and, once loaded, bitmaps. Each
 * field is set through its setter and read through its getter, with no checks. Maps and lists
 * passed to setters are stored as given, so the caller and this object share them, and
 * GDTClickUtils edits urlAction and tracking in place.
 */
package com.valdarix.api.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一条API广告的数据
 */
public class ResponseData {
	private String adType; //广告素材类型 img/html/txt/img_txt/video
	private String url; //图片地址
	/**
	 * Close-button size in pairs with closeBtnHeight; both stay 0 until set.
	 */
	private int closeBtnWdith;
	private int closeBtnHeight;
	/**
	 * Creative width and height; both stay 0 until set.
	 */
	private int width;
	private int height;
	private String logoUrl;
	private String title;
	private String subhead;
	private String text;
	private String bgcolor;
	private String iconUrl;
	private String htmlUrl; //html广告的内容（不是地址）
	private boolean hiddenCountDown;
	private int countDown = 5000; //倒计时（毫秒）
	private boolean isClickClose;
	private boolean isShowCloseButton;
	private boolean isShowWebView;
	private boolean isDeBug;
	private int closeType; //关闭按钮类型 0不显示 1跳过 2透明 3广告内 4广告外
	private String adDeepLink;
	private boolean showDownloadConfirm;
	private boolean clickRquestNext;
	private int clickPositionType;
	/**
	 * Starts as "0"; GDTClickUtils replaces it with the download type after resolving a click
	 * address.
	 */
	private String actionType = "0"; //点击类型，见Constant.DBTActionType
	/**
	 * Created empty, so getUrlAction is non-null unless setUrlAction(null) is called. Holds action
	 * entries such as atu, which GDTClickUtils reads and then overwrites.
	 */
	private Map<String, Object> urlAction = new HashMap<String, Object>();
	private String atuFileName;
	private String downloadPackageName;
	/**
	 * null until set; GDTClickUtils treats each value as an ArrayList of url strings and rewrites
	 * the entries in place.
	 */
	private Map<String, Object> tracking; //上报类型 -> 上报地址列表
	private List<Map<String, Object>> videoCad; //视频尾帧
	private String videoDelivery;
	private int videoKeep; //秒
	private int videoFormat;
	private int videoVdura; //毫秒
	private String videoHs;
	private long videoVaildTime;
	private String videoVurl;
	private boolean isVideoAd;
	private String videoPgty;
	private Map<String, Object> videoPgtd;
	private Map<String, Object> videoEvt;
	private boolean dbtApiResponse; //true表示来自本地配置的广告
	private String id;
	private int gameId;
	private String pkg;
	private String img;
	private String subImg;
	private String icon;
	/**
	 * Decoded bitmaps for img, subImg and icon; they stay null until set, and keeping this object
	 * keeps them in memory.
	 */
	private Bitmap imgView;
	private Bitmap subImgView;
	private Bitmap iconView;
	private String positionType;

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getAdType() {
		return adType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setCloseBtnWdith(int closeBtnWdith) {
		this.closeBtnWdith = closeBtnWdith;
	}

	public void setCloseBtnHeight(int closeBtnHeight) {
		this.closeBtnHeight = closeBtnHeight;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSubhead(String subhead) {
		this.subhead = subhead;
	}

	public String getSubhead() {
		return subhead;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}

	public String getHtmlUrl() {
		return htmlUrl;
	}

	public void setHiddenCountDown(boolean hiddenCountDown) {
		this.hiddenCountDown = hiddenCountDown;
	}

	/**
	 * Milliseconds; replaces the 5000 ms default.
	 */
	public void setCountDown(int countDown) {
		this.countDown = countDown;
	}

	public int getCountDown() {
		return countDown;
	}

	public void setIsClickClose(boolean isClickClose) {
		this.isClickClose = isClickClose;
	}

	public void setIsShowCloseButton(boolean isShowCloseButton) {
		this.isShowCloseButton = isShowCloseButton;
	}

	public void setIsShowWebView(boolean isShowWebView) {
		this.isShowWebView = isShowWebView;
	}

	public void setIsDeBug(boolean isDeBug) {
		this.isDeBug = isDeBug;
	}

	public void setCloseType(int closeType) {
		this.closeType = closeType;
	}

	public int getCloseType() {
		return closeType;
	}

	public void setAdDeepLink(String adDeepLink) {
		this.adDeepLink = adDeepLink;
	}

	public String getAdDeepLink() {
		return adDeepLink;
	}

	public void setShowDownloadConfirm(boolean showDownloadConfirm) {
		this.showDownloadConfirm = showDownloadConfirm;
	}

	public boolean isShowDownloadConfirm() {
		return showDownloadConfirm;
	}

	public void setClickRquestNext(boolean clickRquestNext) {
		this.clickRquestNext = clickRquestNext;
	}

	public void setClickPositionType(int clickPositionType) {
		this.clickPositionType = clickPositionType;
	}

	public int getClickPositionType() {
		return clickPositionType;
	}

	/**
	 * Stored as a string; GDTClickUtils passes String.valueOf of a Constant action number.
	 */
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getActionType() {
		return actionType;
	}

	/**
	 * Stores the caller's map itself, so later changes through getUrlAction are seen by the caller
	 * too.
	 */
	public void setUrlAction(Map<String, Object> urlAction) {
		this.urlAction = urlAction;
	}

	public Map<String, Object> getUrlAction() {
		return urlAction;
	}

	public void setAtuFileName(String atuFileName) {
		this.atuFileName = atuFileName;
	}

	public String getAtuFileName() {
		return atuFileName;
	}

	public void setDownloadPackageName(String downloadPackageName) {
		this.downloadPackageName = downloadPackageName;
	}

	public String getDownloadPackageName() {
		return downloadPackageName;
	}

	/**
	 * Stores the caller's map itself; the url lists inside it may later be rewritten in place.
	 */
	public void setTracking(Map<String, Object> tracking) {
		this.tracking = tracking;
	}

	public Map<String, Object> getTracking() {
		return tracking;
	}

	public void setVideoCad(List<Map<String, Object>> videoCad) {
		this.videoCad = videoCad;
	}

	/**
	 * Returns the videoCad list under this getter name.
	 */
	public List<Map<String, Object>> getVideoCadType() {
		return videoCad;
	}

	public void setVideoDelivery(String videoDelivery) {
		this.videoDelivery = videoDelivery;
	}

	public void setVideoKeep(int videoKeep) {
		this.videoKeep = videoKeep;
	}

	public int getVideoKeep() {
		return videoKeep;
	}

	public void setVideoFormat(int videoFormat) {
		this.videoFormat = videoFormat;
	}

	public void setVideoVdura(int videoVdura) {
		this.videoVdura = videoVdura;
	}

	public int getVideoVdura() {
		return videoVdura;
	}

	public void setVideoHs(String videoHs) {
		this.videoHs = videoHs;
	}

	public void setVideoVaildTime(long videoVaildTime) {
		this.videoVaildTime = videoVaildTime;
	}

	public void setVideoVurl(String videoVurl) {
		this.videoVurl = videoVurl;
	}

	public String getVideoVurl() {
		return videoVurl;
	}

	public void setIsVideoAd(boolean isVideoAd) {
		this.isVideoAd = isVideoAd;
	}

	public boolean getIsVideoAd() {
		return isVideoAd;
	}

	public void setVideoPgty(String videoPgty) {
		this.videoPgty = videoPgty;
	}

	public String getVideoPgty() {
		return videoPgty;
	}

	public void setVideoPgtd(Map<String, Object> videoPgtd) {
		this.videoPgtd = videoPgtd;
	}

	public Map<String, Object> getVideoPgtd() {
		return videoPgtd;
	}

	public void setVideoEvt(Map<String, Object> videoEvt) {
		this.videoEvt = videoEvt;
	}

	public Map<String, Object> getVideoEvt() {
		return videoEvt;
	}

	/**
	 * true marks an ad taken from the local config rather than from the ad server.
	 */
	public void setDbtApiResponse(boolean dbtApiResponse) {
		this.dbtApiResponse = dbtApiResponse;
	}

	public boolean getDbtApiResponse() {
		return dbtApiResponse;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getPkg() {
		return pkg;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg() {
		return img;
	}

	/**
	 * The lower-case s in setsubImg and getsubImg is part of the method names callers must use.
	 */
	public void setsubImg(String subImg) {
		this.subImg = subImg;
	}

	public String getsubImg() {
		return subImg;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * Bitmap decoded from img; readers get null until it is set.
	 */
	public void setImgView(Bitmap imgView) {
		this.imgView = imgView;
	}

	public Bitmap getImgView() {
		return imgView;
	}

	public void setsubImgView(Bitmap subImgView) {
		this.subImgView = subImgView;
	}

	public Bitmap getsubImgView() {
		return subImgView;
	}

	public void setIconView(Bitmap iconView) {
		this.iconView = iconView;
	}

	public void setPositionType(String positionType) {
		this.positionType = positionType;
	}

	public String getPositionType() {
		return positionType;
	}
}
