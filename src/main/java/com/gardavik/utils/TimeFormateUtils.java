/*
 * Formats epoch milliseconds as text to the minute and compares time strings; each method builds
 * its own SimpleDateFormat on every call.
 */
package com.gardavik.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化与比较
 */
public class TimeFormateUtils {

	public static String formateTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	// 起止时间（HH:mm）都已选择且终止时间不晚于起始时间时返回0，否则返回1
	public static int compareDate(String start, String end) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		try {
			// Both parse to times on the same day, so start 18:00 and end 08:00 give 0, as does an
			// end equal to the start.
			if (format.parse(end).getTime() <= format.parse(start).getTime()) {
				return 0;
			}
		} catch (ParseException e) {
			// 有一项未选择
		}
		return 1;
	}

	// 当前时间晚于保存的时间时返回true；保存的时间无法解析时返回false
	public static boolean compareTime(String saved, String now) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Both use the same pattern, and after is strict, so equal times give false.
			return format.parse(now).after(format.parse(saved));
		} catch (ParseException e) {
			return false;
		}
	}
}
