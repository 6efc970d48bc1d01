/*
 * Shows a single alert with the token error message and an OK button; pressing OK reports back
 * through onDialogFinished to the host, which must be a BaseActivity.
 */
package com.zenritec.rave.ife.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.activity.base.BaseActivity;

public class AppDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_token_error)
                .setPositiveButton(R.string.dialog_ok,
                        (dialog, which) -> ((BaseActivity) getActivity()).onDialogFinished(this))
                .create();
    }
}
