package com.lorbelix.ec.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * df is static, so each dataFormat call replaces the format for every instance, including ones
 * returned earlier.
 */
public class ODateUtils {

    // 생성할 날짜양식
    private static SimpleDateFormat df = null;
    /**
     * 날짜양식을 설정한다.
     *
     * @param dateFormat
     *            날짜양식
     */
    public static ODateUtils dataFormat(String dateFormat) {
        df = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return new ODateUtils();
    }
    
    /**
     * 오늘날짜를 생성한다.
     *
     */
    public String todayByCalendar() {
        // All format methods throw NullPointerException if dataFormat was never called.
        Calendar c = Calendar.getInstance();
        return df.format(c.getTime());
    }
    
    /**
     * 오늘날짜를 생성한다.
     *
     * @return 오늘날짜
     */
    public String todayByDate() {
        Date date = new Date();
        return df.format(date);
    }
    
    /**
     * 주어진 날짜를 설정된 양식으로 변환한다.
     *
     * @param date
     *            날짜
     * @return 날짜
     */
    public String formatByDate(Date date) {
        return df.format(date);
    }
}
