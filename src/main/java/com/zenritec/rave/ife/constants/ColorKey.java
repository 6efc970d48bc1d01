/*
 * Links each color key to a color resource; ACTIVE_ICON and ACTIVE_TEXT share one resource, as do
 * PRIMARY_ICON and PRIMARY_TEXT, so changing that resource changes both.
 */
package com.zenritec.rave.ife.constants;

import com.zenritec.pal.ife.R;

public enum ColorKey {
    DIVIDER_COLOR(R.color.ra_divider),
    ACTIVE_ICON(R.color.ra_active),
    PRIMARY_ICON(R.color.ra_primary),
    ACTIVE_TEXT(R.color.ra_active),
    PRIMARY_TEXT(R.color.ra_primary),
    NAV_PANEL_BACKGROUND(R.color.ra_nav_panel_background),
    VPCU_BAR_BACKGROUND(R.color.ra_bar_background);

    public final int colorRes;

    ColorKey(int colorRes) {
        this.colorRes = colorRes;
    }
}
