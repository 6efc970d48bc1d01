/*
 * Language display helpers, reached through a single shared instance.
 */
package com.zenritec.rave.ife.util;

import com.zenritec.rave.ife.application.App;

import java.util.Locale;

public class LanguageUtils {

    private static final LanguageUtils instance = new LanguageUtils();

    public static LanguageUtils getInstance() {
        return instance;
    }

    /**
     * Names the code in the current GUI language and uppercases the first letter; code de with GUI
     * language en gives German, and when no display name exists the code itself is returned.
     */
    public String getLanguageName(String code) {
        final Locale locale = new Locale(App.getInstance().getCurrentLanguage().guiLanguage);
        final String name = new Locale(code).getDisplayLanguage(locale);
        return name.isEmpty() ? code : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /**
     * Strips HTML markup from the language list and trims it, giving an empty string for null.
     */
    public static CharSequence formatLanguageList(String languages) {
        return TextFormatter.format(languages);
    }
}
