/*
 * Collects device and app fields for reporting and sends signed report strings off the calling
 * thread. setParam fills the public fields from UserApp once per appId, and reportSever appends an
 * MD5 signature to a query string built by the caller, then hands it with the decoded domain, the
 * fixed IP and the port to NetUtil on a cached thread pool.
 */
package com.valdarix.jh.sdk;

import android.os.Build;
import android.text.TextUtils;

import com.valdarix.common.UserApp;
import com.valdarix.common.net.NetUtil;
import com.valdarix.common.utils.EncryptUtil;
import com.valdarix.jh.utils.ClassUtil;
import com.valdarix.jh.utils.EncodeUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DAUConstant {

	
	/**
	 * instance is volatile, so the unsynchronized first read in this double-checked creation sees
	 * a fully built object.
	 */
	public static DAUConstant getInstance() {
        if (instance == null) {
            synchronized (DAUConstant.class) {
                if (instance == null) {
                	instance = new DAUConstant();
                }
            }
        }
        return instance;
    }
	
	 //广告配置
	 public static int ADS_TYPE_BANNER = 0;			//广告类型 横幅
	 public static int ADS_TYPE_INTERS = 1;          //广告类型 插屏
	 public static int ADS_TYPE_SPLASH = 2;				//广告类型 开屏
	 public static int ADS_TYPE_NATIVE = 3;   // native
	 public static int ADS_TYPE_VIDEO = 4;

	 public static final double SDK_VER = 1.07;
	 static volatile DAUConstant instance;
	 public static final String Reprot_Server_Ip = "203.0.113.10";
	 public static final int Reprot_Server_Port = 7001;
	 public static String UP_VER = "2.1";
	 public static final String Reprot_Server_Domain = "==gbj5ichR3ci9WbuAXdzRWY";
	 public String appId;
	 public String appVer;
	 public String osVer;
	 public String pkg;
	 public String chnl;
	 public String deviceId;
	 public String upVer;
	 public String isbroken;
	 public String moreParam;

	 ExecutorService service = Executors.newCachedThreadPool();

	 public void reportSever(final String param){

		 //插入上报数据
		 if (service == null)
			 service = Executors.newCachedThreadPool();
		 // Each call queues one task; any exception from signing, decoding or sending is printed
		 // and dropped, so the caller never sees it.
		 service.execute(new Runnable() {
			 @Override
			 public void run() {
				 try {
					 //开始上报，附加签名
					 String sig = EncryptUtil.getMD5String( param );
					 // For param "a=1" the sent string is "a=1&sign=" followed by the lowercase
					 // MD5 of "a=1".
					 String signedParam = param + ("&sign=" + sig.toLowerCase());
					 //解码域名
					 String domain = EncodeUtil.getBase64Decode(Reprot_Server_Domain);
					 //发送请求
					 NetUtil.sendDataByDbtClient(signedParam, domain, Reprot_Server_Ip, Reprot_Server_Port);
				 } catch ( Exception e){
					 e.printStackTrace();
				 }
			 }
		 });

	 }

	 public void setParam(){
		 //准备上报数据
		 if (UserApp.curApp() != null) {
			 // Nothing happens when UserApp.curApp() is null; otherwise the fields are collected
			 // again only when appId is empty or differs from DAUAdzManager's current appId.
			 if (!TextUtils.isEmpty(appId) && TextUtils.equals(appId, DAUAdzManager.getInstance().appId)) {
				 return;
			 }

			 appId = DAUAdzManager.getInstance().appId;

			 appVer = UserApp.getVersionName(null);
			 osVer = String.valueOf(Build.VERSION.SDK_INT);
			 pkg = UserApp.getAppPkgName(null);
			 chnl = UserApp.getAppChannel();
			 deviceId = UserApp.getDeviceId(false);
			 // isbroken is "1" on a rooted system, otherwise "0".
			 if (UserApp.isRootSystem()) {
				 isbroken = String.valueOf(1);
			 } else {
				 isbroken = String.valueOf(0);
			 }
			 // A ready-made query fragment starting with "&"; only the model is URL-encoded, and
			 // idfa, idfv and ouid are always empty.
			 moreParam = "&aid=" + UserApp.getAndroidId() +
					 "&model=" + ClassUtil.toURLEncoded(UserApp.getMode()) +
					 "&imei=" + UserApp.getIMEI() +
					 "&imsi=" + UserApp.getIMSI() +
					 "&idfa=" + "" +
					 "&idfv=" + "" +
					 "&ouid=" + "" +
					 "&mac=" + UserApp.getLocalMacAddress(UserApp.curApp());
			 upVer = UP_VER;
		 }
	 }
}
