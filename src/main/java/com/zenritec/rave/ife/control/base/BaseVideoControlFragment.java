/*
 * Base for the remote video control screen: shows title, error, progress and a play/pause button
 * bound to PlaybackManager. onPlaybackStateChanged is the refresh entry, called on resume and by
 * whoever delivers PlaybackListener events; it reloads the title only when a different media id
 * appears, then redraws the button and progress. Clicks toggle pause and resume on the seat.
 */
package com.zenritec.rave.ife.control.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.manager.PlaybackManager;
import com.zenritec.rave.ife.model.Media;
import com.zenritec.rave.ife.model.PlayModel;
import com.zenritec.rave.ife.view.RaveImageButton;

public abstract class BaseVideoControlFragment extends BaseFragment implements View.OnClickListener {

    private TextView title;
    private TextView error;
    private ProgressBar progress;
    private RaveImageButton playButton;
    /**
     * Id of the media whose title is shown; 0 means none, so the next item with any nonzero id
     * counts as new.
     */
    private long loadedMediaId;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = (TextView) view.findViewById(R.id.ra_remote_player_title);
        error = (TextView) view.findViewById(R.id.ra_remote_player_error);
        progress = (ProgressBar) view.findViewById(R.id.ra_remote_player_progress);
        playButton = (RaveImageButton) view.findViewById(R.id.ra_remote_player_play_button);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The click listener is set only while resumed, so taps after onPause send no commands.
        playButton.setOnClickListener(this);
        onPlaybackStateChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        playButton.setOnClickListener(null);
    }

    public void onPlaybackStateChanged() {
        final Media media = PlaybackManager.getInstance().getPlaybackItem();
        // Example: loaded 42 and the seat still reports 42, so only the tracks refresh; a switch
        // to 43 reloads the title and hides the error.
        if (media != null && media.mediaId != loadedMediaId) {
            loadedMediaId = media.mediaId;
            onAssetLoaded();
        }
        refreshTracks();
    }

    protected void onAssetLoaded() {
        title.setText(PlaybackManager.getInstance().getPlaybackItem().title);
        error.setVisibility(View.GONE);
    }

    protected void refreshTracks() {
        final PlayModel play = PlaybackManager.getInstance().getCurrentPlay();
        final Media media = PlaybackManager.getInstance().getPlaybackItem();
        playButton.setButtonIcon(PlaybackManager.getInstance().isPlaying() ? R.drawable.ra_ic_player_pause_small
                : R.drawable.ra_ic_play_small);
        // Progress is in seconds: the max is the item runtime and the position comes from the last
        // seat state, each 0 when unknown.
        progress.setMax(media == null ? 0 : media.runtimeSeconds);
        progress.setProgress(play == null ? 0 : play.position);
    }

    public void onError(String type, int code, String description) {
        error.setText(description);
        error.setVisibility(View.VISIBLE);
    }

    public void onPlaybackEnded() {
        // Clearing the id makes the same media count as new if it plays again.
        loadedMediaId = 0;
        progress.setProgress(0);
    }

    @Override
    public void onClick(View view) {
        // The toggle follows the last known seat state, not the icon; the icon changes when the
        // next state reply arrives.
        if (view == playButton) {
            if (PlaybackManager.getInstance().isPlaying()) {
                PlaybackManager.getInstance().pausePlayback(getContext());
            } else {
                PlaybackManager.getInstance().resumePlayback(getContext());
            }
        }
    }
}
