/*
 * Receives the user's confirm or cancel choice from a dialog.
 */
package com.zenritec.rave.ife.listeners;

public interface DialogCallback {
    void onConfirm();

    void onCancel();
}
