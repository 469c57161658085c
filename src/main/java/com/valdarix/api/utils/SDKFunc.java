/*
 * A second set of static helpers that mirrors SDKCommonFunc but with different rules. The file
 * name is taken as the last path segment of the URL. isForeground asks ActivityManager for the
 * process importance, the lock state and the top task instead of UserApp. isUrl only rejects null
 * or empty strings. The methods share no state.
 */
package com.valdarix.api.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.Toast;

import com.valdarix.common.DBTLogger;
import com.valdarix.common.ct.CtUrlHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class SDKFunc {
	/**
	 * 获取下载到本地文件的名字
	 * @param url
	 */
	public static String getUrlFileName(String url) {
		String fileName = null;
		if(url != null) {
			// The last "/" segment becomes the name, query included: "x/y.png?v=1" gives
			// "y.png?v=1". split drops trailing empty strings, so "a/b/" gives "b".
			String[] urlArray = url.split("/");
			fileName = urlArray[urlArray.length-1];
			if( !fileName.contains(".")) {
				DBTLogger.LogD("", "getFileName url不是文件");
				fileName = null;
			}
		} else {
			
			DBTLogger.LogD("", "getFileName url 为空");
		}
		
		return fileName;
	}
	
	/**
	 * 根据高度,按比例调整图片大小
	 */
	public static Bitmap resizeImage (Context ctx, Bitmap bitmap, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Same scaling as SDKCommonFunc.resizeImage: one factor, newHeight/height, is applied to
		// both axes.
		int newHeight = RequestUtil.changeDensity(ctx, h);
		
		Matrix matrix = new Matrix();

		float scaleHeight = ((float) newHeight) / height;

		matrix.postScale(scaleHeight, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width,
				height, matrix, true);
	}
	

	/**
	 * 判断当前App是否处于栈顶	
	 * context  当前操作的context
	 * return true 处于顶端  或者false 处于后台  
	 */
	public static boolean isForeground(Context ctx) {
		 String className = ctx.getClass().getName();
		 if(ctx == null || TextUtils.isEmpty(className)) {
			 return false;
		 }

		// Finds this app's entry by package name and stops at that entry either way. It returns
		// true only if the process is foreground, the keyguard is not restricting input, and the
		// top activity of the most recent task has ctx's class name.
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(ctx.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && (!screenIsBlack(ctx))) {
					// getRunningTasks(1) returns at most one task, the most recent one.
					List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
					if(list != null&&list.size() > 0) {
						ComponentName cpn = list.get(0).topActivity;
						if(className.equals(cpn.getClassName())){
							return true;
						}
					}
				}
				break;
			}
		}
		return false;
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
		AdSize adSize = new AdSize();
		
		// Same fitting as SDKCommonFunc.getBannerSize: the height is scaled to the 100-unit
		// maximum, then the ratio is reduced if the width would exceed the screen width.
		int screenWidth = RequestUtil.getDeviceSceenWidth(ctx);
		RequestUtil.getDeviceSceenHeight(ctx);
		
		int bannerMaxHeight = RequestUtil.changeDensity(ctx, 100);
		
		float ratio = ((float)bannerMaxHeight)/((float)adHeight);
		if(adWidth*ratio > screenWidth) {
			ratio = ((float)screenWidth)/(float)adWidth;
		}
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
		int id = -1;
		try {
			// -1 is returned when CtUrlHelper throws for an unknown type or name.
			id = CtUrlHelper.getIdByName(typeName, name);
		} catch (Exception e){
			e.printStackTrace();
			DBTLogger.LogE("API", name + " is not exits");//app 中没有layout.id_name
		}
		return id;
	}
	
	public static boolean isUrl(String url){
		// Only null or empty strings are rejected. Unlike SDKCommonFunc.isUrl, no scheme check is
		// made.
		if(url == null || url.length() == 0)
			return false;
		else
			return true;
	}
	
	/**
	 * 调用android自带方法，显示弹框
	 */
	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}
	
	  public static String urlEncode(String v) {
	        return urlEncodeEx(v,"UTF-8");
	    }

	    /**
	     * A null input gives "". An unsupported encoding returns the input unencoded.
	     */
	    public static String urlEncodeEx(String v, String enc) {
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
	        // An unsupported encoding is ignored silently and the input is returned as is.
	        try {
	            v = URLDecoder.decode(v, enc);
	        } catch (UnsupportedEncodingException ignored) {
	        }
	        return v;
	    }
}
