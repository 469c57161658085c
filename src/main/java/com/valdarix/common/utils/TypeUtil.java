/*
 * Converts untyped values to strings and numbers. The Def variants return the given default where
 * the value is null or cannot be parsed.
 */
package com.valdarix.common.utils;

public class TypeUtil {

	public static String ObjectToString(Object obj) {
		return obj == null ? "" : String.valueOf(obj);
	}

	public static String ObjectToStringDef(Object obj, String def) {
		return obj == null ? def : obj.toString();
	}

	public static int ObjectToIntDef(Object obj, int def) {
		if (obj instanceof Number) {
			// Numbers are narrowed, so 3.9 becomes 3.
			return ((Number) obj).intValue();
		}
		try {
			// A null obj throws here and returns def, as does text such as "3.5".
			return Integer.parseInt(obj.toString().trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long ObjectToLongDef(Object obj, long def) {
		if (obj instanceof Number) {
			return ((Number) obj).longValue();
		}
		try {
			return Long.parseLong(obj.toString().trim());
		} catch (Exception e) {
			return def;
		}
	}

	// 不是数字时抛出异常
	public static double ObjectToDouble(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).doubleValue();
		}
		// Null or non-numeric text throws; "1e3" gives 1000.0.
		return Double.parseDouble(obj.toString().trim());
	}
}
