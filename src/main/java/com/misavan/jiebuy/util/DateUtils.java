/*
 * Converts between millisecond times, Date objects and strings, and derives ages, zodiac sign
 * names and relative "time ago" labels from times. Each call makes its own SimpleDateFormat in the
 * default locale and time zone, so no formatter is shared between threads. getZodiacByMillis
 * passes a 1-based month to getZodiacName, which reads two parallel tables. reformatDate parses
 * and then hands the Date to formatDate, and formatDate(long) delegates to formatMillis.
 */
package com.misavan.jiebuy.util;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * Entry i is the first day of month i+1 that belongs to the next sign. zodiacNames has one
     * more entry than there are months, repeating the first one, so a late-December day can use
     * index 12.
     */
    private static final int[] zodiacBoundaryDays = new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] zodiacNames = new String[]{"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    public DateUtils() {
    }

    /**
     * Whole years between the birthday and now in the default time zone. One is taken off while
     * this year's birthday is still ahead, and a birthday in the future gives 0.
     */
    public static int getAge(long birthday) {
        Calendar now = Calendar.getInstance();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH (counted from 0) and DAY_OF_MONTH.
        int nowYear = now.get(1);
        int nowMonth = now.get(2);
        int nowDay = now.get(5);
        // The current year, month and day must be read before this same Calendar is moved to the
        // birthday.
        now.setTimeInMillis(birthday);
        int birthdayYear = now.get(1);
        int birthdayMonth = now.get(2);
        int birthdayDay = now.get(5);
        int age = nowYear - birthdayYear;
        // Example: birthday on day 15 of the current month and today is day 10. The birthday is
        // still ahead, so one year is taken off.
        if (nowMonth <= birthdayMonth) {
            if (nowMonth == birthdayMonth) {
                if (nowDay < birthdayDay) {
                    --age;
                }
            } else {
                // A birthday in a later month has not come yet this year.
                --age;
            }
        }

        if (age < 0) {
            age = 0;
        }

        return age;
    }

    /**
     * Returns 0 when date1 is later than date2 by at least offSetValue milliseconds and 1 when it
     * is later by less. Returns 2 when date1 is not later, equal included, and 3 when either
     * string fails to parse.
     */
    public static int compareDateStrings(String dateString1, String dateString2, long offSetValue, String datePattern) {
        // -1 is never returned, because every path below assigns 0 to 3.
        int result = -1;
        // Example: "10:30" and "10:00" with pattern "HH:mm" and offSetValue 3600000 differ by
        // 1800000 ms, which is less than the offset, so the result is 1.
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern);

        try {
            Date date1 = sdf.parse(dateString1);
            Date date2 = sdf.parse(dateString2);
            long dateOffSet = 0L;
            if (date1.getTime() > date2.getTime()) {
                dateOffSet = date1.getTime() - date2.getTime();
                if (dateOffSet >= offSetValue) {
                    result = 0;
                } else {
                    result = 1;
                }
            } else {
                result = 2;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            result = 3;
        }

        return result;
    }

    /**
     * month must be 1 to 12; other values index outside the arrays. Example: month 1, day 19 is
     * below boundary 20 and gives index 0, while day 20 gives index 1.
     */
    public static String getZodiacName(int month, int day) {
        return day < zodiacBoundaryDays[month - 1] ? zodiacNames[month - 1] : zodiacNames[month];
    }

    /**
     * offset is subtracted from the current time before the difference is taken. Differences over
     * 30 days all read "30天前". Anything under a minute, and any time in the future, gives "1分钟内".
     * Example: 2 h 5 min ago gives "2小时前".
     */
    public static String formatTimeAgo(long offset, long dateMills) {
        // Zero or negative times count as unset.
        if (dateMills <= 0L) {
            return "";
        } else {
            String dateString = "";
            Date now = new Date();
            // Example: an offset of 60000 treats the current time as one minute earlier.
            now.setTime(now.getTime() - offset);
            long diff = now.getTime() - dateMills;
            // Integer division truncates, so 47 hours give 1 day, shown as "1天前".
            long days = diff / 86400000L;
            if (days > 0L) {
                dateString = days > 30L ? "30天前" : days + "天前";
            } else {
                // For any past time under a day, days is 0 on this branch, so hours is simply the
                // whole hours in diff.
                long hours = diff / 3600000L - 24L * days;
                if (hours > 0L) {
                    dateString = hours + "小时前";
                } else {
                    // Likewise, once hours is 0 this is the whole minutes in diff; 59 seconds give
                    // 0 and fall through.
                    long minutes = diff / 60000L - 24L * days * 60L - 60L * hours;
                    if (minutes > 0L) {
                        dateString = minutes + "分钟前";
                    } else {
                        long seconds = diff / 1000L - days * 24L * 60L * 60L - 60L * hours * 60L - 60L * minutes;
                        if (seconds > 0L) {
                            dateString = "1分钟内";
                        } else {
                            dateString = "1分钟内";
                        }
                    }
                }
            }

            return dateString;
        }
    }

    /**
     * 0 means unset and gives "". Any other value, negative included, is formatted in the default
     * time zone.
     */
    public static String formatMillis(long mills, String format) {
        return mills == 0L ? "" : (new SimpleDateFormat(format)).format(new Date(mills));
    }

    /**
     * Both null input and input that fails to parse give "".
     */
    public static String reformatDate(String date, String inputFormat, String outputFormat) {
        if (date == null) {
            return "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(inputFormat);
            Date da = null;

            try {
                da = sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return formatDate(da, outputFormat);
        }
    }

    public static String formatDate(Date date, String format) {
        // A null date gives "" instead of an exception.
        return date == null ? "" : (new SimpleDateFormat(format)).format(date);
    }

    public static String formatDate(long mills, String format) {
        return formatMillis(mills, format);
    }

    /**
     * The pattern follows the shape of the input: "-" or "/" as separator and one to three date
     * parts. Time fields are added only when a single space splits date and time. Example: a slash
     * date with hours and minutes gets "yyyy/MM/dd HH:mm". Returns null when parsing fails.
     */
    public static Date parseDate(String dateString) {
        String formateStr = "";
        if (dateString == null) {
            return null;
        } else {
            // The string is split on single spaces. Two spaces between date and time give three
            // parts, and then no time fields are added.
            String[] dates = dateString.split(" ");
            boolean isDot = true;
            // Any slash in the date part switches both the splitting and the pattern to "/";
            // otherwise "-" is assumed.
            if (dates[0].indexOf("/") != -1) {
                isDot = false;
            }

            String[] d = dates[0].split(isDot ? "-" : "/");
            if (d.length == 1) {
                formateStr = "yyyy";
            } else if (d.length == 2) {
                formateStr = "yyyy" + (isDot ? "-" : "/") + "MM";
            } else if (d.length == 3) {
                formateStr = "yyyy" + (isDot ? "-" : "/") + "MM" + (isDot ? "-" : "/") + "dd";
            } else {
                // Dates with more than three parts fall back to the full dash pattern.
                formateStr = "yyyy-MM-dd HH:mm:ss";
            }

            // A time part with more than three pieces adds no time fields.
            if (dates.length == 2) {
                String[] t = dates[1].split(":");
                if (t.length == 1) {
                    formateStr = formateStr + " HH";
                } else if (t.length == 2) {
                    formateStr = formateStr + " HH:mm";
                } else if (t.length == 3) {
                    formateStr = formateStr + " HH:mm:ss";
                }
            }

            SimpleDateFormat sdf = new SimpleDateFormat(formateStr);
            Date date = null;

            try {
                // DateFormat.parse(String) reads from the start and ignores trailing text, so text
                // beyond the built pattern does not cause a failure.
                date = sdf.parse(dateString);
                System.out.println(date + "---");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return date;
        }
    }

    public static String getZodiacByMillis(long millis) {
        Calendar calendarAge = Calendar.getInstance();
        calendarAge.setTimeInMillis(millis);
        // Calendar months start at 0, but getZodiacName expects 1 to 12.
        int nowMonth = calendarAge.get(2) + 1;
        int nowDay = calendarAge.get(5);
        String zodiac = getZodiacName(nowMonth, nowDay);
        return zodiac;
    }

    public static String formatNextDay(long mills, String format) {
        if (mills == 0L) {
            return "";
        } else {
            Format f = new SimpleDateFormat(format);
            Date d = new Date(mills);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            // Adding one day also rolls over month and year ends.
            cal.add(5, 1);
            return f.format(cal.getTime());
        }
    }

    /**
     * Compares calendar dates in the default time zone, not a 24-hour span.
     */
    public static boolean isToday(long mills) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date(mills));
        return date.equals(sdf.format(new Date()));
    }

    /**
     * Truncates toward zero: 129600000 ms (1.5 days) gives 1.
     */
    public static long toDays(long millis) {
        // Negative values also truncate toward zero: -129600000 gives -1.
        return millis / 86400000L;
    }
}
