/*
 * Describes one selectable language, pairing the GUI locale language, the API language code and a
 * display title.
 */
package com.zenritec.rave.ife.model;

public class Language {
    public String guiLanguage;
    public String apiLanguage;
    public String title;
}
