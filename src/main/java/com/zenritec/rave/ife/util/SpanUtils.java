/*
 * Appends a spaced middle-dot separator to styled text, optionally tinted with the theme divider
 * color.
 */
package com.zenritec.rave.ife.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.zenritec.rave.ife.constants.ColorKey;
import com.zenritec.rave.ife.manager.ThemeColors;

public class SpanUtils {

    public static void appendSeparator(SpannableStringBuilder builder, Context context, boolean colored) {
        // The span covers exactly the three appended characters; with a builder of length 5 it
        // spans 5 to 8, and exclusive bounds keep text appended later uncolored.
        final int start = builder.length();
        builder.append(" \u00b7 ");
        if (colored) {
            builder.setSpan(new ForegroundColorSpan(ThemeColors.getColor(context, ColorKey.DIVIDER_COLOR)), start,
                    builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
