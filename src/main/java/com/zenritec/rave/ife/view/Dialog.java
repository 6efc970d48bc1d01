/*
 * In-layout modal dialog: a dimmed overlay, hidden until show, holding a message, an OK button and
 * an optional Cancel button. It keeps one DialogCallback per showing; OK calls onConfirm while
 * Cancel or close calls onCancel, and in both cases the overlay is hidden and the callback cleared
 * before the callback runs.
 */
package com.zenritec.rave.ife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.constants.ColorKey;
import com.zenritec.rave.ife.constants.DialogType;
import com.zenritec.rave.ife.listeners.DialogCallback;
import com.zenritec.rave.ife.manager.ThemeColors;

public class Dialog extends LinearLayout {

    private final TextView message;
    private final Button cancelButton;
    private DialogCallback callback;

    public Dialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.ra_dim, null));
        // Being clickable lets the overlay take all touches, so views behind it cannot be pressed
        // while it shows.
        setClickable(true);
        setVisibility(GONE);

        final int padding = getResources().getDimensionPixelSize(R.dimen.ra_default_padding);
        final LinearLayout box = new LinearLayout(context);
        box.setOrientation(VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setPadding(padding, padding, padding, padding);
        box.setBackgroundColor(ThemeColors.getColor(context, ColorKey.NAV_PANEL_BACKGROUND));
        addView(box);

        message = new RaveTextView(context, null);
        box.addView(message);

        final LinearLayout buttons = new LinearLayout(context);
        box.addView(buttons);

        cancelButton = new RaveButton(context, null);
        cancelButton.setText(R.string.dialog_cancel);
        cancelButton.setOnClickListener(v -> close());
        buttons.addView(cancelButton);

        final Button okButton = new RaveButton(context, null);
        okButton.setText(R.string.dialog_ok);
        okButton.setOnClickListener(v -> {
            // Captured before hide clears it, so onConfirm may show another dialog without its new
            // callback being wiped.
            final DialogCallback confirmed = callback;
            hide();
            if (confirmed != null) {
                confirmed.onConfirm();
            }
        });
        buttons.addView(okButton);
    }

    /**
     * A new show replaces any pending callback without calling it; the type picks the message and
     * whether Cancel is visible.
     */
    public void show(DialogType type, DialogCallback callback) {
        this.callback = callback;
        message.setText(type.messageRes);
        cancelButton.setVisibility(type.cancelable ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    /**
     * When nothing is showing the callback is null, so no cancel is reported.
     */
    public void close() {
        final DialogCallback cancelled = callback;
        hide();
        if (cancelled != null) {
            cancelled.onCancel();
        }
    }

    private void hide() {
        callback = null;
        setVisibility(GONE);
    }
}
