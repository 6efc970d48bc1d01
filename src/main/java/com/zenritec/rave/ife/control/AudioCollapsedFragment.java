/*
 * Collapsed audio player; its toggle button asks the listener to switch to the expanded player.
 */
package com.zenritec.rave.ife.control;

import com.zenritec.rave.ife.control.base.BaseAudioFragment;

public class AudioCollapsedFragment extends BaseAudioFragment {

    @Override
    protected void toggle() {
        listener.switchToExpandedAudioPlayer();
    }
}
