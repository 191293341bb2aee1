/*
 * Date helpers using the device's default time zone: a daily time-window check,
 * millisecond-to-date formatting, day differences, and same-month comparison of "yyyy-MM-dd"
 * strings.
 */
package rentebex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 当前时间是否在 h1:m1 到 h2:m2 之间（含两端）；开始晚于结束时视为跨零点
     */
    public static boolean isCurrentInTimeScope(int h1, int m1, int h2, int m2) {
        Calendar c = Calendar.getInstance();
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        int begin = h1 * 60 + m1;
        int end = h2 * 60 + m2;
        if (begin <= end) {
            return now >= begin && now <= end;
        }
        // Example: 22:00 to 06:00 gives begin 1320 and end 360, so 23:30 (1410) and 05:00 (300)
        // are inside and 12:00 (720) is not.
        return now >= begin || now <= end;
    }

    /**
     * 毫秒时间转 "yyyy-MM-dd"
     */
    public static String getDate(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    /**
     * 两个 "yyyy-MM-dd" 日期相差的天数（end - start），无法解析时为 0
     */
    public static long dateDiff(String start, String end) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Rounding absorbs the 23- or 25-hour days around daylight-saving changes.
            return Math.round((sdf.parse(end).getTime() - sdf.parse(start).getTime()) / (24.0 * 60 * 60 * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 两个 "yyyy-MM-dd" 日期是否同年同月
     */
    public static boolean cheakMonthSame(String date1, String date2) {
        // Compares the first seven characters, "yyyy-MM"; a string shorter than seven characters
        // throws.
        return date1.substring(0, 7).equals(date2.substring(0, 7));
    }
}
