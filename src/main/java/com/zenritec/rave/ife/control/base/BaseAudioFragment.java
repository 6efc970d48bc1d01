/*
 * Shared audio player panel for the collapsed and expanded variants, which differ only in toggle.
 * It reads the audio playback state from PlaybackStateHolder, shows the current track title, the
 * artists and a play or pause icon, and refreshes on resume, on playback changes and after every
 * click. Clicks drive AudioPlayerService, step between tracks, open the details overlay or the
 * album, or close the player through the listener.
 */
package com.zenritec.rave.ife.control.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.axinom.axdroid.library.utils.DeviceUtils;
import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.manager.PlaybackStateHolder;
import com.zenritec.rave.ife.model.AudioOverlayInfo;
import com.zenritec.rave.ife.model.AudioPlaybackState;
import com.zenritec.rave.ife.model.Media;
import com.zenritec.rave.ife.model.MediaAsset;
import com.zenritec.rave.ife.service.AudioPlayerService;
import com.zenritec.rave.ife.view.RaveImageButton;

public abstract class BaseAudioFragment extends BaseFragment implements View.OnClickListener {

    private TextView title;
    private TextView artists;
    private RaveImageButton playButton;

    protected abstract void toggle();

    /**
     * Fetched again on each use rather than cached, so the panel always reflects the holder's
     * current state.
     */
    private AudioPlaybackState getState() {
        return PlaybackStateHolder.getInstance().getAudioPlaybackState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.ra_fragment_audio_player, container, false);
        title = (TextView) view.findViewById(R.id.ra_audio_title);
        artists = (TextView) view.findViewById(R.id.ra_audio_artists);
        playButton = (RaveImageButton) view.findViewById(R.id.ra_audio_play);
        // The fragment handles every button itself through onClick, which tells them apart by view
        // id.
        for (int id : new int[]{R.id.ra_audio_play, R.id.ra_audio_previous, R.id.ra_audio_next, R.id.ra_audio_toggle,
                R.id.ra_audio_close, R.id.ra_audio_details, R.id.ra_audio_album}) {
            view.findViewById(id).setOnClickListener(this);
        }
        // On tablets the toggle and details buttons are hidden, so toggle and the overlay cannot
        // be reached there.
        if (DeviceUtils.isTablet(getContext())) {
            view.findViewById(R.id.ra_audio_toggle).setVisibility(View.GONE);
            view.findViewById(R.id.ra_audio_details).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onPlaybackChanged() {
        refresh();
    }

    private void refresh() {
        final MediaAsset track = getState().getCurrentTrack();
        // An empty string is shown when there is no current track or no media, so old text is not
        // left behind.
        title.setText(track == null ? "" : track.title);
        artists.setText(getState().getMedia() == null ? "" : getState().getMedia().artists);
        playButton.setButtonIcon(getState().isPlaying() ? R.drawable.ra_ic_player_pause_small : R.drawable.ra_ic_play_small);
    }

    @Override
    public void onClick(View view) {
        final AudioPlaybackState state = getState();
        final Media media = state.getMedia();
        final int id = view.getId();
        if (id == R.id.ra_audio_play) {
            if (state.isPlaying()) {
                AudioPlayerService.pause(getContext());
            } else {
                AudioPlayerService.play(getContext());
            }
        } else if ((id == R.id.ra_audio_previous || id == R.id.ra_audio_next) && media != null) {
            // Steps one track forward or back from the current index: at index 2, next gives 3 and
            // previous gives 1.
            final int index = state.getTrackIndex() + (id == R.id.ra_audio_next ? 1 : -1);
            // The step is ignored when it runs past either end of the list or lands on a centric
            // asset; centric tracks are not skipped over, so the step stops there.
            if (index >= 0 && index < media.assets.length && !media.assets[index].centric) {
                state.setTrackIndex(index);
                // Progress for the new track is reset to zero before play is sent to the service.
                state.updateProgress(media.assets[index].assetId, 0, 0);
                AudioPlayerService.play(getContext());
            }
        } else if (id == R.id.ra_audio_toggle) {
            toggle();
        } else if (id == R.id.ra_audio_close) {
            // The service is stopped before the listener closes the player panel.
            AudioPlayerService.stop(getContext());
            listener.closeAudioPlayer();
        } else if (id == R.id.ra_audio_details && media != null) {
            final AudioOverlayInfo overlay = new AudioOverlayInfo();
            overlay.artists = media.artists;
            overlay.title = media.title;
            // The year is shown only when it is positive: year 1999 with 3000 seconds gives "1999
            // · 50 min", and year 0 gives just the minutes.
            overlay.yearDuration = (media.year > 0 ? media.year + " \u00b7 " : "")
                    + getString(R.string.details_video_min, media.runtimeSeconds / 60);
            overlay.genres = media.getGenresList();
            overlay.synopsis = media.synopsis;
            listener.showAudioOverlay(overlay);
        } else if (id == R.id.ra_audio_album && media != null) {
            listener.showMediaFragment(media);
        }
        // Called after every click, so the play icon and the texts update at once without waiting
        // for onPlaybackChanged.
        refresh();
    }
}
