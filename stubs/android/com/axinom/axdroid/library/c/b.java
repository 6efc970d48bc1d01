// Stand-in for the obfuscated preferences helper: the default SharedPreferences, and storing a string in them.
package com.axinom.axdroid.library.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class b {

    public static SharedPreferences a(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void a(Context context, String key, String value) {
        a(context).edit().putString(key, value).apply();
    }
}
