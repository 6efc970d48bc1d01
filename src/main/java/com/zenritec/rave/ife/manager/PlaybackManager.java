/*
 * Remote playback controller for the paired seat: every command becomes a request to the server
 * URL plus "seat/" and the command, whose reply is parsed into a PlayModel as the new player
 * state. Replies pass a sequence check so an older answer never overwrites a newer one, then
 * onState updates the current play, AppState and the playing item and fans out start, stop and
 * state events to Listener and PlaybackListener instances before a local player-state broadcast.
 * Errors split into conflict, lost service and generic failure. Play requests made while unpaired
 * are parked as pending media.
 */
package com.zenritec.rave.ife.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.model.BaseMedia;
import com.zenritec.rave.ife.model.Media;
import com.zenritec.rave.ife.model.PlayModel;
import com.zenritec.rave.ife.network.requests.GsonRequest;

import java.util.ArrayList;
import java.util.List;

public class PlaybackManager {

    private static final String TAG = "PlaybackManager";

    /**
     * Host-level events: service availability, playback start and stop, state changes and dialog
     * results such as a play conflict.
     */
    public interface Listener {
        void onRemoteControlStateChanged();

        void onPlaybackStarted();

        void onPlaybackStopped();

        void onServiceStarted(Context context);

        void onServiceStopped(Context context);

        void onDialogResult(String key, int resultCode, String result);
    }

    /**
     * Screen-level events: state changes, end of the media, a cleared session and command errors.
     */
    public interface PlaybackListener {
        void onPlaybackStateChanged();

        void onPlaybackEnded();

        void onPlaybackCleared();

        void onError(String type, int code, String description);
    }

    private static PlaybackManager instance;

    /**
     * Compared in getInstance to detect that the App instance has changed.
     */
    private final App app = App.getInstance();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<PlaybackListener> playbackListeners = new ArrayList<>();
    /**
     * Last media the seat confirmed playing; unlike playbackItem it is not cleared when playback
     * ends.
     */
    private Media currentMedia;
    /**
     * Media the seat is playing now; set when a play reply arrives and cleared when the seat
     * reports mediaId 0.
     */
    private Media playbackItem;
    private PlayModel currentPlay;
    /**
     * Set by every state reply; a later failure with no HTTP response clears it and signals the
     * service stopped.
     */
    private boolean serviceStarted;
    private Media pendingMedia;
    private boolean pendingPlayFlag;
    /**
     * Sent as the track parameter of every play request; only the track-index overload sets it.
     */
    private int pendingTrackIndex;
    private boolean trailer;
    private List<Media> playlist = new ArrayList<>();
    /**
     * sent counts commands issued; answered holds the highest sequence whose reply was applied.
     */
    private int sent;
    private int answered;

    public static PlaybackManager getInstance() {
        if (instance == null || instance.app != App.getInstance()) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void addListener(PlaybackListener listener) {
        playbackListeners.add(listener);
    }

    public void removeListener(PlaybackListener listener) {
        playbackListeners.remove(listener);
    }

    public void play(Context context, Media media) {
        play(context, media, false, null, null);
    }

    public void play(Context context, Media media, int trackIndex) {
        pendingTrackIndex = trackIndex;
        play(context, media, false, null, null);
    }

    public void play(Context context, Media media, boolean isTrailer, String audioLanguage, String subtitleLanguage) {
        // When unpaired nothing is sent; the media and trailer flag are kept for the pending
        // getters, but the language choices are not.
        if (!AppState.getInstance().isPaired()) {
            pendingMedia = media;
            pendingPlayFlag = isTrailer;
            return;
        }
        // Example: mediaId 12, trailer false, track 2, audio en gives
        // play?mediaId=12&trailer=false&track=2&audio=en.
        send(context, "play?mediaId=" + media.mediaId + "&trailer=" + isTrailer + "&track=" + pendingTrackIndex
                + (audioLanguage != null ? "&audio=" + audioLanguage : "")
                + (subtitleLanguage != null ? "&subtitle=" + subtitleLanguage : ""), media);
    }

    public void pausePlayback(Context context) {
        send(context, "pause", null);
    }

    public void resumePlayback(Context context) {
        send(context, "resume", null);
    }

    public void stop(Context context) {
        send(context, "stop", null);
    }

    public void rewind(Context context) {
        send(context, "rewind", null);
    }

    public void setAudioLanguage(Context context, String language) {
        send(context, "audio?lang=" + language, null);
    }

    public void setSubtitleLanguage(Context context, String language) {
        send(context, "subtitle?lang=" + language, null);
    }

    public void readState(Context context) {
        send(context, "state", null);
    }

    private void send(final Context context, final String command, final Media media) {
        // Numbered before sending so replies can be ordered even when they arrive out of order.
        final int sequence = ++sent;
        RequestManager.addRequest(new GsonRequest<>(app.getServerUrl() + "seat/" + command, PlayModel.class,
                state -> {
                    // Example: commands 3 and 4 in flight; if 4 answers first, answered becomes 4
                    // and the late reply to 3 is dropped.
                    if (sequence < answered) {
                        return;
                    }
                    answered = sequence;
                    // Only play commands carry media, so only their replies set the playing item.
                    if (media != null) {
                        playbackItem = media;
                    }
                    onState(context, state);
                }, error -> onSeatError(context, command, media, error)), TAG);
    }

    private void onState(Context context, PlayModel state) {
        // Started means playing now after no state or a non-playing one; ended means a nonzero
        // mediaId before and 0 now.
        final boolean started = state.playing && (currentPlay == null || !currentPlay.playing);
        final boolean ended = currentPlay != null && currentPlay.mediaId != 0 && state.mediaId == 0;
        currentPlay = state;
        AppState.getInstance().setPlayerState(state);
        // On a nonzero mediaId, the seat's reported languages are copied onto the playing item,
        // which then also becomes currentMedia.
        if (state.mediaId == 0) {
            playbackItem = null;
        } else if (playbackItem != null) {
            playbackItem.audioLang = state.audioLang;
            playbackItem.subtitleLang = state.subtitleLang;
            currentMedia = playbackItem;
        }
        // Iterates a copy so listeners may add or remove themselves during callbacks.
        for (Listener listener : new ArrayList<>(listeners)) {
            // The flag is set only after the loop, so on the first reply after start or after a
            // lost service every listener gets onServiceStarted.
            if (!serviceStarted) {
                listener.onServiceStarted(context);
            }
            if (started) {
                listener.onPlaybackStarted();
            }
            if (ended) {
                listener.onPlaybackStopped();
            }
            listener.onRemoteControlStateChanged();
        }
        serviceStarted = true;
        if (ended) {
            for (PlaybackListener listener : new ArrayList<>(playbackListeners)) {
                listener.onPlaybackEnded();
            }
        }
        // Sent after the listeners and AppState are updated, so broadcast receivers read the new
        // state.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AppState.ACTION_PLAYER_STATE));
    }

    private void onSeatError(Context context, String command, Media media, VolleyError error) {
        // Code 0 means no HTTP response arrived, as with a timeout or lost connection.
        final int code = error.networkResponse != null ? error.networkResponse.statusCode : 0;
        // A 409 on a play command gives every listener a dialog result keyed by media kind, with
        // result code 3 and the command string.
        if (code == 409 && media != null) {
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onDialogResult(BaseMedia.isAudio(media.type) ? "play_audio" : "play_video", 3, command);
            }
        } else if (code == 0 && serviceStarted) {
            serviceStarted = false;
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onServiceStopped(context);
            }
        } else {
            for (PlaybackListener listener : new ArrayList<>(playbackListeners)) {
                listener.onError(command, code, app.getString(R.string.message_request_failed, code));
            }
            // Any other failed command triggers a state read to resync; a failed state read does
            // not, so failures of the read itself do not chain.
            if (!command.equals("state")) {
                readState(context);
            }
        }
    }

    /**
     * Only broadcasts the player state so listening fragments refresh.
     */
    public void handleServiceStarted(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AppState.ACTION_PLAYER_STATE));
    }

    /**
     * Clears the play state locally without contacting the seat, tells screens playback is
     * cleared, and broadcasts.
     */
    public void handleServiceStopped(Context context) {
        currentPlay = null;
        playbackItem = null;
        AppState.getInstance().setPlayerState(null);
        for (PlaybackListener listener : new ArrayList<>(playbackListeners)) {
            listener.onPlaybackCleared();
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AppState.ACTION_PLAYER_STATE));
    }

    /**
     * Ready needs a known nonzero mediaId and the item that a play reply set.
     */
    public boolean isReady() {
        return currentPlay != null && currentPlay.mediaId != 0 && playbackItem != null;
    }

    public boolean isPlaying() {
        return currentPlay != null && currentPlay.playing;
    }

    public PlayModel getCurrentPlay() {
        return currentPlay;
    }

    public Media getPlaybackItem() {
        return playbackItem;
    }

    public Media getCurrentMedia() {
        return currentMedia;
    }

    public void setCurrentMedia(Media media) {
        currentMedia = media;
    }

    public Media getPendingMedia() {
        return pendingMedia;
    }

    public void setPendingMedia(Media media) {
        pendingMedia = media;
    }

    public boolean getPendingPlayFlag() {
        return pendingPlayFlag;
    }

    public void setPendingPlayFlag(boolean flag) {
        pendingPlayFlag = flag;
    }

    public int getPendingTrackIndex() {
        return pendingTrackIndex;
    }

    public void setTrailer(boolean trailer) {
        this.trailer = trailer;
    }

    /**
     * Plays with the stored trailer flag, using the app's API language for both audio and
     * subtitles.
     */
    public void setCentricMedia(Media media) {
        final String language = app.getSettings().apiLanguage;
        play(app, media, trailer, language, language);
    }

    public List<Media> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(List<Media> medias) {
        // Copied so later changes to the caller's list do not touch the queue; getPlaylist returns
        // the live list, which callers modify.
        playlist = new ArrayList<>(medias);
    }

    /**
     * Empties the queue in place and clears the trailer flag; pending media and track index stay.
     */
    public void resetPlayback() {
        playlist.clear();
        trailer = false;
    }
}
