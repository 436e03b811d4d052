/*
 * Static helpers that give the current time as epoch seconds or as formatted strings, and that
 * test whether a date falls on today or yesterday. The string formatters either use
 * android.text.format.Time fixed to GMT+8 or use the device's default zone. The day checks compare
 * Calendar fields in the default zone. Both string-based checks parse through getDateFormat, which
 * reads the leading yyyy-MM-dd part of a string.
 */
package prj.iyinghun.platform.sdk.common;

import android.annotation.SuppressLint;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 描述: 时间工具类
 */

public class TimeUtil {
    // 10位数
    public static long unixTime() {
        try {
            // Dividing milliseconds by 1000 gives whole seconds and drops the fraction; the catch
            // path returns a fixed constant instead of a time.
            return System.currentTimeMillis() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TimeUtil unixTime, " + e.getMessage());
        }
        return 19970701;
    }
    // 10位数
    public static String unixTimeString() {

        try {
            long time = System.currentTimeMillis() / 1000;
            return String.valueOf(time);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TimeUtil unixTime, " + e.getMessage());
        }
        return "19970701";
    }


    public static String now() {
        // Formatted in the GMT+8 zone whatever the device zone is; nowCompact below uses the device's
        // default zone instead.
        Time myTime = new Time("GMT+8");
        myTime.setToNow();
        return myTime.format("%Y-%m-%d-%H-%M-%S");
    }

    public static String nowCompact() {
        Time myTime = new Time();
        myTime.set(System.currentTimeMillis());
        return myTime.format("%Y%m%d%H%M%S");
    }

    public static String nowYYDDMM() {
        Time myTime = new Time("GMT+8");
        myTime.setToNow();
        return myTime.format("%Y-%m-%d %H:%M:%S");
    }

    public static String nowMinute() {
        Time myTime = new Time("GMT+8");
        myTime.setToNow();
        return myTime.format("%Y-%m-%d-%H-%M");
    }

    public static String nowHour() {
        Time myTime = new Time("GMT+8");
        myTime.setToNow();
        return myTime.format("%Y-%m-%d-%H");
    }

    public static String nowDay() {
        Time myTime = new Time("GMT+8");
        myTime.setToNow();
        return myTime.format("%Y-%m-%d");
    }

    // 2009-08-10
    public static boolean isToday(String str) {
        try {
            boolean matches = false;
            Calendar today = Calendar.getInstance();
            today.setTime(new Date(System.currentTimeMillis()));
            Calendar date = Calendar.getInstance();
            // DateFormat.parse(String) reads from the start and ignores trailing text, so input
            // like "yyyy-MM-dd HH:mm:ss" also parses; an unparseable string throws, and the catch
            // answers false.
            date.setTime(getDateFormat().parse(str));

            // Both the year and the day-of-year must match, so the same month and day in another
            // year is not today.
            if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                int day = date.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
                matches = (day == 0);
            }
            return matches;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isToday(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so the +1 lets callers pass months 1 to 12: for March they
        // pass 3.
        return year == today.get(Calendar.YEAR) && month == (today.get(Calendar.MONTH) + 1) && day == today.get(Calendar.DAY_OF_MONTH);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getRegNameNow() {
        try {
            // Twelve digits, two-digit year first, taken in the device's default zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
            return formatter.format(System.currentTimeMillis());
        } catch (Exception e) {
            return "";
        }
    }

    public static SimpleDateFormat getDateFormat() {
        ThreadLocal<SimpleDateFormat> threadLocal = new ThreadLocal<>();
        if (threadLocal.get() == null) {
            threadLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return threadLocal.get();
    }

    public static boolean isYesterday(String str, boolean timestamp) {
        try {
            boolean matches = false;
            if (timestamp) {
                // With timestamp set, str holds epoch seconds: it is scaled to milliseconds and
                // formatted as yyyy-MM-dd HH:mm:ss, and the parse below keeps only the date part;
                // non-numeric text throws and yields false.
                str = formatTime(Long.valueOf(str) * 1000l);
            }
            Calendar today = Calendar.getInstance();
            today.setTime(new Date(System.currentTimeMillis()));
            Calendar date = Calendar.getInstance();
            date.setTime(getDateFormat().parse(str));

            // Compared with the day before today, so December 31 is yesterday on January 1.
            today.add(Calendar.DAY_OF_YEAR, -1);
            matches = date.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
            return matches;
        } catch (Exception e) {
            return false;
        }
    }

    public static String formatTime(long time) {
        Date date = new Date(time);
        // Formats in the device's default zone; the CHINA locale sets digits and symbols, not the
        // zone.
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sdfTime.format(date);
    }
}
