/*
 * Builds a display string of the current Asia/Seoul clock time shifted by an hour and minute
 * offset, or returns a fixed not-supported message when hasTime is false.
 */
package com.priralio.smart002v;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtils {
    
    private TimeUtils() {
        
    }

    public static String getTimeText(Context context, boolean hasTime, int diffHour,
            int diffMinute) {
        Calendar gc = Calendar.getInstance(TimeZone
                .getTimeZone("Asia/Seoul"));
        // Offsets may be negative, and add rolls larger fields over, so 23:30 plus 1 hour gives
        // 00:30 of the next day.
        gc.add(Calendar.HOUR, diffHour);
        gc.add(Calendar.MINUTE, diffMinute);
        String capAmPm = null;
        // AM_PM is 0 before noon; the suffix is added by hand because the h pattern gives a
        // 12-hour value with no marker.
        if (gc.get(Calendar.AM_PM) == 0) {
            capAmPm = " AM";
        } else {
            capAmPm = " PM";
        }
        
        return hasTime ? context.getString(R.string.LOCAL_TIME_MSG) + " : "
                + DateFormat.format("yyyy.M.d h:mm", gc) + capAmPm : context
                .getString(R.string.LOCAL_NO_SUPPORT_MSG);
    }
}
