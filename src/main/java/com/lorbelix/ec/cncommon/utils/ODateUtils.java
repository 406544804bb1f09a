package com.lorbelix.ec.cncommon.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ODateUtils {
	/**
	 * Each instance keeps the pattern it was made with. A SimpleDateFormat is not thread-safe, so
	 * share no instance between threads.
	 */
	private SimpleDateFormat df;
	
	public static ODateUtils dataFormat(String pattern) {
		ODateUtils utils = new ODateUtils();
		utils.df = new SimpleDateFormat(pattern, Locale.getDefault());
		return utils;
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
