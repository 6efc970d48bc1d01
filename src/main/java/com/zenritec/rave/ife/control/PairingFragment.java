/*
 * Seat pairing screen. Without a pairing it takes a PIN and requests seat/pair; with a pairing the
 * same button requests seat/unpair. A successful pair stores the seat name in AppState, reloads
 * playback state and then notifies the activity first through onPaired and then through
 * onPairingFinished. A failure only reveals the error text. The activity must implement Listener.
 */
package com.zenritec.rave.ife.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.control.base.BaseFragment;
import com.zenritec.rave.ife.manager.AppState;
import com.zenritec.rave.ife.manager.PlaybackManager;
import com.zenritec.rave.ife.manager.RequestManager;
import com.zenritec.rave.ife.network.requests.GsonRequest;
import com.zenritec.rave.ife.network.requests.RemoteRequest;

public class PairingFragment extends BaseFragment {

    private static final String TAG = "PairingFragment";

    public interface Listener {
        void onPaired();

        void onPairingFinished(boolean showRemoteControl);

        void onPairingCancelled();
    }

    /**
     * Set by the caller before pairing; it is passed to onPairingFinished to say whether the
     * remote control should be shown.
     */
    public boolean playbackRequested;

    private boolean paired;
    private TextView status;
    private EditText pin;
    private TextView error;
    private Button pairButton;

    /**
     * May be called before the view exists; the value is kept and applied by the setPaired call at
     * the end of onCreateView.
     */
    public void setPaired(boolean paired) {
        this.paired = paired;
        if (status != null) {
            // When paired, the status shows the display name from AppState and the PIN field is
            // hidden.
            status.setText(paired ? AppState.getInstance().getDisplayName() : getString(R.string.pairing_enter_pin));
            pin.setVisibility(paired ? View.GONE : View.VISIBLE);
            pairButton.setText(paired ? R.string.pairing_unpair : R.string.pairing_pair);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.ra_fragment_pairing, container, false);
        status = (TextView) view.findViewById(R.id.ra_pairing_status);
        pin = (EditText) view.findViewById(R.id.ra_pairing_pin);
        error = (TextView) view.findViewById(R.id.ra_pairing_error);
        pairButton = (Button) view.findViewById(R.id.ra_pairing_button);
        pairButton.setOnClickListener(v -> {
            if (paired) {
                unpair();
            } else {
                pair(pin.getText().toString());
            }
        });
        view.findViewById(R.id.ra_pairing_cancel).setOnClickListener(v -> ((Listener) getActivity()).onPairingCancelled());
        setPaired(paired);
        return view;
    }

    private void pair(String code) {
        // The previous error is hidden before each attempt, so only the latest failure stays
        // visible.
        error.setVisibility(View.GONE);
        // The PIN text is appended to the URL as typed, and the request is tagged with TAG.
        RequestManager.addRequest(new GsonRequest<>(App.getInstance().getServerUrl() + "seat/pair?pin=" + code,
                JsonObject.class, seat -> {
            final Listener pairingListener = (Listener) getActivity();
            // The seat name from the response's "name" field marks the app as paired before the
            // playback state is read.
            AppState.getInstance().setPaired(seat.get("name").getAsString());
            PlaybackManager.getInstance().readState(App.getInstance());
            pairingListener.onPaired();
            // onPaired always runs before onPairingFinished, which receives playbackRequested.
            pairingListener.onPairingFinished(playbackRequested);
        }, failure -> error.setVisibility(View.VISIBLE)), TAG);
    }

    private void unpair() {
        RequestManager.addRequest(new RemoteRequest("seat/unpair", done -> {
            // Passing null clears the pairing in AppState, and playback is then handled as if the
            // service had stopped.
            AppState.getInstance().setPaired(null);
            PlaybackManager.getInstance().handleServiceStopped(App.getInstance());
            // Updates the status, PIN field and button to the unpaired layout.
            setPaired(false);
        }, failure -> error.setVisibility(View.VISIBLE)), TAG);
    }
}
