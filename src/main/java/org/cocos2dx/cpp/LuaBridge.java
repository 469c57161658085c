/*
 * Bridges Java and the engine's Lua side through native methods, in both directions. A Lua-to-Java
 * call arrives as a method name plus a native call ID, wrapped in a LuaObject that reads arguments
 * and writes results by that ID. Java-to-Lua messages go through the callLua overloads, which
 * forward an integer message ID and a typed payload to native code. The static activity reference
 * set by init and cleared by onDestory gates every callLua overload: while it is null, nothing is
 * sent.
 */
package org.cocos2dx.cpp;

public class LuaBridge {

    /**
     * Set by init and nulled by onDestory; this class reads it only as the null check deciding
     * whether callLua may reach native code.
     */
    static AppActivity s_activity;

    /**
     * lua call Java callback
     */
    public static interface LuaCallCenter {
    }

    /**
     * Java call lua object
     */
    public static class LuaObject {
        /**
         * Name of the Java method Lua asked for; SdkInterface.onLuaCall looks it up in its
         * reflection map.
         */
        public String name = null;
        /**
         * Native handle for the in-flight call; every argument read and result write passes it so
         * native code can match the request to that call.
         */
        private long mCallID = 0;
        /**
         * Position of the next argument to read, starting at 1; each getter reads this slot and
         * then advances it by one.
         */
        private int mArgIndex = 0;


        public LuaObject(String methodName, long callid) {
            name = methodName;
            mCallID = callid;
            mArgIndex = 1;
        }

        /**
         * Rewinds the cursor to the first argument; NativeCall.call does this before dispatch, so
         * handlers always start reading at slot 1.
         */
        public void reset() {
            mArgIndex = 1;
        }

        /**
         * Native code returns a double, and the cast truncates toward zero, so 2.9 gives 2 and
         * -2.9 gives -2.
         */
        public int getInt() {
            int num = (int) getArgNumber(mCallID, mArgIndex);
            mArgIndex++;
            return num;
        }

        /**
         * Narrows the native double to float, so digits beyond about seven significant figures are
         * lost.
         */
        public float getFloat() {
            float num = (float) getArgNumber(mCallID, mArgIndex);
            mArgIndex++;
            return num;
        }

        public double getDouble() {
            double num = getArgNumber(mCallID, mArgIndex);
            mArgIndex++;
            return num;
        }

        /**
         * The getters never check an argument's type, so a handler must read arguments in the
         * order Lua passed them; each getter consumes one slot.
         */
        public String getString() {
            String str = getArgString(mCallID, mArgIndex);
            mArgIndex++;
            return str;
        }

        public boolean getBool() {
            boolean b = getArgBool(mCallID, mArgIndex);
            mArgIndex++;
            return b;
        }

        /**
         * Widens the int to double for the single numeric native writer; addResult passes no
         * index, whereas setResult names the slot.
         */
        public void addResult(int val) {
            addResultNumber(mCallID, val);
        }

        public void addResult(float num) {
            addResultNumber(mCallID, num);
        }

        public void addResult(double num) {
            addResultNumber(mCallID, num);
        }

        public void addResult(String val) {
            addResultString(mCallID, val);
        }

        public void addResult(boolean b) {
            addResultBool(mCallID, b);
        }
        /**
         * Asks native code for the argument total without moving the cursor, so a handler can use
         * it to avoid reading past the last argument.
         */
        public int getArgCount(){
            return LuaBridge.getArgCount(mCallID);
        }
		
		 /**
		  * There is no int overload, so an int argument resolves to this float version; 16777217
		  * would arrive as 16777216.
		  */
		 public void setResult(int index, float num) {
            setResultNumber(mCallID, index,num);
        }
        public void setResult(int index, double num) {
            setResultNumber(mCallID, index,num);
        }
        public void setResult(int index, String val) {
            setResultString(mCallID, index,val);
        }

        public void setResult(int index, boolean b) {
            setResultBool(mCallID, index,b);
        }
    }

    /**
     * Must run before any callLua overload can deliver; until then every message is dropped.
     */
    static void init(AppActivity activity) {
        s_activity = activity;
    }

    /**
     * The argument is ignored and the reference is always cleared, so later callLua calls are
     * dropped.
     */
    static void onDestory(AppActivity activity) {
        s_activity = null;
    }

    /**
     * 发送消息给Lua
     *
     * @param arg0 消息ID
     */
    public static void callLua(int arg0) {
        // Unlike the other overloads, a dropped message here is not logged, even in debug mode.
        if (s_activity != null) {
            nativeCallLua(arg0);
        }
    }

    /**
     * Each overload below follows the same shape: deliver when an activity is registered,
     * otherwise log the arguments only when debug mode is on.
     */
    public static void callLua(int arg0, int arg1) {
        if (s_activity != null) {
            nativeCallLuaI(arg0, arg1);
        } else if (AppActivity.IsDebug) {
            AppActivity.logDebug("callLua failed:" + arg0 + "," + arg1);
        }
    }


    public static void callLua(int arg0, String arg1) {
        if (s_activity != null) {
            nativeCallLuaS(arg0, arg1);
        } else if (AppActivity.IsDebug) {
            AppActivity.logDebug("callLua failed:" + arg0 + "," + arg1);
        }
    }

    public static void callLua(int arg0, String arg1, int arg2) {
        if (s_activity != null) {
            nativeCallLuaSI(arg0, arg1, arg2);
        } else if (AppActivity.IsDebug) {
            AppActivity.logDebug("callLua failed:" + arg0 + "," + arg1 + "," + arg2);
        }
    }


    public static void callLua(int arg0, String arg1, double arg2) {
        if (s_activity != null) {
            nativeCallLuaSF(arg0, arg1, arg2);
        } else if (AppActivity.IsDebug) {
            AppActivity.logDebug("callLua failed:" + arg0 + "," + arg1 + "," + arg2);
        }
    }
	
	/**
	 * 主动调用lua,带 3个字符串 
	 * arg0:方法id
	 * arg1:对应Lua事件id
	 * arg2:对应参数
	 * arg3:对应参数
	 */
    public static void callLua(int arg0, String arg1,String arg2,String arg3) {
        if (s_activity != null) {
            nativeCallLuaSSS(arg0, arg1,arg2,arg3);
        } else if (AppActivity.IsDebug) {
            AppActivity.logDebug("callLua failed:" + arg0 + "," + arg1 + "," + arg2 + "," + arg3);
        }
    }

    public static void callLua(int arg0, String arg1, boolean arg2) {
        if (s_activity != null) {
            nativeCallLuaSB(arg0, arg1, arg2);
        } else if (AppActivity.IsDebug) {
            AppActivity.logDebug("callLua failed:" + arg0 + "," + arg1 + "," + arg2);
        }
    }


    /**
     * @param arg0 消息ID
     */
    private native static void nativeCallLua(int arg0);

    private native static void nativeCallLuaI(int arg0, int arg1);

    private native static void nativeCallLuaIK(int arg0, boolean arg1);
	
	/**
	 * 主动调用lua,2个参数
	 * arg0:方法id
	 * arg1:对应Lua事件id
	 */
    private native static void nativeCallLuaS(int arg0, String arg1);
	
	/**
	 * 主动调用lua,3个参数,可以多传参数拼接
	 * arg0:方法id
	 * arg1:对应Lua事件id
	 * arg2:对应参数
	 * arg3:对应参数
	 */
    private native static void nativeCallLuaSSS(int arg0, String arg1, String arg2, String arg3);

    private native static void nativeCallLuaSI(int arg0, String arg1, int arg2);

    private native static void nativeCallLuaSF(int arg0, String arg1, double arg2);

    private native static void nativeCallLuaSB(int arg0, String arg1, boolean arg2);


    /**
     * Numeric results always travel as double, which is why the int and float overloads widen
     * before calling.
     */
    private native static void addResultNumber(long callid, double v);

    private native static void addResultBool(long callid, boolean v);

    private native static void addResultNil(long callid);

    private native static void addResultString(long callid, String v);
	
	private native static void setResultNumber(long callid, int index,double v);
	
	private native static void setResultString(long callid, int index,String v);
					
	private native static void setResultBool(long callid, int index,boolean v);

	private native static void setResultNil(long callid, int index);

    /**
     * The readers take the 1-based index that LuaObject's cursor supplies.
     */
    private native static int getArgCount(long callid);

    private native static int getArgType(long callid, int idx);

    private native static double getArgNumber(long callid, int idx);

    private native static String getArgString(long callid, int idx);

    private native static boolean getArgBool(long callid, int idx);
}
