/*
 * Time spans in milliseconds, plus helpers that format play times, dates and message timestamps,
 * the last with Chinese relative labels.
 */
package com.dalranix.core.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.dalranix.core.app.ExApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date工具集
 */
public class DateUtil {
    /**
     * Also used by AppConfigUtils as the lifetime of its cached config.
     */
    public static final long TEN_MINUTE = 10 * 60 * 1000;
    // 五分钟时间
    public static final long FIVE_MINUTE = 5 * 60 * 1000;
    public static final long ONE_MINUTE = 60 * 1000;
    // 一天时间
    public static final long ONE_DAY = 24 * 3600 * 1000;
    // 六小时
    public static final long HAF_DAY_MINUTE = 6 * 3600 * 1000;
    // 半天时间
    public static final long HALF_DAY = 12 * 3600 * 1000;

    public static final long ONE_HOUR = 3600 * 1000;
    public static final long HAF_HOUR_MINUTE = 1800 * 1000;
    public static final long AN_HOUR_MINUTE = 3600 * 1000;
    public static final long TWO_HOUR_MINUTE = 2 * 3600 * 1000;
    public static final long THREE_HOUR_MINUTE = 3 * 3600 * 1000;
    public static final long FOUR_HOUR_MINUTE = 4 * 3600 * 1000;
    public static final long FIVE_HOUR_MINUTE = 5 * 3600 * 1000;
    // 一天
    public static final long AN_DAY_MINUTE = 24 * 3600 * 1000;

    public static final int SECOND_OF_MINUTE = 60;

    /**
     * Adds one second before splitting, so 59,500 ms gives 60 s and "1:00", while 0 ms gives
     * "0:01". Minutes are not capped at 60.
     */
    public static String formatToTime(int ms) {
        StringBuffer sb = new StringBuffer();
        int second = ms / 1000 + 1;// 总的秒数
        int minute = second / 60;// 分钟
        sb.append(minute).append(":");
        int sec = second % 60;// 秒
        if (sec < 10) {
            sb.append(0);
        }
        sb.append(sec);
        return sb.toString();
    }

    /**
     * Returns an empty string when StringUtil.isEmpty reports the pattern empty. A bad pattern, or
     * a null dateTime that fails on unboxing, is caught, printed, and also gives an empty string.
     */
    public static String format(String formateString, Long dateTime) {
        String result = "";
        try {
            if (!StringUtil.isEmpty(formateString, true)) {
                Date date = new Date(dateTime);
                SimpleDateFormat sdf = new SimpleDateFormat(formateString);
                result = sdf.format(date);
            }
        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Cuts the text at its second colon, which drops the seconds from a time such as "10:25:30" to
     * leave "10:25". Labels without two colons pass through unchanged.
     */
    public static CharSequence getMessageTimeStamp(long millis) {
        String result = _getMessageTimeStamp(millis).toString();
        try {
            int index = result.indexOf(":");
            if (index > -1) {
                index = result.indexOf(":", index + 1);
                if (-1 != index) {
                    result = result.substring(0, index);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Each label names the upper edge of its range: 4 minutes ago gives "5分钟前", and 25 minutes
     * gives "半小时前". A future time has a negative duration and gives "刚刚". From 12 to 24 hours, a
     * time on the current calendar day is shown as a clock time, and anything else gives "24小时前".
     * Beyond a day, Android's relative date-time text is used, with a week as the cutoff for the
     * relative form.
     */
    private static CharSequence _getMessageTimeStamp(long millis) {
        long nowMillis = System.currentTimeMillis();
        long duration = nowMillis - millis;
        if (duration < 1 * ONE_MINUTE) {
            return "刚刚";
        } else if (duration < 3 * ONE_MINUTE) {
            return "3分钟前";
        } else if (duration < 5 * ONE_MINUTE) {
            return "5分钟前";
        } else if (duration < TEN_MINUTE) {
            return "10分钟前";
        } else if (duration < 20 * ONE_MINUTE) {
            return "20分钟前";
        } else if (duration < 30 * ONE_MINUTE) {
            return "半小时前";
        } else if (duration < 1 * ONE_HOUR) {
            return "1小时前";
        } else if (duration < 2 * ONE_HOUR) {
            return "2小时前";
        } else if (duration < 3 * ONE_HOUR) {
            return "3小时前";
        } else if (duration < 4 * ONE_HOUR) {
            return "4小时前";
        } else if (duration < 5 * ONE_HOUR) {
            return "5小时前";
        } else if (duration < 6 * ONE_HOUR) {
            return "6小时前";
        } else if (duration < HALF_DAY) {
            return "半天前";
        } else if (duration < AN_DAY_MINUTE) {
            if (DateUtils.isToday(millis)) {
                return DateUtils.formatSameDayTime(millis, nowMillis, DateFormat.FULL, DateFormat.MEDIUM);
            } else {
                return "24小时前";
            }
        } else {
            // Uses the application context from ExApplication.Get().
            return DateUtils.getRelativeDateTimeString(ExApplication.Get(), millis, ONE_MINUTE, 7 * ONE_DAY,
                    DateUtils.FORMAT_ABBREV_RELATIVE);
        }
    }

    /**
     * Anything under a minute old gives "刚刚", future times included. Otherwise formatSameDayTime
     * shows the time of day for today and the date for other days.
     */
    public static CharSequence getMessageRelativeTimeStamp(Context context, long millis) {
        long nowMillis = System.currentTimeMillis();
        long duration = nowMillis - millis;
        if (duration < ONE_MINUTE) {
            return "刚刚";
        }
        return DateUtils.formatSameDayTime(millis, nowMillis, DateFormat.MEDIUM, DateFormat.MEDIUM);
    }

}
