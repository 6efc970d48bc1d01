/*
 * Describes one stream of a media item, flagged as trailer or centric, with its audio and subtitle
 * tracks.
 */
package com.zenritec.rave.ife.model;

public class MediaAsset {
    public String assetId;
    public String title;
    public boolean trailer;
    public boolean centric;
    public StreamLanguage[] audioTracks;
    public StreamLanguage[] subtitleTracks;
}
