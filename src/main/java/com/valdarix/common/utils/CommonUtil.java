/*
 * Collects independent static helpers that share no state. They cover decimal rounding, dp/px
 * conversion and screen size, regex checks on strings, and turning exception chains into readable
 * SQL and Oracle messages. They also handle full-width to half-width text, local IP lookup,
 * reading a build time from assets, random numbers, date formatting, day differences in GMT+8,
 * file names from URLs and an IMEI plausibility check. getExceptionMsg walks to the root cause and
 * then picks getOraExceptionMessage or getSqlErrorMsg. getLocalIpAddress delegates to intToIp or
 * getLocalMobileIp by network type and, like it, takes the app from UserApp.curApp().
 */
package com.valdarix.common.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.valdarix.common.UserApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Keep
public class CommonUtil {

	private static final String TAG = "DBT-"+CommonUtil.class.getSimpleName();

    /**
     * Rounds half up through a BigDecimal built from Double.toString, so the decimal text is
     * rounded rather than the binary value: round(2.345, 2) gives 2.35. Dividing by one at the
     * given scale does the rounding, and a negative scale throws IllegalArgumentException.
     */
    public static double round(double v, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
       }

       BigDecimal b = new BigDecimal(Double.toString(v));
       BigDecimal one = new BigDecimal("1");

       return b.divide(one, scale, BigDecimal.ROUND_HALF_UP)
           .doubleValue();
    }

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to nearest: at density 1.5, 15
		// dip is 22.5 + 0.5 = 23 px.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding as dip2px in the other direction: 45 px at density 1.5 gives 30 + 0.5 =
		// 30.5, which the cast cuts to 30.
		return (int) (pxValue / scale + 0.5f);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static int getScreenWidth(Context ctx) {
		// Stays 0 for a null context, and below API 17 also for any context that is not an
		// Activity.
		int nWinSize = 0;
		if (ctx != null) {
			// From API 17 the width comes from the resources' display metrics; older Activities
			// read it from the default Display.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				DisplayMetrics metric = ctx.getResources().getDisplayMetrics();
				nWinSize = metric.widthPixels;
			} else {
				if (ctx instanceof Activity) {
					Activity act = (Activity)ctx;
					WindowManager windowManager = (WindowManager)act.getSystemService(Context.WINDOW_SERVICE);
			        Display display = windowManager.getDefaultDisplay();
			        DisplayMetrics outMetrics = new DisplayMetrics();

					nWinSize = outMetrics.widthPixels;
					nWinSize = display.getWidth();

				}
			}
		}

		return nWinSize;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static int getScreenHeight(Context ctx) {
		// Same rules and fallbacks as getScreenWidth, applied to the height.
		int nWinSize = 0;
		if (ctx != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				DisplayMetrics metric = ctx.getResources().getDisplayMetrics();
				nWinSize = metric.heightPixels;
			} else {
				if (ctx instanceof Activity) {
					Activity act = (Activity)ctx;
					WindowManager windowManager = (WindowManager)act.getSystemService(Context.WINDOW_SERVICE);
			        Display display = windowManager.getDefaultDisplay();
			        DisplayMetrics outMetrics = new DisplayMetrics();
					nWinSize = outMetrics.heightPixels;
					nWinSize = display.getHeight();
				}
			}
		}

		return nWinSize;
	}

	/**
	 * 判断是否为字母
	 */
	public static boolean isAlph(String str) {
		// One or more ASCII letters and nothing else, so an empty string gives false.
		String rgEx = "^[a-zA-Z]+$"; 
		Pattern rgPt = Pattern.compile(rgEx);
		Matcher rgMc = rgPt.matcher(str);

		return rgMc.matches();
	}	
	
	/**
	 * 判断是否为数字
	 */
	public static boolean isNum(String str) 
	{
		// At least one ASCII digit and nothing else, so signs, spaces and decimal points fail.
		String rgEx = "^[0-9]+$";
		Pattern rgPt = Pattern.compile(rgEx);
		Matcher rgMc = rgPt.matcher(str);

		return rgMc.matches();
	}

	/**
	 * 检查是否为字母数字组合
	 */
	public static boolean isNumAlph(String str) {
		String rgEx = "^[a-zA-Z0-9]+$"; 
		Pattern rgPt = Pattern.compile(rgEx);
		Matcher rgMc = rgPt.matcher(str);
		
		return rgMc.matches();
	}

	/**
	 * 检查是否为手机号码
	 */
	public static boolean isMobile(String str) {
		// 第一位为1，第二位为任意数字，后面9位为数字
		String rgEx = "^(1[0-9])\\d{9}$";
		// Exactly 11 digits with a leading 1; separators and a country prefix are not accepted.
		Pattern rgPt = Pattern.compile(rgEx);
		Matcher rgMc = rgPt.matcher(str);
		return rgMc.matches();
	}

	/**
	 * 检查是否为Email格式
	 */
	public static boolean isEmail(String str) {
		// The local part needs at least two characters, alphanumeric at both ends, with optional
		// single separators between them. Domain labels are alphanumeric with at most one
		// hyphenated segment, and the last label is two or more letters.
		String rgEx = "^[a-z0-9A-Z]([-|\\.|_]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern rgPt = Pattern.compile(rgEx);
		Matcher rgMc = rgPt.matcher(str);
		return rgMc.matches();
	}

	public static String getExceptionMsg(Throwable exp) {
		// Get the underlying Exception
		while ((exp.getCause() != null) && (exp.getCause() != exp)) {
			exp = exp.getCause();
		}

		String msg = exp.getMessage();

		// The simple-name test also matches java.sql.SQLException itself, so the instanceof branch
		// is reached only by subclasses with a different simple name.
		if (exp.getClass().getSimpleName().equals("SQLException")) {
			msg = getOraExceptionMessage(exp);
		} else if(exp instanceof SQLException){
			msg = getSqlErrorMsg(exp);
		}

		return msg;
	}

	public static String getOraExceptionMessage(Throwable e) {
		Throwable x = e;
		// strip of wrapper messages
		while ((x.getCause() != null)
				&& !x.getClass().getSimpleName().equals("SQLException")) {
			x = x.getCause();
		}
		String sMsg = x.getMessage();
		if (sMsg != null && sMsg.indexOf("ORA-") != -1) {
			int iPos = "ORA-00000:".length();
			sMsg = sMsg.replaceAll("PL/SQL: ORA-", "PL/SQL: ORA_");
			if (sMsg.indexOf("ORA-", iPos) != -1) {
				sMsg = sMsg.substring(iPos, sMsg.indexOf("ORA-", iPos)).trim();
			} else {
				sMsg = sMsg.substring(iPos).trim();
			}
			sMsg = sMsg.replaceAll("PL/SQL: ORA_", "PL/SQL: ORA-");
		}
		return sMsg;
	}

	/**
	 * 获取SQL错误消息代码
	 * 
	 * @param error
	 * @return
	 */
	public static String getSqlErrorMsg(Throwable error) {
		// 获取底层原始的错误异常
		while ((error.getCause() != null)
				&& (error.getCause() != error)) { // 发现错误根源（根本原因）
			error = error.getCause();
		}

		String msg = error.getMessage();

		if (error instanceof SQLException && msg != null) {
			// Keeps only the first line, then drops everything up to the first colon, leaving the
			// space after it. A message without ": " is kept whole, since indexOf gives -1 and
			// adding 1 makes 0.
			int lineEnd = msg.indexOf("\n");
			if (lineEnd != -1) {
				msg = msg.substring(0, lineEnd);
			}
			msg = msg.substring(msg.indexOf(": ") + 1);
		}

		return msg;
	}

    /******************************************************************************** 
     *  Function Name  : getLineNumber
     *  Description    : This method returns the Line no, or -1 if there is no stack trace
     *  Method Parameter: Exception
     *  Return Value  	:  int 
     ********************************************************************************/
    public static int  getLineNumber( Exception error )
    {    	
    	// Takes the line of the top frame, where the stack trace was filled in, and returns -1
    	// when the trace is empty.
    	StackTraceElement[] trace=error.getStackTrace();
    	if( trace != null && trace.length != 0 ){
    		return trace[0].getLineNumber();
    	}
    	
    	return -1;
    }

    /** 
	  * 全角转半角 
	  * @param input String. 
	  * @return 半角字符串. 
	  */  
	public static String ToDBC(String input) {  
		char[] c = input.toCharArray();  
		for (int i = 0; i < c.length; i++) {  
			// U+3000, the full-width space, becomes an ASCII space.
			if (c[i] == 12288) {  
				c[i] = (char) 32;  
				continue;  
			}  

			// Full-width forms 65281 to 65374 shift down by 65248 onto ASCII 33 to 126, so
			// full-width '０' (65296) becomes '0' (48).
			if (c[i] > 65280 && c[i] < 65375)  
				c[i] = (char) (c[i] - 65248);  
		}  
		return new String(c);  
	}  

	/**
	 * 生成UUID
	 * @return String
	 */
	public static String createGUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 获取本地主机地址
	 * 
	 * @return
	 */
	public static String getLocalIpAddress() {
		String ip = "";
        // Uses the application from UserApp.curApp(). The result stays "" when there is no active
        // network or when that network is neither Wi-Fi nor mobile.
        ConnectivityManager conMann = (ConnectivityManager)UserApp.curApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMann.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // connected to the internet
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            	WifiManager wifiManager = (WifiManager)UserApp.curApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                ip = intToIp(ipAddress);
                UserApp.LogD("wifi_ip地址为------" + ip);
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // connected to the mobile provider's data plan
                ip = getLocalMobileIp();
                UserApp.LogD("本地ip-----" + ip);
            }
        }
		return ip;
	}

	/**
	 * wifi解析ipaddress
	 */
	private static String intToIp(int ipInt) {
		StringBuilder sb = new StringBuilder();
		// The Wi-Fi address integer holds its lowest byte first, so the bytes are written from low
		// to high to get dotted order.
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	/**
	 * 获取第一个非回环、非链路本地的IP地址
	 * 
	 * @return
	 */
	private static String getLocalMobileIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				// 获取到中的每一个对象
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enIpAddr = intf
						.getInetAddresses(); enIpAddr.hasMoreElements();) {
					// 获取中的每一个IP地址对象
					InetAddress inetAddress = enIpAddr.nextElement();
					// The first address that is neither loopback nor link-local wins, in the order
					// the interfaces report them, so it may be IPv4 or IPv6. The result is "" if
					// none qualifies or on SocketException.
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return "";
	}

	
	public static long getBuildTime(Context ctx) {
		long BuildTime = 0;
		try {
			// Only the first non-empty line is parsed, via TypeUtil.ObjectToLongDef with default
			// 0; a missing asset or a read error leaves 0.
			InputStream is = ctx.getAssets().open("PublicRes/pub/build.info");
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String temp;
			while ((temp = bufReader.readLine()) != null) {
				if (temp.length() > 0) {
					BuildTime = TypeUtil.ObjectToLongDef(temp, 0);
					break;
				}
			}

			bufReader.close();
		} catch (IOException e) {
			UserApp.LogD("build.info读取失败:" + e.getMessage());
		}
		return BuildTime;
	}

	/**
	 * 产生一个随机数
	 */
	public static int getRandom(int min, int max) {
		// Both bounds are inclusive: with min 1 and max 6, Math.random() * 6 lies in [0, 6), and
		// adding 1 and truncating gives 1 to 6.
		return (int) (min + Math.random() * (max - min + 1));
	}
	
	/**
	 * 时间戳转换成日期
	 * @param pTime
	 * @param format :日期时间格式：如"yyyy年MM月dd日HH时mm分ss秒"或"yyyy-MM- dd HH:mm:ss"
	 * @return
	 */
	public static String date2TimeStamp( long pTime, String format, TimeZone timeZone){
		String s = "";
		try {
			Date data = new Date( pTime );
			// Formats a millisecond timestamp in the given zone. Any failure, such as an invalid
			// pattern, is printed and yields an empty string.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
			simpleDateFormat.setTimeZone(timeZone);
			s = simpleDateFormat.format(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
		
	}
	
	/**
	 * //字符串倒序 "Hello! World!"变成 "!dlroW !olleH"
	 * @param s
	 * @return
	 */
	public static String getReverseString( String s ){
		StringBuilder sb = new StringBuilder(s);  
		return sb.reverse().toString();
	}

    /**
     * 加载so
     * @param libName
     * @return
     */
    public static boolean loadLibrary( String libName ){
        // Only a null or empty name returns false. System.loadLibrary failures are not caught, so
        // they reach the caller as UnsatisfiedLinkError.
        if( libName == null || libName.isEmpty() ){
            Log.e(TAG, "loadLibrary libName为空");
            return false;
        }
        Log.d(TAG, "load" + libName + " so" );
        System.loadLibrary(libName);
        return true;
    }

    /**
     * 按东八区计算两个时间戳相差的天数
     * @return
     */
    public static int getIntervalDay( long time1, long time2 ){
        long maxDayTime = 0;
        long minDayTime = 0;
        // Ordering the two timestamps keeps the result from going negative.
        if( time1 > time2 ){
            maxDayTime = time1;
        }else{
            maxDayTime = time2;
        }

        if( time1 > time2 ){
            minDayTime = time2;
        }else{
            minDayTime = time1;
        }
        Date currentData = new Date(maxDayTime);
        Date firstData = new Date(minDayTime);
        // Counts calendar-day boundaries in GMT+8, not 24-hour spans, so 23:00 and 01:00 the next
        // day give 1.
        Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
        currentCalendar.setTime(currentData);
        Calendar firstCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
        firstCalendar.setTime(firstData);
        int day1 = firstCalendar.get(Calendar.DAY_OF_YEAR);
        int day2 = currentCalendar.get(Calendar.DAY_OF_YEAR);
        int year1 = firstCalendar.get(Calendar.YEAR);
        int year2 = currentCalendar.get(Calendar.YEAR);

        if (year1 != year2) {   //不同年
            int timeDistance = 0 ;
            // Adds the length of each whole year from the earlier year up to, but not including,
            // the later one, using Gregorian leap rules, then corrects by day-of-year. Day 365 of
            // a common year to day 1 of the next gives 365 + (1 - 365) = 1.
            for(int i = year1 ; i < year2 ; i ++)
            {
                if(i%4==0 && i%100!=0 || i%400==0)    //闰年
                {
                    timeDistance += 366;
                }
                else    //不是闰年
                {
                    timeDistance += 365;
                }
            }

            return timeDistance + (day2-day1) ;
        } else {    //同一年
            return day2-day1;
        }
    }

    /**
     * 获取urlfilename
     * @param url
     * @return
     */
    public static String getUrlFileName( String url, String defaultType ){
        if( url != null ){
            String subString = null;
            String suffixes = "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|pdf|rar|zip|docx|doc|apk";
            // The last file name with a listed suffix wins. In "/a/x.zip/b.png" only "b.png" is
            // kept, since the path separator is outside the name's character class.
            Pattern pat = Pattern.compile("[\\w\\-\\.]+[\\.]("+suffixes+")");// 正则判断
            Matcher mc = pat.matcher(url);// 条件匹配
            while (mc.find()) {
                subString = mc.group();// 截取带后缀名的文件名
            }
            // With no match, the name is the MD5 of the whole url plus defaultType, via
            // EncryptUtil.getMD5String; if that throws, null is returned.
            if( TextUtils.isEmpty(subString) ){	//图片名如果为空,采用该url的md5值做图片名称
                try {
                    subString = EncryptUtil.getMD5String(url) + defaultType;
                } catch (Exception ee) {
                    subString = null;
                    UserApp.LogD(TAG, "getUrlFileName md5 加密失败:"+ee.getMessage());
                }
            }
            return subString;
        }else{
            UserApp.LogD(TAG, "getUrlFileName url 为空");
            return null;
        }
    }


    /**
     * 检查IMEI重复值（Android不同的手机获取到的IMEI也会不同，第三方工具修改IMEI这里无法实现判断）
     *
     * @param imei
     * @return true dont repeat ; false repeat
     */
    public static boolean checkIMEI(String imei) {
        // Rejects empty values, lengths outside 14 to 17, and values starting with four zeros;
        // anything else counts as not repeated.
        if (TextUtils.isEmpty(imei)) {
            UserApp.LogD(TAG, "imei 为空 ");
            return false;
        }
        int lenght = imei.length();
        if (lenght < 14 || lenght > 17) {
            UserApp.LogD(TAG, "imei 长度错误 ");
            return false; //长度错误
        }

        if (imei.startsWith("0000")) {
            return false; //0开头，为重复值
        }

        return true;
    }
}
