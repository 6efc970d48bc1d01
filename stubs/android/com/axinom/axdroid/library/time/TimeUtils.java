// Stand-in for the time helper: whole hours and whole minutes of a duration in milliseconds.
package com.axinom.axdroid.library.time;

import android.text.format.DateUtils;

public class TimeUtils {

    public static long toHours(long millis) {
        return millis / DateUtils.HOUR_IN_MILLIS;
    }

    public static long toMinutes(long millis) {
        return millis / DateUtils.MINUTE_IN_MILLIS;
    }
}
