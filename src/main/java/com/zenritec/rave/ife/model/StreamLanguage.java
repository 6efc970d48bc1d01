/*
 * Names an audio or subtitle track; toString yields the language code rather than the title.
 */
package com.zenritec.rave.ife.model;

public class StreamLanguage {
    public String language;
    public String title;

    @Override
    public String toString() {
        return language;
    }
}
