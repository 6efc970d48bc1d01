/*
 * Abstract frame layout that holds a widget model and a click listener for its subclasses. A
 * subclass such as ImageWidget reads the model to build its views and reports taps through the
 * protected listener, so setListener must be called before any tap, or the tap handler
 * dereferences null.
 */
package com.zenritec.rave.ife.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenritec.rave.ife.model.WidgetModel;

public abstract class BaseWidget extends FrameLayout {

    public interface Listener {
        void loadWidgetImage(BaseWidget widget, int index);

        void onWidgetUrlClicked(BaseWidget widget, int index);
    }

    /**
     * Protected so subclasses can call it straight from their click lambdas; it stays null until
     * setListener is called.
     */
    protected Listener listener;
    private WidgetModel widgetModel;

    public BaseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetModel getWidgetModel() {
        return widgetModel;
    }

    public void setWidgetModel(WidgetModel widgetModel) {
        this.widgetModel = widgetModel;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
