/*
 * Callbacks reporting the start, the resulting drawable or the failure of an image load.
 */
package com.zenritec.rave.ife.glide.listener;

import android.graphics.drawable.Drawable;

public interface ImageLoadListener {
    void onImageLoadStarted();

    void onImageLoaded(Drawable resource);

    void onImageLoadFailed();
}
