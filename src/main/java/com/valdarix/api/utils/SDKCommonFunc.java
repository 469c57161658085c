/*
 * Static helpers for the ad API layer: naming a local file for a download URL, scaling bitmaps and
 * banner sizes to device density and screen width, checking whether an activity is on top, URL
 * encoding and decoding, writing strings to local files, launching non-http links as intents, hex
 * MD5 digests and checking whether a package is installed. The methods share no state. Many of
 * them catch exceptions, print the stack trace and return null, -1, false or a status code instead
 * of throwing. Density and screen width come from RequestUtil, resource ids from CtUrlHelper, and
 * foreground state from UserApp.
 */
package com.valdarix.api.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valdarix.common.DBTLogger;
import com.valdarix.common.UserApp;
import com.valdarix.common.ct.CtUrlHelper;
import com.valdarix.common.utils.EncryptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDKCommonFunc {
	/**
	 * 获取下载到本地文件的名字
	 * @param url
	 * @param defaultType 无法从url中取得文件名时使用的后缀
	 */
	public static String getUrlFileName(String url, String defaultType) {
		// Stays null when url is null, and also when the MD5 fallback throws.
		String fileName = null;
		if(url != null) {
				String suffixes = "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|pdf|rar|zip|docx|doc";
		        // Matches a run of word characters, dots or hyphens that ends in a dot and one
		        // listed suffix, so for "/v/clip-1.mp4?t=2" the match is "clip-1.mp4".
		        Pattern pat = Pattern.compile("[\\w\\.\\-]+[\\.](" + suffixes + ")"); // 正则判断
		        Matcher mc = pat.matcher(url);// 条件匹配
		        // Each find overwrites fileName, so the last match wins: "/a.png/b.jpg" gives
		        // "b.jpg".
		        while (mc.find()) {
		            fileName = mc.group();// 截取文件名后赋值给变量fileName
		        }
		        // With no match, the name becomes the URL's MD5 followed by defaultType, appended
		        // as is, so defaultType should carry its own dot (for example ".png").
		        if(TextUtils.isEmpty(fileName)) {
		        	try {
						fileName =  EncryptUtil.getMD5String(url) + defaultType;
					} catch (Exception e) {
						e.printStackTrace();
					}
		        }
		} else {
			DBTLogger.LogD("", "getUrlFileName url is null");
		}
		
		return fileName;
	}
	
	/**
	 * 根据高度,按比例调整图片大小
	 */
	public static Bitmap resizeImage (Context ctx, Bitmap bitmap, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The target height h goes through RequestUtil.changeDensity before it is used as pixels.
		int newHeight = RequestUtil.changeDensity(ctx, h);
		
		Matrix matrix = new Matrix();

		// One factor scales both axes, which keeps the aspect ratio. For example, a 200x100 bitmap
		// with newHeight 300 gives a factor of 3 and a 600x300 result.
		float scaleHeight = ((float) newHeight) / height;

		matrix.postScale(scaleHeight, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width,
				height, matrix, true);
	}
	

	/**
	 * 判断当前界面是否处于栈顶
	 */
	public static boolean isForeground(Context ctx) {
		// className is resolved before the null check, so a null ctx yields null here instead of
		// throwing.
		String className = ctx != null ? ctx.getClass().getName() : null;
		Activity acttop;
		boolean status = false;
		
		// Returns false whenever UserApp reports the app as in the background, even if ctx is the
		// top activity.
		if(ctx == null || TextUtils.isEmpty(className) || UserApp.isBackground())
			return false;
		
		acttop = UserApp.getTopAct();
		// Only class names are compared, so any instance of the same Activity class on top counts
		// as a match.
		if(acttop != null && TextUtils.equals(className, acttop.getClass().getName())) {
			status = true;
		}
		
		return status;
	}


	/**
	 * 判断手机是否黑屏或者锁屏
	 * @return true ：黑屏或者锁屏
	 * 		false ：未锁屏
	 */
	private static boolean screenIsBlack(Context ctx) {
		KeyguardManager mKeyguardManager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}


	/**
	 * 根据长宽和屏幕分辨率重新计算图片的长宽
	 */
	public static AdSize getBannerSize(Context ctx, int adWidth, int adHeight) {
		// Fits the ad into a box 100 density units high, then shrinks it further if it is wider
		// than the screen. For example, if changeDensity gives 200 for a 320x50 ad, the ratio is 4
		// and the width 1280. On a 1080-wide screen the ratio becomes 1080/320 = 3.375, giving
		// 1080x168.
		AdSize adSize = new AdSize();
		
		int screenWidth = RequestUtil.getDeviceSceenWidth(ctx);
		RequestUtil.getDeviceSceenHeight(ctx);
		
		int bannerMaxHeight = RequestUtil.changeDensity(ctx, 100);
		
		float ratio = ((float)bannerMaxHeight)/((float)adHeight);
		if(adWidth*ratio > screenWidth) {
			ratio = ((float)screenWidth)/(float)adWidth;
		}
		// The int casts truncate, so 50*3.375 = 168.75 becomes 168.
		adSize.width = (int) (adWidth*ratio);
		adSize.height = (int) (adHeight*ratio);
		
		return adSize;
	}

	/**
	 * 根据资源类型和名称获取id
	 * @param context
	 * @param typeName
	 * @param name
	 */
	public static int getIdByName(Context context, String typeName, String name) {
		// -1 is returned when CtUrlHelper throws for an unknown type or name.
		int id = -1;
		try {
			id = CtUrlHelper.getIdByName(typeName, name);
		} catch (Exception e){
			e.printStackTrace();
			DBTLogger.LogE("API", name + " is not exits");//app 中没有layout.id_name
		}
		return id;
	}
	
	public static boolean isUrl(String url){
		// Accepts any string that starts with "http", so "https" passes and "ftp" links are
		// rejected.
		if(url == null || url.length() == 0 || !url.startsWith("http") || url.equals("(null)"))
			return false;
		else
			return true;
	}
	
	/**
	 * 调用android自带方法，显示弹框
	 */
	public static void showToast(Context ctx, String msg) {
		// Toast.makeText needs a thread with a Looper, normally the main thread.
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}
	
	  /**
	   * URLEncoder turns spaces into "+", so "a b&c" becomes "a+b%26c".
	   */
	  public static String urlEncode(String v) {
	        return urlEncodeEx(v,"UTF-8");
	    }

	    public static String urlEncodeEx(String v, String enc) {
	        // A null input gives "". An unsupported encoding name returns the input unencoded.
	        if (v == null)
	            return "";
	        try {
	            return URLEncoder.encode(v, enc);
	        } catch (UnsupportedEncodingException e) {
	        	e.printStackTrace();
	        }
	        return v;
	    }

	    public static String urlDecode(String v) {
	        return urlDecodeEx(v,"UTF-8");
	    }

	    public static String urlDecodeEx(String v, String enc) 
	    {
	        // Only UnsupportedEncodingException is caught. A malformed escape such as a trailing
	        // "%" raises IllegalArgumentException to the caller.
	        try {
	            v = URLDecoder.decode(v, enc);
	        } catch (UnsupportedEncodingException e) {
	        	e.printStackTrace();
	        }

	        return v;
	    }


	/**
	 * 获取子view,通过View Id
	 */
	public static View getChildViewByTag(ViewGroup viewGroup, int viewId) {
		// Scans direct children only, compares getId, and returns the first match. The id -1 is
		// treated as "no id" and gives null.
		if(viewId == -1 || viewGroup == null || viewGroup.getChildCount() == 0) {
			return null;
		}
		View view = null;
		for(int i=0;i<viewGroup.getChildCount();i++){
			view = viewGroup.getChildAt(i);
			if(view.getId() == viewId) {
				return view;
			}
		}
		return null;
	}

	/**
	 * 把html文件写到手机
	 * @return file path
	 */
	public static String writeHtml2File(Context ctx, String fileName, String data) {
		String path = null;
		
		if(data != null) {
			try {
				// The "html" subfolder lives under the app's internal files directory. mkdir
				// creates only that one level.
				File dir = new File(ctx.getFilesDir(),"/html/");
				if(!dir.exists()) {
					dir.mkdir();
				}
				File file = new File(dir.getAbsolutePath()+"/"+fileName);
				if(!file.exists()) {
					file.createNewFile();
				}
				// FileOutputStream truncates an existing file, so a repeated call fully replaces
				// the earlier content. getBytes uses the platform default charset.
				try (FileOutputStream fos = new FileOutputStream(file)) {
					fos.write(data.getBytes());
				}
				path = "file://"+file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return path;
	}
	
	
	/**
	 * 把数据写到本地目录的文件中
	 */
	public static void writeDataFile(String fileName, String data) {	
		try {
			// If the local directory does not exist, createNewFile throws and the write is
			// skipped. A null data also fails here and is caught.
			File file = new File(FileUtils.getLocatDirPath() + File.separator + fileName);
			if(!file.exists()) {
				file.createNewFile();
			}
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(data.getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * 深度链接,把非http/ftp的url解析成intent并打开
	 * @param ctx The context used to start the activity.
	 * @param deepLinkUrl The URL to run.
	 * @return 0：链接为空或为http/ftp链接，未处理；1：打开成功；2：打开失败
	 */
	public static int deepLink(Context ctx, String deepLinkUrl) {
		// Stays 2 only when parsing or startActivity throws.
		int status = 2;
		if(deepLinkUrl == null || deepLinkUrl.length() == 0) {
			status = 0;
		} else if(!deepLinkUrl.startsWith("http") && !deepLinkUrl.startsWith("ftp")) {
			try {
				DBTLogger.LogD("API", "使用Deeplink:"+deepLinkUrl);
						
				// URI_INTENT_SCHEME parses both "intent:" syntax and plain scheme URIs into an
				// Intent.
				Intent intent = Intent.parseUri(deepLinkUrl, Intent.URI_INTENT_SCHEME);
				// Adding BROWSABLE and clearing the component and selector make the link resolve
				// only through intent filters that accept browsable intents, never to a component
				// named in the URI. NEW_TASK lets a non-Activity context start it.
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(null);
				intent.setSelector(null);
				ctx.startActivity(intent);
				status = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			status = 0;
		}
		return status;
	}

	public static String MD5(String sourceStr){
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(sourceStr.getBytes());
			// Each digest byte is widened to 0..255 and written as two hex digits: -1 becomes "FF"
			// and 5 becomes "05". The result is 32 uppercase characters.
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			result = buf.toString();
			result = result.toUpperCase();
		}
		catch (Exception e){
			e.printStackTrace();
			// A null sourceStr throws inside the try and yields null rather than "".
			result = null;
		}
		return result;
	}

	///check app is installed
	public static boolean checkInstallPkg(Context ctx, String pkgname) {
		if(ctx == null || pkgname == null)
			return false;

		PackageManager pm = ctx.getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which maps
			// to false.
			pm.getPackageInfo(pkgname, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
			DBTLogger.LogD("API", pkgname+"未安装.");
		}

		return false;
	}

}
