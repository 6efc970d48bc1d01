/*
 * Home screen: it shows the time to destination, one ImageWidget for each configured widget model
 * and a button that opens the destinations. Widget clicks and the destinations button go to the
 * hosting activity, which must implement Listener, a widget listener extended with
 * showDestinations. The activity calls refreshFlightInfo to update the time shown when new flight
 * info arrives.
 */
package com.zenritec.rave.ife.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.control.base.BaseCategoryFragment;
import com.zenritec.rave.ife.model.WidgetModel;
import com.zenritec.rave.ife.view.BottomBarView;
import com.zenritec.rave.ife.view.widget.BaseWidget;
import com.zenritec.rave.ife.view.widget.ImageWidget;

public class HomeFragment extends BaseCategoryFragment {

    public interface Listener extends BaseWidget.Listener {
        void showDestinations();
    }

    /**
     * Set in onCreateView, so refreshFlightInfo works only after the view has been created.
     */
    private TextView flightInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.ra_fragment_home, container, false);
        flightInfo = (TextView) view.findViewById(R.id.ra_home_flight_info);
        final LinearLayout widgets = (LinearLayout) view.findViewById(R.id.ra_home_widgets);
        // With no widgets configured, the widget row stays empty.
        if (App.getInstance().getConfiguration().widgets != null) {
            for (WidgetModel model : App.getInstance().getConfiguration().widgets) {
                final ImageWidget widget = new ImageWidget(getContext(), null);
                // Each widget gets the activity as its listener; the cast fails if the activity
                // does not implement Listener.
                widget.setListener((Listener) getActivity());
                widget.setWidgetModel(model);
                widgets.addView(widget);
            }
        }
        view.findViewById(R.id.ra_home_destinations).setOnClickListener(v -> ((Listener) getActivity()).showDestinations());
        refreshFlightInfo();
        return view;
    }

    /**
     * Reads the current flight info from App on every call and formats it through BottomBarView.
     */
    public void refreshFlightInfo() {
        flightInfo.setText(BottomBarView.formatTimeToDestination(getContext(),
                App.getInstance().getFlightInfo().getTimeToDestination()));
    }
}
