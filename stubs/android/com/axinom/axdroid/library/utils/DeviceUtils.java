// Stand-in for the device helper: isTablet(context) is true on a tablet (smallest width at least 600dp).
package com.axinom.axdroid.library.utils;

import android.content.Context;

public class DeviceUtils {

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
