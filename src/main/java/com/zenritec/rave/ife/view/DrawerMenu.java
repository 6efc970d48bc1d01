/*
 * Vertical menu panel built from Item rows, where an item with a Submenu expands in place to show
 * its child rows beneath it. refresh rebuilds every row from items and the expanded item, so each
 * state change is shown by calling it. Leaf clicks close the panel and then report the item and
 * its position, or the submenu id with the child's position, to the optional Listener.
 */
package com.zenritec.rave.ife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.constants.ColorKey;
import com.zenritec.rave.ife.manager.ThemeColors;

public class DrawerMenu extends LinearLayout {

    /**
     * title and checked can change after creation; a checked item shows the check icon instead of
     * its own, and iconRes -1 hides the icon while keeping its space.
     */
    public static class Item {
        public String title;
        public boolean checked;
        public final int layoutRes, iconRes;
        public final Submenu submenu;

        public Item(int layoutRes, int iconRes, String title) {
            this(layoutRes, iconRes, title, null, null);
        }

        public Item(int layoutRes, int iconRes, String title, Object tag) {
            this(layoutRes, iconRes, title, tag, null);
        }

        public Item(int layoutRes, int iconRes, String title, Object tag, Submenu submenu) {
            this.layoutRes = layoutRes;
            this.iconRes = iconRes;
            this.title = title;
            this.submenu = submenu;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    public static class Submenu {
        /**
         * items are the child rows and id identifies the submenu in onSubMenuItemSelected.
         */
        final Item[] items;
        final int id;

        public Submenu(Item[] items, int id) {
            this.items = items;
            this.id = id;
        }
    }

    public interface Listener {
        void onMenuItemSelected(Item item, int position);

        void onSubMenuItemSelected(int id, Item item, int position);
    }

    private Item[] items = new Item[0];
    /**
     * The item whose submenu is open, or null; at most one is open at a time.
     */
    private Item expanded;
    private Listener listener;

    public DrawerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(ThemeColors.getColor(context, ColorKey.NAV_PANEL_BACKGROUND));
        setVisibility(GONE);
    }

    public void setDrawerMenuListener(Listener listener) {
        this.listener = listener;
    }

    public void setItems(Item[] items) {
        this.items = items;
        // Clears the expansion, since the old expanded item may not be in the new array.
        expanded = null;
        refresh();
    }

    public void refresh() {
        removeAllViews();
        for (int i = 0; i < items.length; i++) {
            final Item item = items[i];
            final int position = i;
            addRow(item).setOnClickListener(v -> {
                if (item.submenu != null) {
                    // Clicking the open submenu closes it and clicking another moves the expansion
                    // there; no selection is reported.
                    expanded = expanded == item ? null : item;
                    refresh();
                    return;
                }
                // The panel closes before the listener runs, so the listener may reopen it.
                close();
                if (listener != null) {
                    listener.onMenuItemSelected(item, position);
                }
            });
            // expanded is only ever set to an item with a submenu, so item.submenu is non-null
            // here.
            if (item == expanded) {
                for (int j = 0; j < item.submenu.items.length; j++) {
                    final Item subItem = item.submenu.items[j];
                    final int subPosition = j;
                    addRow(subItem).setOnClickListener(v -> {
                        close();
                        if (listener != null) {
                            // subPosition counts within the submenu, not within the whole menu.
                            listener.onSubMenuItemSelected(item.submenu.id, subItem, subPosition);
                        }
                    });
                }
            }
        }
    }

    private View addRow(Item item) {
        // Each item picks its own row layout, which must contain the ra_menu_item_icon and
        // ra_menu_item_main_text views; the row is inflated unattached and then added.
        final View row = LayoutInflater.from(getContext()).inflate(item.layoutRes, this, false);
        final ImageView icon = (ImageView) row.findViewById(R.id.ra_menu_item_icon);
        final int iconRes = item.checked ? R.drawable.ra_ic_check : item.iconRes;
        if (iconRes == -1) {
            icon.setVisibility(INVISIBLE);
        } else {
            icon.setImageResource(iconRes);
        }
        ((TextView) row.findViewById(R.id.ra_menu_item_main_text)).setText(item.title);
        addView(row);
        return row;
    }

    public void open() {
        setVisibility(VISIBLE);
    }

    public void close() {
        setVisibility(GONE);
    }

    public boolean isOpened() {
        // Open state is just visibility, so anything that hides the view also counts as closed.
        return getVisibility() == VISIBLE;
    }
}
