/*
 * Formats date and duration strings for display, with Russian month abbreviations and Russian
 * labels for hours and minutes. Dates are parsed with SimpleDateFormat in the device's default
 * time zone and then read back through the deprecated Date getters. Both date methods return an
 * empty string when parsing fails.
 */
package net.pellato.Helpers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {

    /**
     * Expects "yyyy-MM-dd HH:mm:ss" and builds "day month year * hour:minute". For example, day 7,
     * month index 2 and hour 21 with minute 5 give "7 мар <year> * 21:5", because the numbers are
     * joined without padding.
     */
    public static String EPISODES_DATE(String DATE)
    {
        String       formatted = "";
        DateFormat df          = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = df.parse(DATE);
            // Date months are 0-based and years count from 1900
            formatted = date.getDate() +" "+
                        MONTH_HELPER(date.getMonth() + 1) + " " +
                        (date.getYear() + 1900) + " * " + date.getHours() + ":" + date.getMinutes();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // On a ParseException the stack trace is printed and "" is returned, so callers get an
        // empty label rather than an exception.
        return formatted;
    }

    public static String ISO8601(String iso8601string)
    {
         String formatted  = "";
         DateFormat df     = new SimpleDateFormat("yyyy-MM-dd");

        try {
            // DateFormat.parse reads only from the start of the string, so a value with a time
            // part after the date still parses, as midnight local time.
            Date date = df.parse(iso8601string);
            // toLocaleString follows the device locale. Removing "0:00:00" drops the midnight time
            // that a date-only parse always produces.
            formatted = date.toLocaleString().replace("0:00:00", "");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Maps month 1 to 12 onto three-letter Russian abbreviations. Any other number falls through
     * the switch and comes back as its digits, so 13 returns "13".
     */
    private static String MONTH_HELPER(int month)
    {
        String month_name = month+"";

        switch(month){
            case 1:
                month_name = "янв";
                break;
            case 2:
                month_name = "фев";
                break;
            case 3:
                month_name = "мар";
                break;
            case 4:
                month_name = "апр";
                break;
            case 5:
                month_name = "мая";
                break;
            case 6:
                month_name = "июн";
                break;
            case 7:
                month_name = "июл";
                break;
            case 8:
                month_name = "авг";
                break;
            case 9:
                month_name = "сен";
                break;
            case 10:
                month_name = "окт";
                break;
            case 11:
                month_name = "ноя";
                break;
            case 12:
                month_name = "дек";
                break;
        }

        return month_name;
    }
    
    /**
     * Converts a whole-seconds string to hours and whole minutes. For example, "5400" gives
     * 5400/3600 = 1 hour, remainder 1800, and 1800/60 = 30, so the result is "1 час 30 минут". A
     * non-numeric string throws NumberFormatException to the caller.
     */
    public static String Seconds(String sec)
    {
        int s = Integer.parseInt(sec);

        int hours = s / 3600,
                remainder = s % 3600,
                minutes = remainder / 60,
                seconds = remainder % 60;

        return String.format("%d час %d минут", hours, minutes);
    }
}
