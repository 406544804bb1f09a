package com.drataro.sdk.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the SDK stores them: yyyyMMddHHmmss, days as yyyyMMdd and times as HHmmss.
 */
public class DateUtil {

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not " + pattern + ": " + text);
        }
    }

    public static String getNowDate() {
        return now("yyyyMMddHHmmss");
    }

    public static String getNowDateMo() {
        return now("yyyyMMdd");
    }

    public static String getNowTime() {
        return now("HHmmss");
    }

    public static String getTomorrowDate(String date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(parse("yyyyMMdd", date));
        cal.add(Calendar.DATE, 1);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime());
    }

    /**
     * Whole days from the first day to the second, e.g. 20240101 to 20240103 gives 2.
     */
    public static long diffOfDate(String from, String to) {
        return Math.round((parse("yyyyMMdd", to).getTime() - parse("yyyyMMdd", from).getTime()) / (double) DAY_MILLIS);
    }

    /**
     * Seconds from the first time to the second on the given day.
     */
    public static long diffOfTime(String from, String to, String date) {
        return (parse("yyyyMMddHHmmss", date + to).getTime() - parse("yyyyMMddHHmmss", date + from).getTime()) / 1000;
    }

    /**
     * True when the first day is later than the second.
     */
    public static boolean isDateAfter(String date, String than) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return format.parse(date).after(format.parse(than));
    }

    public static String getMillisecondsToDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    public static long getNotificationWhenTime() {
        return System.currentTimeMillis();
    }
}
