/*
 * Sorts a list of maps by the value stored under one key, with optional case folding and
 * descending order. compare first normalizes both values, lowercasing strings and then trying
 * TypeUtil.ObjectToDouble. It then picks Chinese-locale collation for strings or compareTo for
 * anything else. sort leaves the list untouched if it holds any non-Map element.
 */
package com.valdarix.common.utils;

import android.support.annotation.Keep;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Keep
public class MapComparator implements Comparator {
	/**
	 * Map内容中的key名字
	 */
	private String key;
	/**
	 * 是否忽略大小写
	 */
	private boolean ignoreCase;
	/**
	 * 是否正序排序
	 */
	private boolean ascending;

	public MapComparator(String key, boolean ignoreCase, boolean ascending) {
		this.key = key;
		this.ignoreCase = ignoreCase;
		this.ascending = ascending;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public int compare(Object v1, Object v2) {
		Object val1 = ((Map) v1).get(key);
		Object val2 = ((Map) v2).get(key);

		if (ignoreCase && (val1 instanceof String) && (val2 instanceof String)) {
			val1 = ((String) val1).toLowerCase();
			val2 = ((String) val2).toLowerCase();
		}

		int result = 0;

		// 先转成double类型，如果能成功，表示是数字
		try {
			// If either conversion throws, whatever was already converted is kept, so val1 may be
			// numeric while val2 stays as it was.
			val1 = TypeUtil.ObjectToDouble(val1);
			val2 = TypeUtil.ObjectToDouble(val2);
		} catch (Exception e) {
			// 不是数字，不处理。
		}

		Collator cmp = Collator.getInstance(Locale.CHINA);
		try {
			// Blank strings, after trim, sort before non-blank ones, and two blanks are equal: ""
			// against "abc" gives -1.
			if ((val1 instanceof String) && (val2 instanceof String)) {
				// 为字符串
				if (val1 == null || ((String) val1).trim().equals(""))
					result = ((String) val2).trim().equals("") ? 0 : -1; // 空字符串放前面
				else {
					if (val2 == null || ((String) val2).trim().equals(""))
						result = 1; // 空字符串放前面
					else
						result = cmp.compare(val1, val2);
				}
			} else {
				// 其它类型，要实现comparable接口
				if (val1 == null) {
					// Null sorts before non-null, and two nulls compare equal.
					if (val2 != null)
						result = -1;
				} else {
					if (val2 == null)
						result = 1;
					else {
						@SuppressWarnings("unchecked")
						Comparable val1Comp = (Comparable) val1;
						result = val1Comp.compareTo(val2);
					}
				}
			}
		} catch (RuntimeException ex) {
			System.out.println("排序错误 [" + val1 + "] and [" + val2 + "]:" + ex.getMessage());
			// A failed comparison returns 0 without the descending flip, so the pair is treated as
			// equal.
			return result;
		}

		if (!ascending)
			result = -result;

		return result;
	}

	public static void sort(List src, String key, boolean ignoreCase, boolean ascending) {
		// A null or empty list returns at once.
		if (src == null || src.size() <= 0)
			return;

		for (int i = 0; i < src.size(); i++)
			if (!(src.get(i) instanceof java.util.Map)) {
				return;
			}

		Collections.sort(src, new MapComparator(key, ignoreCase, ascending));
	}
}
