/*
 * Shared constants for the ad API: endpoint strings, version numbers, preference keys, view ids,
 * and string codes for action, track, ad and position types. Other classes in this package compare
 * against these values. For example, DownLoadUtils passes TrackType values to its tracker and uses
 * some of them to decide when to unregister its broadcast receivers.
 */
package com.valdarix.api.utils;

public class Constant {

	public static final String URL = "=8GZukGch9iclZnclNVawF0ckF0LzQDN4ojbj5ichR3ci9WbukGchNHZh9yL6MHc0RHa";

	public static final String API_OFFLINE_URL = "==wbk5SawF2LyVmdyV2UpBXQzRWQv42Yuknbh1mclhGdvd2b05SawF2ckF2LvoDc0RHa";

	public static final String DBTTRACKURL = "==wbk5yajFmc09iclZnclNVawF0ckF0LuNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa";

	public static final float VERSION = 6;
	public static final float CONFIGVERSION = 1;



	public static final String URL_FOREIGN = "vRmLpBXYvIXZ2JXZTlGcBNHZB9SbvNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa";

	public static final String API_OFFLINE_URL_FOREIGN = "=8GZukGch9iclZnclNVawF0ckF0Lt92Yuknbh1mclhGdvd2b05SawF2ckF2LvoDc0RHa";

	public static final String DBTTRACKURL_FOREIGN = "=8GZus2YhJHdvIXZ2JXZTlGcBNHZB9SbvNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa";


	public static final String ResultSuccess = "success";
	public static final String ResultFail = "failure";

	/**
	 * This field and requestAdsCount are not final, so any code can change them at runtime.
	 */
	public static String Ln_Skip = "跳过";
	/**
	 * 每次请求广告的数量
	 */
	public static int requestAdsCount = 1;
	public  static final int DBT_AdapterID = 21;


	/**
	 * 配置文件
	 */
	public static final String PARAMEXMLName = "API";
	/**
	 * This key and PARAMEKEY_DBVERSION name entries in preferences and are read and written
	 * through ClassUtil.
	 */
	public static final String PARAMEKEY_UUID = "uuid";
	public static final String PARAMEKEY_DBVERSION="DBVersion";

	/**
	 * Seven distinct view ids, numbered 100 to 106, so code can tell the ad's child views apart.
	 */
	public static final int VIEEWID_IMAGE = 100;
	public static final int VIEEWID_WEBVIEW = 101;
	public static final int VIEEWID_SKIP = 102;
	public static final int VIEEWID_CLOSE_IN_VIEW = 103;
	public static final int VIEEWID_CLOSE_OUT_VIEW = 104;
	public static final int VIEEWID_CLOSE_SKIP = 105;
	public static final int VIEEWID_ICON = 106;


	public static final int DBVERSION=1;

	public static final Double DBTLOCVER = 2.0;

	/**
	 * Integer codes for how an ad click is handled: 0 opens an external landing page, 1 an in-SDK
	 * page, 2 a download and 3 a download of the type named in the comment.
	 */
	public static class DBTActionType{
		public static final int WEBVIEWEXTERNAL = 0; //三方落地页
		public static final int WEBVIEWINAPP = 1; //SDK内部落地页
		public static final int DOWNLOAD = 2; //下载类
		public static final int DOWNLOAD_GDT = 3; //广点通下载
	}

	/**
	 * Each value here equals a TrackType string. DBEGIN equals DOWNLOAD_START and SUCCESS equals
	 * DOWNLOAD_FINISH, so string comparisons treat the two spellings as the same event.
	 */
	public class AdsDownLoadTrackType {

		public static final String DBEGIN = "download_begin";
		public static final String SUCCESS = "download_access";
		public static final String INSTALL = "download_install";
		public static final String OPEN = "download_open"; // 开启app

	}

	/**
	 * 广告类型
	 *
	 */
	public class AdsDataType {

		/**
		 * 视频
		 */
		public static final String VIDEO = "video";
		/**
		 * 图片
		 */
		public static final String IMAGE = "img";

		/**
		 * html
		 */
		public static final String HTML = "html";

		/**
		 * 原生图文
		 */
		public static final String IMAGE_TXT = "img_txt";

		/**
		 * 原生文字
		 */
		public static final String TXT = "txt";
	}

	/**
	 * The download values are passed to the tracker by DownLoadUtils.track. There, DOWNLOAD_FAIL
	 * and DOWNLOAD_FINISH also unregister the download receiver, and INSTALL unregisters the
	 * install receiver.
	 */
	public class TrackType {
		/**
		 * 上报普通app打开
		 */
		public static final String OPENAPP = "download_open";
		/**
		 * 上报下载类app安装
		 */
		public static final String INSTALL = "download_install";
		/**
		 * 下载文件保存至准备安装路径完毕
		 */
		public static final String DOWNLOAD_FINISH = "download_access";
		/**
		 * 下载文件开始下载时上报
		 */
		public static final String DOWNLOAD_START = "download_begin";
		/**
		 * 下载文件下载失败
		 */
		public static final String DOWNLOAD_FAIL = "download_fail";
		/**
		 * 上报请求
		 */
		public static final String REQUEST = "Track_request";
		/**
		 * 上报展示
		 */
		public static final String SHOW = "Track_Show";
		/**
		 * 上报关闭
		 */
		public static final String CLOSE = "Track_Colse";
		public static final String DRAW = "Track_draw";
		/**
		 * 上报点击
		 */
		public static final String CLICK = "Track_Click";
		/**
		 * 上报deeplink成功
		 */
		public static final String DEEPLINK = "Track_deeplink";
	}

	public class PostionType {
		/**
		 * Banner横幅
		 */
		public static final String BANNER = "ban";
		/**
		 * 原生
		 */
		public static final String NATIVE = "feeds";
		/**
		 * 闪屏
		 */
		public static final String SPLASH = "splash";
		/**
		 * 插屏
		 */
		public static final String INSERTITIAL = "itst";

		/**
		 * 视频
		 */
		public static final String VIDEO = "video";
	}

	/**
	 * url中可替换的参数占位符
	 */
	public class UrlTag {
		/**
		 * Brace-wrapped tokens that are meant to be found in URLs and replaced with values. The
		 * plain tags carry absolute touch coordinates, and the R_ tags carry relative ones.
		 */
		public static final String UPX = "{DBT_UP_X}";
		public static final String UPY = "{DBT_UP_Y}";
		public static final String DOWNX = "{DBT_DOWN_X}";
		public static final String DOWNY = "{DBT_DOWN_Y}";

		public static final String RELATIVE_UPX = "{DBT_R_UP_X}";
		public static final String RELATIVE_UPY = "{DBT_R_UP_Y}";
		public static final String RELATIVE_DOWNX = "{DBT_R_DOWN_X}";
		public static final String RELATIVE_DOWNY = "{DBT_R_DOWN_Y}";
		public static final String CLICKID = "{DBT_CLICK_ID}";
		/**
		 * 视频播放时长
		 */
		public static final String VIDEO_PLAY_TIME = "{DBT_PLAY_SEC}";
	}
}
