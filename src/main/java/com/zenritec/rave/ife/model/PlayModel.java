/*
 * Plain data holder for a playback state: which media, whether it plays, position, chosen
 * languages and trailer flag.
 */
package com.zenritec.rave.ife.model;

public class PlayModel {
    public long mediaId;
    public String type;
    public String title;
    public boolean playing;
    public int position;
    public String audioLang;
    public String subtitleLang;
    public boolean trailer;
}
