/*
 * Base class for the SDK layer: no-op lifecycle hooks plus reflection dispatch that routes Lua
 * calls to Java methods. A subclass supplies a handler object from createLuaCallCenter.
 * initLuaCallCenter collects that object's public methods taking exactly one LuaObject, keyed by
 * name, and onLuaCall invokes the one whose name matches the request. initLuaCallCenter must run
 * before onLuaCall can do anything, and onDestroy drops the handler so later calls are ignored.
 */
package org.cocos2dx.cpp;

import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class SdkInterface {
    // lua call object
    private LuaBridge.LuaCallCenter __luaCallCenter = null;
	protected AppActivity mActivity = null;

	/**
	 * Keyed by method name; a name from Lua with no entry is ignored without any error.
	 */
	protected HashMap<String, Method> mMethodList=new HashMap<String, Method>();
    public SdkInterface() {

    }

    public void onPause(AppActivity activity) {

    }

    public void onResume(AppActivity activity) {

    }
	
	 public void onActivityResult(AppActivity activity,int requestCode, int resultCode, Intent data) {

    }

    public void onDestroy(AppActivity activity) {
        mActivity=null;
        __luaCallCenter = null;
    }
	
    public void init(AppActivity cocos2dxactivity) {
        mActivity=cocos2dxactivity;
    }
    
	public void onRequestPermissionsResult(final AppActivity activity,final int requestCode) {
		
	}

    public LuaBridge.LuaCallCenter createLuaCallCenter() {
        return null;
    }

    /**
     * Errors thrown inside a handler method arrive wrapped in InvocationTargetException, which
     * NativeCall catches and reports.
     */
    public void onLuaCall(LuaBridge.LuaObject object) throws InvocationTargetException, IllegalAccessException {
		Method func = mMethodList.get(object.name);
		if (func != null && __luaCallCenter != null) {
			func.invoke(__luaCallCenter, object);
		}
    }
	
	 public void initLuaCallCenter() {
        LuaBridge.LuaCallCenter luacenter = createLuaCallCenter();
        // On a null handler the method returns before anything is replaced, so any earlier handler
        // and map stay in place.
        if (luacenter == null) return;
        __luaCallCenter = luacenter;
        Class clazz = luacenter.getClass();
        mMethodList.clear();
        // getMethods lists only public methods, inherited ones included, so private or protected
        // handlers are never registered.
        Method[] methods = clazz.getMethods();
        for (Method method : methods) {
            if (method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == LuaBridge.LuaObject.class) {
                String methodname = method.getName();
                mMethodList.put(methodname, method);
            }
        }
    }
	
	 public void initAfterCocos(AppActivity activity) {

    }
    /**
     * Non-static inner class, so creating one needs an enclosing SdkInterface instance, as in
     * sdk.new PayInfo(...).
     */
    public class PayInfo {
        public PayInfo(String productID, String orderID, String payID, int priceCent) {
            this.productID = productID;
            this.orderID = orderID;
            this.payID = payID;
            this.priceCent = priceCent;
        }

        public String productID;
        public String orderID;
        public String payID;
        public int priceCent;
    }

    public void onIAPPaySuccess(String transactionID, String productID, String payID, PayInfo info) {

    }

    public String getDeviceID() {
        return null;
    }

    public boolean exitGame(AppActivity mainActivity) {
        return false;
    }
}
