package com.zc.kmkit.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates travel as text "yyyy-MM-dd HH:mm:ss" (the server's format and the one saved locally);
 * curDateString gives that text and convertToDate reads it back.
 */
public class KMDate {

    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_PATTERN_HM = "yyyy-MM-dd HH:mm";

    public static Date convertToDate(String dateString) throws ParseException {
        return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).parse(dateString);
    }

    /**
     * Reads a date to the minute; seconds after the minutes, if any, are ignored.
     */
    public static Date convertToDateForHM(String dateString) throws ParseException {
        return new SimpleDateFormat(DATE_PATTERN_HM, Locale.CHINA).parse(dateString);
    }

    public static String curDateString() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(new Date());
    }

    /**
     * Short text for a list: the time for today, "昨天" for yesterday, month-day within this
     * year, the full date before that.
     */
    public static String adaptDateString(Date date) {
        switch (dayDistance(date)) {
            case 0:
                return format("HH:mm", date);
            case 1:
                return "昨天";
            default:
                return isThisYear(date) ? format("MM-dd", date) : format("yyyy-MM-dd", date);
        }
    }

    /**
     * Like adaptDateString but always with hours and minutes ("今天 08:30", "昨天 08:30",
     * "05-12 08:30", "2019-05-12 08:30"); fullDate gives the whole "yyyy-MM-dd HH:mm" always.
     */
    public static String adaptDateStringHaveHM(Date date, boolean fullDate) {
        if (fullDate) {
            return format(DATE_PATTERN_HM, date);
        }
        switch (dayDistance(date)) {
            case 0:
                return "今天 " + format("HH:mm", date);
            case 1:
                return "昨天 " + format("HH:mm", date);
            default:
                return isThisYear(date) ? format("MM-dd HH:mm", date) : format(DATE_PATTERN_HM, date);
        }
    }

    /**
     * Seconds as days, hours, minutes and seconds ("1天2时3分4秒"), leaving out leading zero
     * parts ("3分4秒", "0秒").
     */
    public static String formatSecondsToDHMS(long seconds) {
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            sb.append(hours).append("时");
        }
        if (days > 0 || hours > 0 || minutes > 0) {
            sb.append(minutes).append("分");
        }
        sb.append(secs).append("秒");
        return sb.toString();
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Whole calendar days from date to today (0 = today, 1 = yesterday, negative = future).
     */
    private static int dayDistance(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        clearTime(day);
        Calendar today = Calendar.getInstance();
        clearTime(today);
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / 86400000.0);
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private static boolean isThisYear(Date date) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTime(date);
        return c.get(Calendar.YEAR) == year;
    }
}
