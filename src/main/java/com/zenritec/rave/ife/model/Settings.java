/*
 * Holds user settings; only the API language code is carried here.
 */
package com.zenritec.rave.ife.model;

public class Settings {
    public String apiLanguage;
}
