package com.zenritec.rave.ife.control.base;

/**
 * A screen whose playback is driven by the toolbar's buttons.
 */
public interface PlaybackActions {
    void onMenuPressed();

    void onActionPressed();

    void onSecondaryActionPressed();

    void setLoading(boolean loading);
}
