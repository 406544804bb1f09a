package com.lorbelix.ec.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Each instance keeps the format it was made with. A SimpleDateFormat is not thread-safe, so share
 * no instance between threads.
 */
public class ODateUtils {

    // 생성할 날짜양식
    private SimpleDateFormat df = null;
    /**
     * 날짜양식을 설정한다.
     *
     * @param dateFormat
     *            날짜양식
     */
    public static ODateUtils dataFormat(String dateFormat) {
        ODateUtils utils = new ODateUtils();
        utils.df = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return utils;
    }
    
    /**
     * 오늘날짜를 생성한다.
     *
     */
    public String todayByCalendar() {
        // All format methods throw NullPointerException on an instance not made by dataFormat.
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
