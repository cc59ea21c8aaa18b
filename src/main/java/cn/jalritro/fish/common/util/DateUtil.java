/*
 * Formats and parses dates with four fixed patterns: date only, time with milliseconds, display
 * date-time, and a day-month-two-digit-year GPS stamp. It also gives a difference in seconds and
 * an English weekday name. The parsers catch parse failures, print them and return -1 or null
 * instead of throwing.
 */
package cn.jalritro.fish.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {


    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "HH:mm:ss SSS";
    private static final String DISPLAY_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String GPS_DATE_FORMAT = "ddMMyy HHmmss.SSS";


    private static final SimpleDateFormat GPS_SDF = new SimpleDateFormat(GPS_DATE_FORMAT);
    private static final SimpleDateFormat DISPLAY_SDF = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
    private static final SimpleDateFormat DATE_SDF = new SimpleDateFormat(DATE_FORMAT);
    private static final SimpleDateFormat TIME_SDF = new SimpleDateFormat(TIME_FORMAT);



    public static String getTime(Date date){
        return TIME_SDF.format(date);
    }
    /**
     * 将yyyy-MM-dd格式日期字符串转化为毫秒时间戳，失败返回-1
     */
    public static long stringToDate(String dateString){
        // Empty input returns -1 without parsing, which is the same value a parse failure gives,
        // so a caller cannot tell the two cases apart.
        if("".equals(dateString)) {
            return -1;
        }
        try {
            Date date = DATE_SDF.parse(dateString);
            // The milliseconds are for midnight at the start of that day in the default time zone.
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 将日期对象转化为yyyy-MM-dd字符串
     */
    public static String dateToString(Date date){
        return DATE_SDF.format(date);
    }

    public static Date getDateObject(String time) {
        try {
            // The pattern reads day, month and two-digit year, then hours, minutes, seconds and
            // milliseconds; on failure this returns null, so callers must check for it.
            return GPS_SDF.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long timeDiffSeconds(Date date1, Date date2) {
        // Integer division truncates toward zero, so 1999 ms gives 1 and -1999 ms gives -1; the
        // result is negative when date2 is earlier than date1.
        return (date2.getTime() - date1.getTime()) / 1000;
    }

    public static String getDateTimeString(Date date) {
        // A null date gives an empty string instead of reaching the formatter.
        if (date == null)
            return "";
        return DISPLAY_SDF.format(date);

    }

    public static Date getDateTime(String date) {
        try {
            return DISPLAY_SDF.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long getTimeMills(String date){
        // Same pattern as the display formatter, but a new instance is made on each call; a parse
        // failure returns -1.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  -1;
    }
    public static String getWeek(Date date) {
        String[] weeks = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so case n returns weeks[n-1]; the
        // weekday is taken in the default time zone.
        int week_index = calendar.get(Calendar.DAY_OF_WEEK);
        switch (week_index) {
            case 1:
                return weeks[0];
            case 2:
                return weeks[1];
            case 3:
                return weeks[2];
            case 4:
                return weeks[3];
            case 5:
                return weeks[4];
            case 6:
                return weeks[5];
            case 7:
                return weeks[6];
            default:
                return "";
        }
    }
}
