/*
 * Converts between epoch milliseconds and day-month-year strings using the default locale and time
 * zone. Parsing and long formatting share the "dd MMMM yyyy" pattern, so a date written by
 * formatLongDate parses back with parseDate.
 */
package com.sm.drivesafe.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    public static long parseDate(String date) {

        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        Date parsedDate;
        long time = 0;
        try {
            parsedDate = formatter.parse(date);
            time = parsedDate.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns 0 when the text does not match the pattern.
        return time;
    }

    public static String formatLongDate(long time) {

      String datestr = "";
        try {

            SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            datestr = formatter.format(new Date(time));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return datestr;
    }


    /**
     * Produces abbreviated month names and two-digit years.
     */
    public static String formatShortDate(long time) {

        String datestr = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yy", Locale.getDefault());
            datestr = formatter.format(new Date(time));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return datestr;
    }


    public static String formatDateString(String date) {

        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        // The deprecated Date(String) constructor throws IllegalArgumentException on text it
        // cannot parse, and this method does not catch it.
        return df.format(new Date(date));

    }

}
