/*
 * A started service that streams audio tracks from the server, driven by play, pause and stop
 * intents sent through its static helpers. Each command reads the current track and playback state
 * from the shared PlaybackStateHolder, acts on one MediaPlayer kept across commands, updates the
 * state, and then sends a local ACTION_PLAYER_STATE broadcast so listeners can refresh. The player
 * is rebuilt only when the track's asset id changes; otherwise play resumes the existing player.
 */
package com.zenritec.rave.ife.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.manager.AppState;
import com.zenritec.rave.ife.manager.PlaybackStateHolder;
import com.zenritec.rave.ife.model.AudioPlaybackState;
import com.zenritec.rave.ife.model.MediaAsset;

import java.io.IOException;

import timber.log.Timber;

public class AudioPlayerService extends Service {

    private static final String ACTION_PLAY = "play";
    private static final String ACTION_PAUSE = "pause";
    private static final String ACTION_STOP = "stop";

    /**
     * The player and the asset id it was built for are set together, so a play command can tell
     * whether to resume or rebuild.
     */
    private MediaPlayer player;
    private String playerAssetId;

    public static void play(Context context) {
        send(context, ACTION_PLAY);
    }

    public static void pause(Context context) {
        send(context, ACTION_PAUSE);
    }

    public static void stop(Context context) {
        send(context, ACTION_STOP);
    }

    private static void send(Context context, String action) {
        context.startService(new Intent(context, AudioPlayerService.class).setAction(action));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final AudioPlaybackState state = PlaybackStateHolder.getInstance().getAudioPlaybackState();
        final MediaAsset track = state.getCurrentTrack();
        if (ACTION_PLAY.equals(intent.getAction()) && track != null) {
            // Rebuild when there is no player or the track differs; playing asset A then asset B
            // releases A's player and prepares a new one for B.
            if (player == null || !track.assetId.equals(playerAssetId)) {
                release();
                player = new MediaPlayer();
                playerAssetId = track.assetId;
                try {
                    player.setDataSource(App.getInstance().getServerUrl() + "stream/" + track.assetId);
                } catch (IOException e) {
                    Timber.e("Track not playable: %s", e);
                    // Returns before the state update and broadcast, so listeners hear nothing for
                    // this command.
                    return START_NOT_STICKY;
                }
                // start is deferred until asynchronous preparation finishes, so the command does
                // not block while the stream connects.
                player.setOnPreparedListener(MediaPlayer::start);
                player.prepareAsync();
            } else {
                player.start();
            }
            // The state is marked PLAYING at once, even while a new player is still preparing.
            state.setState(AudioPlaybackState.PLAYING);
        } else if (ACTION_PAUSE.equals(intent.getAction()) && state.isPlaying()) {
            player.pause();
            state.setState(AudioPlaybackState.PAUSED);
        } else if (ACTION_STOP.equals(intent.getAction())) {
            release();
            state.setState(AudioPlaybackState.STOPPED);
            // Stop releases the player and ends the service, so a later play begins with no player
            // and builds a fresh one.
            stopSelf();
        }
        // Sent after every command, including ones that changed nothing.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AppState.ACTION_PLAYER_STATE));
        // Not sticky: if the system kills the service it is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }
}
