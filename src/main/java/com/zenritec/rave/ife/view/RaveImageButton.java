/*
 * Image button with the app's button background and an icon tinted in the theme primary icon
 * color; setButtonIcon swaps the image while the tint stays applied.
 */
package com.zenritec.rave.ife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.constants.ColorKey;
import com.zenritec.rave.ife.manager.ThemeColors;

public class RaveImageButton extends ImageButton {

    public RaveImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.ra_button_background);
        setColorFilter(ThemeColors.getColor(context, ColorKey.PRIMARY_ICON));
    }

    public void setButtonIcon(int drawableRes) {
        setImageResource(drawableRes);
    }
}
