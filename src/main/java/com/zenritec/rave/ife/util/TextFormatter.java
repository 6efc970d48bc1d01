/*
 * Turns HTML text into trimmed plain text, returning an empty string for null input.
 */
package com.zenritec.rave.ife.util;

import android.text.Html;

public class TextFormatter {

    public static CharSequence format(String text) {
        return text == null ? "" : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
