// Stand-in for the obfuscated logging library: debug (b), info (c), warn (d), error (e) to android.util.Log.
package a.a;

import android.util.Log;

public class a_2 {

    private static final String TAG = "IFE";

    private static String format(String message, Object... args) {
        return args.length > 0 ? String.format(message, args) : message;
    }

    public static void b(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void c(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void d(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }
}
