package com.torvero.yst.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具, 时间格式 yyyy-MM-dd HH:mm:ss, 日期格式 yyyy-MM-dd.
 */
public class DateUtils {

	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_PATTERN = "yyyy-MM-dd";

	public static String formatDateTime(Date date) {
		return formatDateTime(date, DATE_TIME_PATTERN);
	}

	public static String formatDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String formatDate(Date date) {
		return formatDateTime(date, DATE_PATTERN);
	}

	public static Date parseDateTime(String str) throws ParseException {
		return new SimpleDateFormat(DATE_TIME_PATTERN).parse(str);
	}

	/** 只取日期部分, "2015-03-02 10:20:30" 得到 2015-03-02 00:00:00 */
	public static Date parseDate(String str) throws ParseException {
		return new SimpleDateFormat(DATE_PATTERN).parse(str);
	}

	public static Date now() {
		return new Date();
	}

	/** 当前时间(调用方再用 formatDate/parseDate 去掉时间部分) */
	public static Date date() {
		return new Date();
	}

	public static Date addSecond(Date date, int second) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.SECOND, second);
		return cal.getTime();
	}

	public static Date addDate(Date date, int day) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, day);
		return cal.getTime();
	}

	/** date1 - date2 的秒数 */
	public static long getDiffSecond(Date date1, Date date2) {
		return (date1.getTime() - date2.getTime()) / 1000;
	}

	/** 参数为unix时间戳(秒), 如 inTime 的10位数字 */
	public static Date convertLongToDate(long second) {
		return new Date(second * 1000L);
	}
}
