/*
 * Turns a server timestamp into a two-line display string in the zone the caller picks. The text
 * is parsed with SERVER_DATE_FORMAT and read as New York wall-clock time. It is then formatted
 * with DATE_FORMAT in the chosen zone and the app's selected locale, and a localized label is
 * appended for GMT or New York.
 */
package com.seltania.metalynx.utils;

import android.content.Context;

import com.seltania.metalynx.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class CustomDateFormater {

    public static final String[] SERVER_DATE_FORMAT = {"yyyy-MM-dd H:mm:ss"};
    /**
     * Month name, day and year go on the first line and 24-hour time on the second.
     */
    private static final String DATE_FORMAT = "MMMM dd, yyyy\nH:mm";

    // preferredTimeZone: 0 = local, 1 = New York, 2 = GMT
    public static String formatDateTime(Context context, String dateTime, int preferredTimeZone) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Utils.getSelectedLanguage(context));

        TimeZone preferredTZ = TimeZone.getDefault(); // local timezone

        // Any value other than 1 or 2, not just 0, keeps the device's default zone.
        if (preferredTimeZone == 2) {
            preferredTZ = DateUtils.GMT;
        } else if (preferredTimeZone == 1) {
            preferredTZ = TimeZone.getTimeZone("America/New_York");
        }

        String timeString = null;
        try {
            // server times are New York wall-clock times; shift them to UTC
            TimeZone nyTZ = TimeZone.getTimeZone("America/New_York");
            Date date = DateUtils.parseDate(dateTime, SERVER_DATE_FORMAT);
            // New York's offset is negative, so subtracting it moves the parsed instant four or
            // five hours later, depending on daylight saving.
            Date dateDest = new Date(date.getTime() - nyTZ.getOffset(date.getTime()));

            simpleDateFormat.setTimeZone(preferredTZ);
            timeString = simpleDateFormat.format(dateDest);

            // Only the GMT and New York choices get a label; local time gets none.
            if (preferredTimeZone != 0) {
                if (preferredTZ.equals(DateUtils.GMT)) {
                    timeString = timeString + " " + context.getString(R.string.gmt_time);
                } else if (preferredTZ.equals(TimeZone.getTimeZone("America/New_York"))) {
                    timeString = timeString + " " + context.getString(R.string.ny_time);
                }
            }
        } catch (DateParseException e) {
            e.printStackTrace();
        }

        // This is null when the text doesn't match SERVER_DATE_FORMAT, so callers must handle
        // null.
        return timeString;
    }
}
