// Stand-in for the cocos2d-x engine's Lua side of LuaBridge's natives (a Robolectric shadow): it holds the
// arguments of the Lua call in progress, and records and prints each message and result sent back to Lua.
package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(LuaBridge.class)
public class ShadowLuaBridge {
    /** Every message and result that reached Lua, in order, as "nativeCallLuaSB(9002, isNetworkOK, true)". */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    private static long sCallId;
    private static List<Object> sArgs = Collections.emptyList();

    /** Plays one Lua call into Java, as the engine does: NativeCall.call with the call's arguments. */
    public static synchronized void callJava(String method, Object... args) {
        sArgs = Arrays.asList(args);
        NativeCall.call(method, ++sCallId);
    }

    private static void record(String name, Object... values) {
        String line = name + Arrays.toString(values).replace('[', '(').replace(']', ')');
        sent.add(line);
        System.out.println("lua <- " + line);
    }

    @Implementation protected static void nativeCallLua(int id) { record("nativeCallLua", id); }
    @Implementation protected static void nativeCallLuaI(int id, int v) { record("nativeCallLuaI", id, v); }
    @Implementation protected static void nativeCallLuaS(int id, String s) { record("nativeCallLuaS", id, s); }
    @Implementation protected static void nativeCallLuaSSS(int id, String a, String b, String c) { record("nativeCallLuaSSS", id, a, b, c); }
    @Implementation protected static void nativeCallLuaSI(int id, String s, int v) { record("nativeCallLuaSI", id, s, v); }
    @Implementation protected static void nativeCallLuaSF(int id, String s, double v) { record("nativeCallLuaSF", id, s, v); }
    @Implementation protected static void nativeCallLuaSB(int id, String s, boolean v) { record("nativeCallLuaSB", id, s, v); }

    @Implementation protected static void addResultNumber(long callid, double v) { record("addResultNumber", callid, v); }
    @Implementation protected static void addResultBool(long callid, boolean v) { record("addResultBool", callid, v); }
    @Implementation protected static void addResultString(long callid, String v) { record("addResultString", callid, v); }
    @Implementation protected static void setResultNumber(long callid, int index, double v) { record("setResultNumber", callid, index, v); }
    @Implementation protected static void setResultString(long callid, int index, String v) { record("setResultString", callid, index, v); }
    @Implementation protected static void setResultBool(long callid, int index, boolean v) { record("setResultBool", callid, index, v); }

    @Implementation protected static int getArgCount(long callid) { return sArgs.size(); }
    @Implementation protected static double getArgNumber(long callid, int idx) { return ((Number) sArgs.get(idx - 1)).doubleValue(); }
    @Implementation protected static String getArgString(long callid, int idx) { return String.valueOf(sArgs.get(idx - 1)); }
    @Implementation protected static boolean getArgBool(long callid, int idx) { return (Boolean) sArgs.get(idx - 1); }
}
