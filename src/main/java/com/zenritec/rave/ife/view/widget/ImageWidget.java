/*
 * Turns the pages of the widget model's branding model into a vertical column of tappable rows,
 * and shows one page's image in a popup container on request. setWidgetModel rebuilds the column
 * every time it is called. A page or link tap is passed to the listener together with the page's
 * array index, and showImagePopup takes an index in that same numbering to find the page whose
 * image it loads.
 */
package com.zenritec.rave.ife.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.glide.ImageLoader;
import com.zenritec.rave.ife.glide.listener.ImageLoadListener;
import com.zenritec.rave.ife.model.ImageWidgetPage;
import com.zenritec.rave.ife.model.WidgetModel;
import com.zenritec.rave.ife.view.RaveTextView;

import timber.log.Timber;

public class ImageWidget extends BaseWidget {

    /**
     * The only child this widget adds, so clearing it removes every page and link row at once.
     */
    private final LinearLayout rows;

    public ImageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    @Override
    public void setWidgetModel(WidgetModel widgetModel) {
        super.setWidgetModel(widgetModel);
        // Clears rows left by an earlier model, so calling this twice shows one set of rows rather
        // than two.
        rows.removeAllViews();
        // Requires a non-null brandingModel and pages array; an empty array simply leaves the
        // column empty.
        final ImageWidgetPage[] pages = widgetModel.brandingModel.pages;
        for (int i = 0; i < pages.length; i++) {
            // Each lambda needs its own effectively final copy of the page index to capture.
            final int index = i;
            final TextView page = new RaveTextView(getContext(), null);
            // Labels are one-based: the page at index 0 is formatted with 1.
            page.setText(getResources().getString(R.string.widget_page, i + 1));
            page.setOnClickListener(v -> listener.loadWidgetImage(this, index));
            rows.addView(page);
            // A link row is added only for pages that have a url, so a row's position in the
            // column can differ from its page index; the click handlers carry the index instead.
            if (pages[i].url != null) {
                final TextView link = new RaveTextView(getContext(), null);
                link.setText(pages[i].url);
                link.setOnClickListener(v -> listener.onWidgetUrlClicked(this, index));
                rows.addView(link);
            }
        }
    }

    public void showImagePopup(View container, int index) {
        // The container must be a FrameLayout, or this cast throws ClassCastException.
        final FrameLayout popup = (FrameLayout) container;
        final ImageWidgetPage page = getWidgetModel().brandingModel.pages[index];
        // Concatenates the server base url with the page's image path for the current language's
        // API code.
        final String url = App.getInstance().getServerUrl()
                + page.getImageDetails(App.getInstance().getCurrentLanguage().apiLanguage);
        Timber.d("showImagePopup: %s", url);

        // Drops any image and spinner from an earlier popup, so only the new ones are shown.
        popup.removeAllViews();
        final ImageView image = new ImageView(getContext());
        // The url tag lets code that reads the popup see which image was requested.
        image.setTag(url);
        popup.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        final ProgressBar progressBar = new ProgressBar(getContext());
        popup.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A tap anywhere on the popup hides it and removes its children.
        popup.setOnClickListener(v -> {
            popup.setVisibility(GONE);
            popup.removeAllViews();
        });
        popup.setVisibility(VISIBLE);

        ImageLoader.load(url, image, progressBar, new ImageLoadListener() {
            @Override
            public void onImageLoadStarted() {
            }

            @Override
            public void onImageLoaded(Drawable resource) {
                // Only a successful load hides the spinner; after a failure it stays visible until
                // the popup is tapped.
                progressBar.setVisibility(GONE);
            }

            @Override
            public void onImageLoadFailed() {
            }
        });
    }
}
