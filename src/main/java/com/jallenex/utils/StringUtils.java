/*
 * String and number helpers for display: emptiness checks, lenient number parsing that falls back
 * to 0, relative post times, distance text, and digit substitution in templates.
 * convertDate(String) passes its input through convertString to convertDate(long).
 */
package com.jallenex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	// null 或空串
	public static boolean isEmpty(Object str) {
		// Works on toString(), so an empty StringBuilder counts as empty, while " " does not.
		return str == null || str.toString().length() == 0;
	}

	public static boolean isNotEmpty(Object str) {
		return !isEmpty(str);
	}

	// 数字转字符串
	public static String convertNumber(long num) {
		return String.valueOf(num);
	}

	// 字符串转数字，不能转换时返回0
	public static long convertString(String str) {
		try {
			// Trims before parsing; null, "12a" or a value beyond long range all give 0.
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int StringToInt(String str) {
		try {
			// Same as convertString but for int, so "3000000000" also gives 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// 是否网络地址
	public static boolean isUrl(String str) {
		if (str == null) {
			return false;
		}
		String s = str.toLowerCase(Locale.US);
		return s.startsWith("http://") || s.startsWith("https://");
	}

	// 发布时间显示：刚刚、N分钟前、N小时前、昨天、M月d日、yyyy年M月d日
	public static String convertDate(String time) {
		// An unparsable time becomes 0, the epoch, which falls through to the full date with year.
		return convertDate(convertString(time));
	}

	public static String convertDate(long time) {
		// Example: 5 minutes ago gives "5分钟前", and 3 hours ago earlier today gives "3小时前". A
		// future time makes diff negative and shows as "刚刚".
		long diff = System.currentTimeMillis() - time;
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return (diff / (60 * 1000L)) + "分钟前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		// The day-of-year check stops an hour count from crossing midnight: 2 hours ago but before
		// midnight goes on to the yesterday check.
		if (diff < 24 * 60 * 60 * 1000L && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return (diff / (60 * 60 * 1000L)) + "小时前";
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		// The year is compared as well, so the same day-of-year in another year is not taken as
		// yesterday; January 1 still looks back to December 31.
		if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return "昨天";
		}
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(time));
		}
		return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date(time));
	}

	// 私信发送时间：当天显示时分，其他显示月日时分
	public static String ToMHS(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
		}
		return new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(new Date(time));
	}

	// 距离(米)显示
	public static String convertNear(double distance) {
		if (distance < 1000) {
			// Below 1000 the meters are truncated, so 850.7 gives "850m". From 1000 up, km is
			// shown with one decimal, so 1234 gives "1.2km".
			return (long) distance + "m";
		}
		return String.format(Locale.US, "%.1fkm", distance / 1000);
	}

	// 依次把文字中的数字换成给定的数值
	public static String replaceNumber(CharSequence text, long... nums) {
		// Example: ("赞3 评5", 10, 20) gives "赞10 评20". Digit runs beyond the supplied numbers keep
		// their text, and extra numbers are ignored. A null text is treated as empty.
		Matcher m = Pattern.compile("\\d+").matcher(text == null ? "" : text);
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (m.find() && i < nums.length) {
			m.appendReplacement(sb, String.valueOf(nums[i++]));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	// 用分隔符连接
	public static String spliceString(List<String> list, String split) {
		StringBuilder sb = new StringBuilder();
		// A null list throws NullPointerException; an empty one gives "".
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(split);
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}
}
