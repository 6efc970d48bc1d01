package com.zenritec.rave.ife.model;

/**
 * A stream of a media: the movie, its trailer, the seat's (centric) asset or an audio track.
 */
public class MediaAsset {
    public String assetId;
    public String title;
    public boolean trailer;
    public boolean centric;
    public StreamLanguage[] audioTracks;
    public StreamLanguage[] subtitleTracks;
}
