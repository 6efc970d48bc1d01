/*
 * Local audio player state: the media, the index of its current track, a stopped, playing or
 * paused code, and per-asset position and duration.
 */
package com.zenritec.rave.ife.model;

import java.util.HashMap;
import java.util.Map;

public class AudioPlaybackState {
    public static final int STOPPED = 0;
    public static final int PLAYING = 1;
    public static final int PAUSED = 2;

    private Media media;
    private int trackIndex;
    private int state = STOPPED;
    private final Map<String, int[]> progress = new HashMap<>();

    public void setNewMedia(Media media, int trackIndex) {
        this.media = media;
        this.trackIndex = trackIndex;
    }

    public Media getMedia() {
        return media;
    }

    public MediaAsset getCurrentTrack() {
        // Returns null for no media, no assets or an index out of range; example: 3 assets with
        // index 3 gives null.
        return media == null || media.assets == null || trackIndex < 0 || trackIndex >= media.assets.length
                ? null : media.assets[trackIndex];
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    /**
     * Takes any int; only PLAYING and PAUSED are recognised by the checks, so other values read as
     * neither.
     */
    public void setState(int state) {
        this.state = state;
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public boolean isPaused() {
        return state == PAUSED;
    }

    /**
     * Keyed by asset id, holding position then duration; a new update replaces the pair, and
     * getProgress returns null for an asset never updated.
     */
    public void updateProgress(String assetId, int position, int duration) {
        progress.put(assetId, new int[]{position, duration});
    }

    public int[] getProgress(String assetId) {
        return progress.get(assetId);
    }
}
