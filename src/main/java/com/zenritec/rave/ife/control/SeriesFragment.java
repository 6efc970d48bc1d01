/*
 * Episode list for a series: a heading with the series title and synopsis, then one row per
 * episode showing its title and length in minutes. Clicking a row plays that episode's movie
 * asset; the primary action plays the first episode through the listener, and the secondary action
 * plays the first trailer found. A progress view shows while playback is starting and is hidden
 * again on resume or when the menu is pressed.
 */
package com.zenritec.rave.ife.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.control.base.BaseFragment;
import com.zenritec.rave.ife.control.base.PlaybackActions;
import com.zenritec.rave.ife.model.Media;
import com.zenritec.rave.ife.model.MediaAsset;
import com.zenritec.rave.ife.model.SeriesCollectionMedia;

public class SeriesFragment extends BaseFragment implements PlaybackActions {

    private static final String TAG = "SeriesFragment";

    private View progress;

    /**
     * The content item is cast on every call, so a content item that is not a series fails here.
     */
    private SeriesCollectionMedia getSeries() {
        return (SeriesCollectionMedia) contentItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflateList(inflater, container, contentItem.title, contentItem.synopsis);
        progress = view.findViewById(R.id.ra_list_progress);
        if (getSeries().episodes != null) {
            for (final Media episode : getSeries().episodes) {
                // Integer division rounds down: a runtime of 5999 seconds shows as 99 minutes.
                final String length = getString(R.string.details_video_min, episode.runtimeSeconds / 60);
                // The title and length are joined by a middle dot.
                addRow(view, episode.title + " \u00b7 " + length, v -> {
                    final MediaAsset asset = episode.getMovieAsset();
                    playAsset(asset, contentItem.title, episode.title, length, TAG);
                });
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading indicator is cleared on return, for example after the player has closed.
        setLoading(false);
        showCategoryTitle();
    }

    @Override
    public void onMenuPressed() {
        setLoading(false);
    }

    @Override
    public void onActionPressed() {
        // Does nothing when the series has no episodes, so no progress is shown without a matching
        // playback.
        if (getSeries().episodes != null && getSeries().episodes.length > 0) {
            setLoading(true);
            listener.playMedia(getSeries().episodes[0]);
        }
    }

    @Override
    public void onSecondaryActionPressed() {
        // Plays only the first episode, in list order, that has a trailer asset, then stops
        // searching; with no trailer at all nothing happens.
        if (getSeries().episodes != null) {
            for (Media episode : getSeries().episodes) {
                if (episode.getTrailerAsset() != null) {
                    setLoading(true);
                    playAsset(episode.getTrailerAsset(), contentItem.title, null, null, TAG);
                    return;
                }
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // progress is set in onCreateView, so this must not be called before the view exists.
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
