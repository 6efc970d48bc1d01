/*
 * Holds one audio playback state per App instance; getInstance replaces the holder, and with it
 * the state, when the App instance changes.
 */
package com.zenritec.rave.ife.manager;

import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.model.AudioPlaybackState;

public class PlaybackStateHolder {

    private static PlaybackStateHolder instance;

    private final App app = App.getInstance();
    /**
     * Never reassigned, so callers may keep the reference while the holder lives.
     */
    private final AudioPlaybackState audioPlaybackState = new AudioPlaybackState();

    public static PlaybackStateHolder getInstance() {
        if (instance == null || instance.app != App.getInstance()) {
            instance = new PlaybackStateHolder();
        }
        return instance;
    }

    public AudioPlaybackState getAudioPlaybackState() {
        return audioPlaybackState;
    }
}
