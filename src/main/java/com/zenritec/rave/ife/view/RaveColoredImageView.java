/*
 * Image view tinted with the theme's primary icon color, read once at construction, so it does not
 * follow later theme changes on its own.
 */
package com.zenritec.rave.ife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenritec.rave.ife.constants.ColorKey;
import com.zenritec.rave.ife.manager.ThemeColors;

public class RaveColoredImageView extends ImageView {

    public RaveColoredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorFilter(ThemeColors.getColor(context, ColorKey.PRIMARY_ICON));
    }
}
