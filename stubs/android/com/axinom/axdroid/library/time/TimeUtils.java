// Stand-in for the time helper: whole hours and whole minutes of a duration in milliseconds.
package com.axinom.axdroid.library.time;

public class TimeUtils {

    public static long toHours(long millis) {
        return millis / 3600000;
    }

    public static long toMinutes(long millis) {
        return millis / 60000;
    }
}
