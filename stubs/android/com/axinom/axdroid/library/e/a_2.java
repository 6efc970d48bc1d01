// Stand-in for the obfuscated time helper: whole hours (e) and whole minutes (f) of a duration in milliseconds.
package com.axinom.axdroid.library.e;

public class a_2 {

    public static long e(long millis) {
        return millis / 3600000;
    }

    public static long f(long millis) {
        return millis / 60000;
    }
}
