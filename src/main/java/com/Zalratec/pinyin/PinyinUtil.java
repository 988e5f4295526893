/*
 * Turns a string into pinyin, trimmed, by replacing each ideograph in U+4E00 to U+9FA5 with its
 * first lowercase, toneless reading, writing ü as v. Every other character is copied unchanged, so
 * " 中a " becomes "zhonga".
 */
package com.Zalratec.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

//转换汉字到拼音的工具类
public final class PinyinUtil {
	public static String toPinyin(String s) {
		// 设置拼音输出格式
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		// 去除待转换当前字符串前后所有空格后转字符数组
		char chs[] = s.trim().toCharArray();
		String pinyin = "";
		try {

			// 依次转换每个字符
			for (int i = 0; i < chs.length; i++) {
				// 利用正则表达式过滤出中文汉字
				if (Character.toString(chs[i]).matches("[\\u4E00-\\u9FA5]+")) {
					// 取该汉字对应的第一个拼音
					pinyin += PinyinHelper.toHanyuPinyinStringArray(chs[i] , format)[0];
				} else
					// 非中文直接转为字符串
					pinyin += Character.toString(chs[i]);
			}

			return pinyin;

		} catch (BadHanyuPinyinOutputFormatCombination e) {

			e.printStackTrace();
		}
		// 转换失败时返回已转换的部分
		return pinyin;
	}
}
