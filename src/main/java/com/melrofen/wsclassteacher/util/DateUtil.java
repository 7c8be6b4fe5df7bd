/*
 * Converts between epoch milliseconds and date-time text in the device's default locale and time
 * zone.
 */
package com.melrofen.wsclassteacher.util;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {
    /**
     * Returns -1 when the start of the text does not match "yyyy-MM-dd HH:mm"; text after a
     * matching prefix is ignored by SimpleDateFormat.parse.
     */
    public static long parseDateTime(String dateTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            return dateFormat.parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();

            return -1;
        }
    }

    public static String formatDateTime(long timestamp, String format) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(timestamp);

        // Pattern letters follow android.text.format.DateFormat; JobLogging passes
        // "yyyyMMddHHmmss" for log file names.
        return DateFormat.format(format, cal).toString();
    }
}
