/*
 * Expanded audio player; its toggle button asks the listener to switch to the collapsed player.
 */
package com.zenritec.rave.ife.control;

import com.zenritec.rave.ife.control.base.BaseAudioFragment;

public class AudioExpandedFragment extends BaseAudioFragment {

    @Override
    protected void toggle() {
        listener.switchToCollapsedAudioPlayer();
    }
}
