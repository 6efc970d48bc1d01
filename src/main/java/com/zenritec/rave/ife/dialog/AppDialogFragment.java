package com.zenritec.rave.ife.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.a.h;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.activity.base.BaseActivity;

public class AppDialogFragment extends h {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_token_error)
                .setPositiveButton(R.string.dialog_ok,
                        (dialog, which) -> ((BaseActivity) getActivity()).onDialogFinished(this))
                .create();
    }
}
