/*
 * Turns timestamps in yyyy-MM-dd HH:mm:ss form into display text: toString gives a relative age in
 * Chinese, text gives a clock time for today or a month-day otherwise, and getShort gives
 * month-day plus time. All methods share static SimpleDateFormat instances in the device's default
 * time zone, and each returns an empty string when parsing throws.
 */
package com.elsavia.xiaoya.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ForamatDate {
    private final static SimpleDateFormat df_zero = new SimpleDateFormat("yyyy-MM-dd");
    private final static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final static SimpleDateFormat dr_short = new SimpleDateFormat("MM-dd HH:mm");
    private final static SimpleDateFormat df_today = new SimpleDateFormat("HH:mm");
    private final static SimpleDateFormat df_day = new SimpleDateFormat("MM-dd");

    /**
     * Picks the largest unit below its limit: e.g. 90 minutes ago is 5400 s, 90 min, 1 h, giving
     * "1小时前"; a future time gives negative elapsed and so "刚刚".
     */
    public static String toString(String time) {
        String s = "";
        try {
            Date date = df.parse(time);
            Date now = new Date();
            long elapsed = now.getTime() - date.getTime();
            Calendar starCal = Calendar.getInstance();
            starCal.setTime(now);
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(date);
            long seconds = elapsed / 1000;
            if (seconds < 60) {
                // 计算秒

                s = "刚刚";
            } else {
                long minutes = seconds / 60;
                if (minutes < 60) {
                    // 计算分钟

                    s = minutes + "分钟前";
                } else {
                    long hours = minutes / 60;
                    if (hours < 24) {
                        // 计算小时

                        s = hours + "小时前";
                    } else {
                        long days = hours / 24;
                        if (days < 31) {
                            // 计算天

                            s = days + "天前";
                        } else {
                            // 计算月
                            int month = (starCal.get(Calendar.YEAR) - endCal.get(Calendar.YEAR)) * 12 + starCal.get(Calendar.MONTH) - endCal.get(Calendar.MONTH);
                            // month counts calendar-month changes, not 30-day spans: a time in
                            // December (MONTH 11) seen in January of the next year (MONTH 0) gives
                            // 1*12 + 0 - 11 = 1.
                            if (month < 12) {

                                s = month + "月前";
                            } else {
                                // 计算年
                                int year = starCal.get(Calendar.YEAR) - endCal.get(Calendar.YEAR);
                                // Reaching here needs month of at least 12, which forces a year
                                // difference of at least 1.
                                s = year + "年前";
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Any exception, including a null or malformed time, leaves the empty string.
        return s;
    }

    /**
     * Shows HH:mm for times after today's midnight and MM-dd otherwise; cityid 12 to 15 shift both
     * values by 3 h and cityid 18 by 5 h, so the comparison and the displayed clock use the
     * shifted time.
     */
    public static String text(String time,int cityid) {
        String s = "";
        try {
            Date date = df.parse(time);
            long date_time= date.getTime();
            // 今天零点
            long now_time=df_zero.parse(df.format(new Date())).getTime();
            if (cityid>=12&&cityid<=15){
                // E.g. an item at 22:30 today with cityid 13 becomes 01:30 the next day, still
                // after the shifted midnight of 03:00 today, so it shows "01:30".
                date_time+=3600*3*1000;
                now_time+=3600*3*1000;

            }else if (cityid==18)
            {
                date_time+=5*3600*1000;
                now_time+=5*3600*1000;

            }
            if (date_time > now_time) {
                s = df_today.format(new Date(date_time));
            } else

            {
                s=df_day.format(new Date(date_time));


            }

        } catch (Exception e) {

        }
        return s;
    }


    /**
     * Reformats a full timestamp to MM-dd HH:mm, or returns "" when parsing fails.
     */
    public static String getShort(String time) {
        String s = "";
        try {
            Date date = df.parse(time);
            s = dr_short.format(date);
        } catch (Exception e) {

        }
        return s;
    }
}
