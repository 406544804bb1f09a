package com.lorbelix.ec.cncommon.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ODateUtils {
	/**
	 * df is static. Each dataFormat call replaces the pattern for every existing ODateUtils
	 * instance, so format right after choosing the pattern.
	 */
	private static SimpleDateFormat df;
	
	public static ODateUtils dataFormat(String pattern) {
		df = new SimpleDateFormat(pattern, Locale.getDefault());
		return new ODateUtils();
	}
	
	public String todayByCalendar() {
		Calendar now = Calendar.getInstance();
		return df.format(now.getTime());
	}
	
	public String todayByDate() {
		Date now = new Date();
		return df.format(now);
	}
	
	public String formatByDate(Date date) {
		return df.format(date);
	}
}
