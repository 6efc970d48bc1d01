/*
 * Audio playback control screen that keeps all the behaviour of the video control base and only
 * supplies its own layout, inflated without attaching it to the container.
 */
package com.zenritec.rave.ife.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.control.base.BaseVideoControlFragment;

public class AudioControlFragment extends BaseVideoControlFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ra_fragment_control_aplayer, container, false);
    }
}
