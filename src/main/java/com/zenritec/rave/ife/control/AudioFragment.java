/*
 * Track list for an audio item: the title and artists head the list, and each asset that is not
 * centric becomes a row that reports the media and its track index to the listener.
 */
package com.zenritec.rave.ife.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenritec.rave.ife.control.base.BaseFragment;
import com.zenritec.rave.ife.manager.AppState;
import com.zenritec.rave.ife.model.Media;

public class AudioFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Media media = (Media) contentItem;
        final View view = inflateList(inflater, container, media.title, media.artists);
        for (int index = 0; index < media.assets.length; index++) {
            final int trackIndex = index;
            // Centric assets get no row, but the index still advances, so trackIndex stays the
            // asset's position in media.assets; with assets [a, centric, b], the row for b passes
            // index 2.
            if (!media.assets[index].centric) {
                addRow(view, media.assets[index].title,
                        v -> listener.onMediaSelected(media, trackIndex, "CENTRIC".equals(media.platform)
                                && AppState.getInstance().isPairingEnabled()));
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showCategoryTitle();
    }
}
