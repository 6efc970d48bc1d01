package com.zenritec.rave.ife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.constants.MenuItemType;

/**
 * The top bar: back and menu buttons, the title (a tap on it goes home) and two action buttons.
 */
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
    private Listener listener;

    public ToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        backButton = new RaveImageButton(context, null);
        backButton.setImageResource(R.drawable.ra_ic_back);
        backButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBackRequested();
            }
        });
        addView(backButton);

        final ImageButton menuButton = new RaveImageButton(context, null);
        menuButton.setImageResource(R.drawable.ra_ic_menu);
        menuButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onToolBarMenuPressed();
            }
        });
        addView(menuButton);

        title = new RaveTextView(context, null);
        title.setOnClickListener(v -> {
            if (listener != null) {
                listener.onHomeRequested();
            }
        });
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        final RaveButton actionButton = new RaveButton(context, null);
        actionButton.setText(R.string.toolbar_play);
        actionButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onToolBarActionPressed();
            }
        });
        addView(actionButton);

        final RaveButton secondaryButton = new RaveButton(context, null);
        secondaryButton.setText(R.string.toolbar_trailer);
        secondaryButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onToolBarSecondaryActionPressed();
            }
        });
        addView(secondaryButton);
    }

    /**
     * Sets the listener for the bar's clicks; null detaches it.
     */
    public void setToolBarListener(Listener listener) {
        this.listener = listener;
    }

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

    /**
     * The drawer is opened and closed by the listener, so it is only logged here.
     */
    public void setDrawer(DrawerMenu drawer) {
        a.a.a_2.b("setDrawer: %s", drawer);
    }
}
