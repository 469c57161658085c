/*
 * Unchecked casts from Object to generic Map and List types, with null passing through. Because
 * generics are erased, only the raw Map or List type is checked here. Wrong key, value or element
 * types show up later as ClassCastException where an entry is used.
 */
package com.valdarix.common.utils;

import java.util.List;
import java.util.Map;

public class TypeCasts {
	public static Map<String, Object> CastToMap_SO(Object entry) {
		return (Map<String, Object>) entry;
	}

	public static Map<String, Integer> CastToMap_SI(Object entry) {
		return (Map<String, Integer>) entry;
	}
	
	public static Map<String, String> CastToMap_SS(Object entry) {
		return (Map<String, String>) entry;
	}

	public static List<Map<String, Object>> CastToList_SO(Object entry) {
		return (List<Map<String, Object>>) entry;
	}
	
	public static List<Map<String, String>> CastToList_SS(Object entry) {
		return (List<Map<String, String>>) entry;
	}

	public static List<Map<?, ?>> CastToList_M(Object entry) {
		return (List<Map<?, ?>>) entry;
	}
	
	public static List<String> CastToList_S(Object entry) {
		return (List<String>) entry;
	}
}
