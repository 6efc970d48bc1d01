/*
 * Base for seat-control screens: subclasses supply the layout, subtitle, error text, connection
 * check and the request used to probe the seat. On resume it either shows the error and pair
 * button at once when not connected, or sends a "seat/state" probe whose success hides them and,
 * if controls should show, starts polling player state every 5 seconds. The poll is posted on the
 * error view, so it needs the view to exist and stops in onPause. Child screens swap inside one
 * holder view through the child fragment manager.
 */
package com.zenritec.rave.ife.control.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.manager.PlaybackManager;
import com.zenritec.rave.ife.manager.RequestManager;

public abstract class BaseControlFragment extends BaseCategoryFragment {

    private TextView error;
    private View pairButton;
    /**
     * Reads the player state, then reschedules itself on the error view's message queue, so it
     * repeats every 5000 ms until onPause removes it.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            PlaybackManager.getInstance().readState(getContext());
            error.postDelayed(this, 5000);
        }
    };

    protected abstract int getLayoutId();

    protected abstract Request<Boolean> createRequest(String path, Response.Listener<Boolean> listener,
                                                      Response.ErrorListener errorListener);

    protected abstract boolean isRetainable();

    protected abstract String getSubtitle();

    protected abstract String getErrorMessage();

    protected abstract boolean isConnected();

    protected abstract boolean shouldShowControls();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the parent's choice, which retains only top-level fragments, with the
        // subclass's answer.
        setRetainInstance(isRetainable());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), container, false);
        ((TextView) view.findViewById(R.id.ra_control_subtitle)).setText(getSubtitle());
        error = (TextView) view.findViewById(R.id.ra_control_error);
        pairButton = view.findViewById(R.id.ra_control_pair_button);
        pairButton.setOnClickListener(v -> listener.onRequestPairing());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isConnected()) {
            showError();
            return;
        }
        // The request is tagged with the concrete class's simple name, so
        // RequestManager.cancelRequests can cancel it under that name.
        RequestManager.addRequest(createRequest("seat/state", reachable -> {
            error.setVisibility(View.GONE);
            pairButton.setVisibility(View.GONE);
            if (shouldShowControls()) {
                poll.run();
            }
        }, failure -> showError()), getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        error.removeCallbacks(poll);
    }

    private void showError() {
        error.setText(getErrorMessage());
        error.setVisibility(View.VISIBLE);
        pairButton.setVisibility(View.VISIBLE);
    }

    protected Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentById(R.id.ra_control_child_holder);
    }

    protected void replaceFragment(Fragment fragment) {
        // commitNow applies the swap synchronously, so getCurrentFragment returns the new child
        // right after this call.
        getChildFragmentManager().beginTransaction().replace(R.id.ra_control_child_holder, fragment).commitNow();
    }

    protected void removeCurrentFragment() {
        // Removes whatever fragment currently occupies the holder, as found by getCurrentFragment.
        getChildFragmentManager().beginTransaction().remove(getCurrentFragment()).commitNow();
    }
}
