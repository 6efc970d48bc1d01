/*
 * Top toolbar laid out left to right as back button, menu button, a title filling the leftover
 * width, and play and trailer action buttons. Each control forwards clicks to its Listener method
 * through add, which skips the call when no listener is set. setMenuItem changes the title only
 * for TEXT_MENU, and the two action buttons always share one visibility.
 */
package com.zenritec.rave.ife.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.constants.MenuItemType;

import timber.log.Timber;

public class ToolBarView extends LinearLayout {

    public interface Listener {
        void onBackRequested();

        void onToolBarMenuPressed();

        void onToolBarActionPressed();

        void onToolBarSecondaryActionPressed();

        void onHomeRequested();
    }

    private final ImageButton backButton;
    private final TextView title;
    private final Button action;
    private final Button secondaryAction;
    private Listener listener;

    public ToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);

        // The lambdas read listener at click time, so a listener set after construction still
        // takes effect.
        backButton = add(new RaveImageButton(context, null), () -> listener.onBackRequested());
        backButton.setImageResource(R.drawable.ra_ic_back);
        add(new RaveImageButton(context, null), () -> listener.onToolBarMenuPressed())
                .setImageResource(R.drawable.ra_ic_menu);
        title = add(new RaveTextView(context, null), () -> listener.onHomeRequested());
        // Zero width with weight 1 lets the title take the leftover space, and single line with
        // end ellipsis makes long titles truncate instead of pushing the buttons off.
        title.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        action = add(new RaveButton(context, null), () -> listener.onToolBarActionPressed());
        action.setText(R.string.toolbar_play);
        secondaryAction = add(new RaveButton(context, null), () -> listener.onToolBarSecondaryActionPressed());
        secondaryAction.setText(R.string.toolbar_trailer);
    }

    /**
     * Attaches the guarded click handler and adds the view in call order, which fixes the
     * left-to-right order; returns the view as its own type for further setup.
     */
    private <T extends View> T add(T view, Runnable action) {
        view.setOnClickListener(v -> {
            if (listener != null) {
                action.run();
            }
        });
        addView(view);
        return view;
    }

    public void setToolBarListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Other menu item types leave the title unchanged.
     */
    public void setMenuItem(MenuItemType type, String text, int additionalImageResId) {
        if (type == MenuItemType.TEXT_MENU) {
            title.setText(text);
        }
    }

    public String getTitle() {
        return title.getText().toString();
    }

    public void setBackButtonVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    public void setActionsVisibility(int visibility) {
        action.setVisibility(visibility);
        secondaryAction.setVisibility(visibility);
    }

    public void setDrawer(DrawerMenu drawer) {
        Timber.d("setDrawer: %s", drawer);
    }
}
