/*
 * Each compare converts both "com" strings through PinyinUtil.toPinyin and compares the results as
 * plain strings, so an entry without "com" fails in trim on null.
 */
package com.Zalratec.pinyin;

import java.util.Comparator;
import java.util.HashMap;

//实现 Comparator 接口，按 Map 中 "com" 键对应字符串的拼音排序
public final class PinyinComparator implements Comparator {
	public int compare(Object lhs, Object rhs) {
		HashMap lhsMap = (HashMap) lhs;
		HashMap rhsMap = (HashMap) rhs;
		return PinyinUtil
				.toPinyin((String) lhsMap.get("com"))
				.compareTo(
						PinyinUtil.toPinyin((String) rhsMap.get("com")));
	}
}
