package com.zenritec.rave.ife.constants;

import com.zenritec.pal.ife.R;

/**
 * Dialogs of the app's dialog view: the message and whether it can be cancelled.
 */
public enum DialogType {
    VIDEO_NOT_AVAILABLE(R.string.dialog_video_not_available, false),
    AUDIO_NOT_AVAILABLE(R.string.dialog_audio_not_available, false),
    HEADPHONES(R.string.dialog_headphones, true);

    public final int messageRes;
    public final boolean cancelable;

    DialogType(int messageRes, boolean cancelable) {
        this.messageRes = messageRes;
        this.cancelable = cancelable;
    }
}
