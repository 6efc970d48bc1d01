// Stand-in for the obfuscated device helper: b(context) is true on a tablet (smallest width at least 600dp).
package com.axinom.axdroid.library.c;

import android.content.Context;

public class a_2 {

    public static boolean b(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
