/*
 * Process-wide pairing and player status, rebuilt whenever the App instance changes. Configuration
 * flags read straight from the app; pairing changes reset the cached player state and broadcast a
 * pairing-state intent locally, while PlaybackManager feeds in the latest player state. The status
 * text derives from that state.
 */
package com.zenritec.rave.ife.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.constants.ConnectionState;
import com.zenritec.rave.ife.model.PlayModel;

public class AppState {

    public static final String ACTION_PLAYER_STATE = "com.zenritec.rave.ife.PLAYER_STATE";
    public static final String ACTION_PAIRING_STATE = "com.zenritec.rave.ife.PAIRING_STATE";

    private static AppState instance;

    private final App app = App.getInstance();
    private ConnectionState connectionState = ConnectionState.UNPAIRED;
    private String displayName;
    private PlayModel playerState;

    public static AppState getInstance() {
        // Recreated when the App instance differs, so no state outlives the application object it
        // was built for.
        if (instance == null || instance.app != App.getInstance()) {
            instance = new AppState();
        }
        return instance;
    }

    public boolean isPairingEnabled() {
        return app.getConfiguration().pairingEnabled;
    }

    public boolean isCentricEnabled() {
        return app.getConfiguration().centricEnabled;
    }

    public boolean isRemoteMode() {
        return app.getConfiguration().remoteMode;
    }

    public boolean isPaired() {
        return connectionState == ConnectionState.PAIRED;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * A null seat name unpairs. Any change drops the old player state, so isAvailable stays false
     * until the next state arrives.
     */
    public void setPaired(String seatName) {
        connectionState = seatName != null ? ConnectionState.PAIRED : ConnectionState.UNPAIRED;
        displayName = seatName;
        playerState = null;
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ACTION_PAIRING_STATE));
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isAvailable() {
        return playerState != null;
    }

    public void setPlayerState(PlayModel state) {
        playerState = state;
    }

    public String getStatusText() {
        // Example: no state yet, or mediaId 0, gives stopped; mediaId 7 with playing false gives
        // paused.
        if (playerState == null || playerState.mediaId == 0) {
            return app.getString(R.string.status_stopped);
        }
        return app.getString(playerState.playing ? R.string.status_playing : R.string.status_paused);
    }
}
