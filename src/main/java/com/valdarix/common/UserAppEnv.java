/*
 * Holds an application Context that callers set from outside, plus a lazily created instance whose
 * native methods come from the libraries loaded by initStaticLibrary(). Those libraries must be
 * loaded before any native method is called.
 */
package com.valdarix.common;

import android.content.Context;
import android.support.annotation.Keep;

import com.valdarix.common.utils.CommonUtil;

@Keep
public class UserAppEnv {
	public final static String TAG = UserAppEnv.class.getSimpleName();
	public static Context appContext = null;
    static  UserAppEnv appJni = null;


    public static Context getAppMain(){
		// Throws when appContext has not been assigned, so getAppEnv() fails the same way until it
		// is set.
		if(appContext==null) throw new RuntimeException("Dbt Application is Null");
		return appContext;
	}

	//自己封装一个UserAppEnv类，唯一获取UserAppEnv对象的方法，先判定其AppMian是否不为空
	public static synchronized UserAppEnv getAppEnv() {
		if(getAppMain()==null){
			return null;
		}
		if(appJni==null){
			appJni = new UserAppEnv();
		}
		return appJni;
	}
	public static void initStaticLibrary(Context appContext) {  //加载本地库
		try{
			// Loads c++_shared first, then valdarix.
			CommonUtil.loadLibrary("c++_shared");
			CommonUtil.loadLibrary("valdarix");
		}catch(UnsatisfiedLinkError ex){
			throw new RuntimeException("WARNING: Could not load library!");
		}
	}




    public native Object jniCall(String actionKey , Object data);

    public native String sendAndRecvByDbtClient(String actionKey ,String deviceKey ,  String msg, int msgType) ;

    public native boolean sendDataByDbtClient(String actionKey ,String deviceKey , String msg, int msgType);
}
