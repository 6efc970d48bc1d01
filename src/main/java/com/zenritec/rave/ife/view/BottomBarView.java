/*
 * Bottom navigation bar showing one cell per category item followed by an expand toggle, with a
 * time-to-destination line below that is visible only while the bar is expanded. setItems rebuilds
 * the cells, setSelectedCategory picks which category type counts as selected, and refresh tints
 * cells so the selected one uses active colors. Clicks, minimizing and height changes go to an
 * optional Listener, and each callback is skipped when no listener is set.
 */
package com.zenritec.rave.ife.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.constants.CategoryType;
import com.zenritec.rave.ife.constants.ColorKey;
import com.zenritec.rave.ife.manager.ThemeColors;
import com.zenritec.rave.ife.model.Category;

public class BottomBarView extends LinearLayout {

    /**
     * Wraps a category with optional dimension resource ids for icon size and margin; zero means
     * the default for each.
     */
    public static class Item {
        public final Category category;
        public int iconSize;
        public int marginRes;

        public Item(Category category) {
            this.category = category;
        }
    }

    public interface Listener {
        void onBottomMenuItemSelected(Item item);

        void onBottomBarMinimized();

        void onBottomBarHeightChanged(int height);
    }

    private final LinearLayout itemRow;
    private final ImageButton toggle;
    private final TextView timeText;
    private Item[] items = new Item[0];
    /**
     * Type string of the selected category, or null when nothing is selected.
     */
    private String selectedType;
    /**
     * Starts minimized, matching the time text being hidden at construction.
     */
    private boolean minimized = true;
    private Listener listener;

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        itemRow = new LinearLayout(context);
        itemRow.setGravity(Gravity.CENTER_VERTICAL);
        // Row height is the icon size plus the default padding above and below.
        addView(itemRow, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
                R.dimen.ra_bottom_bar_image_size) + 2 * getResources().getDimensionPixelSize(R.dimen.ra_default_padding)));

        toggle = new RaveImageButton(context, null);
        toggle.setImageResource(R.drawable.ra_ic_expand);
        toggle.setOnClickListener(v -> setMinimized(!minimized));
        // Added once here and appended again by setItems, so the toggle always sits after the
        // category cells.
        itemRow.addView(toggle);

        timeText = new RaveTextView(context, null);
        timeText.setGravity(Gravity.CENTER);
        timeText.setVisibility(GONE);
        addView(timeText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Shows the unknown-time text until a real value arrives.
        setTimeToDestination(-1);
    }

    public void setBottomBarListener(Listener listener) {
        this.listener = listener;
    }

    public void setItems(Item[] items) {
        this.items = items;
        // Removing all views also detaches the toggle, which is appended again after the cells.
        itemRow.removeAllViews();
        for (final Item item : items) {
            final LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            cell.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBottomMenuItemSelected(item);
                }
            });

            // iconSize is a dimension resource id, not pixels; zero keeps the icon at its natural
            // size.
            final int size = item.iconSize != 0
                    ? getResources().getDimensionPixelSize(item.iconSize) : LayoutParams.WRAP_CONTENT;
            final LayoutParams iconParams = new LayoutParams(size, size);
            if (item.marginRes != 0) {
                final int margin = getResources().getDimensionPixelSize(item.marginRes);
                iconParams.setMargins(margin, margin, margin, margin);
            }
            final ImageView icon = new ImageView(getContext());
            icon.setImageResource(R.drawable.ra_ic_category);
            cell.addView(icon, iconParams);

            final TextView text = new TextView(getContext());
            text.setText(item.category.text);
            text.setSingleLine();
            text.setEllipsize(TextUtils.TruncateAt.END);
            cell.addView(text);

            // Zero width with weight 1 shares the row equally among all cells.
            itemRow.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        itemRow.addView(toggle);
        // Tints are applied after the rebuild, so the current selection carries over to the new
        // cells.
        refresh();
    }

    public void setSelectedCategory(Category category) {
        // Any entertainment content category maps to the ENTERTAINMENT value so the single
        // entertainment item lights up for all of them; null clears the selection.
        selectedType = category == null ? null
                : category.getType().isEntertainmentContent() ? CategoryType.ENTERTAINMENT.getValue() : category.type;
        refresh();
    }

    public void refresh() {
        for (int i = 0; i < items.length; i++) {
            // Child i of the row is the cell for items[i] because cells are added in order before
            // the toggle; in each cell the icon is child 0 and the label child 1.
            final boolean selected = selectedType != null && selectedType.equals(items[i].category.type);
            final ViewGroup cell = (ViewGroup) itemRow.getChildAt(i);
            ((ImageView) cell.getChildAt(0)).setColorFilter(
                    ThemeColors.getColor(getContext(), selected ? ColorKey.ACTIVE_ICON : ColorKey.PRIMARY_ICON));
            ((TextView) cell.getChildAt(1)).setTextColor(
                    ThemeColors.getColor(getContext(), selected ? ColorKey.ACTIVE_TEXT : ColorKey.PRIMARY_TEXT));
        }
    }

    public boolean getMinimized() {
        return minimized;
    }

    /**
     * Only minimizing is reported to the listener; expanding just shows the time and turns the
     * toggle by 180 degrees.
     */
    public void setMinimized(boolean minimized) {
        this.minimized = minimized;
        timeText.setVisibility(minimized ? GONE : VISIBLE);
        toggle.setRotation(minimized ? 0 : 180);
        if (minimized && listener != null) {
            listener.onBottomBarMinimized();
        }
    }

    public void setTimeToDestination(int minutes) {
        timeText.setText(formatTimeToDestination(getContext(), minutes));
    }

    /**
     * Negative minutes give the unknown text; otherwise whole hours and leftover minutes are
     * passed, so 135 gives 2 and 15.
     */
    public static String formatTimeToDestination(Context context, int minutes) {
        return minutes < 0 ? context.getString(R.string.bottom_bar_time_unknown)
                : context.getString(R.string.bottom_bar_time_to_destination, minutes / 60, minutes % 60);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only height changes are reported, so width-only resizes stay silent.
        if (h != oldh && listener != null) {
            listener.onBottomBarHeightChanged(h);
        }
    }
}
