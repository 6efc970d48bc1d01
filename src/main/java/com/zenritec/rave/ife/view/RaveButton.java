/*
 * Button preset with the app's button background and the theme's primary text color, read once at
 * construction, so buttons built in code or from layouts match the theme.
 */
package com.zenritec.rave.ife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.constants.ColorKey;
import com.zenritec.rave.ife.manager.ThemeColors;

public class RaveButton extends Button {

    public RaveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.ra_button_background);
        setTextColor(ThemeColors.getColor(context, ColorKey.PRIMARY_TEXT));
    }
}
