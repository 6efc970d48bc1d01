/*
 * Resolves color keys to resource colors and paints image view backgrounds, using a category's own
 * color when it has one and the default background otherwise.
 */
package com.zenritec.rave.ife.manager;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.constants.ColorKey;
import com.zenritec.rave.ife.model.Category;

public class ThemeColors {

    public static int getColor(Context context, ColorKey key) {
        return context.getResources().getColor(key.colorRes, null);
    }

    public static void applyDefaultBackground(ImageView view) {
        view.setBackgroundColor(view.getResources().getColor(R.color.ra_background, null));
    }

    public static void applyCategoryBackground(ImageView view, Category category, boolean animate) {
        // Only a missing category or color falls back; Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        if (category == null || category.color == null) {
            applyDefaultBackground(view);
            return;
        }
        view.setBackgroundColor(Color.parseColor(category.color));
        // Fades the view from transparent to opaque over the default animation duration.
        if (animate) {
            view.setAlpha(0f);
            view.animate().alpha(1f);
        }
    }
}
