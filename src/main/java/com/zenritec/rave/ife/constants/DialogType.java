/*
 * Dialog kinds, each bound to a message string resource and a cancelable flag; only HEADPHONES can
 * be dismissed by cancelling.
 */
package com.zenritec.rave.ife.constants;

import com.zenritec.pal.ife.R;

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
