/*
 * Callbacks for a playback screen's menu and action buttons, plus its loading state.
 */
package com.zenritec.rave.ife.control.base;

public interface PlaybackActions {
    void onMenuPressed();

    void onActionPressed();

    void onSecondaryActionPressed();

    void setLoading(boolean loading);
}
