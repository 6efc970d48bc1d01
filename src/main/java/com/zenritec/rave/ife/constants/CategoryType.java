/*
 * Menu category kinds; getValue returns the constant's name, and only VIDEO, TV and AUDIO count as
 * entertainment content.
 */
package com.zenritec.rave.ife.constants;

public enum CategoryType {
    HOME_SCREEN, ENTERTAINMENT, VIDEO, TV, AUDIO, EREADER, DESTINATIONS, REMOTE_CONTROL, SURVEY_WEB_VIEW,
    EXTERNAL_WEB_PAGE;

    public String getValue() {
        return name();
    }

    public boolean isEntertainmentContent() {
        return this == VIDEO || this == TV || this == AUDIO;
    }
}
