/*
 * Text fields passed to the host's showAudioOverlay.
 */
package com.zenritec.rave.ife.model;

public class AudioOverlayInfo {
    public String artists;
    public String title;
    public String yearDuration;
    public String genres;
    public String synopsis;
}
