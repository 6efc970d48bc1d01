/*
 * Hosts the remote playback controls, placing an audio or a video child control fragment to match
 * the current media and removing it when the player is not ready. While resumed it hears state
 * changes in two ways: PlaybackManager listener callbacks and local ACTION_PLAYER_STATE
 * broadcasts. Both lead to onPlaybackStateChanged, which first rebuilds or removes the child
 * through refreshPlayerState and then forwards the event to whichever child is left. onPause drops
 * the child and both listeners, so the next onResume registers them again and resyncs from
 * AppState.
 */
package com.zenritec.rave.ife.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.constants.ConnectionState;
import com.zenritec.rave.ife.constants.MenuItemType;
import com.zenritec.rave.ife.control.base.BaseControlFragment;
import com.zenritec.rave.ife.control.base.BaseVideoControlFragment;
import com.zenritec.rave.ife.manager.AppState;
import com.zenritec.rave.ife.manager.PlaybackManager;
import com.zenritec.rave.ife.manager.PlaybackManager.PlaybackListener;
import com.zenritec.rave.ife.model.BaseMedia;
import com.zenritec.rave.ife.network.requests.RemoteRequest;

import timber.log.Timber;

/**
 * The type Control fragment.
 */
public class ControlFragment extends BaseControlFragment implements PlaybackListener {

    /**
     * Container that is shown whenever a child control is present and gone otherwise; it is set in
     * onViewCreated, so refreshPlayerState and hideControls need the view to exist.
     */
    private View offsetHolder;

    /**
     * Null while paused; a fresh instance is registered with LocalBroadcastManager on each
     * onResume.
     */
    private StateReceiver stateReceiver;

    /**
     * The filter holds only ACTION_PLAYER_STATE, but the action is still checked; anything else is
     * only logged.
     */
    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Timber.i("%s and action: %s received", this, action);
            if (AppState.ACTION_PLAYER_STATE.equals(action)) {
                handleStateAction();
            }
        }
    }

    /**
     * Rebuilds the toolbar text item from the navigation text and the status text, for example
     * "Cabin" and "Playing" give "Cabin Playing"; nothing happens without a listener.
     */
    private void updateTitle() {
        if (listener != null) {
            // With no category the base is empty, so the title becomes a space followed by the
            // status text.
            String title = navigationItem == null ? "" : navigationItem.text;
            title += " " + AppState.getInstance().getStatusText();
            listener.setToolBarMenuItem(MenuItemType.TEXT_MENU, title, 0);
        }

    }

    /**
     * When the player is ready, the child is chosen by media type: with no child a matching one is
     * created, a video child meets audio media and is swapped for an audio child (and the
     * reverse), and a matching child is kept. The current media type is read directly, so this
     * relies on getCurrentMedia() being non-null whenever isReady() is true.
     */
    private void refreshPlayerState() {
        Timber.d("Checking player state.. ");
        if (PlaybackManager.getInstance().isReady()) {
            Timber.d("Player ready...");
            // The cast requires any current child to be a BaseVideoControlFragment.
            BaseVideoControlFragment fragment = (BaseVideoControlFragment) getCurrentFragment();
            boolean isAudio = BaseMedia.isAudio(PlaybackManager.getInstance().getCurrentMedia().type);
            if (fragment == null) {
                replaceFragment(isAudio ? new AudioControlFragment() : new VideoControlFragment());
            } else if (fragment instanceof VideoControlFragment && isAudio) {
                replaceFragment(new AudioControlFragment());
            } else if (fragment instanceof AudioControlFragment && !isAudio) {
                replaceFragment(new VideoControlFragment());
            }
            if (offsetHolder.getVisibility() != View.VISIBLE) {
                offsetHolder.setVisibility(View.VISIBLE);
            }
        } else {
            hideControls();
        }
    }

    /**
     * Used both when the player is not ready and from onPause; repeated calls do nothing once the
     * holder is gone and no child remains.
     */
    private void hideControls() {
        if (offsetHolder.getVisibility() != View.GONE) {
            offsetHolder.setVisibility(View.GONE);
        }
        if (getCurrentFragment() != null) {
            removeCurrentFragment();
        }
    }

    private void handleStateAction() {
        // Broadcasts that arrive before the state is available are dropped. onResume() checks the
        // state again after registering.
        if (AppState.getInstance().isAvailable()) {
            updateTitle();
            onPlaybackStateChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ra_fragment_control;
    }

    /**
     * Base-class hook that makes this screen's requests RemoteRequest instances.
     */
    @Override
    protected Request<Boolean> createRequest(String path, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        return new RemoteRequest(path, listener, errorListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        offsetHolder = view.findViewById(R.id.ra_web_view_offset_holder);
    }

    @Override
    public void onError(String type, int code, String description) {
        Timber.e("Error received '%s' code %d description: %s", type, code, description);
        // Refreshing first means the error goes to the child that matches the current media, or
        // nowhere if the player is no longer ready.
        refreshPlayerState();

        BaseVideoControlFragment fragment = (BaseVideoControlFragment) getCurrentFragment();
        if (fragment != null) {
            fragment.onError(type, code, description);
        }
    }

    @Override
    protected boolean isRetainable() {
        return true;
    }

    @Override
    protected String getSubtitle() {
        return AppState.getInstance().getDisplayName();
    }

    @Override
    protected String getErrorMessage() {
        return getString(R.string.message_loading_failed_remote);
    }

    @Override
    protected boolean isConnected() {
        // Every connection state other than UNPAIRED counts as connected.
        return AppState.getInstance().getConnectionState() != ConnectionState.UNPAIRED;
    }

    @Override
    public void onPlaybackStateChanged() {
        Timber.d("Playback state changed!");
        // The child is fixed up before forwarding so the event reaches a child of the right kind,
        // including one created just now.
        refreshPlayerState();

        BaseVideoControlFragment fragment = (BaseVideoControlFragment) getCurrentFragment();
        if (fragment != null) {
            fragment.onPlaybackStateChanged();
        }
    }

    @Override
    public void onPlaybackEnded() {
        // Unlike state changes, the end of playback does not rebuild the child; only an existing
        // child hears it.
        BaseVideoControlFragment fragment = (BaseVideoControlFragment) getCurrentFragment();
        if (fragment != null) {
            fragment.onPlaybackEnded();
        }
    }

    @Override
    public void onPlaybackCleared() {
        // do nothing
    }

    @Override
    protected boolean shouldShowControls() {
        // Controls are shown only while this fragment is visible.
        return isVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        // attach to player and register state listeners..
        PlaybackManager.getInstance().addListener(this);
        // register the action receiver for state updates
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppState.ACTION_PLAYER_STATE);
        // onPause() nulls the receiver, so a new one is created the next time onResume() runs.
        if (stateReceiver == null) {
            stateReceiver = new StateReceiver();
        }
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(stateReceiver, filter);

        // sync with the current state if it is already available
        AppState state = AppState.getInstance();
        if (state.isAvailable()) {
            updateTitle();
            onPlaybackStateChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the child here means the next onResume() rebuilds it from the current media.
        hideControls();

        // Undoes the listener and receiver registration made in onResume.
        PlaybackManager.getInstance().removeListener(this);
        if (stateReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }
}
