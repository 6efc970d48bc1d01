/*
 * Fetches an image over the shared Volley queue, decoded at full size as ARGB_8888 and
 * center-cropped, places it into the ImageView and reports start, success and failure to the
 * listener. The progress bar is shown before the request and hidden on failure.
 */
package com.zenritec.rave.ife.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageRequest;
import com.zenritec.rave.ife.glide.listener.ImageLoadListener;
import com.zenritec.rave.ife.manager.RequestManager;

public class ImageLoader {

    public static void load(String url, final ImageView view, final ProgressBar progressBar,
                            final ImageLoadListener listener) {
        progressBar.setVisibility(View.VISIBLE);
        listener.onImageLoadStarted();
        RequestManager.addRequest(new ImageRequest(url, bitmap -> {
            final BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
            view.setImageDrawable(drawable);
            listener.onImageLoaded(drawable);
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, error -> {
            progressBar.setVisibility(View.GONE);
            listener.onImageLoadFailed();
        }), view);
    }
}
